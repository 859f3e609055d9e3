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
}
