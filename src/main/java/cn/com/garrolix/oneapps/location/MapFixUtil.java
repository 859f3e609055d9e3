package cn.com.garrolix.oneapps.location;

public class MapFixUtil {

    private static final double COEFFICIENT = 0.006693421622965943D;
    private static final double PI = Math.PI;
    private static final double OFFSET = 6378245.0D;

    public static double[] fix(double latitude, double longitude) {
        double[] location = new double[2];
        // The check is a plain latitude/longitude rectangle; outside it the input is returned
        // unchanged, e.g. (10.0, 70.0) gives [10.0, 70.0] because 70.0 < 72.004.
        if (outOfChina(latitude, longitude)) {
            location[0] = latitude;
            location[1] = longitude;
            return location;
        }
        // Both offsets are measured from (35, 105), and each call passes the longitude offset
        // first and the latitude offset second.
        double fixLatitude = transformLat(longitude - 105.0D, latitude - 35.0D);
        double fixLongitude = transformLon(longitude - 105.0D, latitude - 35.0D);
        // Degrees to radians.
        double raLatitude = latitude / 180.0D * PI;
        double magic = Math.sin(raLatitude);
        // magic * sqrtMagic below is magic raised to the power 1.5.
        magic = 1.0D - COEFFICIENT * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        fixLatitude = fixLatitude * 180.0D / ((OFFSET * (1.0D - COEFFICIENT)) / (magic * sqrtMagic) * PI);
        double realLatitude = latitude + fixLatitude;
        // Inside the rectangle the latitude is at most 55.8271, so cos(raLatitude) stays above
        // zero.
        fixLongitude = fixLongitude * 180.0D / (OFFSET / sqrtMagic * Math.cos(raLatitude) * PI);
        double realLongitude = longitude + fixLongitude;
        location[0] = realLatitude;
        location[1] = realLongitude;
        return location;
    }

    /**
     * The first parameter receives the longitude offset and the second the latitude offset,
     * whatever their names say.
     */
    private static double transformLat(double latitude, double longitude) {
        double ret = -100.0D + 2.0D * latitude + 3.0D * longitude + 0.2D * longitude * longitude + 0.1D * latitude * longitude
                + 0.2D * Math.sqrt(Math.abs(latitude));
        ret += (20.0D * Math.sin(6.0D * latitude * PI) + 20.0D * Math.sin(2.0D * latitude * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(longitude * PI) + 40.0D * Math.sin(longitude / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(longitude / 12.0D * PI) + 320.0D * Math.sin(longitude * PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    private static double transformLon(double latitude, double longitude) {
        double ret = 300.0D + latitude + 2.0D * longitude + 0.1D * latitude * latitude + 0.1D * latitude * longitude
                + 0.1D * Math.sqrt(Math.abs(latitude));
        ret += (20.0D * Math.sin(6.0D * latitude * PI) + 20.0D * Math.sin(2.0D * latitude * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(latitude * PI) + 40.0D * Math.sin(latitude / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(latitude / 12.0D * PI) + 300.0D * Math.sin(latitude / 30.0D * PI)) * 2.0D / 3.0D;
        return ret;
    }

    private static boolean outOfChina(double latitude, double longitude) {
        return longitude < 72.004D || longitude > 137.8347D || latitude < 0.8293D || latitude > 55.8271D;
    }
}
