package cn.com.garrolix.oneapps.start;

import android.app.Activity;
import android.content.Intent;

import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The run that {@link Start} hands to Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    static String[] arguments = new String[0];
    static final int SCREEN_SECONDS = 6;

    @Test
    public void run() throws Exception {
        BackendServer.ensureStarted();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        if (arguments.length == 0) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            String name = arguments[0].startsWith(packageName) ? arguments[0]
                    : packageName + "." + arguments[0].replaceFirst("^\\.", "");
            intent = new Intent().setClassName(packageName, name);
            for (int i = 1; i < arguments.length; i++) {
                // as am start's --ei / --ez / --es: whole numbers are ints, true/false booleans
                String[] pair = arguments[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(pair[0], Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(pair[0], value);
                }
            }
        }
        while (intent != null) {
            Activity activity = Screens.open(intent);
            Screens.runUntil(() -> false, 1500);
            System.out.println("SCREEN " + Screens.describe(activity));
            intent = Screens.nextStartedActivity(SCREEN_SECONDS * 1000L);
            System.out.println(intent == null ? "STAYS on " + activity.getClass().getSimpleName()
                    : "NEXT -> " + intent.getComponent().getClassName());
        }
    }
}
