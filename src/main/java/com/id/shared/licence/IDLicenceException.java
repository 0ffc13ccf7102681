/*
 * Checked exception that adds nothing to Exception; its four constructors pass message and cause
 * straight through.
 */
package com.id.shared.licence;

public class IDLicenceException extends Exception {
    public IDLicenceException() {
    }

    public IDLicenceException(String message) {
        super(message);
    }

    public IDLicenceException(Throwable cause) {
        super(cause);
    }

    public IDLicenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
