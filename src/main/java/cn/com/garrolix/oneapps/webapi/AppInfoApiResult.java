/*
 * Fixes ApiResult's type argument to AppInfo for getAppInfo's JSON parsing.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.model.AppInfo;

public class AppInfoApiResult extends ApiResult<AppInfo> {
}
