/*
 * Checks under Robolectric how DeviceID keeps its id. One id comes back on every call. The id is
 * stored as the id, a dash and more text, in the file weixinn under the external files directory.
 * After preferences are cleared, the id is restored from that file. Copies that don't match are
 * replaced by a new id. A second test checks that on API 28, getUniqueId does not return the two
 * nulls joined as text.
 */
package cn.com.garrolix.oneapps.common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.com.garrolix.oneapps.common.util.FileIOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idIsKeptAndComesBackFromTheFileWhenPreferencesAreCleared() {
        String id = DeviceID.getDeviceId();
        assertNotNull(id);
        // Stored copies are the id followed by "-" and a suffix, so the bare id must not contain a
        // dash itself.
        assertFalse(id.contains("-"));
        assertEquals(id, DeviceID.getDeviceId());

        SharedPreferences preferences = app.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        String file = new File(app.getExternalFilesDir(null), "weixinn").getPath();
        assertTrue(FileIOUtils.readFile2String(file).startsWith(id + "-"));
        // commit rather than apply, so the preferences are empty before the next getDeviceId reads
        // them.
        preferences.edit().clear().commit();
        assertEquals(id, DeviceID.getDeviceId());

        // copies whose checksum does not match are not taken
        preferences.edit().putString("deviceId", "forged-0123456789abcdef").commit();
        // Both the preferences and the file now hold the same text, so no copy is left that
        // DeviceID accepts.
        FileIOUtils.writeFileFromString(file, "forged-0123456789abcdef");
        String fresh = DeviceID.getDeviceId();
        assertNotEquals("forged", fresh);
        // A new id was made and written back as that id plus a dash and a suffix.
        assertTrue(preferences.getString("deviceId", "").startsWith(fresh + "-"));
    }

    @Test
    public void belowQWithoutPhoneStatePermissionTheIdIsNotTheTextOfTwoNulls() {
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to 28 (P, below Q) through reflection; the finally block restores it so
        // later tests in the same process see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertNotEquals("nullnull", DeviceID.getUniqueId());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
