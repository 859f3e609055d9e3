package cn.com.garrolix.oneapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.corp.CorpService;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.preferences.EnvironmentPreferences;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.testing.Screens;
import cn.com.garrolix.oneapps.user.UserService;
import cn.com.garrolix.oneapps.webapi.BaseURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The developer screen, the environment switch and the settings. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
    /**
     * The Robolectric application, set in loadTenant before every test and passed to the
     * preferences and services.
     */
    Context context;

    @Before
    public void loadTenant() throws Exception {
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // Passing null before the tenant loads gives every test the same starting environment; the
        // switch test then expects "prod" to be current and checked at position 0.
        EnvironmentPreferences.setEnvironment(context, null);
        new CorpService(context).initialize("GARROLIX");
    }

    @After
    public void restoreBaseUrl() {
        // BaseURL is static, so without this reset the /nowhere and MockWebServer addresses set in
        // the server-error test would stay for later tests in the same process.
        BaseURL.setApiURL("http://127.0.0.1:18600/portal");
    }

    @Test
    public void developerScreenShowsUrlsAndOpensBothScreens() {
        Activity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // The expected label uses a full-width colon, so the shown text must match that exact
        // character.
        assertTrue(Screens.texts(developer).contains("Api URL：http://127.0.0.1:18600/portal"));
        developer.findViewById(R.id.btn_environment).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call below sees the
        // settings intent and not the environment one again.
        assertEquals(EnvironmentActivity.class.getName(),
                shadowOf(developer).getNextStartedActivity().getComponent().getClassName());
        developer.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(developer).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list's adapter is expected only after the environments load, so runUntil idles the main
     * looper in 100 ms steps for up to 5 s and the test fails if it never appears.
     */
    Activity openEnvironments() {
        Activity activity = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null, 5000));
        return activity;
    }

    @Test
    public void environmentSwitchConfirmedAndCancelled() {
        Activity activity = openEnvironments();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, list.getCheckedItemPosition());

        // Selecting row 1 alone is expected to change nothing; the choice applies only through the
        // confirm button and its dialog.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.btn_confirm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets queued main-thread work run before the dialog's state is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After the negative button the current environment stays "prod" and the screen stays
        // open.
        assertEquals("prod", RunningObj.environment.environmentId);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button is expected to apply "test" both in memory and in the stored
        // preferences, and then to close the screen.
        assertEquals("test", RunningObj.environment.environmentId);
        assertEquals("test", EnvironmentPreferences.getEnvironment(context).environmentId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void environmentScreenWithoutChoiceClosesAndShowsServerErrors() throws Exception {
        Activity activity = openEnvironments();
        // With the checked row left as it was, confirm is expected to close the screen at once,
        // with no dialog.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());

        // A path the local server is expected not to answer properly; only the presence of some
        // toast is checked, not its text.
        BaseURL.setApiURL("http://127.0.0.1:18600/nowhere");
        Robolectric.buildActivity(EnvironmentActivity.class).setup();
        assertTrue(Screens.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));

        try (MockWebServer api = new MockWebServer()) {
            // The single queued answer serves the environment request; an errorCode of 1 is
            // expected to surface as a toast reading "java.lang.RuntimeException".
            api.enqueue(new MockResponse().setBody("{\"errorCode\":1}"));
            BaseURL.setApiURL(api.url("/portal").toString());
            Robolectric.buildActivity(EnvironmentActivity.class).setup();
            assertTrue(Screens.runUntil(() -> "java.lang.RuntimeException".equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
    }

    @Test
    public void settingsShowTheChosenLanguageAndSignOut() throws Exception {
        // blockingAwait waits for the login to finish, since sign-out later is expected to clear a
        // logged-in user.
        new UserService(context).login("demo", "demo123").blockingAwait();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf((ListView) controller.get().findViewById(R.id.list_language)).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("zh-CN", ApplicationPreferences.getLanguageCode(context));
        // Expected strings come from a Simplified Chinese configuration of the same resources, so
        // the test holds whatever the translations say.
        Configuration zhCN = new Configuration(context.getResources().getConfiguration());
        zhCN.setLocale(Locale.SIMPLIFIED_CHINESE);
        Resources chinese = context.createConfigurationContext(zhCN).getResources();
        Activity settings = controller.get();
        assertEquals(chinese.getString(R.string.settings_logout),
                ((TextView) settings.findViewById(R.id.btn_logout)).getText().toString());
        // A newly built login screen must also show Chinese, so the choice is expected to reach
        // other screens, not only the settings screen.
        Activity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(chinese.getString(R.string.login_button),
                ((TextView) next.findViewById(R.id.btn_login)).getText().toString());

        shadowOf((ListView) settings.findViewById(R.id.list_language)).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The activity is read again from the controller after the looper ran, rather than using
        // the earlier reference.
        settings = controller.get();
        assertEquals("Sign out", ((TextView) settings.findViewById(R.id.btn_logout)).getText().toString());
        // Guards that the Chinese string differs from "Sign out", otherwise the check above would
        // prove nothing.
        assertNotEquals("Sign out", chinese.getString(R.string.settings_logout));

        settings.findViewById(R.id.btn_logout).performClick();
        // The condition never holds, so this just runs the looper for about 300 ms of real time to
        // let the sign-out work finish; the false result is ignored.
        Screens.runUntil(() -> false, 300);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Sign-out is expected to set the logout flag, store an empty password and clear
        // RunningObj.user.
        assertTrue(UserPreferences.isLogout(context));
        assertEquals("", UserPreferences.getPassword(context));
        assertEquals(null, RunningObj.user);
    }
}
