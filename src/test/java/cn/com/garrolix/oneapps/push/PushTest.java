package cn.com.garrolix.oneapps.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.push.customize.RtNotification;
import cn.com.garrolix.oneapps.push.customize.RtNotificationSound;
import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.testing.Screens;
import cn.com.garrolix.oneapps.ui.LoginActivity;
import cn.com.garrolix.oneapps.ui.MainActivity;
import cn.com.garrolix.oneapps.ui.SplashActivity;
import cn.com.garrolix.oneapps.user.UserService;
import cn.com.garrolix.oneapps.util.Constants;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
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
import java.nio.file.Files;

/** The push receiver, the vendor-channel screen, the custom notification and its sound. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Context context;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        RunningObj.environment = null;
    }

    static NotificationMessage opened(String extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "Order";
        message.notificationContent = "Order 42 shipped";
        message.notificationExtras = extras;
        return message;
    }

    @Test
    public void loginRegistersThePushAliasOnceAndLogoutDeletesIt() throws Exception {
        new CorpService(context).initialize("GARROLIX");
        new UserService(context).login("demo", "demo123").blockingAwait();
        String alias = RunningObj.user.id.replace("-", "").toLowerCase();
        assertEquals(alias, JPushInterface.getAlias(context));
        Screens.runUntil(() -> UserPreferences.isPushRegistered(context), 2000);
        assertTrue(UserPreferences.isPushRegistered(context));

        JPushInterface.deleteAlias(context, 1);
        new UserService(context).login("demo", "demo123").blockingAwait();
        assertNull("a registered device keeps its alias", JPushInterface.getAlias(context));

        new UserService(context).logout().blockingAwait();
        Screens.runUntil(() -> !UserPreferences.isPushRegistered(context), 2000);
        assertFalse(UserPreferences.isPushRegistered(context));
    }

    @Test
    public void openedNotificationGoesHomeWithAnEnvironmentElseThroughSplash() throws Exception {
        RunningObj.environment = new Environment();
        new MessageReceiver().onNotifyMessageOpened(context, opened("{\"id\":1}"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Constants.ACTION_DIRECT_TO_NOTIFICATION, home.getStringExtra(Constants.KEY_RT_INTENT_ACTION));
        assertEquals("{\"id\":1}", home.getStringExtra(Constants.KEY_NOTIFICATION_MESSAGE));

        RunningObj.environment = null;
        new MessageReceiver().onNotifyMessageOpened(context, opened("{\"id\":2}"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Bundle bundle = restart.getBundleExtra(Constants.EXTRA_BUNDLE);
        assertEquals("{\"id\":2}", bundle.getString(Constants.KEY_NOTIFICATION_MESSAGE));

        ApplicationPreferences.setPrivacyAgreed(context, true);
        CorpPreferences.setCorpId(context, "GARROLIX");
        Screens.open(restart);
        Intent next = Screens.nextStartedActivity(10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"id\":2}", next.getBundleExtra(Constants.EXTRA_BUNDLE).getString(Constants.KEY_NOTIFICATION_MESSAGE));
    }

    @Test
    public void vendorChannelClickRestartsThroughSplashWithTheMessage() {
        Activity withData = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent().setData(Uri.parse("jpush://message?id=7"))).setup().get();
        Intent splash = shadowOf(withData).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("jpush://message?id=7", splash.getStringExtra("JMessageExtra"));
        assertTrue(withData.isFinishing());

        Activity withExtra = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent().putExtra("JMessageExtra", "{\"msg_id\":8}")).setup().get();
        assertEquals("{\"msg_id\":8}", shadowOf(withExtra).getNextStartedActivity().getStringExtra("JMessageExtra"));
    }

    @Test
    public void customNotificationsArePostedOnTheChannelWithNewIds() {
        CustomMessage custom = new CustomMessage();
        custom.message = "Meeting at 10";
        custom.extra = "{\"sound\":\"ding\"}";
        new RtNotification(context, custom).show();
        new RtNotification(context, opened("{}")).show();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("rt_service_one", manager.getNotificationChannel("rt_service_one").getId());
        assertEquals(2, manager.getActiveNotifications().length);
        Notification first = shadowOf(manager).getNotification(10001);
        assertEquals("Meeting at 10", first.extras.getString(Notification.EXTRA_TITLE));
        Notification second = shadowOf(manager).getNotification(10002);
        assertEquals("Order", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 42 shipped", second.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void soundPlaysTheMatchingFileUnlessSilent() throws Exception {
        File dir = PathUtils.getJPushSoundDir(context);
        Files.write(new File(dir, "bell.mp3").toPath(), new byte[16]);
        File ding = new File(dir, "ding.mp3");
        Files.write(ding.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ding.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        RtNotificationSound sound = new RtNotificationSound(context);
        assertEquals(ding.getAbsolutePath(), sound.getDataPath(context, "ding"));
        sound.start("ding");
        assertTrue(created[0].isPlaying());
        assertEquals(DataSource.toDataSource(ding.getAbsolutePath()), shadowOf(created[0]).getDataSource());
        assertNull(sound.findSoundUri(context, "ding"));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        RtNotificationSound silent = new RtNotificationSound(context);
        assertTrue(silent.checkSilent());
        silent.start("ding");
        assertFalse(created[0].isPlaying());
    }
}
