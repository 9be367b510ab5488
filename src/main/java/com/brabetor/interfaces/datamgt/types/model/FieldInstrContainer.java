/*
 * Holds one untyped value, read by getValue and replaced by setValue.
 */
package com.brabetor.interfaces.datamgt.types.model;

public interface FieldInstrContainer {

    public Object getValue();

    public void setValue(Object aValue);

}
