/*
 * Exercises how OCRHelper hands results from the recognition SDK to an
 * OcrResultListener<BusinessCardResult>, and also the SDK's VIN decoding. startOCR hooks the
 * shared listener into the SDK. Results are then injected by calling the SDK's decode utilities or
 * its static listener field c_3 directly, with no camera or network, and are read back from card
 * and failure.
 */
package cn.com.garrolix.oneapps.ocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.com.garrolix.oneapps.common.ocr.OcrResultListener;
import cn.com.garrolix.oneapps.common.ocr.entity.BusinessCardResult;

import com.google.gson.Gson;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.entity.BusinessCardOcrResult;
import com.tencent.ocr.sdk.entity.VinOcrResult;
import com.tencent.ocr.sdk.utils.ResultOcrEntityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OCRHelperTest {

    /**
     * startOCR takes an Activity; setup() brings this one through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Written only by the listener, so each stays null when its callback never fires, which the
     * failure test checks for card.
     */
    private BusinessCardResult card;
    private String[] failure;

    private final OcrResultListener<BusinessCardResult> listener = new OcrResultListener<BusinessCardResult>() {
        @Override
        public void onProcessSucceed(BusinessCardResult result) {
            card = result;
        }

        @Override
        public void onProcessFailed(String errorCode, String message, String reqId) {
            failure = new String[]{errorCode, message, reqId};
        }
    };

    @Test
    public void recognisedCardIsMappedIntoTheResult() {
        OCRHelper.startOCR(activity, listener);
        ResultOcrEntityUtil.doDecodeResultString(BusinessCardOcrResult.class, "{\"BusinessCardInfos\":["
                + "{\"Name\":\"姓名\",\"Value\":\"张三\"},{\"Name\":\"手机\",\"Value\":\"13800000000\"},"
                + "{\"Name\":\"邮箱\",\"Value\":\"a@x.cn\"},{\"Name\":\"邮箱\",\"Value\":\"b@x.cn\"},"
                + "{\"Name\":\"职位\",\"Value\":\"经理\"},{\"Name\":\"职位\",\"Value\":\"董事\"},"
                + "{\"Name\":\"地址\",\"Value\":\"长安街1号\"},{\"Name\":\"其他\",\"Value\":\"x\"}],"
                + "\"RequestId\":\"r1\"}", "r1");

        assertEquals("张三", card.name);
        assertEquals("13800000000", card.mobile);
        assertEquals("a@x.cn,b@x.cn", card.email);
        assertEquals("经理,董事", card.jobtitle);
        assertEquals("长安街1号", card.address);
        // Neither web nor tel has an entry, yet web is expected as an empty string and tel as
        // null.
        assertEquals("", card.web);
        assertNull(card.tel);
    }

    @Test
    public void failedRecognitionReachesOnProcessFailed() {
        OCRHelper.startOCR(activity, listener);
        // the SDK reports a failure to the listener of the recognition in progress
        ((ISdkOcrEntityResultListener<?>) com.tencent.ocr.sdk.common.a.a_2.a.c_3)
                .onProcessFailed("FailedOperation.ImageBlur", "blurred", "r2");
        assertArrayEquals(new String[]{"FailedOperation.ImageBlur", "blurred", "r2"}, failure);
        assertNull(card);
    }

    @Test
    public void vinIsFoundInDetectedTextsOrReportedMissing() {
        // Holds the VIN string on success, or the error code and request id on failure.
        Object[] got = new Object[1];
        ISdkOcrEntityResultListener<VinOcrResult> vin = new ISdkOcrEntityResultListener<VinOcrResult>() {
            @Override
            public void onProcessSucceed(VinOcrResult result, String reqId) {
                got[0] = new Gson().toJsonTree(result).getAsJsonObject().get("Vin").getAsString();
            }

            @Override
            public void onProcessFailed(String errorCode, String message, String reqId) {
                got[0] = errorCode + " " + reqId;
            }
        };
        // The field is set to this listener before each decode, and the decode reports its outcome
        // through it.
        com.tencent.ocr.sdk.common.a.a_2.a.c_3 = vin;
        // Only the second detection holds a VIN, embedded in other text; the 17 characters after
        // "VIN:" are expected back on their own.
        ResultOcrEntityUtil.doDecodeGeneraVinResult("{\"TextDetections\":[{\"DetectedText\":\"Model 2014\"},"
                + "{\"DetectedText\":\"VIN:LSVAB4BR0EN123456 Made in China\"}],\"RequestId\":\"v1\"}", "v1");
        assertEquals("LSVAB4BR0EN123456", got[0]);

        com.tencent.ocr.sdk.common.a.a_2.a.c_3 = vin;
        ResultOcrEntityUtil.doDecodeGeneraVinResult("{\"TextDetections\":[{\"DetectedText\":\"LSVAB4BR0EN12345I\"}],"
                + "\"RequestId\":\"v2\"}", "v2");
        assertEquals("FailedOperation.OcrFailed v2", got[0]);
    }
}
