package cn.com.garrolix.oneapps.location;

import cn.com.garrolix.oneapps.common.map.Location;

import io.reactivex.rxjava3.core.Single;

/**
 * 定位辅助类基类
 */
public abstract class BaseLocationHelper {

    /**
     * 发送请求
     */
    protected abstract Single<Location> request();


    /**
     * MapLocation calls this before request() only when a coordinate type is given.
     */
    protected abstract void setCoordinateType(String coordinateType);

    /**
     * 初始化SDK
     */
    protected abstract void initialize();

    /**
     * 根据坐标获取地址
     */
    protected abstract Single<Location> requestByCoordinate(double latitude, double longitude, int radius);

    /**
     * Signal strength of a fix from its accuracy radius in metres: 3 strong (up to 30), 2 medium
     * (up to 100), 1 weak, 0 unknown (no radius).
     */
    protected int getLocationSignalStrength(float accuracy) {
        if (accuracy <= 0) {
            return 0;
        }
        return accuracy <= 30 ? 3 : accuracy <= 100 ? 2 : 1;
    }
}
