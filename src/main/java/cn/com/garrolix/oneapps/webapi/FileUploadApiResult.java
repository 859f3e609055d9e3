/*
 * Fixes ApiResult's data type to FileUploadResult for parsing uploadFile's response.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.model.FileUploadResult;

public class FileUploadApiResult extends ApiResult<FileUploadResult> {
}
