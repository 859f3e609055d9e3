/*
 * Drives the barcode scan screen end to end under Robolectric: each test opens the scan activity
 * through BarcodeScanner from a host activity, feeds it codes, and checks what the host's listener
 * receives. Codes arrive in two ways. One is as camera frames built from zxing-drawn QR matrices
 * and posted to the barcode view's result handler. The other is as PNG files handed to the picture
 * picker's result callback. launch sets host and request and finishAndReturn replays them, so each
 * test must launch before it finishes; the badge count is read from the QBadgeView's content
 * description.
 */
package cn.com.garrolix.oneapps.corelib.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrolix.oneapps.common.widget.badge.QBadgeView;
import cn.com.garrolix.oneapps.corelib.R;
import cn.com.garrolix.oneapps.corelib.scan.view.RTDecoratedBarcodeView;
import cn.com.garrolix.oneapps.testing.Screens;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /**
     * Every string the listener has delivered, in arrival order; finishAndReturn reads only the
     * last one.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The host built by the latest launch; finishAndReturn delivers the scan result to it.
     */
    private ComponentActivity host;
    /**
     * The intent the host started for result in the latest launch, reused both to build the scan
     * activity and to route its result back.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        // the device plays the scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void singleScanReturnsTheFirstCodeToTheListener() throws Exception {
        // In single mode the first decoded code ends the screen, so finishAndReturn finds it
        // finishing after one read.
        RTCaptureActivity scan = launch(true);
        read(scan, "https://example.com/a");
        assertEquals("https://example.com/a", finishAndReturn(scan));
    }

    @Test
    public void continuousScanCountsCodesAndConfirmsTheEditedListAsJson() throws Exception {
        // In continuous mode codes pile up in a list. The badge shows the sum of counts, not the
        // number of distinct codes: A, A, B gives 2 + 1 = 3.
        RTCaptureActivity scan = launch(false);
        read(scan, "A");
        read(scan, "A");
        read(scan, "B");
        assertEquals("3", badge(scan));

        // back with codes asks first; cancel stays
        scan.onBackPressed();
        assertFalse(scan.isFinishing());
        // button2 is the dialog's negative button; it closes the prompt and the screen keeps
        // running.
        scan.getWindow().getDecorView().findViewById(android.R.id.button2).performClick();
        assertFalse(scan.isFinishing());

        Dialog dialog = openList(scan);
        assertEquals("(3)", ((TextView) dialog.findViewById(R.id.title_count_tv)).getText().toString());
        // Row 0 is A at count 2; increasing it to 3 brings the total to 4.
        row(dialog, 0).findViewById(R.id.increase_img).performClick();
        assertEquals("4", badge(scan));
        // Deleting row 1 (B, count 1) takes the total from 4 back to 3; the idle lets the list and
        // badge update before they are read.
        row(dialog, 1).findViewById(R.id.delete).performClick();
        idle(0);
        assertEquals("3", badge(scan));
        assertEquals("(3)", ((TextView) dialog.findViewById(R.id.title_count_tv)).getText().toString());

        // Modify opens an edit popup for row 0's text; its views are looked up through the
        // activity's decor view.
        row(dialog, 0).findViewById(R.id.modify).performClick();
        View popup = scan.getWindow().getDecorView();
        ((EditText) popup.findViewById(R.id.modify_edit_text)).setText("A-2");
        popup.findViewById(R.id.modify_confirm).performClick();

        dialog.findViewById(R.id.confirm_btn).performClick();
        // The confirmed list is returned as JSON: A renamed to A-2 keeps its count of 3, and B is
        // gone.
        assertEquals("[{\"content\":\"A-2\",\"count\":3}]", finishAndReturn(scan));
    }

    @Test
    public void countsStayBetweenOneAnd9999() throws Exception {
        RTCaptureActivity scan = launch(false);
        read(scan, "A");
        Dialog dialog = openList(scan);
        EditText count = row(dialog, 0).findViewById(R.id.count_et);

        // Editing the count field updates the badge directly, without any confirm step.
        count.setText("25");
        assertEquals("25", badge(scan));
        // 10000 is over the limit: the field is clamped to 9999 and a max-count toast is shown.
        count.setText("10000");
        assertEquals("9999", count.getText().toString());
        assertEquals("9999", badge(scan));
        assertToast(R.string.tips_scan_maxcount);
        // Increasing a row already at 9999 leaves it at 9999.
        row(dialog, 0).findViewById(R.id.increase_img).performClick();
        assertEquals("9999", badge(scan));

        // a code at 9999 read once more is refused
        dialog.cancel();
        // The toast record is cleared so the next assertToast sees only the toast from this read.
        ShadowToast.reset();
        read(scan, "A");
        assertToast(R.string.tips_scan_maxcount);
        assertEquals("9999", badge(scan));

        dialog = openList(scan);
        count = row(dialog, 0).findViewById(R.id.count_et);
        // 0 is under the limit: the field is raised to 1 and a min-count toast is shown.
        count.setText("0");
        assertEquals("1", count.getText().toString());
        assertEquals("1", badge(scan));
        assertToast(R.string.tips_scan_mincount);
        // Decreasing at 1 does not delete the row; it shows the clear hint instead and the count
        // stays 1.
        row(dialog, 0).findViewById(R.id.decrease_img).performClick();
        assertToast(R.string.tips_scan_clear);
        assertEquals("1", badge(scan));
    }

    @Test
    public void aRowBoundAgainTakesAnEditOnce() throws Exception {
        RTCaptureActivity scan = launch(false);
        read(scan, "A");
        read(scan, "B");
        Dialog dialog = openList(scan);
        // Deleting row 1 makes the list rebind the remaining row. One over-limit edit must then
        // give exactly one toast and one clamp, not one per binding.
        row(dialog, 1).findViewById(R.id.delete).performClick();
        ShadowToast.reset();
        ((EditText) row(dialog, 0).findViewById(R.id.count_et)).setText("10000");
        idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("9999", badge(scan));
    }

    @Test
    public void codesAreReadFromPickedPictures() throws Exception {
        // The permission is granted so the gallery button opens the picker without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        RTCaptureActivity scan = launch(true);
        pick(scan, qrFile("PIC-1"));
        // Decoding from files runs off the main thread, so the test polls for the finish for up to
        // 5000 ms.
        assertTrue(Screens.runUntil(scan::isFinishing, 5000));
        assertEquals("PIC-1", finishAndReturn(scan));

        scan = launch(false);
        RTCaptureActivity continuous = scan;
        pick(scan, qrFile("PIC-1"), qrFile("PIC-2"));
        // Two picked files in continuous mode give a badge of 2 and two list rows.
        assertTrue(Screens.runUntil(() -> "2".equals(badge(continuous)), 8000));
        assertEquals(2, openList(scan).<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
    }

    /** Opens the scan screen as BarcodeScanner.launch does from a host activity. */
    private RTCaptureActivity launch(boolean single) {
        // The scanner is created and given its listener while the host is only created, before
        // start and resume.
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        host = controller.get();
        BarcodeScanner scanner = new BarcodeScanner(host);
        scanner.setListener(results::add);
        controller.start().resume();
        scanner.launch(single);
        request = shadowOf(host).getNextStartedActivityForResult();
        // setup takes the scan activity through create, start, resume and visible, using the
        // intent the host asked to start.
        return Robolectric.buildActivity(RTCaptureActivity.class, request.intent).setup().get();
    }

    /** Hands the scan screen's result back to the host; returns what its listener got. */
    private String finishAndReturn(RTCaptureActivity scan) {
        // Runs pending main-looper work so a finish the screen posted has taken effect.
        idle(0);
        assertTrue(scan.isFinishing());
        // The scan screen's result code and data go to the host, which hands them to the scanner's
        // listener.
        shadowOf(host).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle(0);
        return results.get(results.size() - 1);
    }

    /**
     * A camera frame of a QR code that zxing drew, decoded by the view's decoder and delivered to
     * the view's result handler as its decoder thread does; then the decoding rest passes.
     */
    private static void read(RTCaptureActivity scan, String text) throws Exception {
        // A 240 by 240 module matrix, one module per pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size: 240
        // * 240 * 3 / 2 = 86400 bytes.
        byte[] nv21 = new byte[240 * 240 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Luma pixels are 0 on dark modules and 128 elsewhere; all chroma bytes are 128. For
            // example, i = 241 maps to x = 1, y = 1.
            nv21[i] = i < 240 * 240 && matrix.get(i % 240, i / 240) ? 0 : (byte) 128;
        }
        SourceData frame = new SourceData(nv21, 240, 240, ImageFormat.NV21, 0);
        // The crop covers the whole frame, so the decoder sees the entire code.
        frame.setCropRect(new Rect(0, 0, 240, 240));
        BarcodeView view = ((RTDecoratedBarcodeView) scan.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // The frame is decoded with the view's own decoder first; assertNotNull proves the frame
        // can be read before its result is delivered.
        Result raw = view.getDecoderFactory().createDecoder(new HashMap<>()).decode(frame.createSource());
        assertNotNull(raw);
        // resultHandler is private to BarcodeView, so reflection reaches the handler that the
        // decoder thread posts to.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(raw, frame)).sendToTarget();
        idle(1300);
    }

    /** Taps the gallery button and picks the files in PictureSelector. */
    private static void pick(RTCaptureActivity scan, File... files) throws Exception {
        // PictureSelector ignores an open within 600 ms of the last one, by a static time that
        // outlives the test's clock
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // With the stored last-open time set to -1000, the next tap is always well past the 600 ms
        // window.
        last.setLong(null, -1000);
        scan.findViewById(R.id.gallery_btn).performClick();
        idle(0);
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (File file : files) {
            media.add(LocalMedia.generateLocalMedia(file.getPath(), "image/png"));
        }
        // The picker's result listener gets the chosen files directly, as it would when the user
        // confirms a selection.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(media);
    }

    /**
     * Writes a 300 by 300 PNG with black modules on white to a new temp file, for the picker path
     * to decode.
     */
    private static File qrFile(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static Dialog openList(RTCaptureActivity scan) {
        scan.findViewById(R.id.title_right_tv).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog's list has no size until it is measured and laid out. Without this,
     * findViewHolderForAdapterPosition returns null and the row lookup fails.
     */
    private static View row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The badge wraps title_right_tv as its parent, and its content description carries the count
     * text; the result is null when no description is set.
     */
    private static String badge(RTCaptureActivity scan) {
        CharSequence count = ((QBadgeView) scan.findViewById(R.id.title_right_tv).getParent()).getContentDescription();
        return count == null ? null : count.toString();
    }

    private static void assertToast(int text) {
        // Runs pending looper work first, so a toast that was posted rather than shown at once is
        // counted.
        idle(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
