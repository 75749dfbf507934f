/*
 * City record filled by Gson, with no setters. It holds an id, a name in three language variants,
 * coordinates, and its country and region.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerCity implements Serializable {

    private static final long serialVersionUID = 8415775350017926110L;

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String mName;
    /**
     * Each name variant is a separate key, and any of them is null when its key is absent.
     */
    @SerializedName("name_en")
    private String mNameEn;
    @SerializedName("name_es")
    private String mNameEs;
    /**
     * Coordinates are boxed Double, so a city without lat or lng gives null rather than 0.0.
     */
    @SerializedName("lat")
    private Double mLat;
    @SerializedName("lng")
    private Double mLng;
    @SerializedName("country")
    private ServerCountry mCountry;
    /**
     * The region is decoded into ServerCountry, so it carries the same id and three names as the
     * country.
     */
    @SerializedName("region")
    private ServerCountry mRegion;

    /**
     * 名字
     */
    public String getName() {
        return mName;
    }

    /**
     * 英文名
     */
    public String getNameEn() {
        return mNameEn;
    }

    /**
     * 西班牙语名字
     */
    public String getNameEs() {
        return mNameEs;
    }

    /**
     * id
     */
    public Long getId() {
        return id;
    }

    /**
     * 纬度
     */
    public Double getLat() {
        return mLat;
    }

    /**
     * lng
     */
    public Double getLng() {
        return mLng;
    }

    /**
     * 国家
     */
    public ServerCountry getCountry() {
        return mCountry;
    }

    /**
     * 的地区
     */
    public ServerCountry getRegion() {
        return mRegion;
    }
}
