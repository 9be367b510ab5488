/*
 * Accessor that keeps the value given at construction and ignores writes through setValue, so get
 * keeps returning that first value.
 */
package com.brabetor.di.engine.load.accessors;

public class ConstantAccessor implements TypedMutableAccessor {

    private final Object value;

    public ConstantAccessor(Object value) {
        this.value = value;
    }

    @Override
    public void setValue(Object newValue) {
        // do nothing as it is a constant
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void visit(TypedMutableAccessorVisitor visitor) {
        visitor.visitConstantAccessor(this);
    }

}
