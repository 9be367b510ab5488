/*
 * Assigns a fixed value, written as text, to a target field. A visitor reaches it through
 * acceptDirectConstant and can then call resolveConstantValue to turn the text into an Accessor
 * holding a value typed for that field. The conversion runs a TypedFieldVisitor over the target
 * field. The literal NULL stands for a null value.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.di.engine.load.accessors.ConstantAccessor;
import com.brabetor.di.utils.TypedFieldVisitor;

/**
 * Affectation d'une valeur constante à un champ
 */
public class DirectConstantValue implements FieldOperation{
	
	// Le champ cible à renseigner
	private final Field targetDrimField;
	
	// La valeur constante ("NULL" pour une valeur nulle)
	private final String constantValue;
	
	private final boolean atCreationOnly;

	public DirectConstantValue(Field field, String constantValue, String atCreationOnly) {
		super();
		this.targetDrimField = field;
		this.constantValue = constantValue;
		this.atCreationOnly = "true".equalsIgnoreCase(atCreationOnly);

	}


	@Override
	public Field getTargetedField() {
		return this.targetDrimField;
	}

	public String getConstantValue(){
		return this.constantValue;
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		visitor.acceptDirectConstant(this);
	}
	
	public Accessor resolveConstantValue(){

		Object value = null;

		// Only the exact, case-sensitive text NULL skips conversion and gives an accessor over
		// null; "null" or "Null" go through conversion like any other text.
		if (!"NULL".equals(this.constantValue)) {
			
			value = getTypedValue(this.constantValue,this.targetDrimField);
			// A conversion that yields null returns no accessor at all, unlike the NULL case,
			// which still returns an accessor over null.
			if (value == null)
					return null;		
		}

		return new ConstantAccessor(value);
	}
	
	private Object getTypedValue(String constantValue, Field drimField) {
	
		// The visitor carries the text, the field's visit lets it convert to that field's type,
		// and the result is read back afterwards.
		TypedFieldVisitor visitor = new TypedFieldVisitor(constantValue);
		drimField.safeVisitField(visitor);
		return visitor.getTypedValue();
	
	}


	public boolean atCreationOnly() {
		return this.atCreationOnly;		
	}

}
