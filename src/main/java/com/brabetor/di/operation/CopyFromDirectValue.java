/*
 * Describes a target field filled by copying a value straight from the stream, dispatched through
 * the visitor's acceptCopyFromDirect, together with a creation-only flag read from text.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;

/**
 * Définition d'un champ à copier depuis le flux directement
 */
public class CopyFromDirectValue implements FieldOperation{
	
	// Le champ cible à renseigner
	private final Field targetDrimField;
	
	private final boolean atCreationOnly;

	public CopyFromDirectValue(Field targetField, String atCreationOnly) {
		super();
		this.targetDrimField = targetField;
		// Only the text "true", in any letter case, sets the flag; null, "false", "yes" or any
		// other string leave it false.
		this.atCreationOnly = "true".equalsIgnoreCase(atCreationOnly);
	}

	public boolean isAtCreationOnly(){
		return this.atCreationOnly;
	}

	@Override
	public Field getTargetedField() {
		return this.targetDrimField;
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		visitor.acceptCopyFromDirect(this);
	}
}
