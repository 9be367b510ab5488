package com.brabetor.core.exception;

/**
 * Checked exception raised by application services; it mostly wraps the technical cause, which the
 * client dialogs unwrap to show the underlying error.
 */
public class ApplicationException extends BaseException {

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

}
