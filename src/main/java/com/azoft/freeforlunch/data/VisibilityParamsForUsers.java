/*
 * Same three values as VisibilityParams, but a distinct type whose constants can't be used where
 * the other is expected.
 */
package com.azoft.freeforlunch.data;

public enum VisibilityParamsForUsers {
    NONE, PUBLIC, FOR_FRIENDS
}
