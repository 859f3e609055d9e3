package cn.com.garrolix.oneapps.jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.imageloader.GlideEngine;
import cn.com.garrolix.oneapps.common.permission.PermissionUtils;
import cn.com.garrolix.oneapps.common.permission.RxPermissions;
import cn.com.garrolix.oneapps.common.util.LogUtils;
import cn.com.garrolix.oneapps.common.util.Utils;
import cn.com.garrolix.oneapps.common.widget.activityresult.RTActivityResult;
import cn.com.garrolix.oneapps.common.widget.dialog.ProgressDialog;
import cn.com.garrolix.oneapps.corelib.utils.FileUtils;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.corelib.video.RtVideoRecorderActivity;
import cn.com.garrolix.oneapps.corelib.video.compress.VideoCompress;
import cn.com.garrolix.oneapps.corelib.widget.ActionSheet;
import cn.com.garrolix.oneapps.db.AppMedia;
import cn.com.garrolix.oneapps.db.AppMediaHelper;
import cn.com.garrolix.oneapps.webview.handler.AbstractBridgeHandler;
import cn.com.garrolix.oneapps.webview.callback.Callback;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;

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

public class VideoHandler extends AbstractBridgeHandler<VideoHandler.InputParameter, VideoHandler.OutputParameter> {

    /**
     * Request from the page, deserialized as the type named by getInputParameterType.
     */
    static class InputParameter {
        /**
         * Expected entries are "camera" and "album"; a single entry picks that source directly,
         * more than one shows a chooser.
         */
        public List<String> sourceType;
        /**
         * Maximum number of album selections; zero or negative becomes 1 in handle.
         */
        public int count;
        /**
         * Maximum clip length in seconds, used for both recorder and album filter; zero or
         * negative becomes 60.
         */
        public int duration;
    }

    static class OutputParameter {
        public List<Video> localFiles;
    }

    static class Video {
        public String imageId;
        public String videoId;
        public int duration;
    }

    public static final String HANDLER_NAME = "chooseVideo";

    public static final String SOURCE_TYPE_CAMERA = "camera";
    public static final String SOURCE_TYPE_ALBUM = "album";

    private final String IMAGE_SUFFIX = ".jpg";
    private final String VIDEO_SUFFIX = ".mp4";
    private final String IMAGE_TYPE = "image";
    private final String VIDEO_TYPE = "video";

    private final ComponentActivity mActivity;
    /**
     * Replaced on every handle call; all result and error paths below report through it.
     */
    private Callback<OutputParameter> mCallback;

    private int mCount;
    private int mDuration;

    /**
     * Created lazily on the first compressVideo call and reused for later batches.
     */
    private ProgressDialog mCompressVideoProgress;

    public VideoHandler(ComponentActivity activity) {
        mActivity = activity;
    }

    @Override
    public Class<InputParameter> getInputParameterType() {
        return InputParameter.class;
    }

    @Override
    public void handle(InputParameter data, Callback<OutputParameter> callback) {
        List<String> sourceType = data.sourceType;
        mCallback = callback;
        // A missing or empty source list is reported as an error, not as a cancel.
        if (sourceType == null || sourceType.size() == 0) {
            onError(-1, "sourceType参数不能为空");
            return;
        }
        // Example: count 0 becomes 1 and duration -5 becomes 60; values above zero pass through
        // unchanged.
        mCount = data.count <= 0 ? 1 : data.count;
        mDuration = data.duration <= 0 ? 60 : data.duration;

        // With one entry, only "camera" or "album" is accepted; with two or more the entries are
        // not checked and the sheet always offers both sources.
        if (sourceType.size() == 1) {
            if (sourceType.contains(SOURCE_TYPE_CAMERA)) {
                getVideoFromCamera();
            } else if (sourceType.contains(SOURCE_TYPE_ALBUM)) {
                chooseVideoFromAlbum();
            } else {
                onError(-1, "sourceType参数错误");
            }
        } else {
            List<String> items = new ArrayList<>();
            items.add(mActivity.getString(R.string.actionsheet_photo_camera));
            items.add(mActivity.getString(R.string.actionsheet_photo_album));
            ActionSheet actionSheet = new ActionSheet(mActivity);
            actionSheet.setItems(items);
            actionSheet.setOnItemClickListener((dialog, item) -> {
                // Item indexes follow the order in which the two strings were added above: 0 is
                // camera, 1 is album.
                if (item == 0) {
                    getVideoFromCamera();
                } else if (item == 1) {
                    chooseVideoFromAlbum();
                }
                dialog.dismiss();
            });
            // Dismissing the sheet without a choice answers the page with an empty list rather
            // than an error.
            actionSheet.setOnCancelListener(dialog -> onVideoCanceled());
            actionSheet.show();
        }
    }

