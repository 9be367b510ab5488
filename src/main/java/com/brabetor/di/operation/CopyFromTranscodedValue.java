package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;

/**
 * Définition d'un champ à copier depuis le flux via une transcodification
 */
public class CopyFromTranscodedValue implements FieldOperation {
	
	// Le champ cible à renseigner
	private final Field targetDrimField;
	
	/**
	 * Parsed like the other copy operations, so only a case-insensitive "true" turns it on and
	 * null gives false.
	 */
	private final boolean atCreationOnly;

	public CopyFromTranscodedValue(Field field, String atCreationOnly) {
		super();
		this.targetDrimField = field;
		this.atCreationOnly = "true".equalsIgnoreCase(atCreationOnly);

	}


	@Override
	public Field getTargetedField() {
		return this.targetDrimField;
	}

	public boolean isAtCreationOnly(){
		return this.atCreationOnly;
	}


	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		// Routes to the transcoded-copy branch of the visitor, which is distinct from the
		// direct-copy branch.
		visitor.acceptCopyFromTranscoded(this);
	}

}
