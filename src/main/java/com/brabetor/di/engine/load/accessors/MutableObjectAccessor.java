package com.brabetor.di.engine.load.accessors;

/**
 * Plain value slot: get returns the last value set, with no update restriction.
 */
public class MutableObjectAccessor implements TypedMutableAccessor {

    private Object value;

    @Override
    public void setValue(Object newValue) {
        value = newValue;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void visit(TypedMutableAccessorVisitor visitor) {
        visitor.visitMutableObjectAccessor(this);
    }

}
