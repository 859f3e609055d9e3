/*
 * Tests the bridge's media handlers. Each test sends a call through JsBridge, then plays the
 * device side. It either invokes the PictureSelector config's compress engine, crop engine and
 * result listener directly, or opens and drives the crop, gallery and recorder screens that were
 * started. Finally it parses the callback answer. Ids in the answers are checked through
 * AppMediaHelper for their type and a non-empty file. Pictures are JPEGs drawn under native
 * graphics; videos are files whose first frame and duration are registered with
 * ShadowMediaMetadataRetriever.
 */
package cn.com.garrolix.oneapps.jsbridge;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.imageloader.GlideRequests;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.corelib.video.RtVideoRecorderActivity;
import cn.com.garrolix.oneapps.corelib.widget.ActionSheet;
import cn.com.garrolix.oneapps.db.AppMedia;
import cn.com.garrolix.oneapps.db.AppMediaHelper;
import cn.com.garrolix.oneapps.model.Biz_User;
import cn.com.garrolix.oneapps.model.Corp;
import cn.com.garrolix.oneapps.model.Environment;
import cn.com.garrolix.oneapps.pictureselector.RTCropView;
import cn.com.garrolix.oneapps.pictureselector.RTUCropActivity;
import cn.com.garrolix.oneapps.testing.Screens;
import cn.com.garrolix.oneapps.ui.MainActivity;
import cn.com.garrolix.oneapps.webview.handler.JsBridge;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureOnlyCameraFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

