// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /** Every enabled provider (GPS and network); the only mode the stand-in has. */
        Hight_Accuracy
    }

    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        // One mode only: every enabled provider is asked.
    }

    /** "bd09ll", "gcj02" or "wgs84"; fixes come in this type (other types: as "wgs84"). */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms one fix per start(), else one fix every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether a fix carries its address (from the platform geocoder). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        // Address format version: the stand-in's addresses come from the platform geocoder.
    }

    /** Whether the GPS provider may be used. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
