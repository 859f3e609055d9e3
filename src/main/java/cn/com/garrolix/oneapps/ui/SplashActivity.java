/*
 * Startup screen that waits for the privacy agreement, resolves the tenant id, loads corp data off
 * the main thread, shows the corp logo, and then either auto-logs in with saved credentials or
 * routes to the login, welcome or main screen. Background work runs on a single-thread executor
 * and reports back to the main-thread handler by message code: 0 when corp data is ready, 1 when
 * auto-login succeeded, -1 when it failed. Every exit goes through gotoActivityDelayed, which
 * keeps the logo on screen for a minimum time and passes the incoming bundle extra on.
 */
package cn.com.garrolix.oneapps.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.garrolix.oneapps.LocaleHelper;
import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.common.util.AppUtils;
import cn.com.garrolix.oneapps.corp.CorpService;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.app.Constants;
import cn.com.garrolix.oneapps.ui.popupview.PrivacyPopupView;
import cn.com.garrolix.oneapps.webapi.ApiHelper;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

public class SplashActivity extends BaseActivity {
    View corpWrapperView;
    ImageView corpLogoView;
    TextView corpNameView;
    /**
     * Single worker thread, so the network calls run off the UI thread and in the order they are
     * submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set when the logo starts to fade in; -1 means the logo has not been shown, and
     * gotoActivityDelayed then waits the full stay time.
     */
    long logoAppearTime = -1;
    CorpService corpService;

    static final int LOGO_STAY_MILLISECONDS = 1500;

    /**
     * Built on the main thread as a field initializer, so handleMessage runs on the UI thread and
     * may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // -1: auto-login threw, so fall back to the login screen.
            if (msg.what == -1) {
                gotoActivityDelayed(LoginActivity.class);
            } else if (msg.what == 0) {
                // The minimum-display clock starts before the fade-in, so the 1500 ms includes the
                // 1000 ms animation.
                logoAppearTime = System.currentTimeMillis();
                String corpLogoURL = RunningObj.corp.logo;
                String corpName = RunningObj.corp.name;
                Glide.with(SplashActivity.this).load(corpLogoURL).into(corpLogoView);

                if (!StringUtils.isNullOrEmpty(corpName)) {
                    corpNameView.setText(corpName);
                }

                // Start fully transparent so the animation fades the block in from zero.
                corpWrapperView.setAlpha(0);
                corpWrapperView.setVisibility(View.VISIBLE);
                corpWrapperView.animate().alpha(1f).setDuration(1000).setListener(null);

                boolean isLogout = UserPreferences.isLogout(SplashActivity.this);
                String username = UserPreferences.getUsername(SplashActivity.this);
                String password = UserPreferences.getPassword(SplashActivity.this);

                // Auto-login needs a non-empty username and password and no explicit logout; if
                // any of these is missing, the user goes to the login screen.
                if (isLogout || StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password)) {
                    gotoActivityDelayed(LoginActivity.class);
                } else {
                    autoLogin(username, password);
                }

            } else if (msg.what == 1) {
                // 1: auto-login succeeded, and RunningObj now holds the token and the user.
                gotoActivityDelayed(MainActivity.class);
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initView();
        corpService = new CorpService(this);
        setAppLocale();

        // The SDKs and the start wait for the privacy agreement; "agree" dismisses the popup.
        if (!ApplicationPreferences.isPrivacyAgreed(this)) {
            // Touching outside cannot close the popup; start runs only from the callback, and
            // Unit.INSTANCE satisfies the Kotlin function type the callback expects.
            new XPopup.Builder(this).dismissOnTouchOutside(false)
                    .asCustom(new PrivacyPopupView(this, () -> {
                        start();
                        return Unit.INSTANCE;
                    })).show();
            // Return here so start does not run before the user has agreed.
            return;
        }
        start();
    }

    void start() {
        // Without a tenant id no corp data can be loaded, so the user goes to the welcome screen;
        // otherwise corp loading begins.
        String corpId = getCorpId();
        if (StringUtils.isNullOrEmpty(corpId)) {
            gotoActivityDelayed(WelcomeActivity.class);
            return;
        }

        loadCorpAndEnvironment(corpId);
    }

    void initView() {
        corpWrapperView = findViewById(R.id.corp_wrapper);
        corpLogoView = findViewById(R.id.corp_logo);
        corpNameView = findViewById(R.id.corp_name);

        // Lets the ImageView resize its bounds to keep the logo's aspect ratio.
        corpLogoView.setAdjustViewBounds(true);
    }


    void setAppLocale() {
        Locale locale = LocaleHelper.getAppLocale(this);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, null);
    }

    String getCorpId() {
        // A stored id wins; only when none is stored (null, not empty) is the manifest's
        // TENANT_CODE read, and a non-empty value is saved for later launches. A stored empty
        // string is returned as it is, and start treats it as missing.
        String corpId = CorpPreferences.getCorpId(this);
        if (corpId == null) {
            corpId = AppUtils.getMetadataValue(SplashActivity.this, "TENANT_CODE");
            if (!StringUtils.isNullOrEmpty(corpId)) {
                CorpPreferences.setCorpId(this, corpId);
            }
        }

        return corpId;
    }

    void loadCorpAndEnvironment(String corpId) {
        // A failing remote initialize falls back to local data, and message 0 is sent either way,
        // so the splash always moves on.
        executor.execute(() -> {
            try {
                corpService.initialize(corpId);
            } catch (Exception exception) {
                corpService.initializeByLocal();
            }

            handler.sendEmptyMessage(0);
        });
    }

    void autoLogin(String username, String password) {
        executor.execute(() -> {
            try {
                // The token must be set before getUserInfo runs, because that call reads it from
                // RunningObj for its Authorization header.
                RunningObj.bizAccessToken = ApiHelper.login(username, password);
                RunningObj.user = ApiHelper.getUserInfo();
                handler.sendEmptyMessage(1);
            } catch (Exception exception) {
                Message message = new Message();
                message.what = -1;
                message.obj = exception;
                handler.sendMessage(message);
            }
        });
    }

    private void gotoActivityDelayed(Class<?> targetActivity) {
        long delayed = LOGO_STAY_MILLISECONDS;

        // keep the corp logo visible for at least LOGO_STAY_MILLISECONDS
        if (logoAppearTime != -1) {
            // Example: a logo shown 400 ms ago gives a 1100 ms delay, and one shown 2000 ms ago
            // gives 0; on the welcome path the logo was never shown, so the delay stays 1500.
            long time = System.currentTimeMillis() - logoAppearTime;
            delayed = time < LOGO_STAY_MILLISECONDS ? LOGO_STAY_MILLISECONDS - time : 0;
        }

        // A new handler on the calling thread's looper posts the navigation once the delay has
        // passed.
        new Handler((msg) -> {
            Intent intent = new Intent(this, targetActivity);
            // Hands the launching intent's bundle extra to the target activity.
            if (getIntent() != null && getIntent().getBundleExtra(Constants.EXTRA_BUNDLE) != null) {
                intent.putExtra(Constants.EXTRA_BUNDLE, getIntent().getBundleExtra(Constants.EXTRA_BUNDLE));
            }
            startActivity(intent);
            // Finish so that Back does not return to the splash screen.
            finish();
            return false;
        }).sendEmptyMessageDelayed(0, delayed);

    }


}
