package cn.com.garrolix.oneapps.common.network.upload;

/**
 * One stored file in an upload response.
 */
public class UploadFileResponse {

    private String fileId;
    private String fileName;
    /**
     * Size in bytes.
     */
    private long fileSize;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
