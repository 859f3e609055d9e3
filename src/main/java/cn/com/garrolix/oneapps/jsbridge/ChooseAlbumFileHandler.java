/*
 * Lets a web page pick photos and videos from the gallery, or record a video, and get back ids for
 * the chosen media. The handler checks the requested source types and asks for runtime permissions
 * through RxPermissions. It then opens either a PictureSelector gallery or the recorder activity.
 * Each item gets a media id (a UUID, or the recorder's video_id), a first-frame JPEG in the app
 * temp directory if it is a video, and AppMedia rows stored through AppMediaHelper. Images and
 * video thumbnails then pass through Luban compression before the page gets the FileItem list or
 * an error. handle sets mCallback, mCount and mDuration, and every later step reads them, so
 * handle must run first.
 */
package cn.com.garrolix.oneapps.jsbridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.imageloader.GlideEngine;
import cn.com.garrolix.oneapps.common.permission.PermissionUtils;
import cn.com.garrolix.oneapps.common.permission.RxPermissions;
import cn.com.garrolix.oneapps.common.util.FileUtils;
import cn.com.garrolix.oneapps.common.util.ImageUtils;
import cn.com.garrolix.oneapps.common.util.LogUtils;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.common.util.Utils;
import cn.com.garrolix.oneapps.common.widget.activityresult.RTActivityResult;
import cn.com.garrolix.oneapps.common.widget.dialog.ProgressDialog;
import cn.com.garrolix.oneapps.corelib.video.RtVideoRecorderActivity;
import cn.com.garrolix.oneapps.corelib.video.compress.VideoCompress;
import cn.com.garrolix.oneapps.db.AppMedia;
import cn.com.garrolix.oneapps.db.AppMediaHelper;
import cn.com.garrolix.oneapps.webview.callback.Callback;
import cn.com.garrolix.oneapps.webview.handler.AbstractBridgeHandler;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectLimitType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.ToastUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 从相册或相机选取图片或视频
 */
public class ChooseAlbumFileHandler extends AbstractBridgeHandler<ChooseAlbumFileHandler.InputParameter, ChooseAlbumFileHandler.OutputParameter> {

    public static final String HANDLER_NAME = "chooseAlbumFiles";
    private final ComponentActivity mActivity;
    /**
     * Replaced on each handle call; asynchronous steps read it when they finish, so they answer
     * whichever request set it last.
     */
    private Callback<OutputParameter> mCallback;
    private final String IMAGE_SUFFIX = ".jpg";
    private final String VIDEO_SUFFIX = ".mp4";
    private final String IMAGE_TYPE = "image";
    private final String VIDEO_TYPE = "video";
    private final String CAMERA_TYPE = "camera";
    /**
     * Upper limit for images and videos selected in the gallery, at least 1.
     */
    private int mCount;
    /**
     * Maximum video length in seconds, 60 when the input is zero or negative; sent to the gallery
     * and to the recorder as max_second.
     */
    private int mDuration;
    /**
     * Created on the first compressVideo call and reused afterwards; shows progress per video and
     * is dismissed once the index passes the end of the list.
     */
    private ProgressDialog mCompressVideoProgress;
    public ChooseAlbumFileHandler(ComponentActivity activity) {
        mActivity = activity;
    }

    @Override
    public Class<InputParameter> getInputParameterType() {
        return InputParameter.class;
    }

