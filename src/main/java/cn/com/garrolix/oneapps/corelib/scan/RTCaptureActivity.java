/*
 * Hosts the scanning screen in single or continuous mode, chosen by the "isSingle" intent extra,
 * and leaves camera, decoding and result delivery to RTCaptureManager. Camera hits and codes
 * decoded from gallery pictures both go through barcodeResults. In single mode each result is
 * passed on at once. In continuous mode each text is tallied in mDataList and the running total in
 * mCount is shown on a badge after a bubble animation. The leave-warning and scanned-list dialogs
 * pause capture and set hasDialogShown, so onResume does not restart the camera under them; their
 * cancel paths resume it.
 */
package cn.com.garrolix.oneapps.corelib.scan;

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

import cn.com.garrolix.oneapps.common.base.BaseHeadActivity;
import cn.com.garrolix.oneapps.common.imageloader.GlideEngine;
import cn.com.garrolix.oneapps.common.permission.PermissionUtils;
import cn.com.garrolix.oneapps.common.permission.RxPermissions;
import cn.com.garrolix.oneapps.common.util.ScreenUtils;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.common.widget.badge.Badge;
import cn.com.garrolix.oneapps.common.widget.badge.QBadgeView;
import cn.com.garrolix.oneapps.common.widget.curve.BezierCurveAnim;
import cn.com.garrolix.oneapps.corelib.R;
import cn.com.garrolix.oneapps.corelib.scan.decode.BitmapDecoder;
import cn.com.garrolix.oneapps.corelib.scan.decode.BitmapUtils;
import cn.com.garrolix.oneapps.corelib.scan.view.RTDecoratedBarcodeView;

import com.google.gson.Gson;
import com.google.zxing.Result;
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

/**
 * 扫码界面
 *
 */
public class RTCaptureActivity extends BaseHeadActivity implements View.OnClickListener {
    private RTCaptureManager capture;
    private RTDecoratedBarcodeView barcodeScannerView;
    private TextView mScannedTv;
    /**
     * Created only in continuous mode and null in single mode, so code that touches it must run
     * only in continuous mode.
     */
    private Badge mBadge;
    private BezierCurveAnim mBezierCurveAnim;
    private QBadgeView mQBadgeView;
    private ViewGroup mRootView;

    // 是否单次扫描。ture:单次扫描(默认)。false:连续扫描
    private boolean isSingleScan = true;
    // 连续扫描的结果集
    private List<CodeItem> mDataList;
    // 总扫描的数量。
    private volatile AtomicInteger mCount;


