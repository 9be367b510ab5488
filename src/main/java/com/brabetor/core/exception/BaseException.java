package com.brabetor.core.exception;

/**
 * Root of the project's checked exceptions. It usually wraps the underlying cause, which
 * {@link ExceptionUtils#getExceptionContent(Throwable)} looks through.
 */
public class BaseException extends Exception {

    /** The message of an exception rebuilt from a web service's fault, see {@link #setMessage(String)}. */
    private String faultMessage;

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

    @Override
    public String getMessage() {
        return faultMessage != null ? faultMessage : super.getMessage();
    }

    /**
     * Gives the message to an exception that a web service's client rebuilds from a fault: CXF makes it with
     * the constructor without arguments, then sets the fault's properties, the message among them, by their setters.
     */
    public void setMessage(String message) {
        faultMessage = message;
    }
}
