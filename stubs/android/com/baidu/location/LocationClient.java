// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): makes location fixes from the platform's location providers (the most recent last known
// location of the enabled ones), converts them to the coordinate type asked for, adds the address
// the platform Geocoder gives, and hands them to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapsdkplatform.comjni.tools.JNITools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    private void locate() {
        LocationClientOption asked = option;
        new Thread(() -> {
            BDLocation location = makeFix(asked);
            main.post(() -> deliver(location, asked));
        }, "LocationClient").start();
    }

    private void deliver(BDLocation location, LocationClientOption asked) {
        if (!started) {
            return;
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (started && asked.scanSpan >= 1000) {
            main.postDelayed(this::locate, asked.scanSpan);
        }
    }

    private BDLocation makeFix(LocationClientOption asked) {
        BDLocation result = new BDLocation();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                if (!asked.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                // Each fix is only the newest cached location among the enabled providers (GPS
                // skipped unless openGps is set), so with nothing cached the result is type 62.
                // Baidu's SDK instead asks for a fresh fix through its own location service.
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            result.locType = 167;
            return result;
        }
        if (best == null) {
            result.locType = 62;
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double[] point;
        if ("bd09ll".equals(asked.coorType)) {
            point = JNITools.wgsToBaidu(best.getLatitude(), best.getLongitude());
            result.coorType = "bd09ll";
        } else if ("gcj02".equals(asked.coorType)) {
            point = JNITools.wgsToGcj(best.getLatitude(), best.getLongitude());
            result.coorType = "gcj02";
        } else {
            point = new double[]{best.getLatitude(), best.getLongitude()};
            result.coorType = "wgs84";
        }
        result.latitude = point[0];
        result.longitude = point[1];
        result.radius = best.getAccuracy();
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(best.getTime()));
        result.locationWhere = JNITools.inChina(best.getLatitude(), best.getLongitude()) ? 1 : 0;
        if (asked.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.country = address.getCountryName();
                    result.province = address.getAdminArea();
                    result.city = address.getLocality();
                    result.district = address.getSubLocality();
                    result.street = address.getThoroughfare();
                    result.streetNumber = address.getSubThoroughfare();
                    result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                // No geocoder answer (e.g. offline): the fix comes without its address.
            }
        }
        return result;
    }
}