    /**
     * A single source type picks images, videos or the camera recorder. Two or more entries of any
     * value open the gallery for all media, e.g. [image, video] gives ofAll, and so does [image,
     * camera].
     */
    @Override
    public void handle(InputParameter inputParameter, Callback<OutputParameter> callback) {
        List<String> sourceType = inputParameter.sourceType;
        // Set before the empty check because onError reports through mCallback.
        mCallback = callback;
        if (sourceType == null || sourceType.size() == 0) {
            onError(-1, "sourceType参数不能为空");
            return;
        }
        mCount = inputParameter.count <= 0 ? 1 : inputParameter.count;
        mDuration = inputParameter.duration <= 0 ? 60 : inputParameter.duration;
        if (sourceType.size() == 1) {
            if (sourceType.contains(IMAGE_TYPE)) {
                chooseFileFromAlbum(SelectMimeType.ofImage());
            } else if (sourceType.contains(VIDEO_TYPE)) {
                chooseFileFromAlbum(SelectMimeType.ofVideo());
            } else if (sourceType.contains(CAMERA_TYPE)) {
                getVideoFromCamera();
            } else {
                onError(-1, "sourceType参数错误");
            }
        } else {
            chooseFileFromAlbum(SelectMimeType.ofAll());
        }
    }

    private void onFilesChosen(List<FileItem> localFiles) {
        OutputParameter out = new OutputParameter();
        out.localFiles = localFiles;
        mCallback.onSuccess(out);
    }

    private void onError(int errorCode, String errorMsg) {
        mCallback.onError(errorCode, errorMsg);
    }

    /**
     * Cancels and refused permissions both reach the page as a success with an empty localFiles
     * list, not as an error.
     */
    private void onVideoCanceled() {
        OutputParameter out = new OutputParameter();
        out.localFiles = new ArrayList<>(0);
        mCallback.onSuccess(out);
    }

