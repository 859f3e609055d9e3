package cn.com.garrolix.oneapps.common.network.upload;

import cn.com.garrolix.oneapps.common.util.MimeTypeUtils;
import cn.com.garrolix.oneapps.util.HttpUtils;
import cn.com.garrolix.oneapps.webapi.WebApiException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Blocking multipart/form-data uploads. Call them off the main thread.
 */
public class UploadUtils {

    private static final String FILE_PART_NAME = "files";
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    private UploadUtils() {
    }

    /**
     * POSTs the files as multipart/form-data: each data entry as a text part, then one "files"
     * part per file, named after the file and typed from its extension.
     *
     * @param headers extra request headers; may be null
     * @param data    text fields; may be null. Null values are left out.
     * @return the response body
     * @throws FileNotFoundException when a file is missing
     * @throws WebApiException       for a non-2xx status, with the response body as its message
     * @throws IOException           when the request fails
     */
    public static String uploadFiles(String url, List<File> files, Map<String, String> headers,
                                     Map<String, String> data) throws IOException, WebApiException {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (files != null) {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    throw new FileNotFoundException("File to upload not found: " + file);
                }
                String mimeType = MimeTypeUtils.getMimeTypeFromFilePath(file.getName());
                MediaType mediaType = MediaType.parse(mimeType == null ? DEFAULT_CONTENT_TYPE : mimeType);
                bodyBuilder.addFormDataPart(FILE_PART_NAME, file.getName(), RequestBody.create(file, mediaType));
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(url).post(bodyBuilder.build());
        HttpUtils.addHeaders(requestBuilder, headers);
        return HttpUtils.execute(requestBuilder.build());
    }

    /**
     * Same as {@link #uploadFiles(String, List, Map, Map)} with file paths.
     */
    public static String uploadFilesByPath(String url, List<String> paths, Map<String, String> headers,
                                           Map<String, String> data) throws IOException, WebApiException {
        List<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                files.add(path == null ? null : new File(path));
            }
        }
        return uploadFiles(url, files, headers, data);
    }
}
