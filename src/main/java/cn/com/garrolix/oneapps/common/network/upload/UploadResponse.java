package cn.com.garrolix.oneapps.common.network.upload;

import cn.com.garrolix.oneapps.webapi.ApiResult;

/**
 * The JSON envelope of the upload API; same fields as {@link ApiResult}.
 *
 * @param <T> the payload type
 */
public class UploadResponse<T> extends ApiResult<T> {
}
