/*
 * Gives FieldValueSet implementations a final safeApplyOnFields that runs applyOnFields and
 * rethrows any exception, checked or unchecked, wrapped in InvalidCodeException.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;

public abstract class AbstractFieldValueSet implements FieldValueSet{

	@Override
	public final void safeApplyOnFields(FieldValueFunctor change) {
		try {
			applyOnFields(change);
		} catch (Exception e) {
			throw new InvalidCodeException(e);
		}
	}

}
