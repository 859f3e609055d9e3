/*
 * Signs in with the typed user name and password. The login call runs on an IO thread, and the
 * outcome is delivered on the main thread, either to open the home screen or to the shared error
 * handling. The pending call is held in a disposable set and cleared when the activity is
 * destroyed.
 */
package cn.com.garrolix.oneapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.user.UserService;
import cn.com.garrolix.oneapps.app.Constants;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Signs the user in to the current environment with a user name and password, then opens the
 * home page.
 */
public class LoginActivity extends BaseActivity {
    EditText usernameView;
    EditText passwordView;
    /**
     * Cleared in onDestroy, so a login still running cannot call back into a destroyed screen.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameView = findViewById(R.id.edit_username);
        passwordView = findViewById(R.id.edit_password);
        // The corp name is shown only when one is loaded and not empty.
        if (RunningObj.corp != null && !StringUtils.isNullOrEmpty(RunningObj.corp.name)) {
            ((TextView) findViewById(R.id.text_corp_name)).setText(RunningObj.corp.name);
        }
        // Pre-fills the last saved user name.
        usernameView.setText(UserPreferences.getUsername(this));

        findViewById(R.id.btn_login).setOnClickListener(view -> login());
    }

    void login() {
        // The user name is trimmed but the password is sent exactly as typed.
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        disposables.add(new UserService(this).login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::gotoMainActivity, this::processException));
    }

    void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes on any extra bundle this screen was started with, so the home screen receives it.
        if (getIntent().getBundleExtra(Constants.EXTRA_BUNDLE) != null) {
            intent.putExtra(Constants.EXTRA_BUNDLE, getIntent().getBundleExtra(Constants.EXTRA_BUNDLE));
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
