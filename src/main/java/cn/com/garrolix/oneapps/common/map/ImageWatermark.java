/*
 * Reads a photo's EXIF capture time, orientation and GPS position into ImageInfo, and stamps a
 * watermark into the image file itself. getImageInfo turns a path or URI into an ImageInfo. On
 * Android 10 and later the EXIF data is opened through the content resolver; on older versions it
 * is read from a resolved file path. The ImageInfo constructor leaves the place, address, product
 * and user name fields unset. addWaterMark decodes the file into a mutable bitmap and sizes
 * everything from the canvas width. It draws date, time and product at the top left beside a
 * vertical bar, draws the user and address with icons at the bottom right, then overwrites the
 * same path as a JPEG at quality 80.
 */
package cn.com.garrolix.oneapps.common.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import cn.com.garrolix.oneapps.common.R;
import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.common.util.LogUtils;
import cn.com.garrolix.oneapps.common.util.Utils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ImageWatermark {
    /**
     * A timeStamp of 0 stands for "no capture time"; format and getWeek then return null, which
     * drawDateTime checks for.
     */
    public static class ImageInfo {
        /**
         * Matches the EXIF DateTime layout, with colons between date parts, and is used only for
         * parsing in timeStamp.
         */
        public static final String FULL_DATE_TIME = "yyyy:MM:dd HH:mm:ss";
        public static final String YEAR_MONTH_DAY = "yyyy.MM.dd";
        public static final String HOUR_MINUTE = "HH:mm";

        public String date;
        public String time;
        public String week;
        /**
         * Milliseconds since the epoch, parsed in the device's default time zone; stays 0 when the
         * tag is missing or unparsable.
         */
        public long timeStamp;
        /**
         * Raw EXIF orientation value, or 0 when the tag is absent.
         */
        public int orientation;
        /**
         * The boolean from getLatLong is ignored, so a photo without GPS tags yields 0, 0 from the
         * zero-filled array.
         */
        public double latitude;
        public double longitude;

        public String province;
        public String city;
        public String district;
        public String country;
        public String address;

        public String product;
        public String userName;// 用户名

        /**
         * Leaves every field at its default, for callers that fill the values themselves.
         */
        public ImageInfo() {
        }

        public ImageInfo(Uri uri) {
            ExifInterface exifInterface = getExifInterface(uri);
            // When EXIF cannot be read, every field keeps its default, including timeStamp 0.
            if (exifInterface == null) return;
            //时间
            String dateTimeStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // timeStamp must be assigned before format and getWeek run, since both read it and
            // return null on 0.
            this.timeStamp = timeStamp(dateTimeStr);
            date = format(YEAR_MONTH_DAY, timeStamp);
            time = format(HOUR_MINUTE, timeStamp);
            week = getWeek(timeStamp);
            //方向
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            //定位
            float[] latLong = new float[2];
            exifInterface.getLatLong(latLong);
            latitude = latLong[0];
            longitude = latLong[1];
            LogUtils.i("----latLong-->" + latitude + ", " + longitude);
        }

        /**
         * Returns null on any failure, because every exception is caught and only printed.
         */
        private ExifInterface getExifInterface(Uri uri) {
            ExifInterface exifInterface = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A media URI is read through the resolver, and its original, with the location,
                    // only with ACCESS_MEDIA_LOCATION; any other URI is read from its file.
                    if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                        // Non-media URIs, such as file URIs, are resolved to a real file and
                        // rewrapped as a file URI, so a single resolver call opens both kinds.
                        uri = Uri.fromFile(parseUri(uri));
                    } else if (Utils.getApp().checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        uri = MediaStore.setRequireOriginal(uri);
                    }
                    InputStream stream = Utils.getApp().getContentResolver().openInputStream(uri);
                    if (stream != null) {
                        try {
                            // ExifInterface parses the whole stream in its constructor, so closing
                            // the stream in the finally block afterwards does not lose the parsed
                            // tags.
                            exifInterface = new ExifInterface(stream);
                        } finally {
                            stream.close();
                        }
                    }
                    LogUtils.d("---getExif----->uri: " + uri);
                } else {
                    // Before Android 10, EXIF is read straight from the absolute path returned by
                    // parseUri.
                    File file = parseUri(uri);
                    exifInterface = new ExifInterface(file.getAbsolutePath());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return exifInterface;
        }


        /**
         * Queries the DATA column for the file path. If the query fails, has no row or gives an
         * empty path, it falls back to uri.getPath(). A null fallback makes new File throw, which
         * getExifInterface catches and turns into a null result.
         */
        private File parseUri(Uri uri) {
            String filePath = null;
            Cursor cursor = null;
            try {
                //已知Uri获取文件在手机上的绝对路径
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                cursor = Utils.getApp().getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    // The moveToFirst result is not checked; on an empty cursor getString throws,
                    // the catch below swallows it, and the getPath fallback applies.
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (TextUtils.isEmpty(filePath)) {
                filePath = uri.getPath();
                LogUtils.w("----cursor is null----->uri: " + uri + "\n filePath: " + filePath);
            }
            return new File(filePath);
        }

        /**
         * Divides component i by 60 to the power i, giving degrees plus minutes/60 plus
         * seconds/3600. For "33/1,47/1,50433/2500" the result is 33 + 0.78333 + 20.1732/3600 ≈
         * 33.78894. A parse error resets the sum to 0, but later components are still added. A
         * component without a slash is skipped but still uses its index.
         */
        private float castLatLongFromExif(String gpsString) {
            //格式转换, 将形如"33/1,47/1,50433/2500"的度/分/秒有理数转换为十进制度数
            if (!TextUtils.isEmpty(gpsString) && gpsString.contains(",")) {
                String[] latLongArray = gpsString.split(",");
                float result = 0;
                for (int i = 0; i < latLongArray.length; i++) {
                    if (!TextUtils.isEmpty(latLongArray[i]) && latLongArray[i].contains("/")) {
                        String[] childString = (latLongArray[i]).split("/");
                        float numerator = 0;
                        float denominator = 0;
                        try {
                            numerator = Float.parseFloat(childString[0]);
                            denominator = Float.parseFloat(childString[1]);
                            if (denominator != 0) {
                                float v = numerator / denominator;
                                result += v / Math.pow(60, i);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            result = 0;
                        }
                    }
                }
                Log.d("ImageInfo", "---castLatLongFromExif-->转换前：" + gpsString + ", 转换后: " + result);
                return result;
            }
            return 0;
        }

        /**
         * Renders in the default locale and time zone, and returns null for the "no time" value 0.
         */
        private String format(String pattern, long timeStamp) {
            if (timeStamp == 0) return null;
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.format(new Date(timeStamp));
        }

        private String getWeek(long timeStamp) {
            if (timeStamp == 0) return null;
            //获取 当前时间对应的 是周几，
            Calendar cal = Calendar.getInstance();
            Date selectTime = new Date(timeStamp);
            cal.setTime(selectTime);
            //dayOfWeek 周日返回1, 周一返回2 ... ，直接作为数组下标使用
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Because DAY_OF_WEEK runs from 1 to 7 and is used unshifted, daysOfWeek must hold at
            // least eight entries, and index 0 is never read.
            return Utils.getApp().getResources().getStringArray(R.array.daysOfWeek)[dayOfWeek];
        }

        private long timeStamp(String dateString) {
            // Returns 0 for an empty string and, through the catch, for any string not matching
            // FULL_DATE_TIME.
            if (TextUtils.isEmpty(dateString)) return 0;
            SimpleDateFormat sdf = new SimpleDateFormat(FULL_DATE_TIME, Locale.getDefault());
            try {
                Date parseTime = sdf.parse(dateString);
                return parseTime.getTime();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Overwrites the image at path in place. A null imageInfo does nothing, and decode or write
     * failures propagate to the caller.
     */
    public static void addWaterMark(String path, ImageInfo imageInfo) throws Throwable {
        new DrawWatermark().addWaterMark(path, imageInfo);
    }

    /**
     * Plain file paths are wrapped as file URIs, while content and http strings are parsed as they
     * are.
     */
    public static ImageInfo getImageInfo(String path) {
        Uri uri = !PictureMimeType.isContent(path) && !PictureMimeType.isHasHttp(path)
                ? Uri.fromFile(new File(path)) : Uri.parse(path);
        return getImageInfo(uri);
    }

    public static ImageInfo getImageInfo(Uri uri) {
        ImageInfo imageInfo = new ImageInfo(uri);
        LogUtils.d(JsonUtils.toJsonString(imageInfo));
        return imageInfo;
    }

    /**
     * Sizes and paint are per-instance state set by initParams, so initParams must run before
     * doDraw; each static addWaterMark call builds a fresh instance.
     */
    static class DrawWatermark {
        public static final int COMPRESS_QUALITY = 80;

        public static final int FONT_COLOR = Color.WHITE;
        public static final int SHADOW_COLOR = Color.BLACK;

        /**
         * Created in initParams; drawLocation switches its alignment to RIGHT and never restores
         * it.
         */
        private Paint paint;

        //控件属性
        private float textSize;
        private float margin;
        private float lineSpace;
        private float verticalLineWidth;
        private float textPadding;
        private float iconSize;
        private float iconPadding; //icon与地址text之间的间距

        public DrawWatermark() {
        }

        private void addWaterMark(String path, ImageInfo imageInfo) throws Throwable {
            if (imageInfo == null) return;
            // decodeFile returns null for an undecodable file, and getConfig then throws a
            // NullPointerException that reaches the caller.
            Bitmap bitmap = getMutableBitmap(path);
            Canvas canvas = new Canvas(bitmap);
            initParams(canvas);//初始化
            doDraw(canvas, imageInfo);
            // The output stream is opened only after decoding, on the same path. The original is
            // replaced by a JPEG whatever its former format.
            FileOutputStream fos = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        }

        private Bitmap getMutableBitmap(String path) {
            Bitmap inBitmap = BitmapFactory.decodeFile(path);
            Bitmap.Config config = inBitmap.getConfig();
            // getConfig can return null for some decoded formats, so ARGB_8888 is used for the
            // mutable copy instead.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            // Canvas needs a mutable bitmap, and decoded bitmaps are immutable, hence the mutable
            // copy.
            return inBitmap.copy(config, true);
        }

        private void initParams(Canvas canvas) {
            // All sizes scale with the image width. For a width of 1000, textSize is 38, margin
            // 30, lineSpace 12.67, the bar 5 wide, textPadding 12, iconSize 38 and iconPadding
            // 9.5.
            textSize = canvas.getWidth() * 0.038f;
            margin = canvas.getWidth() * 0.03f;
            lineSpace = textSize / 3;
            verticalLineWidth = canvas.getWidth() * 0.005f;
            textPadding = canvas.getWidth() * 0.012f;
            iconSize = textSize;
            iconPadding = iconSize / 4;
            paint = initPaint(textSize);
        }

        private Paint initPaint(float textSize) {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(FONT_COLOR);
            paint.setTextSize(textSize);
            // Draws a black shadow with a blur radius of a quarter of the text size, offset one
            // pixel down and right, behind the white text and bar.
            paint.setShadowLayer(textSize / 4, 1.0f, 1.0f, SHADOW_COLOR);
            return paint;
        }


        private void doDraw(Canvas canvas, ImageInfo imageInfo) {
            // Order matters: drawDateTime relies on the LEFT alignment set by initPaint, and
            // drawLocation switches to RIGHT afterwards.
            drawDateTime(canvas, imageInfo);
            drawLocation(canvas, imageInfo);
        }

        private void drawDateTime(Canvas canvas, ImageInfo imageInfo) {
            String date = imageInfo.date;
            // A null time and week concatenate to "null null", which the contains("null") test
            // below catches so the unknown-time text is used instead.
            String time = imageInfo.time + " " + imageInfo.week;
            String product = imageInfo.product;
            if (TextUtils.isEmpty(date) && (TextUtils.isEmpty(time) || time.contains("null"))) {
                date = Utils.getApp().getString(R.string.text_watermark_unknown_time);
                time = "";
            }

            float x = margin + verticalLineWidth + textPadding;
            float y = margin;

            if (!TextUtils.isEmpty(date)) {
                // Baselines step down from the top margin. With a width of 1000, the three lines
                // sit at 68, 118.67 and 169.33.
                y += textSize;
                canvas.drawText(date, x, y, paint);
            }

            if (!TextUtils.isEmpty(time)) {
                y += textSize + lineSpace;
                canvas.drawText(time, x, y, paint);
            }

            if (!TextUtils.isEmpty(product)) {
                y += textSize + lineSpace;
                canvas.drawText(product, x, y, paint);
            }

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The bar starts where the first line's ascent reaches and extends by the distance
            // from the margin to the last baseline. With three lines at a width of 1000, it is
            // 139.33 tall.
            float top = margin + (fontMetrics.ascent - fontMetrics.top);
            float bottom = top + (y - margin);
            canvas.drawRect(margin, top, margin + verticalLineWidth, bottom, paint);
        }

        private void drawLocation(Canvas canvas, ImageInfo imageInfo) {
            paint.setTextAlign(Paint.Align.RIGHT);//右对齐
            // The icon's right edge sits one margin from the image's right edge; the right-aligned
            // text ends iconPadding before the icon.
            float iconX = canvas.getWidth() - iconSize - margin;
            float textRight = iconX - iconPadding;
            String address = TextUtils.isEmpty(imageInfo.address) ? Utils.getApp().getString(R.string.text_watermark_unknown_location) : imageInfo.address;
            // The address may use at most the width from the left edge up to textRight, and is
            // truncated with "..." beyond that.
            address = checkOutOfScreen(address, textRight);
            // The address baseline sits textSize plus margin above the bottom. For a height of 800
            // and a width of 1000 that is 732, and the user line goes at 681.33.
            float textBottom = canvas.getHeight() - textSize - margin;
            canvas.drawText(address, textRight, textBottom, paint);
            drawIcon(canvas, R.mipmap.icon_location, iconX, textBottom);
            // The user line and avatar icon are drawn even when there is no user name, leaving the
            // icon beside empty text.
            String user = TextUtils.isEmpty(imageInfo.userName) ? "" : imageInfo.userName;
            float secondLineTextBottom = textBottom - textSize - lineSpace;
            canvas.drawText(user, textRight, secondLineTextBottom, paint);
            drawIcon(canvas, R.mipmap.icon_avatar, iconX, secondLineTextBottom);
        }

        private void drawIcon(Canvas canvas, int imageResId, float left, float baseLine) {
            // The cast requires the resource to be a bitmap drawable; any other drawable type
            // throws ClassCastException.
            BitmapDrawable drawable = (BitmapDrawable) ResourcesCompat.getDrawable(Utils.getApp().getResources(), imageResId, null);
            if (drawable != null) {
                // The icon is a square of iconSize whose bottom sits iconSize/10 below the text
                // baseline.
                float locationBaseLine = baseLine + iconSize / 10;// 降低 location icon 显示的位置，使位置与地址文字底部对齐
                RectF destRect = new RectF();
                destRect.left = left;
                destRect.right = left + iconSize;
                destRect.top = locationBaseLine - iconSize;
                destRect.bottom = locationBaseLine;
                canvas.drawBitmap(drawable.getBitmap(), null, destRect, null);
            }
        }

        /**
         * 检测text大小是否超过一屏，如果超过一屏就abcd...的方式显示
         *
         * @param text the text to display
         * @return Text to display
         */
        private String checkOutOfScreen(String text, float mostOutWidth) {
            //测量text宽度
            float textWidth = paint.measureText(text);
            // Text that fits is returned unchanged; otherwise it is cut by accumulated character
            // widths.
            if (textWidth <= mostOutWidth) return text;
            //超出屏幕宽度需要以...的方式显示
            float[] textWidths = new float[text.length()];
            paint.getTextWidths(text, textWidths);
            float testWidth = 0;
            int index = 0;
            boolean outScreen = false;
            for (; index < text.length(); index++) {
                testWidth += textWidths[index];
                // Stops at the first character where the running width plus one textSize reaches
                // the limit, which keeps room for the ellipsis. With a limit of 500 and a textSize
                // of 38, it stops once the prefix reaches 462, and that character is excluded.
                if (testWidth + textSize >= mostOutWidth) {
                    outScreen = true;
                    break;
                }
            }
            if (!outScreen) {
                // If no prefix reached the limit, the result is "..." alone.
                index = 0;
            }
            return text.substring(0, index) + "...";
        }
    }
}
