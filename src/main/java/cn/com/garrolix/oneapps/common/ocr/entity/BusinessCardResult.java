package cn.com.garrolix.oneapps.common.ocr.entity;

/**
 * The fields read from a business card. email, web and jobtitle hold every value found, joined
 * with commas.
 */
public class BusinessCardResult {
    public String name;
    public String mobile;
    public String email;
    public String postcode;
    public String fax;
    public String web;
    public String department;
    public String address;
    public String company;
    public String tel;
    public String weibo;
    public String wechat;
    public String msn;
    public String qq;
    public String jobtitle;

    public BusinessCardResult() {
    }
}
