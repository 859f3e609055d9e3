/*
 * Exercises the video recorder activity under Robolectric. Each test opens it with a max_second
 * extra, presses the record control, and advances the main looper clock. It then checks the timer
 * text, which bottom layout is visible, and the result the screen finishes with. awaitRecorded
 * rebuilds the clip's path from the private mCurrentVideoId in PathUtils' temp dir.
 * assertConfirmed taps confirm and checks that the result points at that same file. Other tests
 * read mRtCameraController and mLensFacing by reflection, so renaming any of these fields breaks
 * them.
 */
package cn.com.garrolix.oneapps.corelib.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.view.CameraController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import cn.com.garrolix.oneapps.corelib.R;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class RtVideoRecorderActivityTest {

    private static Activity open(int maxSecond) {
        // The recording limit in seconds travels as the max_second extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtVideoRecorderActivity.class)
                .putExtra("max_second", maxSecond);
        return Robolectric.buildActivity(RtVideoRecorderActivity.class, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the saved recording to be shown for confirmation; gives its file. */
    private static File awaitRecorded(Activity activity) {
        // The confirm layout must already be shown when this is called; only the header's hiding
        // is waited for, up to 5000 ms.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_confirm_Layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
        assertTrue(Screens.runUntil(() -> activity.findViewById(R.id.video_recorder_header).getVisibility() == View.GONE, 5000));
        // The id is assigned when recording starts; the clip is that id plus .mp4.
        String id = ReflectionHelpers.getField(activity, "mCurrentVideoId");
        return new File(PathUtils.getTempDir(activity), id + ".mp4");
    }

    private static void assertConfirmed(Activity activity, File video) {
        activity.findViewById(R.id.video_type_confirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // video_id carries the id without the .mp4 extension, so the extension is added back
        // before comparing.
        assertEquals(video.getName(), shadow.getResultIntent().getStringExtra("video_id") + ".mp4");
        assertEquals(Uri.fromFile(video), shadow.getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The confirmed clip must have been written with content, not just created.
        assertTrue(video.length() > 0);
    }

    @Test
    public void recordStopAndConfirm_returnsTheVideoId() {
        Activity activity = open(10);
        View record = activity.findViewById(R.id.record_control_view);
        record.performClick();
        // After 2500 ms of recording the timer shows whole elapsed seconds, so 2.5 s reads 00:02.
        idle(2500);
        assertEquals("00:02", text(activity, R.id.time_tv));
        record.performClick();

        File video = awaitRecorded(activity);
        assertConfirmed(activity, video);
    }

    @Test
    public void timeLimit_stopsTheRecording() {
        Activity activity = open(3);
        activity.findViewById(R.id.record_control_view).performClick();
        idle(2000);
        // At 2000 ms into a 3-second limit the recording is still running, so no confirm is shown
        // yet.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_confirm_Layout).getVisibility());
        // By 3500 ms the limit has stopped the recording without a second tap.
        idle(1500);

        File video = awaitRecorded(activity);
        assertConfirmed(activity, video);
    }

    @Test
    public void retakeDeletesTheVideo_andCancelReturnsCanceled() {
        // With a limit of 0, two quick taps still produce a saved clip.
        Activity activity = open(0);
        View record = activity.findViewById(R.id.record_control_view);
        record.performClick();
        record.performClick();
        File video = awaitRecorded(activity);
        assertTrue(video.exists());

        // Retake deletes the saved clip, brings back the record controls, and resets the timer to
        // 00:00.
        activity.findViewById(R.id.video_type_cancel).performClick();
        assertFalse(video.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_confirm_Layout).getVisibility());
        assertEquals("00:00", text(activity, R.id.time_tv));

        activity.findViewById(R.id.cancel_tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pausedWhileIdle_theNextRecordingIsOffered() {
        // No max_second extra is given here, and the screen is paused and resumed before
        // recording.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtVideoRecorderActivity.class);
        Activity activity = Robolectric.buildActivity(RtVideoRecorderActivity.class, intent).setup().pause().resume().get();
        View record = activity.findViewById(R.id.record_control_view);
        record.performClick();
        record.performClick();
        assertConfirmed(activity, awaitRecorded(activity));
    }

    @Test
    public void aFailedRecording_goesBackToRecording() {
        Activity activity = open(10);
        View record = activity.findViewById(R.id.record_control_view);
        record.performClick();
        String id = ReflectionHelpers.getField(activity, "mCurrentVideoId");
        File video = new File(PathUtils.getTempDir(activity), id + ".mp4");
        // Replacing the clip's file with a directory makes writing fail.
        assertTrue(video.delete() && video.mkdir());  // the clip cannot be written
        record.performClick();
        // After the failure the screen returns to the record controls within 5000 ms and never
        // offers confirmation.
        assertTrue(Screens.runUntil(() -> activity.findViewById(R.id.bottom).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_confirm_Layout).getVisibility());
    }

    @Test
    public void lensTorchAndFocus_reachTheController_backCancels() {
        Activity activity = open(60);
        CameraController controller = ReflectionHelpers.getField(activity, "mRtCameraController");
        View lensSwitch = activity.findViewById(R.id.camera_switch_btn);
        lensSwitch.performClick();
        // Each tap on the switch toggles between the front and back lenses.
        assertEquals(CameraSelector.LENS_FACING_FRONT, lensFacing(activity));
        lensSwitch.performClick();
        assertEquals(CameraSelector.LENS_FACING_BACK, lensFacing(activity));

        activity.findViewById(R.id.torch_img).performClick();
        // The torch tap turns the controller's torch on; CameraX reports TorchState.ON as 1.
        assertEquals(Integer.valueOf(1), controller.getTorchState().getValue());

        View preview = activity.findViewById(R.id.camera_preview);
        long now = SystemClock.uptimeMillis();
        // A tap at (120, 240) on the preview places the focus image so that its horizontal centre
        // is within 0.5 px of x = 120.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 240, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120, 240, 0));
        View focus = activity.findViewById(R.id.focus_img);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(120f, focus.getX() + focus.getWidth() / 2f, 0.5f);

        // No switch while recording.
        activity.findViewById(R.id.record_control_view).performClick();
        // While recording, the lens switch is ignored and the lens stays on the back camera.
        lensSwitch.performClick();
        assertEquals(CameraSelector.LENS_FACING_BACK, lensFacing(activity));

        // Back while recording finishes with RESULT_CANCELED and stops the controller's recording.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(controller.isRecording());
    }

    /** The lens the screen has selected: no view shows it. */
    private static int lensFacing(Activity activity) {
        return ReflectionHelpers.getField(activity, "mLensFacing");
    }
}
