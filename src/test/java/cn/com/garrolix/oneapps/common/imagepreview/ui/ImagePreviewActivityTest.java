/*
 * Drives ImagePreviewActivity as a caller would, with PNG files written to the cache directory.
 * Each test starts the activity from a plain caller through ImagePreviewActivity.preview and waits
 * for it with Screens.follow. It then polls with Screens.runUntil until the pager, page views or
 * toasts reach the expected state. The helpers find the pager's RecyclerView page holders, search
 * the view tree for a type, list the album's images through MediaStore, and send synthetic touch
 * events with a fixed x. Together they cover paging and the indicator, long-press saving,
 * drag-down dismissal and out-of-range positions.
 */
package cn.com.garrolix.oneapps.common.imagepreview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.garrolix.oneapps.common.R;
import cn.com.garrolix.oneapps.common.imagepreview.engine.DefaultImageEngine;
import cn.com.garrolix.oneapps.testing.Screens;

/** The image preview as a caller opens it: ImagePreviewActivity.preview with picture files. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Test
    public void opensOnTheGivenPicturePagesSavesToAlbumAndBackCloses() throws Exception {
        // Four pictures opened at position 2 should show the third page, with the third of four
        // indicator children selected.
        Activity preview = open(pictures(4), 2);
        ViewPager2 pager = find(preview.getWindow().getDecorView(), ViewPager2.class);
        ViewGroup indicator = preview.findViewById(R.id.indicator_line);
        assertTrue(Screens.runUntil(() -> pager.getCurrentItem() == 2 && indicator.getChildCount() == 4
                && indicator.getChildAt(2).isSelected(), 3000));

        // a swipe to the left pages to the fourth picture
        pager.beginFakeDrag();
        // A negative offset of 0.6 of the pager width moves the content left past half a page, so
        // the pager settles on the next position, 3.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertTrue(Screens.runUntil(() -> pager.getCurrentItem() == 3 && indicator.getChildAt(3).isSelected()
                && !indicator.getChildAt(2).isSelected(), 3000));

        ImageView picture = pictureOnPage(pager, 3);
        // Waits up to five seconds for the engine to decode the file into a BitmapDrawable before
        // the long press.
        assertTrue("picture shown", Screens.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
        // Snapshot taken before saving, so that removing it from the later list leaves only what
        // the save added.
        List<Uri> before = albumImages(preview);
        assertTrue(picture.performLongClick());
        View list = preview.getWindow().getDecorView().findViewById(android.R.id.list);
        // The first TextView found in the menu list is the save entry.
        TextView save = find(list, TextView.class);
        assertEquals("Save to album", save.getText().toString());
        save.performClick();
        // The menu's list view is gone once an entry is clicked.
        assertNull("menu closed", preview.getWindow().getDecorView().findViewById(android.R.id.list));

        // one new image in the album: the fourth picture (2:1), as the page shows it
        List<Uri> after = albumImages(preview);
        after.removeAll(before);
        assertEquals(1, after.size());
        try (InputStream in = preview.getContentResolver().openInputStream(after.get(0))) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // Picture 3 is (100 + 20 * 3) x 80 = 160 x 80, a 2:1 ratio; the 0.05 tolerance allows
            // for scaling when saving.
            assertEquals(2f, saved.getWidth() / (float) saved.getHeight(), 0.05f);
        }

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void draggingThePictureDownFadesTheBackgroundAndFarEnoughCloses() throws Exception {
        Activity preview = open(pictures(2), 0);
        ViewPager2 pager = find(preview.getWindow().getDecorView(), ViewPager2.class);
        ImageView picture = pictureOnPage(pager, 0);
        ColorDrawable background = (ColorDrawable) preview.findViewById(R.id.magical).getBackground();
        // The picture view's height serves as the page size. A tenth of it stays below the
        // one-sixth dismiss distance and a third goes beyond it.
        float page = picture.getHeight();

        // a short drag fades the background; let go, the picture comes back
        drag(picture, MotionEvent.ACTION_DOWN, 0);
        drag(picture, MotionEvent.ACTION_MOVE, page / 10);
        // A short drag dims the background a little: alpha below 255 but still above 200.
        assertTrue(background.getAlpha() < 255 && background.getAlpha() > 200);
        drag(picture, MotionEvent.ACTION_UP, page / 10);
        // Releasing below the threshold restores full alpha and puts the picture back at
        // translation 0.
        assertEquals(255, background.getAlpha());
        assertEquals(0f, picture.getTranslationY(), 0f);
        assertFalse(preview.isFinishing());

        // dragged past a sixth of the page, letting go closes the preview
        drag(picture, MotionEvent.ACTION_DOWN, 0);
        drag(picture, MotionEvent.ACTION_MOVE, page / 3);
        assertTrue(background.getAlpha() < 200);
        drag(picture, MotionEvent.ACTION_UP, page / 3);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void anEmptyListOrAPositionPastTheEndClosesWithFileNotExist() throws Exception {
        // With an empty list, position 0 is already past the end.
        Activity preview = open(new ArrayList<>(), 0);
        // The wait's result is not asserted; the following assertEquals fails if no toast
        // appeared.
        Screens.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());

        // Clears the first toast so the next wait can only end on a new one.
        ShadowToast.reset();
        // Position 3 in a list of three is one past the last index.
        Activity pastTheEnd = open(pictures(3), 3);
        Screens.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(pastTheEnd.isFinishing());
    }

    /**
     * Lists the content URIs of all images in the external MediaStore; a null cursor gives an
     * empty list.
     */
    private static List<Uri> albumImages(Activity activity) {
        List<Uri> uris = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        return uris;
    }

    /** Opens the preview from an activity, as a caller does, and follows it. */
    private static Activity open(ArrayList<String> urls, int currentItem) throws Exception {
        // A set-up caller activity lets preview start the real activity. follow returns whatever
        // started, which is asserted to be the preview.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePreviewActivity.preview(caller, urls, currentItem, new DefaultImageEngine());
        Activity preview = Screens.follow(3000);
        assertTrue(preview instanceof ImagePreviewActivity);
        return preview;
    }

    /** Writes count PNG files of different sizes and colours. */
    private static ArrayList<String> pictures(int count) throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Picture i is (100 + 20i) x 80 pixels, so each has its own aspect ratio.
            Bitmap bitmap = Bitmap.createBitmap(100 + 20 * i, 80, Bitmap.Config.ARGB_8888);
            // The red channel is 40i, so each picture also has its own colour.
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.add(file.getAbsolutePath());
        }
        return urls;
    }

    private static ImageView pictureOnPage(ViewPager2 pager, int position) {
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // A one-element array lets the lambda hand back the holder it found.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // Waits until the page at that position is bound and laid out with a height; an unbound
        // position returns a null holder.
        assertTrue(Screens.runUntil(() -> (holder[0] = pages.findViewHolderForAdapterPosition(position)) != null
                && holder[0].itemView.getHeight() > 0, 3000));
        return find(holder[0].itemView, ImageView.class);
    }

    private static void drag(View view, int action, float dy) {
        long now = SystemClock.uptimeMillis();
        // x stays at 50 and y is 100 + dy, so each move is measured against the down event at y
        // 100.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, 100 + dy, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    /** The first view of the type in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The root itself counts; the method returns null when no view of the type exists.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
