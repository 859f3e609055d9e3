// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): the SDK's coordinate tools. Points are {latitude, longitude} in degrees; WGS-84 (GPS) is
// offset to GCJ-02 inside China, and GCJ-02 to Baidu's BD-09 everywhere.
package com.baidu.mapsdkplatform.comjni.tools;

public class JNITools {
    private static final double A = 6378245.0D;
    private static final double EE = 0.006693421622965943D;
    private static final double X_PI = Math.PI * 3000.0D / 180.0D;

    /** WGS-84 to BD-09 ("bd09ll"). */
    public static double[] wgsToBaidu(double lat, double lon) {
        double[] gcj = wgsToGcj(lat, lon);
        double z = Math.sqrt(gcj[1] * gcj[1] + gcj[0] * gcj[0]) + 0.00002D * Math.sin(gcj[0] * X_PI);
        double theta = Math.atan2(gcj[0], gcj[1]) + 0.000003D * Math.cos(gcj[1] * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006D, z * Math.cos(theta) + 0.0065D};
    }

    /** BD-09 back to WGS-84 (used by the stand-in's GeoCoder, which asks the platform geocoder). */
    public static double[] baiduToWgs(double lat, double lon) {
        double x = lon - 0.0065D;
        double y = lat - 0.006D;
        double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * X_PI);
        double gcjLat = z * Math.sin(theta);
        double gcjLon = z * Math.cos(theta);
        double wgsLat = gcjLat;
        double wgsLon = gcjLon;
        for (int i = 0; i < 10; i++) {
            double[] guess = wgsToGcj(wgsLat, wgsLon);
            wgsLat += gcjLat - guess[0];
            wgsLon += gcjLon - guess[1];
        }
        return new double[]{wgsLat, wgsLon};
    }

    /** WGS-84 to GCJ-02 ("gcj02"); unchanged outside China. */
    public static double[] wgsToGcj(double lat, double lon) {
        if (!inChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double x = lon - 105.0D;
        double y = lat - 35.0D;
        double dLat = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x))
                + waves(x, 6.0D * x, 2.0D * x, 20.0D, 20.0D)
                + waves(y, y, y / 3.0D, 20.0D, 40.0D)
                + waves(y, y / 12.0D, y / 30.0D, 160.0D, 320.0D);
        double dLon = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x))
                + waves(x, 6.0D * x, 2.0D * x, 20.0D, 20.0D)
                + waves(x, x, x / 3.0D, 20.0D, 40.0D)
                + waves(x, x / 12.0D, x / 30.0D, 150.0D, 300.0D);
        double radLat = lat / 180.0D * Math.PI;
        double magic = 1.0D - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0D / (A * (1.0D - EE) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0D / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    /** Whether the WGS-84 point lies in the area where the national offset applies. */
    public static boolean inChina(double lat, double lon) {
        return lon >= 72.004D && lon <= 137.8347D && lat >= 0.8293D && lat <= 55.8271D;
    }

    private static double waves(double unused, double a, double b, double ka, double kb) {
        return (ka * Math.sin(a * Math.PI) + kb * Math.sin(b * Math.PI)) * 2.0D / 3.0D;
    }
}
