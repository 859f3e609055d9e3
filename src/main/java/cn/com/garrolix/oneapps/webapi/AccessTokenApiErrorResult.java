/*
 * Error body of a failed token request; AccessTokenHelper reads error_description from it.
 */
package cn.com.garrolix.oneapps.webapi;

public class  AccessTokenApiErrorResult {
    public String error;
    public String error_description;
}