    /**
     * True while the leave-warning popup or the scanned-list dialog is showing; onResume reads it
     * to keep capture paused.
     */
    private boolean hasDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rt_zxing_capture);
        mRootView = findViewById(R.id.rt_capture_activity_layout);


        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setOnGalleryClickListener(v -> requestPermissionToOpenGallery());

        // 单次扫描还是连续扫描。默认单次扫描
        Intent intent = getIntent();
        // A missing extra means single scanning.
        isSingleScan = intent.getBooleanExtra("isSingle", true);

        capture = new RTCaptureManager(this, barcodeScannerView);
        capture.setHandler(mHandler);
        capture.setBarcodeCallback(result -> barcodeResults(result));
        capture.initializeFromIntent(intent, savedInstanceState);
        // The decode mode is fixed here for the activity's life; barcodeResults branches on the
        // same flag.
        if (isSingleScan) {
            capture.decode();
        } else {
            capture.decodeContinuous();
        }

        initView();
    }

    private void initView() {

        //标题栏初始化
        findViewById(R.id.title_back).setOnClickListener(this);
        mScannedTv = findViewById(R.id.title_right_tv);
        mScannedTv.setOnClickListener(this);

        // The title-right view opens the scanned list, which only exists in continuous mode, so it
        // is hidden otherwise.
        if (isSingleScan) {
            mScannedTv.setVisibility(View.GONE);
        } else {
            mScannedTv.setVisibility(View.VISIBLE);
            // 设置BadgeView
            mQBadgeView = new QBadgeView(this);
            mBadge = mQBadgeView.bindTarget(mScannedTv)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setGravityOffset(9, 5, true)
                    .setBadgePadding(3, true)
                    .stroke(Color.WHITE, 2, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving always goes through checkDataAndWarn, which finishes at
        // once when nothing has been scanned.
        checkDataAndWarn();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            checkDataAndWarn();
        } else if (id == R.id.title_right_tv) {
            showScannedCodeDialog();
        }
    }

    /**
     * Gallery access needs READ_EXTERNAL_STORAGE; if it is denied, a dialog explains the
     * requirement and the picker is not opened.
     */
    private void requestPermissionToOpenGallery() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        RxPermissions.withContext(this)
                .request(permissions.toArray(new String[0]))
                .subscribe(granted -> {
                    if (granted) {
                        openGallery();
                    } else {
                        PermissionUtils.alertPermissionRequestDialog(this, R.string.tips_privilege_require_read_external_storage);
                    }
                });
    }

    /**
     * The picker runs in single selection mode, so the result normally holds one picture;
     * cancelling does nothing and scanning simply goes on.
     */
    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .isCameraForegroundService(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setMaxSelectNum(10)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        decodePicture(result);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Decoding runs on the AsyncTask pool to keep bitmap work off the main thread. Each picture
     * path becomes a Uri: content and http paths are parsed as they are, and plain file paths are
     * wrapped with Uri.fromFile. Pictures that yield no code are skipped, so the list can end up
     * shorter than the selection, or empty.
     */
    private void decodePicture(ArrayList<LocalMedia> result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        // 解码。对于单次扫码。有多个的话取第一个
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<Result> resultList = new ArrayList<>();
            BitmapDecoder bd = new BitmapDecoder(RTCaptureActivity.this);
            for (LocalMedia localMedia : result) {
                String path = localMedia.getPath();
                boolean isContent = PictureMimeType.isContent(path);
                Uri uri = isContent || PictureMimeType.isHasHttp(path)
                        ? Uri.parse(path)
                        : Uri.fromFile(new File(path));
                Bitmap bitmap = BitmapUtils.getCompressedBitmap(RTCaptureActivity.this, uri);
                Result r = bd.getRawResult(bitmap);
                if (r != null) {
                    resultList.add(r);
                }
            }
            // Called on the worker thread, which is why handlePictureDecodeResult posts every UI
            // step with runOnUiThread.
            handlePictureDecodeResult(resultList);
        });

    }

    private void handlePictureDecodeResult(List<Result> resultList) {
        // Reached when no selected picture held a readable code; the toast must be shown on the UI
        // thread.
        if (resultList == null || resultList.isEmpty()) {
            runOnUiThread(() -> ToastUtils.shortToast(RTCaptureActivity.this, R.string.picture_parse_error));
            return;
        }

        Log.d("RTCaptureActivity", "-------parsePhoto----result--->" + resultList);
        if (isSingleScan) {
            runOnUiThread(() -> {
                // Only the first decoded code is used in single mode; zxing's ResultParser turns
                // the raw Result into a parsed result, and its text form is passed to the manager.
                String realText = ResultParser.parseResult(resultList.get(0)).toString();
                capture.decodePicture(realText);
            });
        } else {
            // Emits indices 0 to size-1, the first after 300 ms and then every 1200 ms. For
            // example, three results fire at 300, 1500 and 2700 ms, so each 1000 ms bubble
            // animation ends before the next starts. The trampoline scheduler waits on the calling
            // worker thread until all are emitted; each result is counted on the main thread, where
            // camera results and the list dialog touch the same list.
            Observable
                    .intervalRange(
                            0,
                            resultList.size(),
                            300,
                            1200,
                            TimeUnit.MILLISECONDS,
                            Schedulers.trampoline())
                    .subscribe(next -> {
                        Log.i("RTCaptureActivity", "------handlePictureDecodeResult------>" + next);
                        // Each code is wrapped as a BarcodeResult with no source image, so gallery
                        // codes are counted exactly like camera hits.
                        runOnUiThread(() -> barcodeResults(new BarcodeResult(resultList.get(next.intValue()), null)));
                    });
        }
    }

    /**
     * With nothing scanned, the screen closes at once. Otherwise a confirm popup asks first:
     * confirm finishes the activity, and cancel clears the flag and resumes capture. Outside
     * touches are ignored, so one of the two buttons must be chosen. Capture is paused right after
     * the popup opens so that no scans arrive while it is up.
     */
    private void checkDataAndWarn() {
        if (mDataList == null || mDataList.isEmpty()) {
            finish();
            return;
        }
        final String msg = getResources().getString(R.string.scan_warn);
        final String rejectText = getResources().getString(R.string.button_cancel);
        final String confirmText = getResources().getString(R.string.button_confirm);
        new XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .asConfirm(getResources().getString(R.string.tip), msg, rejectText, confirmText,
                        this::finish, () -> {
                            hasDialogShown = false;
                            capture.onResume();
                        }, false)
                .show();
        hasDialogShown = true;
        capture.onPause();
    }


    /**
     * 处理 扫码结果
     */
    private void barcodeResults(BarcodeResult result) {
        // In single mode the result goes straight to the manager with the flag true; continuous
        // results pass false after being counted.
        if (isSingleScan) {
            capture.barcodeResult(result, true);
        } else {
            // The list and counter are created lazily because results can arrive before the
            // scanned-list dialog has ever been opened.
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            if (mCount == null) {
                mCount = new AtomicInteger();
            }
            // 连续扫码。计数
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                CodeItem codeItem = checkExist(result.getText());
                if (codeItem != null) {
                    // When increase() refuses, the total stays unchanged and a max-count toast is
                    // shown instead.
                    if (codeItem.increase()) {
                        // The total is bumped in the posted task, but the badge only shows it when
                        // the 1000 ms animation ends, so the badge briefly lags the real count.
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
                        ToastUtils.longToast(this, R.string.tips_scan_maxcount);
                    }
                } else {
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
            capture.barcodeResult(result, false);
        }
    }

    /**
     * The animation object is built once and reused. It starts at the screen centre and is given
     * mQBadgeView along with a 25 dp red plus image shifted by 10 dp; each run lasts 1000 ms and
     * calls the listener at its end.
     */
    private void doBubbleAnim(AnimatorListenerAdapter animatorListenerAdapter) {
        if (mBezierCurveAnim == null) {
            Point startPoint = new Point();
            startPoint.x = ScreenUtils.getScreenWidth(this) / 2;
            startPoint.y = ScreenUtils.getScreenHeight(this) / 2;
            mBezierCurveAnim = new BezierCurveAnim(mRootView, startPoint, mQBadgeView);
            int size = getResources().getDimensionPixelSize(R.dimen.dp25);
            mBezierCurveAnim.setAnimImage(this, R.mipmap.red_plus, size, size);
            mBezierCurveAnim.setOffsetX(getResources().getDimensionPixelSize(R.dimen.dp10));
        }
        mBezierCurveAnim.startAnim(1000, animatorListenerAdapter);
    }

    /**
     * 检查number是否已经存在
     *
     * @param number 要检查的number
     */
    private CodeItem checkExist(String number) {
        CodeItem result = null;
        if (mDataList != null) {
            if (!TextUtils.isEmpty(number)) {
                for (CodeItem item : mDataList) {
                    if (number.equals(item.getContent())) {
                        result = item;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The list and counter are created if needed so the dialog never gets null data. Confirm
     * serializes mDataList to JSON with Gson and passes it to the manager as the continuous-scan
     * answer. Cancel clears the flag and resumes capture. Capture is paused once the dialog is
     * shown.
     */
    private void showScannedCodeDialog() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (mCount == null) {
            mCount = new AtomicInteger();
        }
        ScannedDialog dialog = new ScannedDialog(this);
        dialog.setData(mDataList);
        dialog.setCount(mCount.get());
        dialog.setOnCancelListener(dialogInterface -> {
            hasDialogShown = false;
            capture.onResume();
        });
        dialog.setOnConfirmListener(() -> {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            String json = new Gson().toJson(mDataList);
            dialog.cancel();
            capture.continueScanConfirm(json);
        });
        // The value i is a change added to the total, for example a total of 5 with i = -2 becomes
        // 3. The badge and the dialog are updated together, and the change is ignored when no
        // badge exists.
        dialog.setOnChangeItemCountListener(i -> {
            if (mCount != null && mBadge != null) {
                mBadge.setBadgeNumber(mCount.addAndGet(i));
                dialog.setCount(mCount.get());
            }
        });
        dialog.showDialog();
        hasDialogShown = true;
        capture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipping the resume while a dialog is up keeps the camera from scanning behind it after
        // the app returns from the background.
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
        // The scanner view gets the first chance at each key, and unhandled keys fall back to the
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isOpenImmerseMode() {
        return true;
    }
}
