/*
 * Carries one movie's listing data; only name, link and start time are set on construction, while
 * the other fields, including the bitmap, stay null until assigned directly.
 */
package com.ixdetra.movieschedule.vo;

import android.graphics.Bitmap;

public class MovieVo {

    public String name;
    public String url;
    public String startTime;
    public String endTime;
    public String summary;
    public String desc;
    public String imgUrl;
    public String pubDate;
    public Bitmap bitmap;

    public MovieVo(String name, String url, String startTime) {
        this.name = name;
        this.url = url;
        this.startTime = startTime;
    }

    public String toString() {
        return name + " : " + startTime + "\n" + url + "\n" + imgUrl;
    }

}
