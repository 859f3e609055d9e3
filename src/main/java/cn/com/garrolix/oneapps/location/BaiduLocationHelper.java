/*
 * Gets a device position through the Baidu location SDK and turns a reverse-geocoded address for
 * given coordinates into the shared Location type, both as single-value RxJava results. request()
 * applies the stored options to the shared locationClient, registers a one-shot listener and
 * starts the client. That listener unregisters itself, stops the client and passes the SDK result
 * to castBDLocation, which checks the fix type and converts the coordinates when the SDK reported
 * a system other than coordinateType. requestByCoordinate() passes the point through
 * JNITools.wgsToBaidu, runs a reverse geocode and emits what convertToLocation builds.
 */
package cn.com.garrolix.oneapps.location;

import android.content.Context;
import android.text.TextUtils;

import cn.com.garrolix.oneapps.common.map.Location;
import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.common.util.LogUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapsdkplatform.comjni.tools.JNITools;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.List;

/**
 * Describe: 百度定位获取帮助类
 */
public class BaiduLocationHelper extends BaseLocationHelper {

  /**
   * One client is reused by every request(); each subscription registers its own listener on it
   * and stops it after its first result or on dispose.
   */
  LocationClient locationClient;
  LocationClientOption locationOptions;
  /**
   * The coordinate system callers want in results; the helper writes "bd09" where the SDK option
   * uses "bd09ll", and castBDLocation compares against this value to decide whether to convert.
   */
  String coordinateType;
  private Context mContext;

  /**
   * Defaults are high-accuracy mode with GPS on, address and new reverse-geocode data requested,
   * and a 1000 ms scan span, although each listener stops the client after its first callback.
   */
  public BaiduLocationHelper(Context context) {
    mContext = context;
    locationClient = new LocationClient(context);
    coordinateType = "bd09";
    locationOptions = new LocationClientOption();
    locationOptions.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    locationOptions.setCoorType("bd09ll");
    locationOptions.setScanSpan(1000);
    locationOptions.setIsNeedAddress(true);
    locationOptions.setNeedNewVersionRgc(true);
    locationOptions.setOpenGps(true);
  }

  /**
   * Example: "bd09" stores "bd09ll" in the SDK options but keeps "bd09" in coordinateType, while
   * any other value goes to both unchanged. The options reach the client only at the next
   * request().
   */
  @Override
  protected void setCoordinateType(String type) {
    if ("bd09".equals(type)) {
      locationOptions.setCoorType("bd09ll");
    } else {
      locationOptions.setCoorType(type);
    }
    coordinateType = type;
  }

  /**
   * Initializes the map SDK with the application context taken from mContext rather than mContext
   * itself.
   */
  @Override
  protected void initialize() {
    SDKInitializer.initialize(mContext.getApplicationContext());
  }

  @Override
  public Single<Location> request() {
    // The options are applied when request() is called, before anything subscribes.
    locationClient.setLocOption(locationOptions);
    return Single.create(emitter -> {
      BDAbstractLocationListener listener = getLocationListener(emitter);
      locationClient.registerLocationListener(listener);
      locationClient.start();
      // On dispose the listener is removed and the client stopped, so an abandoned subscription no
      // longer receives results or keeps locating.
      emitter.setCancellable(() -> {
        locationClient.unRegisterLocationListener(listener);
        locationClient.stop();
      });
    });
  }

