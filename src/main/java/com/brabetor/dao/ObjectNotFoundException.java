/*
 * Signals that a lookup matched no row; TechEntityDAO throws it from its name search.
 */
package com.brabetor.dao;

import com.brabetor.core.exception.BaseException;

public class ObjectNotFoundException extends BaseException {

    public ObjectNotFoundException() {
        super();
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }

}
