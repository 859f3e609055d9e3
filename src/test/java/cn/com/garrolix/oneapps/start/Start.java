package cn.com.garrolix.oneapps.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the program: the backend replacement, then the app under Robolectric from its own
 * manifest. With no arguments it launches as a launcher does; given an activity class (full, or
 * relative to the app package such as ui.LoginActivity) and extras key=value, it opens that screen
 * as {@code am start} does on the running app. Options --agree, --tenant=CODE and --login=USER:PASSWORD
 * answer the screens that ask. Each screen shown is printed, and where the app went next.
 */
public class Start {
    public static void main(String[] args) {
        // Robolectric loads StartRun in its own class loader: the arguments go through a system property
        System.setProperty(StartRun.ARGUMENTS_PROPERTY, String.join("\n", args));
        Result result = new JUnitCore().run(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
