/*
 * Camera scanning screen that decodes either one code or many, chosen by the "isSingle" intent
 * extra. Camera frames and images picked from the gallery both end in barcodeResults. In single
 * mode that method hands each result straight to RTCaptureManager. In continuous mode it collects
 * distinct codes with repeat counts, shows the total on a badge, and plays a curve animation. The
 * list dialog sends the collected codes as JSON to continueScanConfirm. Lifecycle and permission
 * callbacks are forwarded to the capture manager. hasDialogShown keeps the camera paused while a
 * dialog is open, even across onResume.
 */
package cn.com.garrolix.oneapps.barcodescanner;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garrolix.oneapps.barcodescanner.decode.BitmapDecoder;
import cn.com.garrolix.oneapps.barcodescanner.decode.BitmapUtils;
import cn.com.garrolix.oneapps.barcodescanner.view.RTDecoratedBarcodeView;
import cn.com.garrolix.oneapps.common.base.BaseHeadActivity;
import cn.com.garrolix.oneapps.common.imageloader.GlideEngine;
import cn.com.garrolix.oneapps.common.permission.PermissionUtils;
import cn.com.garrolix.oneapps.common.permission.RxPermissions;
import cn.com.garrolix.oneapps.common.screen.ScreenUtil;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.common.widget.badge.Badge;
import cn.com.garrolix.oneapps.common.widget.badge.QBadgeView;
import cn.com.garrolix.oneapps.common.widget.curve.BezierCurveAnim;

