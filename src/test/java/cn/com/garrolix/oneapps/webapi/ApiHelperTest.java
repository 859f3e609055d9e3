/*
 * Tests ApiHelper's web API calls against the local backend; before each test tenant GARROLIX is
 * initialized and user demo logs in. write puts upload files in the app's cache folder, and stored
 * downloads what the server kept under an id, so each upload is checked as a byte-for-byte round
 * trip.
 */
package cn.com.garrolix.oneapps.webapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import cn.com.garrolix.oneapps.common.network.upload.UploadFileResponse;
import cn.com.garrolix.oneapps.corp.CorpService;
import cn.com.garrolix.oneapps.model.Biz_Language;
import cn.com.garrolix.oneapps.stubserver.BackendServer;
import cn.com.garrolix.oneapps.user.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The web API calls against the backend replacement, after a login. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    Context context;

    @Before
    public void login() throws Exception {
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        new CorpService(context).initialize("GARROLIX");
        new UserService(context).login("demo", "demo123").blockingAwait();
    }

    File write(String name, byte[] bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static byte[] stored(String id) throws Exception {
        // Reads through a plain java.net.URL with no login data, to the end of the stream.
        try (InputStream in = new URL(BaseURL.getApiURL() + "/api/files/" + id).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void languagesArriveAsTextInsideJson() throws Exception {
        List<Biz_Language> languages = ApiHelper.getLanguages();
        assertEquals(2, languages.size());
        assertEquals("zh-CN", languages.get(1).code);
        // The second language is expected to be zh-CN with the Windows LCID 2052.
        assertEquals(2052, languages.get(1).lcid);
    }

    @Test
    public void uploadFileSendsBase64AndReturnsTheServerId() throws Exception {
        // The bytes include 0, 0xff, LF and CR, so any text conversion of the payload would change
        // them and fail the round trip.
        byte[] bytes = {0, 1, 2, (byte) 0xff, 10, 13};
        String id = ApiHelper.uploadFile(write("photo.jpg", bytes));
        assertArrayEquals(bytes, stored(id));
    }

    @Test
    public void uploadFilesSendsEachFileAndPath() throws Exception {
        File first = write("a.txt", "first".getBytes());
        // 300 zero bytes; the server is expected to report that size back.
        File second = write("b.bin", new byte[300]);
        List<UploadFileResponse> answer = ApiHelper.uploadFiles(Arrays.asList(first, second));
        assertEquals(2, answer.size());
        assertEquals("b.bin", answer.get(1).getFileName());
        assertEquals(300, answer.get(1).getFileSize());
        assertArrayEquals("first".getBytes(), stored(answer.get(0).getFileId()));

        // The same upload driven by file paths instead of File objects.
        List<UploadFileResponse> byPath = ApiHelper.uploadFilesByPath(Collections.singletonList(first.getPath()));
        assertEquals("a.txt", byPath.get(0).getFileName());
    }

    @Test
    public void emptyUploadListsAreRefused() {
        // Both an empty list and a null list are expected to throw WebApiException.
        assertThrows(WebApiException.class, () -> ApiHelper.uploadFiles(Collections.emptyList()));
        assertThrows(WebApiException.class, () -> ApiHelper.uploadFilesByPath(null));
    }
}
