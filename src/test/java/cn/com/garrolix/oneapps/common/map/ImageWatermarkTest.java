/*
 * Checks ImageWatermark against a blank 400x300 JPEG from a temporary folder. The CanvasSpy shadow
 * records the last Canvas created on a bitmap, so the test can read the text, rectangle and
 * drawable calls made by addWaterMark. The first test writes EXIF tags and checks the parsed
 * ImageInfo. It then checks that three lines share one x in the top-left quarter, two share one x
 * in the bottom-right quarter, and the file is rewritten without EXIF. The others cover missing
 * EXIF and reading a content URI through the resolver.
 */
package cn.com.garrolix.oneapps.common.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageWatermarkTest.CanvasSpy.class)
public class ImageWatermarkTest {

    /** Keeps the last canvas made, so the test can read what was drawn on it. */
    @Implements(Canvas.class)
    public static class CanvasSpy extends ShadowLegacyCanvas {
        /**
         * Static and overwritten by every bitmap canvas constructed, so it must be read right
         * after addWaterMark; any later canvas would replace it.
         */
        static CanvasSpy last;

        @Override
        @Implementation
        protected void __constructor__(Bitmap bitmap) {
            // Calling super keeps the normal shadow recording, which the text-history and
            // rectangle checks read.
            super.__constructor__(bitmap);
            last = this;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exifInfoIsDrawnTopLeftAndBottomRightAndSavedInPlace() throws Throwable {
        File jpeg = jpeg();
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:03:15 09:30:00");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setLatLong(31.25, 121.5);
        // Writes the tags into the file, so getImageInfo reads them from disk.
        exif.saveAttributes();

        ImageWatermark.ImageInfo info = ImageWatermark.getImageInfo(jpeg.getPath());
        // The EXIF value in colon form becomes a dotted date, an hour:minute time and an English
        // weekday name.
        assertEquals("2024.03.15", info.date);
        assertEquals("09:30", info.time);
        assertEquals("Friday", info.week);
        assertEquals(6, info.orientation);
        // Longitude is read back from the EXIF rational form, hence the 1e-4 tolerance.
        assertEquals(121.5, info.longitude, 1e-4);

        // These fields are set by the caller, not read from EXIF.
        info.product = "OneApps";
        info.address = "88 Harbour Road";
        info.userName = "demo";
        ImageWatermark.addWaterMark(jpeg.getPath(), info);

        CanvasSpy canvas = CanvasSpy.last;
        // Five text draws: date, time with weekday, and product in the top left; address and user
        // name in the bottom right.
        assertEquals(5, canvas.getTextHistoryCount());
        // topLeft checks the text and returns its x, so the next lines can be compared with it
        // exactly.
        float textX = topLeft(canvas.getDrawnTextEvent(0), "2024.03.15");
        assertEquals(textX, topLeft(canvas.getDrawnTextEvent(1), "09:30 Friday"), 0);
        assertEquals(textX, topLeft(canvas.getDrawnTextEvent(2), "OneApps"), 0);
        assertTrue(canvas.getDrawnTextEvent(0).y < canvas.getDrawnTextEvent(1).y);
        assertTrue(canvas.getDrawnTextEvent(1).y < canvas.getDrawnTextEvent(2).y);
        // the bar left of the three lines
        assertTrue(canvas.getLastDrawnRect().right < textX);
        float right = bottomRight(canvas.getDrawnTextEvent(3), "88 Harbour Road");
        assertEquals(right, bottomRight(canvas.getDrawnTextEvent(4), "demo"), 0);
        // The user name is drawn above the address, which is the bottom line.
        assertTrue(canvas.getDrawnTextEvent(4).y < canvas.getDrawnTextEvent(3).y);
        // (?s) lets . match line breaks in the canvas description, which must mention
        // icon_location before icon_avatar.
        assertTrue(canvas.getDescription().matches("(?s).*icon_location.*icon_avatar.*"));

        // rewritten in place as a plain JPEG (no EXIF left)
        assertEquals(400, ImageIO.read(jpeg).getWidth());
        // The DateTime tag is gone, so the rewrite did not carry the EXIF over.
        assertNull(new ExifInterface(jpeg.getPath()).getAttribute(ExifInterface.TAG_DATETIME));
    }

    @Test
    public void noExifShowsUnknownTimeAndLocation() throws Throwable {
        File jpeg = jpeg();
        ImageWatermark.ImageInfo info = ImageWatermark.getImageInfo(jpeg.getPath());
        // With no EXIF, date stays null instead of becoming a placeholder.
        assertNull(info.date);
        ImageWatermark.addWaterMark(jpeg.getPath(), info);

        CanvasSpy canvas = CanvasSpy.last;
        // Only the asserts inside topLeft matter here; the returned x is ignored.
        topLeft(canvas.getDrawnTextEvent(0), "Unknown time");
        bottomRight(canvas.getDrawnTextEvent(1), "Unknown location");
    }

    @Test
    public void mediaUriIsReadThroughTheResolver() throws Exception {
        File jpeg = jpeg();
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:03:15 09:30:00");
        exif.saveAttributes();
        Uri media = Uri.parse("content://media/external/images/media/7");
        // Registers the file's stream for this content URI, so the shadow resolver serves the JPEG
        // when ImageWatermark opens it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(media, new FileInputStream(jpeg));

        // The Uri overload gives the same dotted date as the path overload.
        assertEquals("2024.03.15", ImageWatermark.getImageInfo(media).date);
    }

    private File jpeg() throws Exception {
        File file = folder.newFile("photo.jpg");
        // A new blank RGB image of 400x300 written as JPEG, without EXIF tags; TemporaryFolder
        // deletes it after each test.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static float topLeft(TextHistoryEvent event, String text) {
        assertEquals(text, event.text);
        // Top-left means within the first quarter of the width (100 of 400) and of the height (75
        // of 300).
        assertTrue(event.x < 100 && event.y < 75);
        return event.x;
    }

    private static float bottomRight(TextHistoryEvent event, String text) {
        assertEquals(text, event.text);
        // Bottom-right means past three quarters of the width (300) and of the height (225).
        assertTrue(event.x > 300 && event.y > 225);
        return event.x;
    }
}
