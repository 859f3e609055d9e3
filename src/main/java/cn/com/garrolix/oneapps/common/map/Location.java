package cn.com.garrolix.oneapps.common.map;

/**
 * A location fix, whichever map SDK made it: coordinates in the coordinate type asked for, the
 * address found for them, and how good the fix is.
 */
public class Location {
    private double latitude;
    private double longitude;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String address;
    private String time;
    /** The SDK's result code of the fix. */
    private int locType;
    /** 1 in China, 0 outside. */
    private int locationWhere;
    /** The coordinate type of latitude and longitude, e.g. "bd09", "gcj02", "wgs84". */
    private String coordType;
    /** Accuracy radius in metres. */
    private float accuracy;
    private int signalStrength;

    public Location() {
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public void setLocationWhere(int locationWhere) {
        this.locationWhere = locationWhere;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }
}
