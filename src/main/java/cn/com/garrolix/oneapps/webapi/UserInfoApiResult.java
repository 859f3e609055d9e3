/*
 * Fixes ApiResult's data type to Biz_User for getUserInfo's response parsing.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.model.Biz_User;

public class UserInfoApiResult extends ApiResult<Biz_User> {
}