  /**
   * The input passes through JNITools.wgsToBaidu before the reverse geocode, and radius bounds the
   * search around the point. The emitted Location holds address fields only; this path sets no
   * latitude or longitude.
   */
  @Override
  protected Single<Location> requestByCoordinate(double latitude,
      double longitude, int radius) {
    return Single.create((SingleEmitter<Location> emitter) -> {
      GeoCoder geoCoder = GeoCoder.newInstance();
      geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
        // 地址转换成经纬度回调方法
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
          // No forward geocode is ever started here, so this callback only logs.
          LogUtils.d("result = \n" + JsonUtils.toJson(result));
        }

        // 经纬度转地址回调方法
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
          LogUtils.d("result = \n" + JsonUtils.toJson(result));
          Location location = convertToLocation(result);
          emitter.onSuccess(location);
          // The coder is released once its single result has been emitted; the cancel action below
          // also destroys it.
          geoCoder.destroy();
        }
      });

      // data[0] is the converted latitude and data[1] the longitude, in the order the LatLng below
      // expects.
      double[] data = JNITools.wgsToBaidu(latitude, longitude);
      LogUtils.i("---latitude, longitude-->" + data[0] + ", " + data[1]);
      geoCoder.reverseGeoCode(
          new ReverseGeoCodeOption().location(
              new com.baidu.mapapi.model.LatLng(data[0], data[1])).newVersion(1).radius(radius)
      );
      emitter.setCancellable(geoCoder::destroy);
    });
  }

  /**
   * 获取定位结果回调
   */
  BDAbstractLocationListener getLocationListener(
      SingleEmitter<Location> emitter) {
    return new BDAbstractLocationListener() {
      @Override
      public void onReceiveLocation(BDLocation bdLocation) {
        // Unregistering and stopping come before the conversion, so even a failed conversion
        // leaves the client stopped, and only this first fix is delivered.
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        try {
          Location location = castBDLocation(bdLocation);
          emitter.onSuccess(location);
        } catch (Exception e) {
          emitter.onError(e);
        }
      }
    };
  }

  /**
   * 转换 定位结果转换为公共定位结果类
   *
   * @param bdLocation 百度定位结果原始数据
   * @return 公共定位类
   */
  Location castBDLocation(BDLocation bdLocation) throws Exception {
    Location location = null;
    if (bdLocation == null) {
      return location;
    }
    // Only GPS, offline and network fixes count as success; any other type becomes an error whose
    // message carries the numeric type code.
    int locType = bdLocation.getLocType();
    boolean isSuccess = locType == BDLocation.TypeGpsLocation ||
        locType == BDLocation.TypeOffLineLocation ||
        locType == BDLocation.TypeNetWorkLocation;
    if (!isSuccess) {
      throw new Exception(
          mContext.getString(R.string.tips_locate_failed_with_error_code, locType));
    }
    // The SDK names Baidu coordinates "bd09ll" while this helper uses "bd09"; renaming first lets
    // the default case, where both are "bd09", skip conversion.
    String bdCoordinateType = bdLocation.getCoorType();

    if (bdCoordinateType.equals("bd09ll")) {
      bdCoordinateType = "bd09";
    }

    double latitude = bdLocation.getLatitude();
    double longitude = bdLocation.getLongitude();

    // Example: with coordinateType "gcj02" and an SDK result in "bd09ll", renamed to "bd09", the
    // two differ, so CoordinateConverter converts from "bd09" to "gcj02"; a null result fails the
    // request.
    if (!coordinateType.equals(bdCoordinateType)) {
      LogUtils.d("---------坐标转换前------->" + latitude + ", " + longitude);
      LatLng latLng = CoordinateConverter
          .convert(bdCoordinateType, coordinateType, latitude,
              longitude);

      if (latLng == null) {
        throw new Exception("坐标换转失败");
      }
      latitude = latLng.getLat();
      longitude = latLng.getLon();
      LogUtils.d("---------坐标转换后------->" + latitude + ", " + longitude);
    }

    location = new Location();
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setCountry(bdLocation.getCountry());
    location.setProvince(bdLocation.getProvince());
    location.setCity(bdLocation.getCity());
    location.setDistrict(bdLocation.getDistrict());
    location.setStreet(bdLocation.getStreet());
    location.setStreetNumber(bdLocation.getStreetNumber());
    location.setAddress(bdLocation.getAddrStr());
    location.setTime(bdLocation.getTime());
    location.setLocType(bdLocation.getLocType());
    location.setLocationWhere(bdLocation.getLocationWhere());
    // The reported type is the requested coordinateType, matching the latitude and longitude after
    // any conversion.
    location.setCoordType(coordinateType);
    location.setAccuracy(bdLocation.getRadius());
    // Accuracy is the SDK radius, and the signal strength is derived from that same radius.
    location.setSignalStrength(getLocationSignalStrength(bdLocation.getRadius()));
    return location;
  }

  /**
   * 地理编码返回结果转公共定位类
   *
   * @param result 地理编码返回结果
   * @return 公共定位类
   */
  private Location convertToLocation(ReverseGeoCodeResult result) {
    // Returns null when the result or its address detail is missing; otherwise an empty province,
    // city or district becomes "", while the country is copied as is.
    if (result == null) {
      return null;
    }
    ReverseGeoCodeResult.AddressComponent addressComponent =
        result.getAddressDetail();
    if (addressComponent == null) {
      LogUtils.e("--addressComponent is null--->");
      return null;
    } else {
      Location location = new Location();
      location.setCountry(addressComponent.countryName);
      location.setProvince(TextUtils.isEmpty(addressComponent.province)
          ? "" : addressComponent.province);
      location.setCity(TextUtils.isEmpty(addressComponent.city)
          ? "" : addressComponent.city);
      location.setDistrict(TextUtils.isEmpty(addressComponent.district)
          ? "" : addressComponent.district);
      location.setAddress(getAddressFromReverseGeoCodeResult(result));
      // The location-where value is computed from the result's own coordinates, only when it has
      // them.
      if (result.getLocation() != null) {
        location.setLocationWhere(CoordinateConverter.locationWhere(result.getLocation()
            .latitude, result.getLocation().longitude));
      }
      return location;
    }
  }

  /**
   * 从地理编码返回结果获取地址
   *
   * @param result 地理编码返回结果
   * @return 地址字符串
   */
  private String getAddressFromReverseGeoCodeResult(ReverseGeoCodeResult result) {
    // Prefers the first POI's address when it is non-empty, otherwise the result's general
    // address, and gives "" when both are empty. Example: a first POI with address "" falls back
    // to result.getAddress().
    String address = "";
    if (result == null) {
      return address;
    } else {
      List<PoiInfo> poiList = result.getPoiList();
      String resultAddress = null;
      if (poiList != null && !poiList.isEmpty() && !TextUtils.isEmpty(poiList.get(0).address)) {
        resultAddress = result.getPoiList().get(0).getAddress();
      } else {
        resultAddress = result.getAddress();
      }
      return TextUtils.isEmpty(resultAddress) ? address : resultAddress;
    }
  }
}
