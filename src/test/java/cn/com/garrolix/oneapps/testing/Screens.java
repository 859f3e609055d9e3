package cn.com.garrolix.oneapps.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a device would: runs the main looper while the app's background threads
 * work, follows the activities it starts, and reads what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper (and its clock) in small steps of real time until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the looper until the app starts an activity and returns that intent, or null. */
    public static Intent nextStartedActivity(long timeoutMillis) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMillis);
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Follows the next activity the app starts; fails when none starts in time. */
    public static Activity follow(long timeoutMillis) throws ClassNotFoundException {
        Intent intent = nextStartedActivity(timeoutMillis);
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return open(intent);
    }

    /** The activity, its title and every visible text on its window, popups included. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName());
        out.append(" \"").append(activity.getTitle()).append("\"");
        if (activity.isFinishing()) {
            out.append(" (finishing)");
        }
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Every visible text on the activity's window, one per line. */
    public static String texts(Activity activity) {
        return collectTexts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                out.append("\n  [").append(view.getClass().getSimpleName()).append(" hint] ").append(textView.getHint());
            } else if (text.length() > 0) {
                out.append("\n  [").append(view.getClass().getSimpleName()).append("] ").append(text);
            }
        }
        if (view instanceof WebView) {
            out.append("\n  [WebView] ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
