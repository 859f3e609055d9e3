package cn.com.garrolix.oneapps.location;

/**
 * Converts coordinates between the types the location helpers report: "wgs84" (GPS), "gcj02"
 * (the national offset of WGS-84, see {@link MapFixUtil}) and "bd09" / "bd09ll" (Baidu's offset
 * of GCJ-02).
 */
public class CoordinateConverter {

    private static final double X_PI = Math.PI * 3000.0D / 180.0D;

    /**
     * @return the converted point, or null when either type is not one of the above
     */
    public static LatLng convert(String fromType, String toType, double lat, double lon) {
        double[] gcj = toGcj(fromType, lat, lon);
        if (gcj == null) {
            return null;
        }
        double[] result = fromGcj(toType, gcj[0], gcj[1]);
        return result == null ? null : new LatLng(result[0], result[1]);
    }

    /**
     * 1 when the point lies in China (where the offsets apply), else 0.
     */
    public static int locationWhere(double lat, double lon) {
        return lon < 72.004D || lon > 137.8347D || lat < 0.8293D || lat > 55.8271D ? 0 : 1;
    }

    private static double[] toGcj(String type, double lat, double lon) {
        if ("wgs84".equals(type)) {
            return MapFixUtil.fix(lat, lon);
        } else if ("gcj02".equals(type)) {
            return new double[]{lat, lon};
        } else if ("bd09".equals(type) || "bd09ll".equals(type)) {
            double x = lon - 0.0065D;
            double y = lat - 0.006D;
            double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * X_PI);
            return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
        }
        return null;
    }

    private static double[] fromGcj(String type, double lat, double lon) {
        if ("wgs84".equals(type)) {
            // MapFixUtil only goes forward: step the WGS-84 guess until its offset lands on the point.
            double wgsLat = lat;
            double wgsLon = lon;
            for (int i = 0; i < 10; i++) {
                double[] fixed = MapFixUtil.fix(wgsLat, wgsLon);
                wgsLat += lat - fixed[0];
                wgsLon += lon - fixed[1];
            }
            return new double[]{wgsLat, wgsLon};
        } else if ("gcj02".equals(type)) {
            return new double[]{lat, lon};
        } else if ("bd09".equals(type) || "bd09ll".equals(type)) {
            double z = Math.sqrt(lon * lon + lat * lat) + 0.00002D * Math.sin(lat * X_PI);
            double theta = Math.atan2(lat, lon) + 0.000003D * Math.cos(lon * X_PI);
            return new double[]{z * Math.sin(theta) + 0.006D, z * Math.cos(theta) + 0.0065D};
        }
        return null;
    }
}
