/*
 * Applies a functor to its fields; the safe variant declares no checked exception.
 */
package com.brabetor.core.metamodel;

public interface FieldValueSet {

    public void applyOnFields(FieldValueFunctor functor) throws Exception;

    public void safeApplyOnFields(FieldValueFunctor functor);
}
