package com.brabetor.dao;

/**
 * Exception Persistance
 */
public class PersistenceException extends Exception {

    /**
     * The Constructor.
     */
    public PersistenceException() {
        super();
    }

    /**
     * The Constructor.
     *
     * @param msg Le message
     */
    public PersistenceException(String msg) {
        super(msg);
    }

    /**
     * The Constructor.
     *
     * @param e La cause
     */
    public PersistenceException(Throwable e) {
        super(e);
    }

}
