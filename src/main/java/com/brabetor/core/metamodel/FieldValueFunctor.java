/*
 * Callback receiving a field together with its old and new values.
 */
package com.brabetor.core.metamodel;

public interface FieldValueFunctor {

    public void processField(Field field, Object oldValue, Object value) throws Exception;

}
