/*
 * Shifts a latitude/longitude pair by offsets from two trigonometric polynomials and leaves points
 * outside a fixed bounding box unchanged. fix() evaluates transformLat and transformLon on the
 * offsets from longitude 105 and latitude 35. It then scales the results into degrees using
 * ellipsoid radii built from SEMI_MAJOR_AXIS and ECCENTRICITY_SQUARED. Returned arrays hold
 * latitude at index 0 and longitude at index 1.
 */
package cn.com.garrolix.oneapps.location;

public class MapFixUtil {

    private static final double ECCENTRICITY_SQUARED = 0.006693421622965943D;
    private static final double PI = Math.PI;
    private static final double SEMI_MAJOR_AXIS = 6378245.0D;

    /**
     * Each call returns a new two-element array. Example: (0, 0) has a latitude below 0.8293, so
     * {0.0, 0.0} comes back unshifted.
     */
    public static double[] fix(double latitude, double longitude) {
        double[] location = new double[2];
        if (outOfChina(latitude, longitude)) {
            location[0] = latitude;
            location[1] = longitude;
            return location;
        }
        double fixLatitude = transformLat(longitude - 105.0D, latitude - 35.0D);
        double fixLongitude = transformLon(longitude - 105.0D, latitude - 35.0D);
        double raLatitude = latitude / 180.0D * PI;
        double magic = Math.sin(raLatitude);
        // magic is 1 - e²·sin²φ, so a(1-e²)/(magic·√magic) is the meridian radius of curvature and
        // a/√magic·cosφ the radius of the parallel; dividing each offset by radius·π/180 turns a
        // length into degrees.
        magic = 1.0D - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        fixLatitude = fixLatitude * 180.0D / ((SEMI_MAJOR_AXIS * (1.0D - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        double realLatitude = latitude + fixLatitude;
        fixLongitude = fixLongitude * 180.0D / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(raLatitude) * PI);
        double realLongitude = longitude + fixLongitude;
        location[0] = realLatitude;
        location[1] = realLongitude;
        return location;
    }

    /**
     * The first parameter receives the longitude offset and the second the latitude offset.
     */
    private static double transformLat(double lonOffset, double latOffset) {
        double ret = -100.0D + 2.0D * lonOffset + 3.0D * latOffset + 0.2D * latOffset * latOffset + 0.1D * lonOffset * latOffset
                + 0.2D * Math.sqrt(Math.abs(lonOffset));
        ret += (20.0D * Math.sin(6.0D * lonOffset * PI) + 20.0D * Math.sin(2.0D * lonOffset * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(latOffset * PI) + 40.0D * Math.sin(latOffset / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(latOffset / 12.0D * PI) + 320.0D * Math.sin(latOffset * PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    private static double transformLon(double lonOffset, double latOffset) {
        double ret = 300.0D + lonOffset + 2.0D * latOffset + 0.1D * lonOffset * lonOffset + 0.1D * lonOffset * latOffset
                + 0.1D * Math.sqrt(Math.abs(lonOffset));
        ret += (20.0D * Math.sin(6.0D * lonOffset * PI) + 20.0D * Math.sin(2.0D * lonOffset * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(lonOffset * PI) + 40.0D * Math.sin(lonOffset / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(lonOffset / 12.0D * PI) + 300.0D * Math.sin(lonOffset / 30.0D * PI)) * 2.0D / 3.0D;
        return ret;
    }

    private static boolean outOfChina(double latitude, double longitude) {
        // The bounds are compared in degrees, and a point exactly on an edge counts as inside and
        // is shifted.
        return longitude < 72.004D || longitude > 137.8347D || latitude < 0.8293D || latitude > 55.8271D;
    }
}
