/*
 * Four account states a user record can carry: active, deleted, blocked or unknown.
 */
package com.azoft.freeforlunch.data;

public enum UserStatus {
    ACTIVE,
    DELETED,
    BLOCKED,
    UNKNOWN,
}
