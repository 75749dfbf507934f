/*
 * Gender filter values: male, female, or all.
 */
package com.azoft.freeforlunch.data;

public enum VisibilityGender {
    MALE, FEMALE, ALL
}
