package com.azoft.freeforlunch.server.responses;

/**
 * Collection of server's response codes.
 *
 */
public final class ResponseCodes {
    /**
     * OK response code.
     */
    public static final int RC_OK = 0;

    /**
     * Bad authentification data response code.
     */
    public static final int RC_BAD_CREDENTIALS = 2;

    /**
     * Bad authentif in header response code.
     */
    public static final int RC_BAD_AUTH_KEY = 3;

    /**
     * Object not found response code.
     */
    public static final int RC_OBJECT_NOT_FOUND = 1;

    /**
     * Duplicate data response code.
     */
    public static final int RC_DUPLICATE = 4;

    /**
     * Event already exists response code.
     */
    public static final int RC_EXISTS_EVENT = 6;

    /**
     * FS place already exists response code.
     */
    public static final int RC_FS_PLACE = 7;

    /**
     * Friend request not found response code
     */
    public static final int RC_FRIENDREQUEST_NOTFOUND = 0x0008;

    /**
     * Is already friend request code
     */
    public static final int RC_IS_ALREADY_FRIENDREQUEST = 0x0009;

    /**
     * User is blocked response code
     */
    public static final int RC_USER_IS_BLOCKED = 0x000B;

    /**
     * User was blocked response code
     */
    public static final int RC_USER_WAS_BLOCKED = 0x000D;

    /**
     * Bad receipt response code
     */
    public static final int RC_BAD_RECEIPT = 20;

    /**
     * Duplicate receipt response code
     */
    public static final int RC_DUPLICATE_RECEIPT = 21;

    /**
     * Duplicate join request response code
     */
    public static final int RC_DUPLICATE_JOINREQUEST = 22;

    /**
     * Not valid start/end date
     */
    public static final int RC_NOT_VALID_START_DATE = 23;

    /**
     * Duplicate private invitation code
     */
    public static final int RC_DUPLICATE_PRIVATE_INVITATION = 24;

    /**
     * Msisdn is the same code
     */
    public static final int RC_SAME_MSISDN = 25;

    /**
     * Msisdn is already in use
     */
    public static final int RC_MSISDN_IS_ALREADY_IN_USE = 26;

    /**
     * User can not be invited code
     */
    public static final int RC_USER_CAN_NOT_INVITED = 29;

    /**
     * Bad request response code
     */
    public static final int RC_BAD_REQUEST = 400;

    /**
     * Unauthorized response code
     */
    public static final int RC_UNAUTHORIZED = 401;

    /**
     * Forbidden response code
     */
    public static final int RC_FORBIDDEN = 403;

    /**
     * Object deleted response code
     */
    public static final int RC_OBJECT_DELETED = 404;

    /**
     * Internal server error response code
     */
    public static final int RC_INTERNAL_SERVER_ERROR = 500;

    /**
     * Private Constructor.
     */
    private ResponseCodes() {
        // its empty
    }
}
