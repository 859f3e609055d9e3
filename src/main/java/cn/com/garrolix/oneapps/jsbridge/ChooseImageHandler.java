package cn.com.garrolix.oneapps.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.imageloader.GlideEngine;
import cn.com.garrolix.oneapps.common.imageloader.ImageLoaderUtils;
import cn.com.garrolix.oneapps.common.map.Location;
import cn.com.garrolix.oneapps.location.MapLocation;
import cn.com.garrolix.oneapps.common.permission.PermissionUtils;
import cn.com.garrolix.oneapps.common.permission.RxPermissions;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.common.appconfig.AppConfigManager;
import cn.com.garrolix.oneapps.corelib.utils.FileUtils;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.corelib.widget.ActionSheet;
import cn.com.garrolix.oneapps.db.AppMedia;
import cn.com.garrolix.oneapps.db.AppMediaHelper;
import cn.com.garrolix.oneapps.pictureselector.RTUCrop;
import cn.com.garrolix.oneapps.webview.handler.AbstractBridgeHandler;
import cn.com.garrolix.oneapps.webview.callback.Callback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class ChooseImageHandler extends AbstractBridgeHandler<ChooseImageHandler.InputParameter, ChooseImageHandler.OutputParameter> {

    public static final String HandlerNameImage = "chooseImage";
    public static final String HandlerNameAvatar = "chooseAvatar";

    /**
     * Values compared against the entries of InputParameter.sourceType in handle.
     */
    public static final String SOURCE_TYPE_CAMERA = "camera";
    public static final String SOURCE_TYPE_ALBUM = "album";

    Activity mActivity;
    /**
     * Written by handle and read later by permission, selector and location callbacks, so handle
     * must run before any of them; a second handle call while a pick is pending redirects that
     * pick's result to the newer callback.
     */
    InputParameter mInputParameter;
    Callback<OutputParameter> mCallback;
    /**
     * Built lazily by weChatStyle and also read by buildOptions; it stays null until the album has
     * been opened once, so a crop started from the camera uses buildOptions' default colours.
     */
    private PictureSelectorStyle mSelectorStyle;
    /**
     * Fixed at construction; when true a crop engine is attached, the album allows a single pick,
     * and isAddWatermark always returns false.
     */
    private boolean isNeedCrop;


    public ChooseImageHandler(Activity activity, boolean isNeedCrop) {
        this.mActivity = activity;
        this.isNeedCrop = isNeedCrop;
    }

    @Override
    public Class<InputParameter> getInputParameterType() {
        return InputParameter.class;
    }

    @Override
    public void handle(InputParameter inputParameter, Callback<OutputParameter> callback) {
        // Stored before dispatch because the choice only completes in asynchronous callbacks,
        // which reach the input and callback through these fields.
        mInputParameter = inputParameter;
        mCallback = callback;

        List<String> sourceTypeList = inputParameter.sourceType;
        // A missing or empty sourceType, or a single unknown one, is the only input reported
        // through onError.
        if (sourceTypeList == null || sourceTypeList.size() == 0) {
            onError(-1, "sourceType参数不能为空");
            return;
        }

        // With exactly one entry, contains is the same as testing that entry, so ["album"] opens
        // the gallery and ["video"] reaches the error branch.
        if (sourceTypeList.size() == 1) {
            if (sourceTypeList.contains(SOURCE_TYPE_CAMERA)) {
                chooseImageFromCamera();
            } else if (sourceTypeList.contains(SOURCE_TYPE_ALBUM)) {
                chooseImageFromAlbum();
            } else {
                onError(-1, "sourceType参数错误");
            }
        } else {
            // Two or more entries always offer both sources whatever the values are, so ["camera",
            // "x"] still shows both; the item order must match the indexes 0 and 1 tested in the
            // click listener.
            ArrayList<String> items = new ArrayList<>();
            items.add(mActivity.getString(R.string.actionsheet_photo_camera));
            items.add(mActivity.getString(R.string.actionsheet_photo_album));


            ActionSheet actionSheet = new ActionSheet(mActivity);
            actionSheet.setItems(items);
            actionSheet.setOnItemClickListener((dialog, item) -> {
                if (item == 0) {
                    chooseImageFromCamera();
                } else if (item == 1) {
                    chooseImageFromAlbum();
                }

                dialog.dismiss();
            });
            // Backing out of the sheet still answers the page, with an empty id list, so its
            // callback is not left waiting.
            actionSheet.setOnCancelListener(dialog -> onImageCanceled());
            actionSheet.show();
        }
    }

    /**
     * Asks for the camera and, when a watermark will be drawn, fine location as well, because the
     * watermark later needs a location fix; a single granted flag decides for the whole set.
     */
    void chooseImageFromCamera() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        //不需要剪切图片的会给图片添加水印
        if (isAddWatermark()) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        RxPermissions.withContext(mActivity)
                .request(permissions.toArray(new String[0]))
                .subscribe(isGranted -> {
                    if (isGranted) {
                        openCamera();
                    } else {
                        // The page gets its empty result before the permission explanation dialog
                        // appears.
                        onImageCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_camera);
                    }
                });
    }

    /**
     * Same flow as chooseImageFromCamera but with storage read permission and openGallery;
     * location is added under the same watermark rule.
     */
    void chooseImageFromAlbum() {

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isAddWatermark()) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }


        RxPermissions.withContext(mActivity)
                .request(permissions.toArray(new String[0]))
                .subscribe(isGranted -> {
                    if (isGranted) {
                        openGallery();
                    } else {
                        onImageCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_read_external_storage);
                    }
                });
    }

    /**
     * Returns the "temp" folder under the app's external files directory with a trailing
     * separator, creating the folder when absent, so callers can append a file name or pass it as
     * an output directory.
     */
    private String getTempPath() {
        File filesFile = mActivity.getExternalFilesDir("");
        File cacheFile = new File(filesFile.getAbsolutePath(), "temp");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile.getAbsolutePath() + File.separator;
    }

    /**
     * Both branches compress; only the crop branch sends camera output to the temp folder and
     * attaches ImageCropEngine, while the other branch leaves the output folder to the library.
     */
    void openCamera() {
        if (isNeedCrop) {
            PictureSelector.create(mActivity)
                    .openCamera(SelectMimeType.ofImage())
                    .setOutputCameraDir(getTempPath())
                    .setCompressEngine(getCompressEngine())
                    .setCropEngine(new ImageCropEngine())
                    .isCameraForegroundService(false)
                    .forResult(new OnLocalMediaResultCallbackListener(mActivity));
        } else {
            PictureSelector.create(mActivity)
                    .openCamera(SelectMimeType.ofImage())
                    .setCompressEngine(getCompressEngine())
                    .isCameraForegroundService(false)
                    .forResult(new OnLocalMediaResultCallbackListener(mActivity));

        }
    }

    /**
     * Crop mode forces single selection, since one image is cropped; otherwise the page's count
     * caps the selection, and count is 0 when the request omits it because it is a primitive int.
     */
    void openGallery() {
        if (isNeedCrop) {
            PictureSelector.create(mActivity)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectorUIStyle(weChatStyle())
                    .setCompressEngine(getCompressEngine())
                    .setCropEngine(new ImageCropEngine())
                    .isCameraForegroundService(false)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .forResult(new OnLocalMediaResultCallbackListener(mActivity));
        } else {
            PictureSelector.create(mActivity)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectorUIStyle(weChatStyle())
                    .setCompressEngine(getCompressEngine())
                    .isCameraForegroundService(false)
                    .setMaxSelectNum(mInputParameter.count)
                    .forResult(new OnLocalMediaResultCallbackListener(mActivity));
        }
    }

    /**
     * pictureSelector 图片压缩引擎
     */
    private CompressEngine getCompressEngine() {
        // A new engine on each call; ImageCompressEngine is static and keeps no state between
        // runs.
        return new ImageCompressEngine();
    }

    /**
     * Builds the gallery style once and caches it in mSelectorStyle, so later gallery openings
     * reuse the same object; buildOptions reads this cache.
     */
    private PictureSelectorStyle weChatStyle() {
        if (mSelectorStyle != null) {
            return mSelectorStyle;
        }

        mSelectorStyle = new PictureSelectorStyle();
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(mActivity, R.color.ps_color_53575e));
        selectMainStyle.setSelectNormalText(mActivity.getString(R.string.ps_send));
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(mActivity, 52));
        selectMainStyle.setPreviewSelectText(mActivity.getString(R.string.ps_select));
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(mActivity, R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(mActivity, 6));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        // Crop mode allows a single pick, so it uses the plain send label; multi-select uses the
        // ps_send_num label instead.
        if (isNeedCrop) {
            selectMainStyle.setSelectText(mActivity.getString(R.string.ps_send));
        }else {
            selectMainStyle.setSelectText(mActivity.getString(R.string.ps_send_num));
        }
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(mActivity, R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(mActivity, R.color.ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);

        // 头部TitleBar 风格
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);

        // 底部NavBar 风格
        BottomNavBarStyle bottomBarStyle = new BottomNavBarStyle();
        bottomBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(mActivity, R.color.ps_color_half_grey));
        bottomBarStyle.setBottomPreviewNormalText(mActivity.getString(R.string.ps_preview));
        bottomBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(mActivity, R.color.ps_color_9b));
        bottomBarStyle.setBottomPreviewNormalTextSize(16);
        bottomBarStyle.setCompleteCountTips(false);
        bottomBarStyle.setBottomPreviewSelectText(mActivity.getString(R.string.ps_preview_num));
        bottomBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(mActivity, R.color.ps_color_white));

        mSelectorStyle.setTitleBarStyle(titleBarStyle);
        mSelectorStyle.setBottomBarStyle(bottomBarStyle);
        mSelectorStyle.setSelectMainStyle(selectMainStyle);
        return mSelectorStyle;
    }

    /**
     * Success path: the ids arrive in the order the images were processed in handleImages.
     */
    void onImageChosen(List<String> localIds) {
        OutputParameter parameter = new OutputParameter();
        parameter.localIds = localIds;
        mCallback.onSuccess(parameter);
    }

    void onError(int errcode, String errmsg) {
        mCallback.onError(errcode, errmsg);
    }

    /**
     * Cancellation is delivered through onSuccess rather than onError, so the page tells it apart
     * only by an empty localIds list.
     */
    void onImageCanceled() {
        OutputParameter parameter = new OutputParameter();
        parameter.localIds = new ArrayList<>(0);
        mCallback.onSuccess(parameter);
    }

    /**
     * Crop mode never watermarks; otherwise an explicit addWatermark from the page wins, and only
     * when it is null does the global config decide, counting as true only for the exact string
     * "true", so "TRUE" or "1" give false. Reads mInputParameter, so handle must have run.
     */
    boolean isAddWatermark() {
        if (isNeedCrop){
            return false;
        }else {
            if (mInputParameter.addWatermark == null) {
                String wmStr = AppConfigManager.getConfig().getGlobalPhotoWatermark();
                if (TextUtils.isEmpty(wmStr)) {
                    return false;
                }
                return "true".equals(wmStr);
            } else {
                return mInputParameter.addWatermark;
            }
        }
    }

    /**
     * 配制UCrop，根据需求自定义
     */
    private RTUCrop.Options buildOptions() {
        RTUCrop.Options options = new RTUCrop.Options();
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setShowCropFrame(true);
        options.setShowCropGrid(false);
        options.setCropGridStrokeWidth(2);
        options.setCircleDimmedLayer(false);
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(500, 500);
        options.setCompressionQuality(85);
        options.setCropOutputPathDir(getTempPath());
        options.isCropDragSmoothToCenter(false);
        options.isUseCustomLoaderBitmap(true);
        options.isForbidSkipMultipleCrop(false);
        // The null check comes first so the camera path, which never builds the style, does not
        // dereference mSelectorStyle; with no style or a zero status bar colour all bars fall back
        // to grey with white widgets.
        if (mSelectorStyle != null && mSelectorStyle.getSelectMainStyle().getStatusBarColor() != 0) {
            SelectMainStyle mainStyle = mSelectorStyle.getSelectMainStyle();
            boolean isDarkStatusBarBlack = mainStyle.isDarkStatusBarBlack();
            int statusBarColor = mainStyle.getStatusBarColor();
            options.isDarkStatusBarBlack(isDarkStatusBarBlack);
            // A status bar colour that fails the library's validity check is replaced by grey for
            // both the status bar and the toolbar.
            if (com.luck.picture.lib.utils.StyleUtils.checkStyleValidity(statusBarColor)) {
                options.setStatusBarColor(statusBarColor);
                options.setToolbarColor(statusBarColor);
            } else {
                options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.ps_color_grey));
                options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.ps_color_grey));
            }
            TitleBarStyle titleBarStyle = mSelectorStyle.getTitleBarStyle();
            // The toolbar icons and text follow the title text colour when it is valid, otherwise
            // white.
            if (com.luck.picture.lib.utils.StyleUtils.checkStyleValidity(titleBarStyle.getTitleTextColor())) {
                options.setToolbarWidgetColor(titleBarStyle.getTitleTextColor());
            } else {
                options.setToolbarWidgetColor(ContextCompat.getColor(mActivity, R.color.ps_color_white));
            }
        } else {
            options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.ps_color_grey));
            options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.ps_color_grey));
            options.setToolbarWidgetColor(ContextCompat.getColor(mActivity, R.color.ps_color_white));
        }
        return options;
    }

    /**
     * 裁剪引擎类
     */
    private class ImageCropEngine implements CropEngine {
        @Override
        public void onStartCrop(Fragment fragment, LocalMedia currentLocalMedia,
                                ArrayList<LocalMedia> dataSource, int requestCode) {

            String currentCropPath = currentLocalMedia.getAvailablePath();
            Uri inputUri;
            if (PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(currentCropPath)) {
                inputUri = Uri.parse(currentCropPath);
            } else {
                inputUri = Uri.fromFile(new File(currentCropPath));
            }
            // Every crop targets the same file name in the temp folder, so each crop writes over
            // the previous output.
            Uri outUri = Uri.fromFile(new File(getTempPath(), "rt_temp_crop_img.jpg"));
            RTUCrop.Options options = buildOptions();
            // The paths of the whole selection go to RTUCrop, not just the current item.
            ArrayList<String> dataCropSource = new ArrayList<>();
            for (int i = 0; i < dataSource.size(); i++) {
                dataCropSource.add(dataSource.get(i).getAvailablePath());
            }

            RTUCrop rtuCrop = RTUCrop.of(inputUri, outUri, dataCropSource);
            rtuCrop.withOptions(options);
            rtuCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // When the context is judged invalid nothing is loaded, and in the bitmap
                    // overload the listener is then never called.
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    // Thumbnails are requested at 300 by 300 pixels.
                    Glide.with(context).load(url).override(300, 300).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth,
                                      int maxHeight, OnCallbackListener<Bitmap> call) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    // The bitmap is decoded within maxWidth by maxHeight as requested by the crop
                    // screen.
                    Glide.with(context)
                            .asBitmap()
                            .override(maxWidth, maxHeight)
                            .load(url)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource,
                                                            @Nullable Transition<? super Bitmap> transition) {
                                    if (call != null) {
                                        call.onCall(resource);
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    if (call != null) {
                                        // A failed load is reported as a null bitmap so the caller
                                        // is not left waiting.
                                        call.onCall(null);
                                    }
                                }
                            });
                }
            });
            // Started from the selector's fragment with its request code so the crop result
            // returns to that fragment.
            rtuCrop.start(fragment.getActivity(), fragment, requestCode);
        }
    }

    /**
     * 自定义压缩
     */
    private static class ImageCompressEngine implements CompressEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<LocalMedia> list, OnCallbackListener<ArrayList<LocalMedia>> call) {

            List<Uri> compress = new ArrayList<>();

            // Each selected path becomes a Uri by the same content/http versus file rule used for
            // cropping.
            for (int i = 0; i < list.size(); i++) {
                LocalMedia media = list.get(i);
                String path = media.getAvailablePath();
                Uri uri = null;
                if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                    uri = Uri.parse(path);
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                compress.add(uri);
            }
            // An empty selection is handed back at once so the listener still fires.
            if (compress.size() == 0) {
                call.onCall(list);
                return;
            }
            // 只压缩本地图片
            Luban.with(context).load(compress).ignoreBy(100).filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path);
                }
            }).setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String filePath) {
                    // Keeps the extension after the last dot, or ".jpg" if there is none; for
                    // "IMG_1.png" the result is the name getCreateFileName builds from "CMP_"
                    // followed by ".png".
                    int indexOf = filePath.lastIndexOf(".");
                    String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                    return DateUtils.getCreateFileName("CMP_") + postfix;
                }
            }).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int index, File compressFile) {
                    // The index addresses the original list, so compressed results are written
                    // back onto the same LocalMedia entries that go to the listener.
                    LocalMedia media = list.get(index);
                    if (compressFile.exists() && !TextUtils.isEmpty(compressFile.getAbsolutePath())) {
                        media.setCompressed(true);
                        media.setCompressPath(compressFile.getAbsolutePath());
                        // The sandbox path is set only on Android Q and later; on older versions
                        // it is cleared to null.
                        media.setSandboxPath(SdkVersionUtils.isQ() ? media.getCompressPath() : null);
                    }
                    // The list is handed back when the entry at the last index reports, whether
                    // through onSuccess or onError.
                    if (index == list.size() - 1) {
                        call.onCall(list);
                    }
                }

                @Override
                public void onError(int index, Throwable e) {
                    // An index of -1 touches no entry and does not hand the list back.
                    if (index != -1) {
                        LocalMedia media = list.get(index);
                        media.setCompressed(false);
                        media.setCompressPath(null);
                        media.setSandboxPath(null);
                        if (index == list.size() - 1) {
                            call.onCall(list);
                        }
                    }
                }
            }).launch();
        }
    }

    /**
     * 选择结果回调：复制图片、按需添加水印并登记为 appimg:// 本地资源
     */
    class OnLocalMediaResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        Context mContext;
        ProgressDialog mDialog;

        public OnLocalMediaResultCallbackListener(Context context) {
            mContext = context;
            mDialog = new ProgressDialog(context);
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // With a watermark, the location is fetched first and the images are processed only
            // after it arrives; on failure the page gets an empty result, the error message is
            // shown as a toast, and the selector cache is not cleared.
            if (isAddWatermark()) {
                MapLocation.requestLocation(mContext, location -> {
                    handleImages(result, location);
                    // Cache clearing follows handleImages, so the deletion happens only after the
                    // files have been copied or watermarked.
                    PictureCacheManager.deleteAllCacheDirRefreshFile(mContext);
                }, throwable -> {
                    onImageCanceled();
                    ToastUtils.longToast(mContext, throwable.getMessage());
                });
            } else {
                handleImages(result, null);
                PictureCacheManager.deleteAllCacheDirRefreshFile(mContext);
            }
        }

        @Override
        public void onCancel() {
            onImageCanceled();
        }

        void handleImages(List<LocalMedia> images, Location location) {
            try {
                List<String> localIds = new ArrayList<>(images.size());
                List<AppMedia> medias = new ArrayList<>(images.size());

                for (LocalMedia image : images) {
                    String cropFilepath = null;

                    if (!TextUtils.isEmpty(image.getCutPath())) {
                        cropFilepath = image.getCutPath();
                    } else {
                        cropFilepath = PathUtils.combine(PathUtils.getTempDirAbsolutePath(mContext), image.getFileName());
                        if (!TextUtils.isEmpty(image.getCompressPath())) {
                            FileUtils.copy(image.getCompressPath(), cropFilepath);
                        } else {
                            String path = image.getPath();
                            Uri uri;
                            if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                                uri = Uri.parse(path);
                            } else {
                                uri = Uri.fromFile(new File(path));
                            }

                            FileUtils.copy(mActivity, uri, new File(cropFilepath));
                        }
                    }

                    // location is non-null only when isAddWatermark was true in onResult, so this
                    // is where that decision takes effect.
                    if (location != null) {
                        addWaterMark(cropFilepath, location);
                    }

                    String id = "appimg://" + UUID.randomUUID().toString();
                    AppMedia media = new AppMedia();
                    media.setId(id);
                    media.setType("image");
                    media.setPath(cropFilepath);

                    medias.add(media);
                    localIds.add(id);
                }

                // Inserted only after every file is ready, so the ids handed to the page all have
                // stored rows.
                AppMediaHelper.insertAll(medias);

                onImageChosen(localIds);
            } catch (Exception e) {
                e.printStackTrace();
                onImageCanceled();
            }
        }

        /**
         * BitmapFactory returns null for an unreadable file, which makes getConfig throw, and
         * handleImages' catch turns that into an empty result. The decoded bitmap is copied as
         * mutable because Canvas needs a mutable bitmap; a null config falls back to ARGB_8888.
         * The result is written back over the same file as JPEG quality 90 whatever the original
         * format.
         */
        void addWaterMark(String imagePath, Location location) throws IOException {
            File file = new File(imagePath);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            bitmap = bitmap.copy(config, true);
            Canvas canvas = new Canvas(bitmap);

            drawLeftTop(canvas);
            drawBottomRight(canvas, location);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                // 通过io流的方式来压缩保存图片
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                // 刷新此缓冲区的输出流
                fos.flush();
            } finally {
                // Closed in finally so the stream is released even if compress or flush throws.
                fos.close();
            }
        }

        /**
         * Draws a white vertical bar with three lines beside it: date, time with weekday, and corp
         * name. All sizes scale with the image; for 1000 by 2000 pixels padding is 18, bar width
         * 8, text size 50, bar height 150 and gap 12, so the text starts at x 38 with baselines at
         * 68, 118 and 168.
         */
        void drawLeftTop(Canvas canvas) {

            //获取当前时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            //时分
            SimpleDateFormat dateFormatDay = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String strDay = dateFormatDay.format(calendar.getTime());

            //星期
            String strWeek = calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK,
                    Calendar.SHORT,
                    Locale.getDefault());

            //日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String strDate = dateFormat.format(calendar.getTime());

            String strDayWeek = strDay + "  " + strWeek;

            // Read from global state, so RunningObj.corp must be set before a watermark is drawn.
            String strCorp = RunningObj.corp.name;

            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            int padding = (int) (canvasWidth * 0.018);  //边距
            int lineWidth = (int) (canvasWidth * 0.008);  //竖线的宽度
            // Truncated before tripling, so it equals exactly three times textSize and the third
            // baseline, padding plus lineHeight, lines up with two-line steps.
            int lineHeight = (int) (canvasHeight * 0.025) * 3; //竖线的高度，三行文字
            int textGap = (int) (canvasWidth * 0.012);  //文字和竖线的间距
            int textSize = (int) (canvasHeight * 0.025);  //字号大小

            Paint paint = getTextPaint(textSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            //竖线相对边距的纵向偏移
            float side = fontMetrics.ascent - fontMetrics.top;

            drawRect(canvas, paint, lineWidth, lineHeight - 0, padding, padding + side);
            drawText(canvas, paint, strDate, padding + lineWidth + textGap, padding + textSize*1, false);
            drawText(canvas, paint, strDayWeek, padding + lineWidth + textGap, padding + textSize * 2, false);
            drawText(canvas, paint, strCorp, padding + lineWidth + textGap, padding + lineHeight, false);

        }

        /**
         * Draws the address, or a fallback string when it is missing or empty, at the bottom right
         * with the user's real name above it. For 1000 by 2000 pixels: padding 18, text size 40,
         * spacing 40 plus 16 is 56, so the address baseline is at 1942 and the name at 1886, both
         * right-aligned at x 982.
         */
        void drawBottomRight(Canvas canvas, Location location) {
            String localName;
            if (location != null && !StringUtils.isNullOrEmpty(location.getAddress())) {
                localName = location.getAddress();
            } else {
                //找不到地点
                localName = mContext.getString(R.string.text_watermark_unknown_location);
            }

            // Read from global state, so RunningObj.user must be set before a watermark is drawn.
            String userName = RunningObj.user.realName;

            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            int padding = (int) (canvasWidth * 0.018);
            int spaceBottom = (int) (canvasHeight * 0.02) + (int) (canvasHeight * 0.008);//间距

            int textSize = (int) (canvasHeight * 0.02);  //字号大小
            Paint paint = getTextPaint(textSize);
            // Right alignment makes x the right edge of the text, so long addresses grow leftward
            // from the margin.
            paint.setTextAlign(Paint.Align.RIGHT);

            int strHeightLocal = canvasHeight - padding - textSize;

            drawText(canvas, paint, localName, canvasWidth - padding, strHeightLocal, true);
            drawText(canvas, paint, userName, canvasWidth - padding, strHeightLocal - spaceBottom, true);
        }

        /**
         * x and y are the baseline anchor; horizontal alignment comes from the paint's text align
         * set by the caller.
         */
        void drawText(Canvas canvas, Paint paint, String str, float x, float y, boolean right) {
            canvas.drawText(str, x, y, paint);
        }

        void drawRect(Canvas canvas, Paint paint, int width, int height,
                      float x, float y) {
            // x and y are the top-left corner; the rectangle is filled because getTextPaint uses
            // FILL style.
            canvas.drawRect(x, y, x + width, y + height, paint);
        }

        /**
         * Returns a new white fill paint per call, so alignment changes made by one caller do not
         * leak into another.
         */
        Paint getTextPaint(int textSize) {
            Paint paint = new Paint();
            // 填充样式
            paint.setStyle(Paint.Style.FILL);
            // 画笔颜色
            paint.setColor(Color.WHITE);
            // 字体大小
            paint.setTextSize(textSize);
            return paint;
        }
    }

    /**
     * sourceType must hold one or more entries, as checked in handle; count caps the selection
     * only in the non-crop gallery; a null addWatermark defers to the global photo watermark
     * setting.
     */
    static class InputParameter {
        public List<String> sourceType;
        public int count;
        public Boolean addWatermark = null;
    }

    static class OutputParameter {
        public List<String> localIds;
    }
}
