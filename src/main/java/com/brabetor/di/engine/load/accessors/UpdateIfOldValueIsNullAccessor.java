/*
 * Keeps the previous value unless it is null: get returns oldValue when it is set, and otherwise
 * falls back to the value given through setValue.
 */
package com.brabetor.di.engine.load.accessors;

public class UpdateIfOldValueIsNullAccessor implements TypedMutableAccessor {

    private Object oldValue;
    private Object newValue;

    @Override
    public void setValue(Object newValue) {
        this.newValue = newValue;
    }

    @Override
    public void visit(TypedMutableAccessorVisitor visitor) {
        visitor.visitUpdateIfOldValueIsNullAccessor(this);
    }

    @Override
    public Object get() {
        if (oldValue == null) {
            return newValue;
        }
        return oldValue;
    }

}
