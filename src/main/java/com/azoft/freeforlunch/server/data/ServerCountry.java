/*
 * Country decoded by Gson with an id and its name in three language variants; ServerCity uses this
 * shape for both its country and its region.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerCountry implements Serializable {

    private static final long serialVersionUID = -8269364674988447467L;

    /**
     * The boxed Long id stays null when the key is absent, unlike the primitive ids of most other
     * models here.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String mName;
    @SerializedName("name_en")
    private String mNameEn;
    @SerializedName("name_es")
    private String mNameEs;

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
}
