// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): one location fix as LocationClient made it from the platform's location providers and
// geocoder.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** 61 fix from GPS, 161 fix from the network providers, 62 no fix available, 167 not allowed. */
    int locType;
    /** The coordinate type of latitude and longitude: "bd09ll", "gcj02" or "wgs84". */
    String coorType;
    double latitude;
    double longitude;
    float radius;
    String time;
    /** 1 in China, 0 outside. */
    int locationWhere;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** When the fix was made, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public int getLocationWhere() {
        return locationWhere;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
