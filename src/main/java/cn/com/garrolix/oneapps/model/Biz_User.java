/*
 * Serializable Gson model of a user that renames PascalCase JSON keys to local field names, with
 * every field kept as a string.
 */
package cn.com.garrolix.oneapps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Biz_User implements Serializable {

    @SerializedName("SystemUserId")
    public String id;

    /**
     * UserCode goes into name and UserName into realName, so name holds the code.
     */
    @SerializedName("UserCode")
    public String name;

    @SerializedName("UserName")
    public String realName;

    @SerializedName("Phone")
    public String telephone;

    @SerializedName("UserType")
    public String userType;

    @SerializedName("OutterUserDepartId")
    public String departId;

    @SerializedName("OutterUserDepartName")
    public String departName;

    @SerializedName("OutterUserDepartType")
    public String departType;

    @SerializedName("AvatarUrl")
    public String avatarUrl;

}
