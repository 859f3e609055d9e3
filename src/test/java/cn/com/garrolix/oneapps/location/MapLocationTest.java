/*
 * Checks MapLocation end to end under Robolectric. A GPS fix planted as the last known location
 * must come back as a Location in the requested coordinate type, carrying the address from a
 * shadowed Geocoder. A missing fix must reach the error callback. Results arrive through
 * callbacks, so tests capture them in one-element arrays and wait on Screens.runUntil, failing if
 * the condition is still unmet when it returns.
 */
package cn.com.garrolix.oneapps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import cn.com.garrolix.oneapps.common.map.Location;
import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.testing.Screens;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapLocationTest.MapServer.class)
public class MapLocationTest {

    /** The platform geocoder, answering as a map server would. */
    @Implements(Geocoder.class)
    public static class MapServer {
        /**
         * Answers true on every call, so a geocoder is always reported as available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults: every lookup yields this one address, which
            // the first test expects back as the address field.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "88 Harbour Road, Pinghu");
            return Collections.singletonList(address);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fixBecomesLocationInAskedTypeWithAddress() {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.6107779);
        fix.setLongitude(121.0917077);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        // Only this test plants a last known fix; the failure test plants none, since Robolectric
        // gives each test a fresh application.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // A null type takes requestLocation, which is expected to answer in bd09: 30.6107779,
        // 121.0917077 comes back as 30.6148457, 121.1027173.
        JsonObject bd09 = request(null);
        assertEquals("bd09", bd09.get("coordType").getAsString());
        assertEquals(30.6148457, bd09.get("latitude").getAsDouble(), 1e-5);
        assertEquals(121.1027173, bd09.get("longitude").getAsDouble(), 1e-5);
        assertEquals("88 Harbour Road, Pinghu", bd09.get("address").getAsString());
        assertEquals(61, bd09.get("locType").getAsInt());

        // These gcj02 numbers are the ones MapFixUtil.fix gives in the third test, which ties this
        // path to that conversion.
        JsonObject gcj02 = request("gcj02");
        assertEquals("gcj02", gcj02.get("coordType").getAsString());
        assertEquals(30.6086043, gcj02.get("latitude").getAsDouble(), 1e-5);
        assertEquals(121.0962694, gcj02.get("longitude").getAsDouble(), 1e-5);
    }

    @Test
    public void failedFixReachesOnErrorWithItsCode() {
        // A one-element array, since the lambda can only capture an effectively final local.
        Throwable[] error = new Throwable[1];
        MapLocation.requestLocation(app, location -> { }, e -> error[0] = e);
        assertTrue(Screens.runUntil(() -> error[0] != null, 5000));
        assertEquals("Locating failed (error code 62)", error[0].getMessage());
    }

    @Test
    public void wgs84BecomesGcj02AsTheStandardConversionGives() {
        double[] gcj02 = MapFixUtil.fix(30.6107779, 121.0917077);
        assertEquals(30.6086043, gcj02[0], 1e-6);
        assertEquals(121.0962694, gcj02[1], 1e-6);
    }

    private JsonObject request(String coordinateType) {
        Location[] got = new Location[1];
        if (coordinateType == null) {
            MapLocation.requestLocation(app, location -> got[0] = location, e -> Assert.fail(e.toString()));
        } else {
            MapLocation.requestLocationWithCoordinateType(app, coordinateType, location -> got[0] = location, e -> Assert.fail(e.toString()));
        }
        assertTrue(Screens.runUntil(() -> got[0] != null, 5000));
        // Serialising through JsonUtils and parsing with Gson checks the field names as written,
        // such as coordType and locType, not Java getters.
        return JsonParser.parseString(JsonUtils.toJson(got[0])).getAsJsonObject();
    }
}
