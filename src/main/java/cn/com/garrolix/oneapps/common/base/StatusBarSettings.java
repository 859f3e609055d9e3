package cn.com.garrolix.oneapps.common.base;

/**
 * Status bar colour, and whether its icons are drawn dark for a light background.
 */
public class StatusBarSettings {
    int backgroundColor;
    boolean isLight;
}
