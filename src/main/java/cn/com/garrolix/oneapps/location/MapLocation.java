/*
 * Picks one location backend at runtime and exposes it through a single Single-based request API.
 * The constructor checks the classpath for three SDK marker classes in a fixed order and, for the
 * first one present, builds the matching helper subclass by name through reflection. Callers may
 * set a coordinate type and then call request(), which returns the helper's Single, or an error
 * Single when there is no helper. The static methods do construction, configuration and
 * subscription in one call.
 */
package cn.com.garrolix.oneapps.location;

import android.content.Context;

import cn.com.garrolix.oneapps.common.map.Location;
import cn.com.garrolix.oneapps.common.util.LogUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * 封装定位和坐标系，对外暴露统一接口
 */
public class MapLocation {

    private static final String CLASS_PACKAGE = "cn.com.garrolix.oneapps.location.";//包名

    /**
     * The presence of this SDK class decides whether the paired helper is used, and the helper is
     * only ever referenced through its name string.
     */
    private static final String FLAG_CLASS_BAIDU = "com.baidu.location.LocationClient";
    private static final String CLASS_BAIDU = CLASS_PACKAGE + "BaiduLocationHelper";

    private static final String FLAG_CLASS_GOOGLE = "com.google.android.gms.location.FusedLocationProviderClient";
    private static final String CLASS_GOOGLE = CLASS_PACKAGE + "GoogleLocationHelper";

    private static final String FLAG_CLASS_GAODE = "com.amap.api.location.AMapLocationClient";
    private static final String CLASS_GAODE = CLASS_PACKAGE + "GaodeLocationHelper";


    private final Context mContext;
    private BaseLocationHelper mLocationHelper;

    public MapLocation(Context context) {
        mContext = context;
        init();
    }

    /**
     * 根据存在的定位SDK创建对应的实现类，依次检查百度、高德、谷歌
     */
    private void init() {
        // Any reflection failure is caught and printed here. mLocationHelper then stays null and
        // request() fails.
        try {

            // When more than one SDK is bundled, the first marker found in this order wins.
            if (checkFlagClassExist(FLAG_CLASS_BAIDU)) {
                mLocationHelper = (BaseLocationHelper) getConstructor(CLASS_BAIDU, Context.class).newInstance(mContext);
            } else if (checkFlagClassExist(FLAG_CLASS_GAODE)) {
                // This helper is built through its no-argument constructor, while the other two
                // take the Context.
                mLocationHelper = (BaseLocationHelper) getConstructor(CLASS_GAODE).newInstance();
            } else if (checkFlagClassExist(FLAG_CLASS_GOOGLE)) {
                mLocationHelper = (BaseLocationHelper) getConstructor(CLASS_GOOGLE, Context.class).newInstance(mContext);
            }

            LogUtils.d("--init--->location class-->" + mLocationHelper.getClass().getName());

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call makes a fresh MapLocation, so the classpath checks and helper creation run again
     * every time. Both outcomes, including the no-service error, reach the given consumers.
     */
    public static void requestLocation(Context context, Consumer<? super Location> onSuccess, Consumer<? super Throwable> onError) {
        new MapLocation(context)
                .request()
                .subscribe(onSuccess, onError);
    }

    /**
     * The coordinate type is set on the helper before the request starts. When no helper exists,
     * the type is dropped and onError receives the no-service error.
     */
    public static void requestLocationWithCoordinateType(Context context, String coordinateType, Consumer<? super Location> onSuccess, Consumer<? super Throwable> onError) {
        new MapLocation(context)
                .withCoordinateType(coordinateType)
                .request()
                .subscribe(onSuccess, onError);
    }

    /**
     * Fails with an error when no supported SDK was found or its helper could not be built.
     */
    public Single<Location> request() {

        if (mLocationHelper != null) {
            return mLocationHelper.request();
        } else {
            return Single.error(new IllegalStateException("No location service"));
        }

    }

    /**
     * @param coordinateType 坐标系类型
     * @return this
     */
    public MapLocation withCoordinateType(String coordinateType) {
        if (mLocationHelper != null) {
            mLocationHelper.setCoordinateType(coordinateType);
        }
        return this;
    }

    /**
     * 根据类名获取构造方法
     *
     * @param className  类名
     * @param paramTypes 构造的参数类型
     * @return 构造方法
     */
    private Constructor<?> getConstructor(String className, Class<?>... paramTypes) {
        Constructor<?> constructor = null;
        try {
            Class<?> clazz = Class.forName(className);
            // getConstructor only finds public constructors, so each helper needs a public
            // constructor with exactly these parameter types. On any failure this method returns
            // null, and the newInstance call in init() then throws into init()'s catch.
            constructor = clazz.getConstructor(paramTypes);
            if (!Modifier.isPublic(clazz.getModifiers())) {
                constructor.setAccessible(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return constructor;
    }

    /**
     * 校验classNmae是不是存在
     *
     * @param className 类名
     * @return true存在，否则没有
     */
    private boolean checkFlagClassExist(String className) {

        try {
            // Class.forName also runs the class's static initialisation. Only
            // ClassNotFoundException counts as absence, and any other error propagates to init()'s
            // catch.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }


}
