package cn.com.garrolix.oneapps.corelib.scan;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.ScanIntentResult;

/**
 * Opens the scan screen named by the options and reads back what it returned: the text of one
 * code, or the JSON list of a continuous scan. A cancelled scan gives null contents.
 */
public class RTScanContract extends ActivityResultContract<RTScanOptions, ScanIntentResult> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, RTScanOptions input) {
        return input.createScanIntent(context);
    }

    @Override
    public ScanIntentResult parseResult(int resultCode, Intent intent) {
        return ScanIntentResult.parseActivityResult(resultCode, intent);
    }
}
