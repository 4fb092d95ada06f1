/*
 * Plain data holder: three public fields, each also readable through a getter of the same name.
 */
package com.mivevik.sina.http;

public class HelperVersionResult {
    // 公开字段由 fastjson 填入
    public int is_update;
    public int mustdownload;
    public String linkurl;

    public int getIs_update() {
        return is_update;
    }

    public int getMustdownload() {
        return mustdownload;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
