package cn.com.garrolix.oneapps.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the program: the backend replacement, then the app under Robolectric from its own
 * manifest. With no arguments it launches as a launcher does; given an activity class (full, or
 * relative to the app package such as ui.LoginActivity) and extras key=value, it opens that screen
 * as {@code am start} does. Each screen shown is printed, and where the app went next.
 */
public class Start {
    public static void main(String[] args) {
        StartRun.arguments = args;
        Result result = new JUnitCore().run(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
