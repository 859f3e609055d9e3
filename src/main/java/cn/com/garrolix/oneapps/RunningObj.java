/*
 * Holds an access token, user, corp and environment as mutable static fields visible to the whole
 * process, with no synchronization.
 */
package cn.com.garrolix.oneapps;

import cn.com.garrolix.oneapps.model.Biz_AccessToken;
import cn.com.garrolix.oneapps.model.Biz_User;
import cn.com.garrolix.oneapps.model.Corp;
import cn.com.garrolix.oneapps.model.Environment;

public class RunningObj {

    public static Biz_AccessToken bizAccessToken;
    public static Biz_User user;
    public static Corp corp;
    public static Environment environment;
}
