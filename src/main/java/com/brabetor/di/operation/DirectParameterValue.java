/*
 * Assigns the current value of a parameter to a target field, dispatched via
 * acceptDirectParameter. resolveConstantValue asks the ParameterFunctor for the text, passing a
 * session id and a database handle. It converts that text to the target field's type through
 * TypedFieldVisitor and wraps the result in an Accessor.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.accessors.ConstantAccessor;
import com.brabetor.di.utils.TypedFieldVisitor;

/**
 * Affectation de la valeur d'un paramètre à un champ
 */
public class DirectParameterValue implements FieldOperation{
	
	
	// Le champ cible à renseigner
	private final Field targetDrimField;
	
	// Le functor de resolve de la valeur du parameter
	private final ParameterFunctor functor;

	public DirectParameterValue(Field field, ParameterFunctor functor) {
		super();
		this.targetDrimField = field;
		this.functor = functor;
	}


	@Override
	public Field getTargetedField() {
		return this.targetDrimField;
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		visitor.acceptDirectParameter(this);
	}
	
	public Accessor resolveConstantValue(Integer sessionId, Db db){

		Object value = null;
		
		// The functor is asked again on every call, and nothing is cached here, unlike
		// ParamInputOperation; there is no NULL literal handling.
		value = getTypedValue(this.functor.getValue(sessionId, db),this.targetDrimField);
		// A null typed value gives a null Accessor rather than an accessor over null, so callers
		// must check the result.
		if (value == null)
				return null;	

		return new ConstantAccessor(value);
	}
	
	
	private Object getTypedValue(String constantValue, Field drimField) {
		
		TypedFieldVisitor visitor = new TypedFieldVisitor(constantValue);
		drimField.safeVisitField(visitor);
		return visitor.getTypedValue();
	
	}
}
