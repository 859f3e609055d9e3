/*
 * Takes a corp code from the user and rejects an empty one with a toast. Otherwise it runs the
 * corp service's initialize with it on an IO thread. On success, back on the main thread, it saves
 * the code as the corp id and opens the splash screen, passing on any extra bundle. Failures go to
 * the shared error handling, and the pending call is cleared when the activity is destroyed.
 */
package cn.com.garrolix.oneapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.corp.CorpService;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.app.Constants;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Asks for the tenant (corp) code when none is known, checks it with the portal, saves it and
 * starts the splash screen again.
 */
public class WelcomeActivity extends BaseActivity {
    final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        EditText corpCodeView = findViewById(R.id.edit_corp_code);
        findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            String corpCode = corpCodeView.getText().toString().trim();
            // An empty code after trimming never reaches the service.
            if (corpCode.isEmpty()) {
                ToastUtils.shortToast(this, R.string.welcome_tips_empty_corp_code);
                return;
            }
            // Wrapping initialize in a Completable runs it on an IO thread and routes anything it
            // throws to processException.
            disposables.add(Completable.fromAction(() -> new CorpService(this).initialize(corpCode))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> gotoSplashActivity(corpCode), this::processException));
        });
    }

    void gotoSplashActivity(String corpCode) {
        // The code is saved only after initialize has succeeded.
        CorpPreferences.setCorpId(this, corpCode);

        Intent intent = new Intent(this, SplashActivity.class);
        // Forwards any extra bundle so the splash screen receives what this screen was started
        // with.
        if (getIntent().getBundleExtra(Constants.EXTRA_BUNDLE) != null) {
            intent.putExtra(Constants.EXTRA_BUNDLE, getIntent().getBundleExtra(Constants.EXTRA_BUNDLE));
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing drops a still-running check, so its callbacks cannot reach a destroyed screen.
        disposables.clear();
        super.onDestroy();
    }
}
