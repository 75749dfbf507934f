package com.azoft.freeforlunch.data;

/**
 * One row of the main menu: its view id, icon, title and the count of what is new.
 */
public class DrawerListItem {

    private int mId;
    private int mIcon;
    private String mTitle;
    private int mBadge;
    private boolean mEnabled;

    public DrawerListItem(final int id, final int icon, final String title) {
        mId = id;
        mIcon = icon;
        mTitle = title;
        mEnabled = true;
    }

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getBadge() {
        return mBadge;
    }

    public void setBadge(final int badge) {
        mBadge = badge;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(final boolean enabled) {
        mEnabled = enabled;
    }
}