    private void onVideoChosen(List<Video> videos) {
        OutputParameter output = new OutputParameter();
        output.localFiles = videos;
        mCallback.onSuccess(output);
    }

    private void onError(int code, String errorMessage) {
        mCallback.onError(code, errorMessage);
    }

    /**
     * Cancellation, denied permissions and an empty recorder result all end here, so the page sees
     * success with zero files.
     */
    private void onVideoCanceled() {
        OutputParameter output = new OutputParameter();
        output.localFiles = new ArrayList<>(0);
        mCallback.onSuccess(output);
    }

    @SuppressLint("CheckResult")
    private void getVideoFromCamera() {
        // Recording needs both camera and microphone; denial of either takes the cancel branch and
        // shows the rationale dialog.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        RxPermissions.withContext(mActivity).request(permissions.toArray(new String[0]))
                .subscribe(granted -> {
                    if (granted) {
                        openCamera();
                    } else {
                        onVideoCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_camera);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void chooseVideoFromAlbum() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        RxPermissions.withContext(mActivity).request(permissions.toArray(new String[0]))
                .subscribe(granted -> {
                    if (granted) {
                        openGallery();
                    } else {
                        onVideoCanceled();
                        PermissionUtils.alertPermissionRequestDialog(mActivity, R.string.tips_privilege_require_read_external_storage);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void openCamera() {
        Intent intent = new Intent(mActivity, RtVideoRecorderActivity.class);
        // The recorder stops at mDuration seconds; it is expected to return the uuid it saved the
        // clip under as the "video_id" extra.
        intent.putExtra("max_second", mDuration);
        RTActivityResult.on(mActivity).startIntent(intent).subscribe(result -> {
            // No result, no data intent or an empty id all count as a cancel.
            if (result == null || result.data() == null || TextUtils.isEmpty(result.data().getStringExtra("video_id"))) {
                onVideoCanceled();
                return;
            }
            String uuid = result.data().getStringExtra("video_id");
            // Paths are rebuilt from the returned uuid, so the recorder must have written
            // <uuid>.mp4 into the same temp directory.
            String videoSavedPath = getVideoSavedPath(uuid);
            String imageSavedPath = getImageSavedPath(uuid);
            // Writes <uuid>.jpg into the temp directory, which is the file imageSavedPath names
            // and the one later compressed.
            generateFirstFrameImg(videoSavedPath, uuid);
            Video video = createVideo(videoSavedPath, uuid);

            List<AppMedia> appMediaList = new ArrayList<>();
            appMediaList.add(createAppMedia(IMAGE_TYPE, imageSavedPath, video.imageId));
            appMediaList.add(createAppMedia(VIDEO_TYPE, videoSavedPath, video.videoId));
            // Both the thumbnail and the video row are stored before compression, so their ids
            // resolve even if compression fails.
            AppMediaHelper.insertAll(appMediaList);

            List<String> imagePaths = new ArrayList<>(1);
            imagePaths.add(imageSavedPath);
            List<Video> videos = new ArrayList<>();
            videos.add(video);
            compressImage(imagePaths, videos);
        });
    }

    private void openGallery() {
        // The selector is limited to videos, mCount items and mDuration seconds; its onResult or
        // onCancel eventually reaches the stored callback.
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofVideo())
                .setMaxVideoSelectNum(mCount)
                .setMaxSelectNum(mCount)
                .setSelectMaxDurationSecond(mDuration)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result is an error with an empty message, unlike onCancel which
                        // reports an empty success.
                        if (result == null || result.isEmpty()) {
                            onError(-1, "");
                        } else {
                            handleChooseVideo(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onVideoCanceled();
                    }
                });
    }

    /**
     * Album picks always take the non-compressing path; compressVideo is reached only through the
     * two-argument overload.
     */
    private void handleChooseVideo(List<LocalMedia> videos) {
        handleChooseVideo(videos, false);
    }

    /**
     * isCompress chooses between the sequential compress chain and registering the picked files
     * where they are.
     */
    private void handleChooseVideo(List<LocalMedia> videos, boolean isCompress) {
        if (videos == null || videos.isEmpty()) {
            onError(-1, "data is null");
            return;
        }
        if (isCompress) {
            compressVideo(videos, 0, new ArrayList<>());
        } else {
            List<Video> result = new ArrayList<>();
            List<String> imagePaths = new ArrayList<>();
            // Thumbnail extraction and database inserts run on an io thread; compressImage then
            // starts on the main thread once everything completes.
            Completable.create(emitter -> {
                List<AppMedia> appMediaList = new ArrayList<>();
                for (LocalMedia video : videos) {
                    // Each pick gets a fresh uuid, so its thumbnail and its two media ids never
                    // collide with earlier picks.
                    String uuid = UUID.randomUUID().toString();
                    generateFirstFrameImg(video.getRealPath(), uuid);
                    String imagePath = getImageSavedPath(uuid);
                    Video item = createVideo(video.getPath(), uuid);
                    appMediaList.add(createAppMedia(IMAGE_TYPE, imagePath, item.imageId));
                    // The video row points at the picked file's own path, so no copy is made in
                    // this branch; only the thumbnail lives in the temp directory.
                    appMediaList.add(createAppMedia(VIDEO_TYPE, video.getPath(), item.videoId));
                    imagePaths.add(imagePath);
                    result.add(item);
                }

                AppMediaHelper.insertAll(appMediaList);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            compressImage(imagePaths, result);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            VideoHandler.this.onError(-1, "");
                        }
                    });
        }
    }

    /**
     * Processes videos one at a time: each step ends by calling this method again with position +
     * 1, until position passes the last index.
     */
    private void compressVideo(List<LocalMedia> videos, int position, List<Video> result) {
        if (mCompressVideoProgress == null) {
            mCompressVideoProgress = new ProgressDialog(mActivity);
        }
        //全部转码完毕
        if (position >= videos.size()) {
            // The dialog is closed once every clip has been handled; clips that failed are simply
            // absent from result.
            mCompressVideoProgress.dismiss();
            if (result.size() > 0) {
                handleCompressVideoResult(result);
            } else {
                onError(-1, "compress video error");
            }
        } else {
            // 不超过20MB的视频不压缩，直接复制
            if (ignoreVideo(videos, position, result)) return;

            // Only reached when ignoreVideo returned false, meaning the clip is larger than the
            // size limit.
            realCompressVideo(videos, position, result);
        }
    }

    /**
     * Registers the compressed or copied clips, whose files are named by the uuid inside each
     * Video's ids.
     */
    private void handleCompressVideoResult(List<Video> result) {
        List<String> imagePaths = new ArrayList<>();
        Completable.create(emitter -> {
            List<AppMedia> appMediaList = new ArrayList<>();
            for (Video video : result) {
                String id = video.imageId.substring(video.imageId.lastIndexOf("/") + 1);
                appMediaList.add(createAppMedia(IMAGE_TYPE, getImageSavedPath(id), video.imageId));
                appMediaList.add(createAppMedia(VIDEO_TYPE, getVideoSavedPath(id), video.videoId));
                imagePaths.add(getImageSavedPath(id));
            }

            AppMediaHelper.insertAll(appMediaList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        compressImage(imagePaths, result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        VideoHandler.this.onError(-1, "");
                    }
                });
    }

    /**
     * Returns true when it has taken over the step (small clip copied asynchronously), false when
     * the caller must compress instead.
     */
    private boolean ignoreVideo(List<LocalMedia> videos, int position, List<Video> result) {
        LocalMedia video = videos.get(position);
        // Limit is 20 MB: 1024 * 1024 * 20 = 20971520 bytes; a file of exactly that size is still
        // copied, not compressed.
        if (video.getSize() > 1024 * 1024 * 20) {
            return false;
        } else {
            Completable.create(emitter -> {
                // Copying has no progress, so the dialog shows this clip's number with 100
                // straight away.
                mActivity.runOnUiThread(() -> mCompressVideoProgress.show(mActivity.getString(R.string.compressing, position + 1, 100)));
                String uuid = UUID.randomUUID().toString();

                generateFirstFrameImg(video.getRealPath(), uuid);
                try {
                    // The copy lands at <uuid>.mp4 in the temp directory, which
                    // handleCompressVideoResult later derives from the same uuid.
                    FileUtils.copyFile(new File(video.getRealPath()), FileUtils.createFile(getVideoSavedPath(uuid)));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Duration is read from the original file, which holds the same content as the
                // copy.
                result.add(createVideo(video.getRealPath(), uuid));
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            // Continues the chain on the main thread only after the copy finishes,
                            // keeping clips strictly in order.
                            compressVideo(videos, position + 1, result);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }
                    });
            // true tells compressVideo not to run realCompressVideo for this position.
            return true;
        }
    }

    private void realCompressVideo(List<LocalMedia> videos, int position, List<Video> result) {
        LocalMedia video = videos.get(position);
        int nextPosition = position + 1;
        String uuid = UUID.randomUUID().toString();
        String videoSavedPath = getVideoSavedPath(uuid);
        // Output goes to <uuid>.mp4 in the temp directory; the listener continues the chain from
        // onSuccess or onFail.
        VideoCompress.compressVideoMedium(video.getRealPath(), videoSavedPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // The thumbnail comes from the compressed output, so it reflects the saved file.
                generateFirstFrameImg(videoSavedPath, uuid);
                result.add(createVideo(videoSavedPath, uuid));
                compressVideo(videos, nextPosition, result);
            }

            @Override
            public void onFail() {
                // A failed clip is skipped and the chain moves on; if every clip fails,
                // compressVideo reports an error at the end.
                compressVideo(videos, nextPosition, result);
            }

            @Override
            public void onProgress(float percent) {
                if (mCompressVideoProgress != null) {
                    // Shows the one-based clip number and the percent truncated to an int, e.g.
                    // 42.9 shows as 42.
                    mCompressVideoProgress.show(mActivity.getString(R.string.compressing, position + 1, (int) percent));
                }
            }
        });
    }

    /**
     * Both ids are built from the same uuid, which is what lets handleCompressVideoResult map an
     * id back to its files.
     */
    private Video createVideo(String path, String uuid) {
        Video video = new Video();
        video.videoId = formatId(uuid, false);
        video.imageId = formatId(uuid, true);
        video.duration = getVideoDuration(path);
        return video;
    }

    private AppMedia createAppMedia(String type, String path, String mediaId) {
        AppMedia appMedia = new AppMedia();
        appMedia.setId(mediaId);
        appMedia.setType(type);
        appMedia.setPath(path);
        return appMedia;
    }

    private String formatId(String id, boolean isImage) {
        return isImage ? "appimg://" + id : "appvideo://" + id;
    }

    private int getVideoDuration(String path) {
        int duration = Utils.getMediaDuration(mActivity, path);
        // Converts milliseconds to rounded seconds: 1499 ms becomes 1, 1500 ms becomes 2.
        return Math.round(duration / 1000f);
    }

    /**
     * The thumbnail is saved as <uuid>.jpg in the same temp directory that getImageSavedPath
     * points into.
     */
    private void generateFirstFrameImg(String videoPath, String uuid) {
        Bitmap thumbBitmap = Utils.getVideoThumb(videoPath);
        FileUtils.saveImage(PathUtils.getTempDirAbsolutePath(mActivity), uuid + IMAGE_SUFFIX, thumbBitmap);
    }

    private String getVideoSavedPath(String uuid) {
        return PathUtils.getTempDirAbsolutePath(mActivity) + "/" + uuid + VIDEO_SUFFIX;
    }

    private String getImageSavedPath(String uuid) {
        return PathUtils.getTempDirAbsolutePath(mActivity) + "/" + uuid + IMAGE_SUFFIX;
    }

    /**
     * Each compressed thumbnail is copied back over its original path, so the paths already stored
     * in AppMedia stay valid.
     */
    private void compressImage(List<String> imagePaths, List<Video> result) {
        compressImage(imagePaths, new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int index, File file) {
                try {
                    LogUtils.d("---compressImage---->compressed path--->" + file.getAbsolutePath());
                    // index matches the position in imagePaths, which is how the compressed file
                    // finds the path it replaces.
                    FileUtils.copy(file.getAbsolutePath(), imagePaths.get(index));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The page is answered only when the callback for the last index arrives; earlier
                // indexes just copy their file.
                if (index == imagePaths.size() - 1) {
                    onVideoChosen(result);
                }
            }

            @Override
            public void onError(int index, Throwable e) {
                // An error on an earlier index is not reported; only a failure on the last
                // thumbnail produces an error callback.
                if (index == imagePaths.size() - 1) {
                    VideoHandler.this.onError(-1, "");
                }
            }
        });
    }

    /**
     * Luban skips images below the ignoreBy threshold of 100 KB, so small thumbnails keep their
     * original file.
     */
    public void compressImage(List<String> imagePaths, OnCompressListener onCompressListener) {
        Luban.with(mActivity).load(imagePaths)
                .ignoreBy(100)
                .isUseIOBufferPool(false)
                .setRenameListener(this::buildCompressFileName)
                .setCompressListener(onCompressListener).launch();
    }

    /**
     * Keeps the source extension: "/tmp/a.jpg" becomes a CMP_-prefixed name ending in ".jpg", and
     * a path with no dot gets ".jpg".
     */
    private String buildCompressFileName(String path) {
        int indexOf = path.lastIndexOf(".");
        String postfix = indexOf != -1 ? path.substring(indexOf) : ".jpg";
        return DateUtils.getCreateFileName("CMP_") + postfix;
    }
}
