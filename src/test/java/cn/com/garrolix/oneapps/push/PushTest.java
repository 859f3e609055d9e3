/*
 * Drives push handling under Robolectric against the stub BackendServer. Login and logout must
 * register and clear the push alias. MessageReceiver routes opened notifications by whether
 * RunningObj.environment is set, and OpenClickActivity hands vendor-channel clicks to
 * SplashActivity. Custom messages post a notification on channel rt_service_one and play a named
 * sound, but not when the ringer is in vibrate mode. Sound files are written to disk and
 * registered with ShadowMediaPlayer, whose create listener exposes each player the code builds.
 */
package cn.com.garrolix.oneapps.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.corp.CorpService;
import cn.com.garrolix.oneapps.model.Environment;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.push.customize.RtNotificationSound;
import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.testing.Screens;
import cn.com.garrolix.oneapps.ui.MainActivity;
import cn.com.garrolix.oneapps.ui.SplashActivity;
import cn.com.garrolix.oneapps.user.UserService;
import cn.com.garrolix.oneapps.app.Constants;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The push receiver, the vendor-channel screen, the custom notification and its sound. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Context context;

    @Before
    public void setUp() {
        // Login and logout below talk to this stub backend.
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // environment is static and outlives a test, so it is cleared before each one; tests that
        // need it set it themselves.
        RunningObj.environment = null;
    }

    /**
     * Only extras differs between calls; the assertions expect that string to reach the started
     * intent unchanged.
     */
    static NotificationMessage opened(String extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "Order";
        message.notificationContent = "Order 42 shipped";
        message.notificationExtras = extras;
        return message;
    }

    /**
     * The message text becomes the notification title and extra names the sound, e.g.
     * {"sound":"ding"} plays ding.mp3 from the JPush sound directory; a null extra still posts a
     * notification.
     */
    static CustomMessage custom(String message, String extra) {
        CustomMessage custom = new CustomMessage();
        custom.message = message;
        custom.extra = extra;
        return custom;
    }

    @Test
    public void loginRegistersThePushAliasAndLogoutDeletesIt() throws Exception {
        // The tenant is initialised first, then login runs to completion through blockingAwait.
        new CorpService(context).initialize("GARROLIX");
        new UserService(context).login("demo", "demo123").blockingAwait();
        // Registration finishes asynchronously, so the test waits up to 2000 ms, and the assertion
        // that follows does the checking.
        Screens.runUntil(() -> UserPreferences.isPushRegistered(context), 2000);
        assertTrue(UserPreferences.isPushRegistered(context));

        new UserService(context).logout().blockingAwait();
        Screens.runUntil(() -> !UserPreferences.isPushRegistered(context), 2000);
        assertFalse(UserPreferences.isPushRegistered(context));
    }

    @Test
    public void openedNotificationGoesHomeWithAnEnvironmentElseThroughSplash() throws Exception {
        // With an environment set, the tap goes straight to MainActivity with
        // ACTION_DIRECT_TO_NOTIFICATION and the raw extras.
        RunningObj.environment = new Environment();
        new MessageReceiver().onNotifyMessageOpened(context, opened("{\"id\":1}"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Constants.ACTION_DIRECT_TO_NOTIFICATION, home.getStringExtra(Constants.KEY_RT_INTENT_ACTION));
        assertEquals("{\"id\":1}", home.getStringExtra(Constants.KEY_NOTIFICATION_MESSAGE));

        RunningObj.environment = null;
        // Without one, SplashActivity starts instead, and the extras sit in a nested bundle under
        // EXTRA_BUNDLE rather than on the intent itself.
        new MessageReceiver().onNotifyMessageOpened(context, opened("{\"id\":2}"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Bundle bundle = restart.getBundleExtra(Constants.EXTRA_BUNDLE);
        assertEquals("{\"id\":2}", bundle.getString(Constants.KEY_NOTIFICATION_MESSAGE));
    }

    @Test
    public void vendorChannelClickRestartsThroughSplashWithTheMessage() {
        // The data URI is forwarded as the JMessageExtra string, and the screen finishes itself
        // after starting SplashActivity.
        Activity withData = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent().setData(Uri.parse("jpush://message?id=7"))).setup().get();
        Intent splash = shadowOf(withData).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("jpush://message?id=7", splash.getStringExtra("JMessageExtra"));
        assertTrue(withData.isFinishing());

        // With no data, an existing JMessageExtra extra is forwarded unchanged.
        Activity withExtra = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent().putExtra("JMessageExtra", "{\"msg_id\":8}")).setup().get();
        assertEquals("{\"msg_id\":8}", shadowOf(withExtra).getNextStartedActivity().getStringExtra("JMessageExtra"));
    }

    @Test
    public void customMessageThroughTheReceiverPostsItsNotificationAndPlaysItsSound() throws Exception {
        File dir = PathUtils.getJPushSoundDir(context);
        File ding = new File(dir, "ding.mp3");
        File bell = new File(dir, "bell.wav");
        // Each file holds 16 zero bytes and is registered as 500 ms long with no preparation
        // delay, so players built on it can prepare and start.
        for (File file : new File[]{ding, bell}) {
            Files.write(file.toPath(), new byte[16]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Records players in creation order, so index 0 belongs to the first message and index 1
        // to the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        new MessageReceiver().onMessage(context, custom("Meeting at 10:00 in Room 3", "{\"sound\":\"ding\"}"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = manager.getActiveNotifications()[0].getNotification();
        assertEquals("Meeting at 10:00 in Room 3", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("rt_service_one", posted.getChannelId());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(ding.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());

        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // In vibrate mode the second message still posts, making two active notifications, but its
        // player is not playing.
        new MessageReceiver().onMessage(context, custom("Invoice 77 approved", "{\"sound\":\"bell\"}"));
        assertEquals(2, manager.getActiveNotifications().length);
        assertFalse("silent", players.get(1).isPlaying());
    }

    @Test
    public void soundKeepsPlayingWhenNothingElseHoldsItsPlayer() throws Exception {
        File ding = new File(PathUtils.getJPushSoundDir(context), "ding.mp3");
        Files.write(ding.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ding.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<WeakReference<MediaPlayer>> players = new ArrayList<>();
        // Weak references keep the list from holding players alive; a live, playing player after
        // sound is dropped and gc runs shows that something else still holds it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(new WeakReference<>(player)));

        RtNotificationSound sound = new RtNotificationSound(context);
        System.gc();
        sound.start("ding");
        sound = null;
        System.gc();
        MediaPlayer player = players.get(0).get();
        assertTrue(player != null && player.isPlaying());
    }

    @Test
    public void tapOnACustomNotificationWithNoEnvironmentGoesThroughSplash() throws Exception {
        new MessageReceiver().onMessage(context, custom("Invoice 77 approved", null));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap is the notification's content PendingIntent, and its saved Intent is what a tap
        // would start.
        Intent tap = shadowOf(manager.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();

        // environment is null here after setUp, so the opened screen finishes and hands over to
        // SplashActivity.
        Activity main = Screens.open(tap);
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
