/*
 * Fixes ApiResult's data type to a list of environments for parsing.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.model.Environment;

import java.util.ArrayList;

public class EnvironmentListApiResult extends ApiResult<ArrayList<Environment>> {
}
