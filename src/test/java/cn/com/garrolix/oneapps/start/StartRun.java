/*
 * Turns the newline-joined arguments from Start into answer options and a screen to open, then
 * walks the app one screen at a time. runFrom opens each Intent, lets it settle, prints it,
 * answers it and follows the next started activity until none comes. The launch intent always runs
 * first; leftover arguments then name one activity and its extras, which are opened the same way.
 * run fills agree, tenant and login before the first runFrom, and answer reads them on every
 * screen.
 */
package cn.com.garrolix.oneapps.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The run that {@link Start} hands to Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    /**
     * Start writes the arguments under this key, joined by newlines, so both classes read this one
     * constant.
     */
    static final String ARGUMENTS_PROPERTY = "oneapps.start.arguments";
    static final int SCREEN_SECONDS = 6;

    String tenant;
    String login;
    boolean agree;

    @Test
    public void run() throws Exception {
        BackendServer.ensureStarted();
        List<String> rest = new ArrayList<>();
        // With no arguments the property is empty, and "".split gives one empty element, which the
        // check below skips.
        for (String argument : System.getProperty(ARGUMENTS_PROPERTY, "").split("\n")) {
            if (argument.isEmpty()) {
                continue;
            }
            if (argument.equals("--agree")) {
                agree = true;
            } else if (argument.startsWith("--tenant=")) {
                tenant = argument.substring("--tenant=".length());
            } else if (argument.startsWith("--login=")) {
                login = argument.substring("--login=".length());
            } else {
                rest.add(argument);
            }
        }
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // as a launcher does; the answers given (--agree, --tenant, --login) are typed where asked
        runFrom(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
        if (!rest.isEmpty()) {
            // then the named screen, as am start does on the running app
            String name = rest.get(0).startsWith(packageName) ? rest.get(0)
                    : packageName + "." + rest.get(0).replaceFirst("^\\.", "");
            Intent intent = new Intent().setClassName(packageName, name);
            for (String extra : rest.subList(1, rest.size())) {
                // as am start's --ei / --ez / --es: whole numbers are ints, true/false booleans
                String[] pair = extra.split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                // At most nine digits always fits an int, so parseInt cannot overflow: 42 becomes
                // int 42, while 1234567890 stays a string.
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(pair[0], Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(pair[0], value);
                }
            }
            System.out.println("AM START " + name);
            runFrom(intent);
        }
    }

    void runFrom(Intent intent) throws Exception {
        while (intent != null) {
            Activity activity = Screens.open(intent);
            // The condition is never true, so this always waits the full 1500 ms before the screen
            // is described and answered.
            Screens.runUntil(() -> false, 1500);
            System.out.println("SCREEN " + Screens.describe(activity));
            answer(activity);
            // SCREEN_SECONDS of 6 gives a wait of up to 6000 ms for the next started activity.
            intent = Screens.nextStartedActivity(SCREEN_SECONDS * 1000L);
            // Reset after printing so the same toast is not printed again after a later screen.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            // An intent with no component cannot be opened by class, so it is printed and ends the
            // loop.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("ASKS the system: " + intent.getAction());
                intent = null;
            }
            System.out.println(intent == null ? "STAYS on " + activity.getClass().getSimpleName()
                    : "NEXT -> " + intent.getComponent().getClassName());
        }
    }

    /** Taps and types what the person asked for on the screen that asks for it. */
    void answer(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // At most one answer is given per screen, tried in this order; a screen with none of these
        // views is left as it is.
        if (agree && decor.findViewById(R.id.btn_agree) != null) {
            System.out.println("TAP Agree");
            decor.findViewById(R.id.btn_agree).performClick();
        } else if (tenant != null && activity.findViewById(R.id.edit_corp_code) != null) {
            System.out.println("TYPE tenant code " + tenant);
            ((EditText) activity.findViewById(R.id.edit_corp_code)).setText(tenant);
            activity.findViewById(R.id.btn_confirm).performClick();
        } else if (login != null && activity.findViewById(R.id.edit_username) != null) {
            // Limit 2 lets the password hold colons: demo:a:b types the user demo and the password
            // a:b.
            String[] userAndPassword = login.split(":", 2);
            System.out.println("TYPE user " + userAndPassword[0] + " and password");
            ((EditText) activity.findViewById(R.id.edit_username)).setText(userAndPassword[0]);
            ((EditText) activity.findViewById(R.id.edit_password)).setText(userAndPassword[1]);
            activity.findViewById(R.id.btn_login).performClick();
        }
    }
}
