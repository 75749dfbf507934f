/*
 * Groups gifts under a fixed numeric id. The gift list is null until setGifts is called, and it is
 * stored and returned by reference rather than copied.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftsGroup implements Serializable {

    private static final long serialVersionUID = 7746467350494827478L;

    private final long mId;
    private ArrayList<Gift> mGifts;

    public GiftsGroup(long id) {
        this.mId = id;
    }

    public long getId() {
        return mId;
    }

    public ArrayList<Gift> getGifts() {
        return mGifts;
    }

    public void setGifts(ArrayList<Gift> gifts) {
        this.mGifts = gifts;
    }
}
