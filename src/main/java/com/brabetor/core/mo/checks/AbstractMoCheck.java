/*
 * Base check that fixes its target type at construction and defaults to no extra expected types
 * and a no-op reset.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.metamodel.ObjectType;

public abstract class AbstractMoCheck implements MoCheck {

    private final ObjectType targetType;

    protected AbstractMoCheck(ObjectType targetType) {
        this.targetType = targetType;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // A fresh empty array each call.
        return new ObjectType[0];
    }

    @Override
    public void reset() {
        // Do nothing
    }

    @Override
    public ObjectType getTargetType() {
        return this.targetType;
    }

}
