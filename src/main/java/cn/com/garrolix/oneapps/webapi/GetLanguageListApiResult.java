/*
 * Fixes ApiResult's data type to Biz_LanguageData, which wraps the list string.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.model.Biz_LanguageData;

public class GetLanguageListApiResult extends ApiResult<Biz_LanguageData> {
}
