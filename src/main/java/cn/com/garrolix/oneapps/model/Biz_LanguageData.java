/*
 * Holds the whole language list as one raw string.
 */
package cn.com.garrolix.oneapps.model;

import com.google.gson.annotations.SerializedName;

public class Biz_LanguageData {

    @SerializedName("LanguageList")
    public String languageList;
}
