/*
 * Accessor that can also receive a value and dispatch itself to a visitor.
 */
package com.brabetor.di.engine.load.accessors;

import com.brabetor.core.mo.accessors.Accessor;

public interface TypedMutableAccessor extends Accessor {

    void setValue(Object value);
    void visit(TypedMutableAccessorVisitor visitor);
}
