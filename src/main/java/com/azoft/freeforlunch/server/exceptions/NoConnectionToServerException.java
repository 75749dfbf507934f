/*
 * A checked exception that adds only its own type to Exception, so callers can catch it by type.
 */
package com.azoft.freeforlunch.server.exceptions;

public class NoConnectionToServerException extends Exception {

    private static final long serialVersionUID = 4131520435746115623L;
}
