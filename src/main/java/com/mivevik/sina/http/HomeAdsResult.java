/*
 * Plain data holder of six public fields, each mirrored by a getter; unset fields keep Java
 * defaults, so a missing second reads 0 and a missing string reads null.
 */
package com.mivevik.sina.http;

public class HomeAdsResult {
    // 公开字段由 fastjson 填入
    public String adimg;
    public String adurl;
    public String adid;
    public int second;
    public String type;
    public String title;

    public String getAdimg() {
        return adimg;
    }

    public String getAdurl() {
        return adurl;
    }

    public String getAdid() {
        return adid;
    }

    public int getSecond() {
        return second;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
