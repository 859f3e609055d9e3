/*
 * Plays a sound file from the JPush sound directory for a push notification, unless the ringer is
 * silent or on vibrate. The constructor prepares one MediaPlayer. start() checks the player, the
 * ringer mode and the name, then resolves the name to a file path through getDataPath, prepares
 * the player and starts it. The completion listener or any failure then calls releaseMediaPlayer.
 * The static PLAYING set keeps a strong hold on players while they play. findSoundUri is a
 * separate lookup that resolves a name to a res/raw resource URI instead.
 */
package cn.com.garrolix.oneapps.push.customize;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.com.garrolix.oneapps.common.util.FileUtils;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays one file from the JPush sound directory through a MediaPlayer. Once playback ends, or
 * fails, the player is released, so each instance plays at most once.
 */
public class RtNotificationSound {
    private static final String TAG = "RtNotificationSound";
    private final boolean isLooping = false;
    private WeakReference<MediaPlayer> mMediaPlayerWR;
    // The weak reference alone would let the player be collected: this instance holds it, and
    // PLAYING holds it while it plays, until it is released.
    private MediaPlayer mMediaPlayer;
    private static final Set<MediaPlayer> PLAYING = Collections.synchronizedSet(new HashSet<>());
    private Context mContext;

    public RtNotificationSound(Context context) {
        mContext = context;
        init();
    }

    /**
     * Called only from the constructor, where mMediaPlayerWR is still null, so the first branch is
     * the one that runs and stores the new player in both fields.
     */
    private void init() {
        MediaPlayer mediaPlayer;
        if (mMediaPlayerWR == null) {
            mediaPlayer = new MediaPlayer();
            mMediaPlayerWR = new WeakReference<>(mediaPlayer);
            mMediaPlayer = mediaPlayer;
        } else if (mMediaPlayerWR.get() == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer = mMediaPlayerWR.get();
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // At zero notification volume the stream type is left at the player's default, so the
        // sound goes to that default stream rather than the notification stream.
        if (notificationVolume != 0) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        }
        mediaPlayer.setLooping(isLooping);
        // After playback ends both references are cleared, so checkNull() turns true and any later
        // start() returns at once.
        mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer());
    }

    public boolean checkNull() {
        return mMediaPlayerWR == null || mMediaPlayerWR.get() == null;
    }

    /**
     * Any ringer mode other than normal, such as silent or vibrate, counts as silent here.
     */
    public boolean checkSilent() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        return ringerMode != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * prepare() runs synchronously on the caller's thread. A missing file or a null path gets
     * logged, and the player is released.
     */
    public void start(String notificationSound) {
        if (checkNull()) {
            return;
        }
        if (checkSilent()) {
            return;
        }
        if (TextUtils.isEmpty(notificationSound)) {
            return;
        }
        setDataSource(notificationSound);
        try {
            MediaPlayer mediaPlayer = mMediaPlayerWR.get();
            mediaPlayer.prepare();
            // Added before start() so the player is strongly held for the whole playback;
            // releaseMediaPlayer removes it again.
            PLAYING.add(mediaPlayer);
            mediaPlayer.start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            releaseMediaPlayer();
        }
    }

    public void setDataSource(String notificationSound) {
        if (checkNull()) return;
        if (TextUtils.isEmpty(notificationSound)) return;
        try {
            mMediaPlayerWR.get().setDataSource(getDataPath(mContext, notificationSound));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Matches by substring of the file name, so "ding" would match both ding.mp3 and
     * ding_long.wav. The first file the listing returns wins, and null comes back when none
     * matches.
     */
    public String getDataPath(Context context, String notificationSound) {
        List<File> soundFiles = FileUtils.listFilesInDirWithFilter(
                PathUtils.getJPushSoundDir(context),
                file -> file != null && file.getName().contains(notificationSound));
        if (!soundFiles.isEmpty()) {
            return soundFiles.get(0).getAbsolutePath();
        }
        return null;
    }

    public Uri findSoundUri(Context context, String sound) {
        Log.d(TAG, "--findSoundUri--->sound--->" + sound);
        try {
            if (TextUtils.isEmpty(sound)) {
                Log.d(TAG, "--findSoundUri--->sound is null");
                return null;
            }
            int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            if (resId != 0) {
                //res/raw文件中存在对应的铃声文件
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                Log.d(TAG, "found sound uri:" + uri);
                return uri;
            } else {
                Log.w(TAG, "not found sound:" + sound);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    public void releaseMediaPlayer() {
        if (checkNull()) return;
        MediaPlayer mediaPlayer = mMediaPlayerWR.get();
        mediaPlayer.stop();
        mediaPlayer.release();
        PLAYING.remove(mediaPlayer);
        // Clearing both references leaves the instance unusable afterwards, so a new
        // RtNotificationSound is needed for the next sound.
        mMediaPlayerWR = null;
        mMediaPlayer = null;
    }
}
