/*
 * Gson model of one language entry that maps prefixed JSON keys to plain field names, with
 * new_langid read as an int.
 */
package cn.com.garrolix.oneapps.model;

import com.google.gson.annotations.SerializedName;

public class Biz_Language {

    @SerializedName("new_displayname")
    public String displayName;

    @SerializedName("new_name")
    public String name;

    @SerializedName("new_code")
    public String code;

    @SerializedName("new_langid")
    public int lcid;
}
