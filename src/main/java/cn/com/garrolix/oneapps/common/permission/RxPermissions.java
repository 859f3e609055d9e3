package cn.com.garrolix.oneapps.common.permission;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permissions as an Rx stream, through the platform's permission request of the
 * activity (which must be a ComponentActivity, as all screens of the app are).
 */
public class RxPermissions {

    private static final AtomicInteger sNextKey = new AtomicInteger();

    private final ComponentActivity mActivity;

    private RxPermissions(Activity activity) {
        mActivity = (ComponentActivity) activity;
    }

    public static RxPermissions withContext(Activity activity) {
        return new RxPermissions(activity);
    }

    /**
     * Asks for the permissions not granted yet (none when all are) and emits once, on the main
     * thread, whether all of them are granted. Subscribe on the main thread.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            @SuppressWarnings("unchecked")
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = mActivity.getActivityResultRegistry().register(
                    "RxPermissions#" + sNextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        launcher[0].unregister();
                        emitter.onNext(!result.isEmpty() && !result.containsValue(Boolean.FALSE));
                        emitter.onComplete();
                    });
            launcher[0].launch(permissions);
        });
    }
}
