/*
 * Named list type of Biz_Language entries, usable as a concrete deserialization target.
 */
package cn.com.garrolix.oneapps.model;

import java.util.ArrayList;

public class Biz_LanguageList extends ArrayList<Biz_Language> {
}
