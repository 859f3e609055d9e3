/*
 * Sets up the OCR SDK for business-card capture and turns its recognition results into a
 * BusinessCardResult for the caller. init() reads two credentials from the application's manifest
 * metadata through getMetadataValue and configures the SDK only when both are present. startOCR()
 * opens the capture screen from the given activity and maps each labelled card field onto the
 * result. SDK failures reach the listener unchanged, and both callbacks do nothing when the
 * listener is null.
 */
package cn.com.garrolix.oneapps.ocr;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.garrolix.oneapps.common.ocr.OcrResultListener;
import cn.com.garrolix.oneapps.common.ocr.entity.BusinessCardResult;
import cn.com.garrolix.oneapps.common.util.Utils;

import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.BusinessCardItems;
import com.tencent.ocr.sdk.entity.BusinessCardOcrResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：OCR帮助类.
 */
public class OCRHelper {

  public static void init() {
    String secretId = getMetadataValue("OCR_SECRETID");
    String secretKey = getMetadataValue("OCR_SECRETKEY");
    // Missing or empty credentials make init() return silently, which leaves the SDK unconfigured.
    if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
      return;
    }
    // 授权托管模式：OcrModeType.OCR_AUTH_HOSTING
    // 自动拍摄模式：OcrModeType.OCR_DETECT_AUTO_MANUAL
    OcrModeType ocrModeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
    // Only business cards are configured, the same type that startOCR() requests.
    OcrType ocrType = OcrType.BusinessCardOCR;
    // The 180000 ms timeout equals three minutes.
    OcrSDKConfig ocrSDKConfig = OcrSDKConfig.newBuilder(secretId, secretKey, null)
        .ocrType(ocrType) //设置拍摄的ocr 类型 （名片，身份证，行驶证，VIN）。
        .setAutoTimeout(180000)               // 附加参数：手动拍摄切换自动拍摄时长 单位：毫秒
        .setModeType(ocrModeType).build();

    // Utils.getApp() supplies the application instance, so init() takes no context argument.
    OcrSDKKit.getInstance().initWithConfig(Utils.getApp(), ocrSDKConfig);
  }

  public static void startOCR(Activity activity, OcrResultListener<BusinessCardResult> listener) {
    // 可选
    CustomConfigUi customConfigUi = new CustomConfigUi();
    customConfigUi.isShowTitleBar = false;

    OcrSDKKit.getInstance().startProcessOcrResultEntity(activity,
        OcrType.BusinessCardOCR,
        customConfigUi,
        BusinessCardOcrResult.class,
        new ISdkOcrEntityResultListener<BusinessCardOcrResult>() {
          @Override
          public void onProcessSucceed(BusinessCardOcrResult result, String reqId) {
            if (listener == null) {
              return;
            }
            // An empty BusinessCardResult is still delivered when the SDK returns no card items.
            BusinessCardResult cardResult = new BusinessCardResult();
            List<BusinessCardItems> businessCardInfos = result.getBusinessCardInfos();
            if (businessCardInfos != null) {
              List<String> emails = new ArrayList<>();
              List<String> jobTitles = new ArrayList<>();
              List<String> webs = new ArrayList<>();
              // Items are matched by their label. A single-valued field keeps the last item seen
              // with its label, email, job title and website collect every item, and unlisted
              // labels are dropped.
              for (BusinessCardItems item : businessCardInfos) {
                String name = item.getName();
                String value = item.getValue();
                switch (name) {
                  case "姓名":
                    cardResult.name = value;
                    break;
                  case "手机":
                    cardResult.mobile = value;
                    break;
                  case "邮箱":
                    emails.add(value);
                    break;
                  case "邮编":
                    cardResult.postcode = value;
                    break;
                  case "传真":
                    cardResult.fax = value;
                    break;
                  case "网址":
                    webs.add(value);
                    break;
                  case "部门":
                    cardResult.department = value;
                    break;
                  case "地址":
                    cardResult.address = value;
                    break;
                  case "公司":
                    cardResult.company = value;
                    break;
                  case "电话":
                    cardResult.tel = value;
                    break;
                  case "微博":
                    cardResult.weibo = value;
                    break;
                  case "微信":
                    cardResult.wechat = value;
                    break;
                  case "MSN":
                    cardResult.msn = value;
                    break;
                  case "QQ":
                    cardResult.qq = value;
                    break;
                  case "职位":
                    jobTitles.add(value);
                    break;
                  default:
                    break;
                }
              }
              // Example: two email items "a@x" and "b@y" join to "a@x,b@y", and with none the
              // field becomes "".
              cardResult.email = TextUtils.join(",", emails);
              cardResult.jobtitle = TextUtils.join(",", jobTitles);
              cardResult.web = TextUtils.join(",", webs);
            }
            listener.onProcessSucceed(cardResult);
          }

          @Override
          public void onProcessFailed(String errorCode, String message, String reqId) {
            // The error code, message and request id pass through untouched.
            if (listener != null) {
              listener.onProcessFailed(errorCode, message, reqId);
            }
          }
        });
  }

  /**
   * Returns null when the package has no metadata, the key is absent or the package lookup fails.
   * A non-string value is turned into text, so an integer 123 becomes "123".
   */
  private static String getMetadataValue(String key) {
    try {
      String packageName = Utils.getApp().getPackageName();
      PackageManager packageManager = Utils.getApp().getPackageManager();
      ApplicationInfo applicationInfo = packageManager.
          getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if (applicationInfo.metaData == null) {
        return null;
      }
      Object value = applicationInfo.metaData.get(key);
      return value == null ? null : String.valueOf(value);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }
}
