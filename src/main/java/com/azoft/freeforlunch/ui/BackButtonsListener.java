/*
 * Callback contract for back and home presses, with home returning a boolean.
 */
package com.azoft.freeforlunch.ui;

public interface BackButtonsListener {

    void onBackPressed();

    boolean onHomePressed();

}
