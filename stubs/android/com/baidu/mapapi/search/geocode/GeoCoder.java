// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): point-to-address search, answered by the platform Geocoder (the point is taken back from
// BD-09 to WGS-84 first) on a worker thread and delivered on the main thread. Needs
// SDKInitializer.initialize() first.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapsdkplatform.comjni.tools.JNITools;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; false when it cannot start (no point, or the SDK not initialised). */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        Context context = SDKInitializer.getContext();
        if (context == null || option == null || option.location == null) {
            return false;
        }
        new Thread(() -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            result.location = option.location;
            result.poiList = new ArrayList<>();
            double[] wgs = JNITools.baiduToWgs(option.location.latitude, option.location.longitude);
            try {
                List<Address> found = Geocoder.isPresent()
                        ? new Geocoder(context).getFromLocation(wgs[0], wgs[1], 1) : null;
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
                    detail.countryName = address.getCountryName();
                    detail.province = address.getAdminArea();
                    detail.city = address.getLocality();
                    detail.district = address.getSubLocality();
                    result.addressDetail = detail;
                    result.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                // No geocoder answer (e.g. offline): the result has no address.
            }
            main.post(() -> {
                OnGetGeoCoderResultListener current = listener;
                if (current != null) {
                    current.onGetReverseGeoCodeResult(result);
                }
            });
        }, "GeoCoder").start();
        return true;
    }

    /** Drops the listener: an answer still on its way is not delivered. */
    public void destroy() {
        listener = null;
    }
}
