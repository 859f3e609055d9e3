package cn.com.garrolix.oneapps.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import cn.com.garrolix.oneapps.ocr.OCRHelper;

import com.tencent.ocr.sdk.common.OcrSDKKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SDKInitializerOcrTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ocrStartsOnlyWithBothMetaDataKeys() {
        ReflectionHelpers.setField(OcrSDKKit.getInstance(), "config", null);
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("OCR_SECRETID", "id");
        OCRHelper.init();
        SDKInitializer.initOCR(app);
        assertNull(ReflectionHelpers.getField(OcrSDKKit.getInstance(), "config"));

        metaData.putString("OCR_SECRETKEY", "key");
        OCRHelper.init();
        assertNotNull(ReflectionHelpers.getField(OcrSDKKit.getInstance(), "config"));
        ReflectionHelpers.setField(OcrSDKKit.getInstance(), "config", null);
        SDKInitializer.initOCR(app);
        assertNotNull(ReflectionHelpers.getField(OcrSDKKit.getInstance(), "config"));
    }
}