/** The page picks photos and videos through MainActivity's bridge; the device's picker and recorder answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaBridgeTest {
    /**
     * The home screen, built fresh in each setup; its cache and temp dirs hold the test files.
     */
    MainActivity main;
    /**
     * The platform WebView inside MainActivity; scripts the bridge evaluates are read from its
     * shadow.
     */
    WebView webView;
    /**
     * Counter behind the c1, c2, ... ids that send gives each call.
     */
    int calls;

    @Before
    public void openHomePage() {
        RunningObj.environment = new Environment();
        RunningObj.environment.url = "http://127.0.0.1:18600/env/prod";
        RunningObj.environment.homeUrl = RunningObj.environment.url + "/home/index.html";
        RunningObj.user = new Biz_User();
        RunningObj.user.realName = "Demo User";
        RunningObj.corp = new Corp();
        RunningObj.corp.name = "Garrolix";
        // Granted up front so the camera, album and location steps run without permission prompts,
        // except where a test denies one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, RECORD_AUDIO, ACCESS_FINE_LOCATION);
        // The selector config is process-wide; resetting it keeps a previous test's listener from
        // satisfying picker() early.
        SelectorProviders.getInstance().reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) main.findViewById(R.id.web_container))
                .getChildAt(0)).getView();
    }

    String send(String name, String input) throws Exception {
        // the picker ignores a second open within 600 ms of the (test) clock: the page's taps come apart
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1000L);
        Object bridge = shadowOf(webView).getJavascriptInterface(JsBridge.NAME);
        // The counter is pre-incremented, so the first call is c1, and the same value is returned
        // as the id.
        bridge.getClass().getMethod("call", String.class, String.class, String.class).invoke(bridge, name, input, "c" + ++calls);
        return "c" + calls;
    }

    JSONObject answer(String id) throws Exception {
        String[] script = new String[1];
        // Waits up to 10000 ms for the last evaluated script to mention the quoted id, since
        // compressing, cropping and copying can run off the main thread.
        assertTrue(Screens.runUntil(() -> (script[0] = shadowOf(webView).getLastEvaluatedJavascript()) != null
                && script[0].contains("\"" + id + "\""), 10000));
        // The text after the first comma, without its last character, is the answer as a quoted
        // JSON string. Wrapping it as v unescapes it before it is parsed.
        String quoted = script[0].substring(script[0].indexOf(',') + 1, script[0].length() - 1);
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    JSONArray answered(String id, String key) throws Exception {
        return answer(id).getJSONObject("data").getJSONArray(key);
    }

    static SelectorConfig picker() {
        // The listener becomes non-null once the handler has opened the picker with its result
        // callback, so its settings can be checked and results fed in.
        assertTrue(Screens.runUntil(() -> SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null, 3000));
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    static Intent started(Class<?> screen) {
        // Drains started activities, waiting up to 3000 ms for each, and skips any whose component
        // is not the wanted screen.
        for (Intent next; (next = Screens.nextStartedActivity(3000)) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getName() + " was not started");
    }

    File jpeg(String name, int width, int height, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A dark grey ground: each colour channel is 0x30 = 48, well under bright's 160 threshold.
        bitmap.eraseColor(0xFF303030);
        if (noise) {  // in the middle third, where no watermark goes
            // Random pixels seeded with 1 fill rows height / 3 to 2 * height / 3; for a 1600 by
            // 1200 picture that is rows 400 to 799.
            bitmap.setPixels(new Random(1).ints(width * height / 3).toArray(), 0, width, 0, height / 3, width, height / 3);
        }
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written at quality 100 to the cache dir under the given name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A video the device can read: its first frame and its duration. */
    static File video(File dir, String name, int millis) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4096 zero bytes; the registered metadata, not the content, is what the device reads.
            out.write(new byte[4096]);
        }
        return readable(file, millis);
    }

    /** Lets the device read the video at file: its first frame and its duration. */
    static File readable(File file, int millis) {
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF1E88E5);
        // A 64 by 48 blue frame at time 0 becomes the video's first frame; the duration is
        // registered as a string of milliseconds.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        return file;
    }

    /** What the picker hands back for these files. */
    static ArrayList<LocalMedia> picked(File... files) {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            media.setFileName(file.getName());
            // Only the .mp4 suffix selects video/mp4; every other name is handed back as
            // image/jpeg.
            media.setMimeType(file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
            media.setSize(file.length());
            picked.add(media);
        }
        return picked;
    }

    static File resolved(String id, String type) {
        // Looks up the stored media row by the id from the answer, checks its type, and requires a
        // non-empty file at its path.
        AppMedia row = AppMediaHelper.queryByMediaId(id);
        assertEquals(type, row.getType());
        File file = new File(row.getPath());
        assertTrue(file + " is a file", file.isFile() && file.length() > 0);
        return file;
    }

    @Test
    public void chooseImage_albumFromTheSheet_compressedWatermarkedAndStored() throws Exception {
        // A last known GPS fix is given so the watermark has a location to use.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, new android.location.Location(LocationManager.GPS_PROVIDER));
        String id = send("chooseImage", "{\"sourceType\":[\"camera\",\"album\"],\"count\":2,\"addWatermark\":true}");
        // Two source types make the handler show an ActionSheet first.
        assertTrue(Screens.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ActionSheet, 2000));
        // The sheet's options are the children of the content view's first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(1).performClick();  // album
        SelectorConfig picker = picker();
        // count in the request becomes the picker's maximum selection.
        assertEquals(2, picker.maxSelectNum);
        File plain = jpeg("plain.jpg", 800, 600, false);
        ArrayList<LocalMedia> picked = picked(jpeg("a.jpg", 1600, 1200, true), plain);
        // as the picker does: its compress engine, then its result callback
        picker.compressEngine.onStartCompress(main, picked, picker.onResultCallListener::onResult);

        JSONArray ids = answered(id, "localIds");
        assertEquals(2, ids.length());
        // The large noisy picture went through the compress engine.
        assertTrue(picked.get(0).isCompressed());
        for (int i = 0; i < 2; i++) {
            File stored = resolved(ids.getString(i), "image");
            // Stored copies are placed in PathUtils' temp dir.
            assertEquals(PathUtils.getTempDir(main), stored.getParentFile());
            Bitmap marked = BitmapFactory.decodeFile(stored.getPath());
            int w = marked.getWidth();
            int h = marked.getHeight();
            // Bright pixels in the top-left band, above 15% of the height, show the watermark's
            // text there.
            assertTrue(bright(marked, 0, 0, w / 2, h * 15 / 100) > 50);           // date, weekday, corp
            assertTrue(bright(marked, w / 2, h * 87 / 100, w, h) > 50);           // address, user
        }
        // In the stored 800 by 600 copy, rows 200 to 399 show no bright pixels, so the watermark
        // stays out of the middle.
        assertEquals(0, bright(BitmapFactory.decodeFile(resolved(ids.getString(1), "image").getPath()), 0, 200, 800, 400));
        // The picked original is untouched and still entirely dark, so the watermark only goes on
        // the stored copy.
        assertEquals(0, bright(BitmapFactory.decodeFile(plain.getPath()), 0, 0, 800, 600));
    }

    /**
     * Counts pixels whose blue byte is above 160 in the half-open box. The dark ground (48) never
     * counts, while white text (255) does.
     */
    static int bright(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += (bitmap.getPixel(x, y) & 0xFF) > 160 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void chooseAvatar_cameraShotCroppedToASquare() throws Exception {
        // Glide.with must return GlideRequests here; a plain RequestManager would fail the test at
        // this point.
        assertTrue(Glide.with(main) instanceof GlideRequests);
        String id = send("chooseAvatar", "{\"sourceType\":[\"camera\"]}");
        SelectorConfig picker = picker();
        ArrayList<LocalMedia> photo = picked(jpeg("wide.jpg", 1200, 800, true));
        // as the picker's camera screen does: its crop engine, the crop screen's result back to it, its result callback
        Fragment camera = main.getSupportFragmentManager().findFragmentByTag(PictureOnlyCameraFragment.TAG);
        picker.cropEngine.onStartCrop(camera, photo.get(0), photo, Crop.REQUEST_CROP);
        Activity crop = Screens.open(started(RTUCropActivity.class));
        RTCropView cropView = crop.findViewById(R.id.rtucrop_view);
        // Waits up to 5000 ms for the crop view to load the picture before confirming.
        assertTrue(Screens.runUntil(() -> cropView.getBitmap() != null, 5000));
        crop.findViewById(R.id.rtucrop_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cut path is taken from the crop screen's result, as the camera screen would record
        // it.
        photo.get(0).setCutPath(Crop.getOutput(shadowOf(crop).getResultIntent()).getPath());
        picker.onResultCallListener.onResult(photo);

        JSONArray ids = answered(id, "localIds");
        Bitmap avatar = BitmapFactory.decodeFile(resolved(ids.getString(0), "image").getPath());
        // A 1200 by 800 shot comes back square, with a side above 100 and at most 500.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertTrue(avatar.getWidth() > 100 && avatar.getWidth() <= 500);
    }

    @Test
    public void chooseAlbumFiles_imageAndVideoWithItsFirstFrame() throws Exception {
        String id = send("chooseAlbumFiles", "{\"sourceType\":[\"image\",\"video\"],\"count\":3,\"duration\":10}");
        SelectorConfig picker = picker();
        assertEquals(3, picker.maxSelectNum);
        // duration is given in seconds and stored in milliseconds: 10 becomes 10000.
        assertEquals(10000, picker.selectMaxDurationSecond);
        picker.onResultCallListener.onResult(picked(jpeg("c.jpg", 400, 300, false), video(main.getCacheDir(), "d.mp4", 3400)));

        JSONArray files = answered(id, "localFiles");
        assertEquals(2, files.length());
        assertEquals("image", files.getJSONObject(0).getString("type"));
        resolved(files.getJSONObject(0).getString("fileId"), "image");
        JSONObject video = files.getJSONObject(1);
        assertEquals("video", video.getString("type"));
        // 3400 ms is answered as 3 whole seconds.
        assertEquals(3, video.getInt("duration"));
        resolved(video.getString("fileId"), "video");
        resolved(video.getString("fileId").replace("appvideo://", "appimg://"), "image");
    }

    @Test
    public void chooseAlbumFiles_theCameraTileRecordsAClipIntoThePicker() throws Exception {
        // The media read permissions let the gallery list the device's files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        String id = send("chooseAlbumFiles", "{\"sourceType\":[\"image\",\"video\"],\"duration\":10}");
        SelectorConfig picker = picker();
        Activity gallery = Screens.open(started(PictureSelectorSupporterActivity.class));
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.recycler);
        // The gallery loads its grid asynchronously; position 0 is the camera tile.
        assertTrue(Screens.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 5000));
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1000L);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();  // the camera tile, then Video
        assertTrue(Screens.runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000));
        ShadowDialog.getLatestDialog().findViewById(com.luck.picture.lib.R.id.ps_tv_video).performClick();
        Intent recording = started(RtVideoRecorderActivity.class);
        // The request's duration of 10 reaches the recorder as max_second.
        assertEquals(10, recording.getIntExtra("max_second", 0));
        Activity recorder = Screens.open(recording);
        recorder.findViewById(R.id.record_control_view).performClick();
        // Four seconds of recording pass on the main looper clock before the stop tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recorder.findViewById(R.id.record_control_view).performClick();
        assertTrue(Screens.runUntil(() -> recorder.findViewById(R.id.video_recorder_header).getVisibility() == View.GONE, 5000));
        recorder.findViewById(R.id.video_type_confirm).performClick();
        Intent result = shadowOf(recorder).getResultIntent();
        // the stand-in camera records no frames: the device reads the clip as 4 s long
        readable(new File(PathUtils.getTempDir(main), result.getStringExtra("video_id") + ".mp4"), 4000);
        // The recorder's result is delivered to the gallery, which adds the clip to its grid.
        shadowOf(gallery).receiveResult(recording, shadowOf(recorder).getResultCode(), result);

        // the clip is in the grid and selected; Done answers it
        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 2 && picker.getSelectCount() == 1, 5000));
        gallery.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        JSONArray files = answered(id, "localFiles");
        assertEquals(1, files.length());
        // The 4000 ms clip is answered as 4 seconds.
        assertEquals(4, files.getJSONObject(0).getInt("duration"));
        resolved(files.getJSONObject(0).getString("fileId"), "video");
    }

    @Test
    public void chooseAlbumFiles_cameraRecords() throws Exception {
        String id = send("chooseAlbumFiles", "{\"sourceType\":[\"camera\"]}");
        // A camera-only request starts the recorder directly, with no picker.
        Intent recorder = started(RtVideoRecorderActivity.class);
        // The clip is written into the temp dir under the id that the result will name.
        video(PathUtils.getTempDir(main), "rec2.mp4", 2000);
        shadowOf(main).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("video_id", "rec2"));
        resolved(answered(id, "localFiles").getJSONObject(0).getString("fileId"), "video");
    }

    @Test
    public void chooseAlbumFiles_aPictureThatCannotBeCompressedFailsThePick() throws Exception {
        String id = send("chooseAlbumFiles", "{\"sourceType\":[\"image\"],\"count\":2}");
        File broken = new File(main.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // 200 KiB of zero bytes cannot be decoded as a picture.
            out.write(new byte[200 * 1024]);
        }
        picker().onResultCallListener.onResult(picked(broken, jpeg("g.jpg", 400, 300, false)));
        // The one unreadable picture makes the whole answer code -1, even though the other picture
        // is fine.
        assertEquals(-1, answer(id).getInt("code"));
    }

    @Test
    public void chooseVideo_fromTheRecorderAndFromTheAlbum() throws Exception {
        String id = send("chooseVideo", "{\"sourceType\":[\"camera\"],\"duration\":15}");
        Intent recorder = started(RtVideoRecorderActivity.class);
        assertEquals(15, recorder.getIntExtra("max_second", 0));
        video(PathUtils.getTempDir(main), "rec1.mp4", 2000);
        shadowOf(main).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("video_id", "rec1"));
        JSONObject recorded = answered(id, "localFiles").getJSONObject(0);
        assertEquals("appvideo://rec1", recorded.getString("videoId"));
        assertEquals(2, recorded.getInt("duration"));
        resolved(recorded.getString("videoId"), "video");
        resolved(recorded.getString("imageId"), "image");

        id = send("chooseVideo", "{\"sourceType\":[\"album\"],\"count\":2}");
        // Album videos get the same treatment; 61000 ms is answered as 61, with no cap from the
        // request.
        picker().onResultCallListener.onResult(picked(video(main.getCacheDir(), "e.mp4", 1000), video(main.getCacheDir(), "f.mp4", 61000)));
        JSONArray videos = answered(id, "localFiles");
        assertEquals(2, videos.length());
        assertEquals(61, videos.getJSONObject(1).getInt("duration"));
        for (int i = 0; i < 2; i++) {
            resolved(videos.getJSONObject(i).getString("videoId"), "video");
            resolved(videos.getJSONObject(i).getString("imageId"), "image");
        }
    }

    @Test
    public void emptyPicks_answerAsEachHandlerDoes() throws Exception {
        String id = send("chooseImage", "{\"sourceType\":[\"album\"],\"count\":1}");
        picker().onResultCallListener.onResult(new ArrayList<>());
        // chooseImage answers an empty pick with success and no ids.
        assertEquals(0, answered(id, "localIds").length());

        for (String call : new String[]{"chooseAlbumFiles:image", "chooseVideo:album"}) {
            // Resetting the config makes picker() wait for the new call's listener, not the
            // previous one.
            SelectorProviders.getInstance().reset();
            id = send(call.split(":")[0], "{\"sourceType\":[\"" + call.split(":")[1] + "\"]}");
            picker().onResultCallListener.onResult(new ArrayList<>());
            // chooseAlbumFiles and chooseVideo answer an empty pick with code -1.
            assertEquals(-1, answer(id).getInt("code"));
        }
    }

    @Test
    public void refusedCamera_answersEmptyAndExplains() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        String id = send("chooseVideo", "{\"sourceType\":[\"camera\"]}");
        assertTrue(Screens.runUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 2000));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both requested permissions come back as -1, which is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});

        // The refusal still answers, with an empty file list, and an alert explains that the
        // camera permission is needed.
        assertEquals(0, answered(id, "localFiles").length());
        assertEquals(main.getString(R.string.tips_privilege_require_camera),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
