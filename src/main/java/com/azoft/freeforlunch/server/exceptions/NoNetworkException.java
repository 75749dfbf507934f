/*
 * Adds only its own type to IOException, so any IOException handler also catches it.
 */
package com.azoft.freeforlunch.server.exceptions;

import java.io.IOException;

public class NoNetworkException extends IOException {

    private static final long serialVersionUID = -3694663490743756638L;
}
