/*
 * Serializable company record holding a logo and a name.
 */
package cn.com.garrolix.oneapps.model;

import java.io.Serializable;

/**
 * 公司
 */
public class Corp implements Serializable {
    public String logo;

    public String name;

}
