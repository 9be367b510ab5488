package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;

/**
 * Affectation de la valeur directe d'un champ du fichier au champ objet correspondant
 */
public class DirectAssignementOperation implements FieldOperation {


	// Le champ drim à renseigner
	private final Field drimField;

	/**
	 * Unlike the copy operations, this flag arrives as a boolean already parsed by the caller.
	 */
	private final boolean atCreationOnly;

	public DirectAssignementOperation(Field drimField, boolean atCreationOnly) {
		super();
		this.drimField = drimField;
		this.atCreationOnly = atCreationOnly;
	}

	
	@Override
	public Field getTargetedField() {
		return this.drimField;
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		// Dispatches to acceptNoTransco, so visitors treat a direct assignment as the case with no
		// transcodification.
		visitor.acceptNoTransco(this);
	}

	public boolean isAtCreationOnly(){
		return atCreationOnly;
	}
}