import com.google.gson.Gson;
import com.google.zxing.client.result.ResultParser;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.XPopup;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RTCaptureActivity extends BaseHeadActivity implements View.OnClickListener {

    private static final String TAG = "RTCaptureActivity";

    private RTDecoratedBarcodeView barcodeScannerView;
    private RTCaptureManager capture;
    private boolean isSingleScan = true;        // 是否单次扫码
    private ViewGroup mRootView;
    private TextView mScannedTv;
    private QBadgeView mQBadgeView;
    private Badge mBadge;
    /**
     * Holds each distinct scanned text once, together with its own count. It is created lazily and
     * is only changed on the main thread.
     */
    private List<CodeItem> mDataList;
    private BezierCurveAnim mBezierCurveAnim;
    /**
     * Running total of all scans across every item, which is the number shown on the badge. The
     * dialog adjusts it when an item count changes.
     */
    private volatile AtomicInteger mCount;
    /**
     * Set while the warning or list dialog is open so that onResume does not restart the camera.
     * The dialogs' cancel callbacks clear it again.
     */
    private boolean hasDialogShown = false;                 // 是否对话框显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_zxing_capture);
        mRootView = findViewById(R.id.rt_capture_activity_layout);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setOnGalleryClickListener(view -> {
            requestPermissionToOpenGallery();
        });

        Intent intent = getIntent();
        // When the extra is missing, the screen defaults to single-scan mode.
        isSingleScan = intent.getBooleanExtra("isSingle", true);
        capture = new RTCaptureManager(this, barcodeScannerView);
        capture.setHandler(mHandler);
        // Every decoded camera result passes through barcodeResults, which chooses the single or
        // continuous handling.
        capture.setBarcodeCallback(result -> barcodeResults(result));
        capture.initializeFromIntent(intent, savedInstanceState);
        if (isSingleScan) {
            capture.decode();
        } else {
            capture.decodeContinuous();
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);
        mScannedTv = findViewById(R.id.title_right_tv);
        mScannedTv.setOnClickListener(this);
        // The badge is only created in continuous mode, so mBadge and mQBadgeView stay null in
        // single mode.
        if (isSingleScan) {
            mScannedTv.setVisibility(View.GONE);
        } else {
            mScannedTv.setVisibility(View.VISIBLE);
            mQBadgeView = new QBadgeView(this);
            mBadge = mQBadgeView.bindTarget(mScannedTv).setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setGravityOffset(9, 5, true)
                    .setBadgePadding(3, true)
                    .stroke(Color.WHITE, 2, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only closes the screen through checkDataAndWarn. That
        // method asks for confirmation first if any codes have been collected.
        checkDataAndWarn();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_back) {
            checkDataAndWarn();
        } else if (id == R.id.title_right_tv) {
            showScannedCodeDialog();
        }
    }

    private void requestPermissionToOpenGallery() {
        RxPermissions rxPermission = RxPermissions.withContext(this);
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        rxPermission
                .request(permissions.toArray(new String[0]))
                .subscribe(granted -> {
                    if (granted) {
                        openGallery();
                    } else {
                        PermissionUtils.alertPermissionRequestDialog(this,
                                R.string.tips_privilege_require_read_external_storage);
                    }
                });
    }

    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)//是否显示拍照按钮
                .setImageEngine(GlideEngine.createGlideEngine())
                .isCameraForegroundService(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setMaxSelectNum(10)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // With SINGLE selection mode, this list normally holds one image.
                        decodePicture(result);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 根据图片路径识别
     * @param result SelectionMode为1, result 为List<LocalMedia>
     */
    private void decodePicture(ArrayList<LocalMedia> result) {
        // An empty or cancelled pick does nothing, not even the parse-error toast.
        if (result == null || result.isEmpty()) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<com.google.zxing.Result> zxingResults = new ArrayList<>();
            BitmapDecoder bitmapDecoder = new BitmapDecoder(this);
            for (LocalMedia media : result) {
                String localPath = media.getPath();
                Bitmap bitmap;
                if (PictureMimeType.isContent(localPath) || PictureMimeType.isHasHttp(localPath)) {
                    bitmap = BitmapUtils.getCompressedBitmap(this, Uri.parse(localPath));
                } else {
                    bitmap = BitmapUtils.getCompressedBitmap(this, Uri.fromFile(new File(localPath)));
                }
                com.google.zxing.Result zxingResult = bitmapDecoder.getRawResult(bitmap);

                // An image with no readable code is skipped silently. The user only gets feedback
                // when no image decodes at all.
                if (zxingResult != null) {
                    zxingResults.add(zxingResult);
                }
            }
            // This still runs on the pool thread. handlePictureDecodeResult moves all UI and list
            // work to the main thread itself.
            handlePictureDecodeResult(zxingResults);
        });
    }

    private void handlePictureDecodeResult(List<com.google.zxing.Result> list) {
        if (list == null || list.isEmpty()) {
            runOnUiThread(()-> {
                ToastUtils.shortToast(this, R.string.picture_parse_error);
            });
            return;
        }
        Log.d(TAG, "-------parsePhoto----result--->" + list);
        // Single mode uses only the first decoded image. It is turned into its parsed text form
        // before going to capture.decodePicture.
        if (isSingleScan) {
            runOnUiThread(()-> {
                com.google.zxing.client.result.ParsedResult parsedResult = ResultParser.parseResult(list.get(0));
                capture.decodePicture(parsedResult.toString());
            });
        } else {
            // Emits indexes 0..size-1, the first after 300 ms and then every 1200 ms. For 3
            // results that is 300, 1500 and 2700 ms. The 1200 ms spacing is longer than the 1000
            // ms bubble animation. Trampoline runs the waits on the current pool thread, so that
            // thread stays busy until the last emission; each result is counted on the main
            // thread, where camera results and the list dialog touch the same list.
            Observable.intervalRange(0, list.size(), 300, 1200, TimeUnit.MILLISECONDS, Schedulers.trampoline())
                    .subscribe((index)-> {
                        Log.i(TAG, "------handlePictureDecodeResult------>" + index);
                        // A gallery result has no camera frame, so the BarcodeResult is built with
                        // null source data.
                        runOnUiThread(() -> barcodeResults(new BarcodeResult(list.get(index.intValue()), null)));
                    });
        }
    }

    /**
     * 如果没有数据 直接关闭, 如果有数据 提示
     */
    private void checkDataAndWarn() {
        // With nothing collected the screen closes at once. Otherwise the confirm button finishes
        // the screen, and cancel clears the flag and resumes the camera.
        if (mDataList == null || mDataList.isEmpty()) { finish(); return; }
        new XPopup.Builder(this).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                .asConfirm(getResources().getString(R.string.tip),
                        getResources().getString(R.string.scan_warn),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.confirm), this::finish, () -> {
                    hasDialogShown = false;
                    capture.onResume();
                }, false).show();
        // The flag is set and the camera paused after the dialog is shown. A later onResume then
        // leaves the camera stopped until the dialog is cancelled.
        hasDialogShown = true;
        capture.onPause();
    }

    private void barcodeResults(BarcodeResult result) {
        if (isSingleScan) {
            capture.barcodeResult(result, true);
        } else {
            if (mDataList == null) mDataList = new ArrayList<>();
            if (mCount == null) mCount = new AtomicInteger();
            // A null result or empty text is not counted, but it still reaches
            // capture.barcodeResult below.
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                // 检测是否存在
                CodeItem countItem = checkExist(result.getText());
                if (countItem != null) {
                    // When increase() returns false, the item's count is unchanged, so neither the
                    // total nor the badge changes.
                    if (countItem.increase()) {
                        // The total rises at once, but the badge is only set when the 1000 ms
                        // animation ends. With two scans in flight, both animation ends show the
                        // latest total.
                        mHandler.post(() -> {
                            mCount.incrementAndGet();
                            doBubbleAnim(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mBadge.setBadgeNumber(mCount.get());
                                }
                            });
                        });
                    } else {
                        // 已达到最大数量
                        ToastUtils.longToast(this, R.string.tips_scan_maxcount);
                    }
                } else {
                    // A new code enters the list with a count of 1, and list order follows
                    // first-scan order.
                    mDataList.add(new CodeItem(result.getText(), 1));
                    mHandler.post(() -> {
                        mCount.incrementAndGet();
                        doBubbleAnim(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mBadge.setBadgeNumber(mCount.get());
                            }
                        });
                    });
                }
            }
            // In continuous mode every result goes to the manager with false; single mode passes
            // true.
            capture.barcodeResult(result, false);
        }
    }

    /**
     * 执行从中间扫码中心到右上角的curve动画
     */
    private void doBubbleAnim(AnimatorListenerAdapter listener) {
        // The animation is built once and reused. It starts at the screen centre, for example
        // (540, 1170) on a 1080 × 2340 screen, and flies to the badge view.
        if (mBezierCurveAnim == null) {
            Point startPoint = new Point();
            //设置动画开始的坐标
            startPoint.x = ScreenUtil.getScreenWidth(this) / 2;
            startPoint.y = ScreenUtil.getScreenHeight(this) / 2;
            mBezierCurveAnim = new BezierCurveAnim(mRootView, startPoint, mQBadgeView);
            int size = getResources().getDimensionPixelSize(R.dimen.dp25);
            mBezierCurveAnim.setAnimImage(this, R.mipmap.red_plus, size, size);
            mBezierCurveAnim.setOffsetX(getResources().getDimensionPixelSize(R.dimen.dp10));
        }
        mBezierCurveAnim.startAnim(1000, listener);
    }

    /**
     * 检测是否存在
     *
     * @param code 扫码结果
     */
    private CodeItem checkExist(String code) {
        // Matching is an exact, case-sensitive string comparison done by a linear scan. A null
        // list or empty code returns null.
        if (mDataList == null || TextUtils.isEmpty(code)) return null;
        for (CodeItem countItem : mDataList) {
            if (code.equals(countItem.getContent())) {
                return countItem;
            }
        }
        return null;
    }

    /**
     * The list and count are created here too, so the dialog works even before any scan and then
     * shows an empty list with a count of 0.
     */
    private void showScannedCodeDialog() {
        if (mDataList == null) mDataList = new ArrayList<>();
        if (mCount == null) mCount = new AtomicInteger();
        ScannedDialog dialog = new ScannedDialog(this);
        dialog.setData(mDataList);
        dialog.setCount(mCount.get());
        dialog.setOnCancelListener(dialogInterface -> {
            hasDialogShown = false;
            capture.onResume();
        });
        // On confirm the whole list is serialized with Gson into a JSON array of items. The dialog
        // is cancelled before the JSON is handed to the manager.
        dialog.setOnConfirmListener(() -> {
            if (mDataList == null) mDataList = new ArrayList<>();
            String result = new Gson().toJson(mDataList);
            dialog.cancel();
            capture.continueScanConfirm(result);
        });
        // number is a change, not a new total, and it can be negative. For example, a total of 5
        // with an item lowered by 2 gives -2, so the badge and dialog both show 3.
        dialog.setOnChangeItemCountListener(number -> {
            if (mCount != null && mBadge != null) {
                mBadge.setBadgeNumber(mCount.addAndGet(number));
                dialog.setCount(mCount.get());
            }
        });
        dialog.showDialog();
        hasDialogShown = true;
        // The camera stays paused while the list is open and resumes through the dialog's cancel
        // listener.
        capture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this check, returning to the app while a dialog is open would restart the camera
        // behind it.
        if (!hasDialogShown) {
            capture.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles key events first; the activity only gets those it does not
        // consume.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isOpenImmerseMode() {
        return true;
    }

}
