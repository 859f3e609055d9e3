/*
 * Robolectric tests of the app's start: the application's setup, the privacy popup on the splash
 * screen, the welcome code entry, the automatic and manual login, and the home page. Each test
 * resets the user, corp and environment held in RunningObj, then sets preferences (privacy agreed,
 * corp id, saved credentials, logout flag) that choose the route splash takes. launch builds
 * SplashActivity with an intent, and Screens.follow or nextStartedActivity run the main looper
 * until the next screen is started, which the test may open in turn. The auth URL is set back
 * after each test because some tests point it at a dead port or a MockWebServer.
 */
package cn.com.garrolix.oneapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.corp.CorpService;
import cn.com.garrolix.oneapps.model.Corp;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.testing.Screens;
import cn.com.garrolix.oneapps.app.Constants;
import cn.com.garrolix.oneapps.util.HttpUtils;
import cn.com.garrolix.oneapps.webapi.BaseURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The start: application, privacy agreement, splash routes, welcome, login and the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    Context context;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // These static fields would otherwise carry a user, corp or environment from an earlier
        // test in the same process, and the assertions below read them after the start.
        RunningObj.user = null;
        RunningObj.corp = null;
        RunningObj.environment = null;
    }

    @After
    public void restoreBaseUrl() {
        // Undoes the port-1 address and the MockWebServer address that two tests set, since
        // BaseURL is static.
        BaseURL.setAuthURL("http://127.0.0.1:18600/auth");
    }

    static Activity launch(Intent intent) {
        // The intent's extras, such as the bundle in the saved-login test, reach the splash screen
        // through this builder.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Agreeing to the privacy terms and saving a corp id lets splash skip both the popup and the
     * welcome screen.
     */
    void agreePrivacyAndSetCorp(String corpId) {
        ApplicationPreferences.setPrivacyAgreed(context, true);
        CorpPreferences.setCorpId(context, corpId);
    }

    @Test
    public void applicationSetsBaseUrlsAndToastsRxErrors() {
        assertEquals("http://127.0.0.1:18600/auth", BaseURL.getAuthURL());
        assertEquals("http://127.0.0.1:18600/portal", BaseURL.getApiURL());
        // The error goes to RxJava's global handler; the test idles the main looper before
        // expecting a toast with the error's message.
        RxJavaPlugins.onError(new IllegalStateException("lost error"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("lost error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPopupHoldsTheStartUntilAgreed() throws Exception {
        Activity splash = launch(new Intent());
        assertTrue(Screens.texts(splash).contains("Privacy agreement"));
        // No activity may start while the popup is open; since the condition never becomes true
        // here, this waits the full 2.5 s.
        assertEquals(null, Screens.nextStartedActivity(2500));

        splash.getWindow().getDecorView().findViewById(R.id.btn_agree).performClick();
        assertTrue(ApplicationPreferences.isPrivacyAgreed(context));
        // With privacy agreed but no corp id saved, the next screen is expected to be the welcome
        // screen.
        Intent next = Screens.nextStartedActivity(5000);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyLinksOpenTheirPagesAndDisagreeCloses() {
        Activity splash = launch(new Intent());
        splash.getWindow().getDecorView().findViewById(R.id.tv_agreement).performClick();
        Intent html = shadowOf(splash).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        // The agreement page URL is expected to be the API URL followed by /agreement.html.
        assertEquals("http://127.0.0.1:18600/portal/agreement.html", html.getStringExtra(HtmlActivity.EXTRA_URL));

        splash.getWindow().getDecorView().findViewById(R.id.btn_disagree).performClick();
        // Disagreeing closes the splash screen and leaves the agreement flag false.
        assertTrue(splash.isFinishing());
        assertFalse(ApplicationPreferences.isPrivacyAgreed(context));
    }

    @Test
    public void welcomeRefusesEmptyAndUnknownCodesThenSplashLoadsTheTenant() throws Exception {
        ApplicationPreferences.setPrivacyAgreed(context, true);
        launch(new Intent());
        Activity welcome = Screens.follow(5000);
        assertTrue(welcome instanceof WelcomeActivity);

        ((EditText) welcome.findViewById(R.id.edit_corp_code)).setText("  ");
        // A code of only spaces counts as empty, shows the empty-code tip at once and keeps the
        // screen open.
        welcome.findViewById(R.id.btn_confirm).performClick();
        assertEquals(welcome.getString(R.string.welcome_tips_empty_corp_code), ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());

        ((EditText) welcome.findViewById(R.id.edit_corp_code)).setText("NOSUCH");
        welcome.findViewById(R.id.btn_confirm).performClick();
        // For an unknown code the test expects the server's message as a toast, the screen left
        // open and no corp id saved.
        assertTrue(Screens.runUntil(() -> "Tenant NOSUCH does not exist".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(welcome.isFinishing());
        assertEquals(null, CorpPreferences.getCorpId(context));

        ((EditText) welcome.findViewById(R.id.edit_corp_code)).setText(" GARROLIX ");
        // The code typed with spaces around it is expected to be saved trimmed, as "GARROLIX", and
        // to start the splash screen again.
        welcome.findViewById(R.id.btn_confirm).performClick();
        Activity splash = Screens.follow(5000);
        assertEquals("GARROLIX", CorpPreferences.getCorpId(context));
        assertTrue(splash instanceof SplashActivity);

        // The second splash run loads the tenant and goes on to login; 10 s allows for that
        // network work.
        Activity login = Screens.follow(10000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("Garrolix Demo", RunningObj.corp.name);
        assertEquals("prod", RunningObj.environment.environmentId);
        assertTrue(Screens.texts(login).contains("Garrolix Demo"));
    }

    @Test
    public void unknownTenantFallsBackToLocalCorpAndServerlessStartToo() throws Exception {
        agreePrivacyAndSetCorp("GARROLIX");
        Corp saved = new Corp();
        saved.name = "Saved Corp";
        CorpPreferences.setCorp(context, saved);
        // Nothing is expected to listen on port 1, so the tenant cannot load and the start must
        // fall back to the corp saved in preferences.
        BaseURL.setAuthURL("http://127.0.0.1:1/auth");

        launch(new Intent());
        Activity login = Screens.follow(10000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("Saved Corp", RunningObj.corp.name);
    }

    @Test
    public void tokenErrorThatIsNotJsonFailsAsAnException() throws Exception {
        try (MockWebServer auth = new MockWebServer()) {
            // MockWebServer answers in queue order: the first answer is the real public key, read
            // from the local backend before the auth URL changes below, and the second is a 502
            // with a plain-text body.
            auth.enqueue(new MockResponse().setBody(HttpUtils.getString(BaseURL.getAuthURL() + "/api/security/publicKey", null)));
            auth.enqueue(new MockResponse().setResponseCode(502).setBody("Bad Gateway"));
            BaseURL.setAuthURL(auth.url("/auth").toString());
            // initialize runs on the test thread and is expected to throw with the raw body as its
            // message, since that body is not JSON.
            Exception error = assertThrows(Exception.class, () -> new CorpService(context).initialize("GARROLIX"));
            assertEquals("Bad Gateway", error.getMessage());
        }
    }

    @Test
    public void savedLoginGoesHomeCarryingTheBundle() throws Exception {
        agreePrivacyAndSetCorp("GARROLIX");
        UserPreferences.setUsername(context, "demo");
        UserPreferences.setPassword(context, "demo123");
        // Saved credentials with the logout flag false make splash log in by itself and go
        // straight to the home page.
        UserPreferences.setLogout(context, false);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_RT_INTENT_ACTION, Constants.ACTION_DIRECT_TO_NOTIFICATION);

        launch(new Intent().putExtra(Constants.EXTRA_BUNDLE, bundle));
        Intent next = Screens.nextStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The bundle passed to splash must reach MainActivity unchanged in the same extra.
        assertEquals(Constants.ACTION_DIRECT_TO_NOTIFICATION,
                next.getBundleExtra(Constants.EXTRA_BUNDLE).getString(Constants.KEY_RT_INTENT_ACTION));
        assertEquals("Demo User", RunningObj.user.realName);

        Activity main = Screens.open(next);
        // The container's first child is a com.tencent.smtt.sdk WebView whose getView gives the
        // Android WebView that Robolectric's shadow can read.
        android.webkit.WebView webView = (android.webkit.WebView)
                ((com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) main.findViewById(R.id.web_container))
                        .getChildAt(0)).getView();
        // The home page is expected at the current environment's URL followed by /home/index.html.
        assertEquals(RunningObj.environment.url + "/home/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginWithWrongPasswordShowsTheServersMessageThenSucceeds() throws Exception {
        agreePrivacyAndSetCorp("GARROLIX");
        launch(new Intent());
        Activity login = Screens.follow(10000);

        ((EditText) login.findViewById(R.id.edit_username)).setText("demo");
        ((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for any toast, then checks that it carries the server's own message and that the
        // logout flag stays set.
        assertTrue(Screens.runUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(UserPreferences.isLogout(context));

        ((EditText) login.findViewById(R.id.edit_password)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = Screens.nextStartedActivity(5000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login clears the logout flag and stores the user name.
        assertFalse(UserPreferences.isLogout(context));
        assertEquals("demo", UserPreferences.getUsername(context));
    }
}
