/*
 * Upload response whose Result value is kept as the id of the stored file.
 */
package cn.com.garrolix.oneapps.model;

import com.google.gson.annotations.SerializedName;

public class FileUploadResult {
    @SerializedName("Result")
    public String serverId;
}
