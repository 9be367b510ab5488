/*
 * Holds the last value passed to setValue and returns it from get; visitors recognise it through
 * visitUpdateNonNullOnly.
 */
package com.brabetor.di.engine.load.accessors;

public class DoNotUpdateWithNullAccessor implements TypedMutableAccessor {

    private Object value;

    @Override
    public void setValue(Object newValue) {
        value = newValue;
    }

    @Override
    public void visit(TypedMutableAccessorVisitor visitor) {
        visitor.visitUpdateNonNullOnly(this);
    }

    @Override
    public Object get() {
        return value;
    }

}
