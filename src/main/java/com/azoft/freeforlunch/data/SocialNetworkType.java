/*
 * Enumerates the three social networks a value can refer to.
 */
package com.azoft.freeforlunch.data;

public enum SocialNetworkType {

    FACEBOOK,
    TWITTER,
    VKONTAKTE
}
