package com.brabetor.core.exception;

/**
 * Root of the project's checked exceptions. It usually wraps the underlying cause, which
 * {@link ExceptionUtils#getExceptionContent(Throwable)} looks through.
 */
public class BaseException extends Exception {

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
