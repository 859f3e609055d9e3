/*
 * Checks the native handlers that the home page reaches through the JS bridge. Before each test
 * the global environment, user and corp id are set, MainActivity is built, and the JsBridge
 * interface object is taken from its web view. call invokes that object's call(name, input, id) by
 * reflection. It then waits for the callback script carrying the id and decodes the answer twice,
 * because the script passes the answer as a JSON string literal. The tests cover phone
 * information, setting and reading the language, and the error answers.
 */
package cn.com.garrolix.oneapps.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.model.Biz_User;
import cn.com.garrolix.oneapps.model.Environment;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.testing.Screens;
import cn.com.garrolix.oneapps.ui.LoginActivity;
import cn.com.garrolix.oneapps.ui.MainActivity;
import cn.com.garrolix.oneapps.ui.SettingsActivity;
import cn.com.garrolix.oneapps.webview.handler.JsBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The page calls the native handlers through MainActivity's web view and reads their answers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    Context context;
    WebView webView;
    Object bridge;
    int calls;

    @Before
    public void openHomePage() {
        context = RuntimeEnvironment.getApplication();
        // These globals and the corp id are set before MainActivity is built; getPhoneInformation
        // answers with these same values.
        RunningObj.environment = new Environment();
        RunningObj.environment.url = "http://127.0.0.1:18600/env/prod";
        RunningObj.environment.homeUrl = RunningObj.environment.url + "/home/index.html";
        RunningObj.user = new Biz_User();
        RunningObj.user.realName = "Demo User";
        CorpPreferences.setCorpId(context, "GARROLIX");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The container's first child is the SDK's web view; its getView gives the platform
        // WebView that Robolectric's shadow records interfaces and scripts for.
        webView = (WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) main.findViewById(R.id.web_container))
                .getChildAt(0)).getView();
        bridge = shadowOf(webView).getJavascriptInterface(JsBridge.NAME);
    }

    /** Calls the handler as the page does and returns the answer the page's callback gets. */
    JSONObject call(String name, String input) throws Exception {
        // Ids run call1, call2 and so on within a test, so an earlier answer is never mistaken for
        // the current one.
        String id = "call" + (++calls);
        // The bridge is held as Object, so its call method is looked up by name and its three
        // String parameters.
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.invoke(bridge, name, input, id);
        String[] script = new String[1];
        // Polls for up to 2000 ms until the last evaluated script mentions the quoted id.
        assertTrue(Screens.runUntil(() -> (script[0] = shadowOf(webView).getLastEvaluatedJavascript()) != null
                && script[0].contains("\"" + id + "\""), 2000));
        assertTrue(script[0].startsWith("window.__oneAppsCallback(\"" + id + "\","));
        // Takes the text after the first comma and drops the final character. The id holds no
        // comma, so what is left is the answer's quoted string literal.
        String quoted = script[0].substring(script[0].indexOf(',') + 1, script[0].length() - 1);
        // Wrapping the literal as the value of v lets org.json unescape it; the unescaped text is
        // then parsed as the answer object.
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    @Test
    public void getPhoneInformationAnswersTheRealValues() throws Exception {
        JSONObject data = call("getPhoneInformation", "{}").getJSONObject("data");
        assertEquals("http://127.0.0.1:18600/env/prod", data.getString("baseUrl"));
        assertEquals("oneapps-android", data.getString("appId"));
        assertEquals("GARROLIX", data.getString("tenantCode"));
        assertEquals("Demo User", data.getString("userName"));
        assertEquals("1.0.0", data.getString("appVersion"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), data.getString("osVersion"));
        assertEquals("android:" + Build.BRAND + Build.MODEL, data.getString("deviceType"));
    }

    @Test
    public void languageSetIsReadBackAndOpensTheNextScreen() throws Exception {
        // Before any set, the reported locale is en-US.
        assertEquals("en-US", call("getLanguage", "{}").getJSONObject("data").getString("locale"));

        // Code 0 means success; the code is stored in ApplicationPreferences and read back by
        // getLanguage.
        assertEquals(0, call("setLanguage", "{\"languageCode\":\"zh-CN\"}").getInt("code"));
        assertEquals("zh-CN", ApplicationPreferences.getLanguageCode(context));
        assertEquals("zh-CN", call("getLanguage", "{}").getJSONObject("data").getString("locale"));
        // A screen created after the change is configured with zh-CN.
        Activity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zh-CN", next.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        // English chosen in Settings afterwards is what later screens show
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Item 0 of the Settings language list selects English, so the next login screen shows the
        // English button text.
        shadowOf((ListView) settings.findViewById(R.id.list_language)).performItemClick(0);
        next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Sign in", ((TextView) next.findViewById(R.id.btn_login)).getText().toString());

        call("setLanguage", "{\"languageCode\":\"fr-FR\"}");
        // After the Settings change, the stored code is still en-US once fr-FR has been asked for.
        assertEquals("en-US", ApplicationPreferences.getLanguageCode(context));
    }

    @Test
    public void emptyLanguageCodeAndUnknownHandlerAnswerErrors() throws Exception {
        JSONObject answer = call("setLanguage", "{\"languageCode\":\"\"}");
        // An empty code answers -1 with this message, and nothing is stored.
        assertEquals(-1, answer.getInt("code"));
        assertEquals("Set app native language failed.", answer.getString("message"));
        assertEquals("", ApplicationPreferences.getLanguageCode(context));

        // A handler name the bridge does not know also answers code -1.
        assertEquals(-1, call("noSuchHandler", "{}").getInt("code"));
    }
}
