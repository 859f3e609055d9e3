/*
 * ApiResult whose data is the public key as a plain string.
 */
package cn.com.garrolix.oneapps.webapi;

public class PublicKeyApiResult extends ApiResult<String> {
}
