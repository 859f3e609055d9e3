/*
 * Login error body whose fields are read by their exact JSON names.
 */
package cn.com.garrolix.oneapps.model;

public class Biz_LoginError {
    public int error;
    public String error_description;
}
