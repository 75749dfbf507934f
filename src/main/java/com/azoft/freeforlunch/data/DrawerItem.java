package com.azoft.freeforlunch.data;

/**
 * The screens of the main menu that other screens and pushes open.
 */
public enum DrawerItem {
    SEARCH_LUNCHES,
    CREATE_LUNCH,
    MY_LUNCHES,
    MY_FRIENDS,
    CHATS,
    POSTS,
    PROFILE,
    SETTINGS,
    DISABLE_ADS
}