    /**
     * Camera and microphone permissions are requested together and the subscriber gets one granted
     * flag for the request. On refusal the page gets an empty result and the user sees a dialog.
     */
    private void getVideoFromCamera() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        String[] permissions = permissionList.toArray(new String[0]);
        RxPermissions.withContext(mActivity)
                .request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        openCamera();
                    } else {
                        onVideoCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_camera);
                    }
                });
    }

    /**
     * Only storage read permission is requested here; customCamera asks for camera permissions if
     * the user opens the camera inside the gallery.
     */
    private void chooseFileFromAlbum(int chooseMode) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] permissions = permissionList.toArray(new String[0]);
        RxPermissions.withContext(mActivity)
                .request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        openGallery(chooseMode);
                    } else {
                        onVideoCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_read_external_storage);
                    }
                });
    }

    /**
     * Expects the recorder to return a video_id whose video lies at <temp dir>/<video_id>.mp4.
     */
    private void openCamera() {
        Intent intent = new Intent(mActivity, RtVideoRecorderActivity.class);
        // max_second caps the recording length in seconds.
        intent.putExtra("max_second", mDuration);
        RTActivityResult.on(mActivity)
                .startIntent(intent)
                .subscribe(result -> {
                    // No result, no data or an empty video_id all count as a cancel.
                    if (result == null || result.data() == null
                            || TextUtils.isEmpty(result.data().getStringExtra("video_id"))) {
                        onVideoCanceled();
                        return;
                    }
                    String mediaId = result.data().getStringExtra("video_id");
                    String videoSavedPath = getVideoSavedPath(mediaId);
                    String imageSavedPath = getImageSavedPath(mediaId);
                    // Writes <temp>/<mediaId>.jpg from the video's first frame, the file that
                    // imageSavedPath names, so the thumbnail exists before it is compressed.
                    generateFirstFrameImg(videoSavedPath, mediaId);
                    FileItem videoItem = createFile(mediaId, videoSavedPath);
                    FileItem imageItem = createFile(mediaId, null);
                    List<AppMedia> dbMedias = new ArrayList<>();
                    dbMedias.add(createAppMedia(IMAGE_TYPE, imageSavedPath, imageItem.fileId));
                    dbMedias.add(createAppMedia(VIDEO_TYPE, videoSavedPath, videoItem.fileId));
                    AppMediaHelper.insertAll(dbMedias);

                    List<ImagePath> images = new ArrayList<>(1);
                    // Source and destination are the same file, so the compressed thumbnail
                    // overwrites the original in place.
                    images.add(createImagePath(imageSavedPath, imageSavedPath));
                    // Only the video item is returned to the page; the thumbnail is stored in the
                    // database but not listed.
                    List<FileItem> files = new ArrayList<>();
                    files.add(videoItem);
                    compressImage(images, files);
                });
    }

    /**
     * Multiple selection with both the image cap and the video cap set to mCount, and videos
     * limited to mDuration seconds. The limit tip and the camera button are routed to
     * selectLimitTips and customCamera.
     */
    private void openGallery(int chooseMode) {
        PictureSelector.create(mActivity)
                .openGallery(chooseMode)
                .setMaxSelectNum(mCount)
                .setMaxVideoSelectNum(mCount)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setSelectMaxDurationSecond(mDuration)
                .isCameraForegroundService(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .isWithSelectVideoImage(true)
                .setSelectLimitTipsListener(this::selectLimitTips)
                .setCameraInterceptListener(this::customCamera)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result is an error here, while a cancel counts as a success
                        // with no files.
                        if (result == null || result.isEmpty()) {
                            onError(-1, "");
                            return;
                        }
                        handleChosenFiles(result);
                    }

                    @Override
                    public void onCancel() {
                        onVideoCanceled();
                    }
                });
    }

    /**
     * Replaces the selector's built-in camera. Audio mode is refused with a toast. Otherwise the
     * recorder is launched from the selector's fragment with its requestCode, so the result
     * returns to that fragment. Storage write permission is only added on Android 9 (API 28) and
     * below.
     */
    private void customCamera(Fragment fragment, int cameraMode, int requestCode) {
        if (cameraMode == SelectMimeType.ofAudio()) {
            ToastUtils.showToast(fragment.getContext(), "暂不支持录音功能");
            return;
        }
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        String[] permissions = permissionList.toArray(new String[0]);
        RxPermissions.withContext(mActivity)
                .request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(mActivity, RtVideoRecorderActivity.class);
                        intent.putExtra("max_second", mDuration);
                        intent.putExtra("camera_mode", cameraMode);
                        // camera_mode and add_to_album are set only on this path, not in
                        // openCamera.
                        intent.putExtra("add_to_album", true);
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        onVideoCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_camera);
                    }
                });

    }

    /**
     * Only the maximum-count limit gets a custom toast showing config.maxSelectNum, and returns
     * true; every other limit type returns false.
     */
    private boolean selectLimitTips(Context context, LocalMedia media, SelectorConfig config, int limitType) {
        if (limitType == SelectLimitType.SELECT_MAX_SELECT_LIMIT) {
            ToastUtils.showToast(context, context.getString(R.string.choose_album_file_max_num,
                    String.valueOf(config.maxSelectNum)));
            return true;
        }
        return false;
    }

    private void handleChosenFiles(List<LocalMedia> chosenList) {
        handleChosenFiles(chosenList, false);
    }

    /**
     * With isCompressedVideo the list goes through compressVideo one item at a time. Otherwise ids
     * and database rows are built on an IO thread, then image compression starts on the main
     * thread.
     */
    private void handleChosenFiles(List<LocalMedia> chosenList, boolean isCompressedVideo) {
        if (chosenList == null || chosenList.isEmpty()) {
            onError(-1, "data is null");
            return;
        }
        if (isCompressedVideo) {
            List<FileItem> compressedVideoList = new ArrayList<>();
            compressVideo(chosenList, 0, compressedVideoList);
            return;
        }
        List<FileItem> files = new ArrayList<>();
        List<ImagePath> paths = new ArrayList<>();
        // files and paths are filled on the IO thread and read in onComplete on the main thread;
        // the observeOn hand-off orders the writes before the reads.
        Completable.create(e -> {
            List<AppMedia> dbMedias = new ArrayList<>();
            for (LocalMedia localMedia : chosenList) {
                String mediaId = UUID.randomUUID().toString();
                // A mime type containing image, e.g. image/jpeg, takes this branch; any other type
                // is handled as a video.
                if (localMedia.getMimeType().contains(IMAGE_TYPE)) {
                    FileItem file = createFile(mediaId, null);
                    // The compressed copy goes to <temp>/<original file name>, and the database
                    // row points there, not at the source file.
                    String path = PathUtils.combine(PathUtils.getTempDirAbsolutePath(mActivity), localMedia.getFileName());
                    dbMedias.add(createAppMedia(IMAGE_TYPE, path, file.fileId));
                    // getAvailablePath is what the compressor reads; path is where the compressed
                    // result is copied.
                    paths.add(createImagePath(localMedia.getAvailablePath(), path));
                    files.add(file);
                } else {
                    // The thumbnail is taken from the real path and saved under mediaId, the same
                    // name getImageSavedPath builds on the next line.
                    generateFirstFrameImg(localMedia.getRealPath(), mediaId);
                    String imageSavePath = getImageSavedPath(mediaId);
                    FileItem file = createFile(mediaId, localMedia.getPath());
                    dbMedias.add(createAppMedia(IMAGE_TYPE, imageSavePath, createFile(mediaId, null).fileId));
                    // The video row stores the selector's own path; only the thumbnail is placed
                    // in temp.
                    dbMedias.add(createAppMedia(VIDEO_TYPE, localMedia.getPath(), file.fileId));
                    // The thumbnail is compressed onto itself, as in openCamera.
                    paths.add(createImagePath(imageSavePath, imageSavePath));
                    files.add(file);
                }

            }
            AppMediaHelper.insertAll(dbMedias);
            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        compressImage(paths, files);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ChooseAlbumFileHandler.this.onError(-1, e.getMessage());
                    }
                });
    }

    /**
     * Works through originChosenList one index per call. The next call comes from a completion
     * callback, so videos are handled one after another. Past the end it dismisses the dialog and
     * reports an error if no item succeeded, e.g. when three large videos all fail compression.
     */
    private void compressVideo(List<LocalMedia> originChosenList, int index, List<FileItem> compressedVideoList) {
        if (mCompressVideoProgress == null) {
            mCompressVideoProgress = new ProgressDialog(mActivity);
        }
        if (index >= originChosenList.size()) {
            mCompressVideoProgress.dismiss();
            if (compressedVideoList.size() > 0) {
                handleCompressVideoResult(compressedVideoList);
            } else {
                onError(-1, "compress video error");
            }
            return;
        }
        // Small videos are copied instead of compressed and move the chain on themselves; true
        // stops this call from also compressing them.
        if (ignoreVideo(originChosenList, index, compressedVideoList)) return;
        realCompressVideo(originChosenList, index, compressedVideoList);
    }

    private void handleCompressVideoResult(List<FileItem> compressedVideoList) {
        List<ImagePath> paths = new ArrayList<>();
        Completable.create(e -> {
            List<AppMedia> dbMedias = new ArrayList<>();
            for (FileItem item : compressedVideoList) {
                String mediaId = item.fileId.substring(item.fileId.lastIndexOf("/") + 1);
                if (!TextUtils.isEmpty(item.type) && item.type.equals(IMAGE_TYPE)) {
                    dbMedias.add(createAppMedia(IMAGE_TYPE, getImageSavedPath(mediaId), item.fileId));
                } else {
                    dbMedias.add(createAppMedia(VIDEO_TYPE, getVideoSavedPath(mediaId), item.fileId));
                }
                // Every item, video or image, adds its thumbnail for compression.
                paths.add(createImagePath(getImageSavedPath(mediaId), getImageSavedPath(mediaId)));
            }
            AppMediaHelper.insertAll(dbMedias);
            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        compressImage(paths, compressedVideoList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChooseAlbumFileHandler.this.onError(-1, "");
                    }
                });
    }

    /**
     * Videos of at most 20*1024*1024 = 20,971,520 bytes are copied to <temp>/<mediaId>.mp4 on an
     * IO thread, with that index shown as 100%. Larger ones return false and go to
     * realCompressVideo.
     */
    private boolean ignoreVideo(List<LocalMedia> originChosenList, int index, List<FileItem> compressedVideoList) {
        LocalMedia localMedia = originChosenList.get(index);
        if (localMedia.getSize() <= 20 * 1024 * 1024) {
            //size小于等于20M，跳过压缩
            Completable.create(e -> {
                // The dialog must be shown on the UI thread, while this block runs on
                // Schedulers.io().
                mActivity.runOnUiThread(() -> {
                    mCompressVideoProgress.show(mActivity.getString(R.string.compressing, index + 1, 100));
                });
                String mediaId = UUID.randomUUID().toString();
                generateFirstFrameImg(localMedia.getRealPath(), mediaId);
                try {
                    FileUtils.copyFile(new File(localMedia.getRealPath()), FileUtils.createFile(getVideoSavedPath(mediaId)));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Duration is read from the original file, while the later database row points at
                // the temp copy.
                compressedVideoList.add(createFile(mediaId, localMedia.getRealPath()));
                e.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            // The chain moves to the next index only after the copy finishes.
                            compressVideo(originChosenList, index + 1, compressedVideoList);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Compresses into <temp>/<mediaId>.mp4 at medium quality. Success records a thumbnail and a
     * FileItem, failure drops the video, and both go on with the next index.
     */
    private void realCompressVideo(List<LocalMedia> originChosenList, int index, List<FileItem> compressedVideoList) {
        LocalMedia localMedia = originChosenList.get(index);
        int finalIndex = index;
        int nextIndex = index + 1;
        final String mediaId = UUID.randomUUID().toString();
        final String videoSavedPath = getVideoSavedPath(mediaId);
        VideoCompress.compressVideoMedium(localMedia.getRealPath(), videoSavedPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                generateFirstFrameImg(videoSavedPath, mediaId);
                compressedVideoList.add(createFile(mediaId, videoSavedPath));
                compressVideo(originChosenList, nextIndex, compressedVideoList);
            }

            @Override
            public void onFail() {
                compressVideo(originChosenList, nextIndex, compressedVideoList);
            }

            @Override
            public void onProgress(float percent) {
                if (mCompressVideoProgress != null) {
                    // The index is shown 1-based and percent is truncated, e.g. 42.7 shows as 42.
                    mCompressVideoProgress.show(mActivity.getString(R.string.compressing, finalIndex + 1, (int) percent));
                }
            }
        });
    }

    private FileItem createFile(String mediaId, String videoSavedPath) {
        FileItem file = new FileItem();
        file.fileId = formatId(mediaId, TextUtils.isEmpty(videoSavedPath));
        file.type = TextUtils.isEmpty(videoSavedPath) ? IMAGE_TYPE : VIDEO_TYPE;
        file.duration = TextUtils.isEmpty(videoSavedPath) ? 0 : getVideoDuration(videoSavedPath);
        return file;
    }

    private AppMedia createAppMedia(String type, String path, String fileId) {
        AppMedia appMedia = new AppMedia();
        appMedia.setId(fileId);
        appMedia.setType(type);
        appMedia.setPath(path);
        return appMedia;
    }

    private ImagePath createImagePath(String availablePath, String path) {
        ImagePath imagePath = new ImagePath();
        imagePath.srcPath = availablePath;
        imagePath.destPath = path;
        return imagePath;
    }

    private String formatId(String mediaId, boolean isImage) {
        return isImage ? "appimg://" + mediaId : "appvideo://" + mediaId;
    }

    /**
     * Divides by 1000 and rounds half up, e.g. 1499 gives 1 and 1500 gives 2.
     */
    private int getVideoDuration(String videoSavedPath) {
        long videoDuration = Utils.getMediaDuration(mActivity, videoSavedPath);
        return Math.round(videoDuration / 1000f);
    }

    /**
     * Saves the thumbnail as <mediaId>.jpg in the temp directory, the path getImageSavedPath
     * returns for the same id.
     */
    private void generateFirstFrameImg(String videoPath, String mediaId) {
        Bitmap bitmap = Utils.getVideoThumb(mActivity, videoPath);
        ImageUtils.saveImage(PathUtils.getTempDirAbsolutePath(mActivity), mediaId + IMAGE_SUFFIX, bitmap);
    }

    private String getVideoSavedPath(String mediaId) {
        return PathUtils.getTempDirAbsolutePath(mActivity) + "/" + mediaId + VIDEO_SUFFIX;
    }

    private String getImageSavedPath(String mediaId) {
        return PathUtils.getTempDirAbsolutePath(mActivity) + "/" + mediaId + IMAGE_SUFFIX;
    }
    static class OutputParameter {
        public List<FileItem> localFiles;
    }

    static class InputParameter {
        public int duration;
        public int count;
        public List<String> sourceType;
    }

    static class FileItem {
        public String fileId;
        public String type;
        public int duration;
    }

    /**
     * srcPath is what the compressor reads (file path, content URI or http URL); destPath is where
     * the compressed file is copied.
     */
    static class ImagePath {
        public String srcPath;
        public String destPath;
    }

    /**
     * Each srcPath becomes a Uri in list order, so the index the listener reports maps back into
     * paths. With an empty list it returns without calling the callback.
     */
    private void compressImage(List<ImagePath> paths, List<FileItem> tmpLocalFiles) {
        List<Uri> images = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i).srcPath;
            boolean isHttp = PictureMimeType.isHasHttp(path);
            boolean isContent = PictureMimeType.isContent(path);
            // A content or http string is parsed as is, while a plain path such as /a/b.jpg is
            // wrapped as a file Uri.
            Uri uri = isContent || isHttp ? Uri.parse(path) : Uri.fromFile(new File(path));
            images.add(uri);
        }
        if (images.size() == 0) {
            return;
        }
        compressImage(images, new OnCompressListener() {
            /**
             * Set when an image fails, so the last report answers the page with an error.
             */
            private boolean failed;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int index, File compressFile) {
                LogUtils.d("---compressImage---->compressed path--->" + compressFile.getAbsolutePath());
                // Overwrites destPath with the compressed file; for thumbnails destPath is also
                // the source.
                FileUtils.copy(compressFile.getAbsolutePath(), paths.get(index).destPath);
                // The page is answered when the last index reports, with tmpLocalFiles rather than
                // the compressed files, or with an error when an earlier image failed.
                if (index == paths.size() - 1) {
                    if (failed) {
                        ChooseAlbumFileHandler.this.onError(-1, "");
                    } else {
                        onFilesChosen(tmpLocalFiles);
                    }
                }
            }

            @Override
            public void onError(int index, Throwable e) {
                // An earlier image's error reaches the page when the last index reports.
                failed = true;
                if (index == paths.size() - 1) {
                    ChooseAlbumFileHandler.this.onError(-1, "");
                }
            }
        });
    }

    /**
     * ignoreBy(100) sets Luban's 100 KB threshold below which images are not compressed. Output
     * names come from buildCompressFileName, and results arrive per index through the listener.
     */
    public void compressImage(List<Uri> paths, OnCompressListener listener) {
        Luban.with(mActivity)
                .load(paths)
                .ignoreBy(100)
                .isUseIOBufferPool(false)
                .setRenameListener(this::buildCompressFileName)
                .setCompressListener(listener).launch();
    }

    /**
     * Keeps the source extension, e.g. a.png gives CMP_<time>.png; a path with no dot gets .jpg.
     */
    private String buildCompressFileName(String path) {
        int indexOf = path.lastIndexOf(".");
        String postfix = indexOf != -1 ? path.substring(indexOf) : IMAGE_SUFFIX;
        return DateUtils.getCreateFileName("CMP_") + postfix;
    }
}
