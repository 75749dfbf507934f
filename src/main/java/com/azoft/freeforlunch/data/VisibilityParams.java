/*
 * Three visibility levels held by each field of VisibilitySettings.
 */
package com.azoft.freeforlunch.data;

public enum VisibilityParams {
    NONE, PUBLIC, FOR_FRIENDS
}
