package cn.com.garrolix.oneapps.common.widget.activityresult;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.com.garrolix.oneapps.common.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Starts an activity and delivers its result as an Observable, without overriding
 * onActivityResult. Unlike registerForActivityResult it may be used at any time, not only before
 * the activity is started:
 * <pre>
 * RTActivityResult.on(activity).startIntent(intent).subscribe(result -> ...);
 * </pre>
 */
public class RTActivityResult {

    private static final String KEY_PREFIX = "RTActivityResult#";
    private static final AtomicInteger sNextKey = new AtomicInteger();
    /**
     * Requests waiting for their result, by registry key. Main thread only.
     */
    private static final Map<String, Request> sPending = new LinkedHashMap<>();
    private static boolean sRegistered;

    private final ComponentActivity mActivity;

    private RTActivityResult(ComponentActivity activity) {
        mActivity = activity;
    }

    /**
     * Watches activity lifecycles so that requests of a destroyed activity are dropped (the
     * activity's registry would otherwise keep them). Call once from Application.onCreate;
     * later calls do nothing.
     */
    public static void register(Application application) {
        synchronized (RTActivityResult.class) {
            if (sRegistered) {
                return;
            }
            sRegistered = true;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                List<Request> dropped = new ArrayList<>();
                for (Request request : sPending.values()) {
                    if (request.activity == activity) {
                        dropped.add(request);
                    }
                }
                for (Request request : dropped) {
                    request.abandon();
                }
            }
        });
    }

    /**
     * Starts activities from the given activity.
     */
    public static RTActivityResult on(ComponentActivity activity) {
        if (activity == null) {
            throw new NullPointerException("activity == null");
        }
        return new RTActivityResult(activity);
    }

    /**
     * Starts the intent for a result when subscribed, from any thread. Emits one {@link Result}
     * on the main thread and completes. A launch failure (no activity handles the intent) emits
     * a canceled result with no data. Nothing is emitted, only completion, when the activity is
     * finishing or destroyed before the result arrives. Disposing stops waiting.
     */
    public Observable<Result> startIntent(Intent intent) {
        return Observable.create(emitter -> runOnMainThread(() -> launch(intent, emitter)));
    }

    private void launch(Intent intent, ObservableEmitter<Result> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            emitter.onComplete();
            return;
        }
        String key = KEY_PREFIX + sNextKey.getAndIncrement();
        Request request = new Request(mActivity, key, emitter);
        request.launcher = mActivity.getActivityResultRegistry()
                .register(key, new ActivityResultContracts.StartActivityForResult(), request::deliver);
        sPending.put(key, request);
        emitter.setCancellable(() -> runOnMainThread(request::release));
        try {
            request.launcher.launch(intent);
        } catch (RuntimeException e) {
            LogUtils.w("RTActivityResult: cannot start " + intent + ": " + e);
            request.deliver(new ActivityResult(Activity.RESULT_CANCELED, null));
        }
    }

    private static void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /**
     * The outcome of a started activity.
     */
    public static final class Result {
        private final int resultCode;
        private final Intent data;

        Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        /**
         * Activity.RESULT_OK, RESULT_CANCELED or a custom code.
         */
        public int resultCode() {
            return resultCode;
        }

        /**
         * The Intent the activity returned; may be null.
         */
        public Intent data() {
            return data;
        }
    }

    /**
     * One launch waiting for its result. Main thread only.
     */
    private static final class Request {
        final Activity activity;
        final String key;
        final ObservableEmitter<Result> emitter;
        ActivityResultLauncher<Intent> launcher;
        private boolean released;

        Request(Activity activity, String key, ObservableEmitter<Result> emitter) {
            this.activity = activity;
            this.key = key;
            this.emitter = emitter;
        }

        void deliver(ActivityResult activityResult) {
            if (released) {
                return;
            }
            release();
            emitter.onNext(new Result(activityResult.getResultCode(), activityResult.getData()));
            emitter.onComplete();
        }

        /**
         * The activity is gone: stop waiting and complete without a result.
         */
        void abandon() {
            if (released) {
                return;
            }
            release();
            emitter.onComplete();
        }

        /**
         * Unregisters from the activity's registry. Safe to call more than once.
         */
        void release() {
            if (released) {
                return;
            }
            released = true;
            sPending.remove(key);
            if (launcher != null) {
                launcher.unregister();
            }
        }
    }
}
