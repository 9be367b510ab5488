/*
 * Fills a target field through a TranscoRule, dispatched via acceptExternalRule, and takes its
 * external field from the rule instead of storing one. As a FieldOperationUpdater it accepts no
 * inputs: every add method throws InvalidCodeException, so input tags nested in a rule-based
 * transcoding fail while the configuration is read. Validation always passes, and no transcoding
 * table is reported.
 */
package com.brabetor.di.operation;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.rules.TranscoRule;
import com.brabetor.di.followup.DIMessageHandler;

public class RuleBasedTranscoOperation implements FieldOperation, FieldOperationUpdater{

	// Le champ drim à renseigner
	private final Field drimField;

	// Règle de transcodage associée à ce champ
	private final TranscoRule transcoRule;
	
	// Flag de désactivation de création du champ de table distante
	private final boolean createDisable;

	public RuleBasedTranscoOperation(Field drimField, TranscoRule transcoRule, boolean createDisable) {
		super();
		this.drimField = drimField;
		this.transcoRule = transcoRule;
		this.createDisable = createDisable;
	}

	@Override
	public Field getTargetedField() {
		return this.drimField;
	}

	public StringField getExternalDrimField() {
		// Delegates to the rule on each call rather than caching the field.
		return this.transcoRule.getExternalDrimField();
	}

	public TranscoRule getTranscoRule() {
		return this.transcoRule;
	}
	
	public boolean isCreateDistantEnable(){
		// Inverted from the constructor's disable flag.
		return !createDisable;
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		visitor.acceptExternalRule(this);
	}

	@Override
	public void addInputConstant(Field fixedKeyField, String value) {
		// Throws before anything is recorded, so the operation never holds inputs.
		throw new InvalidCodeException("Input Constant tag not allowed inside Rule based transcodification"); //$NON-NLS-1$
	}

	@Override
	public void addInputParamConstant(Field fixedKeyField, String attrParamName, DIMessageHandler messageHandler) {
		throw new InvalidCodeException("Input Param Constant tag not allowed inside Rule based transcodification"); //$NON-NLS-1$
	}

	@Override
	public void addInputTranscodedConstant(Field fixedKeyField, Field inputTranscoExtDrimField, String value, DIMessageHandler messageHandler) {
		throw new InvalidCodeException("Input Transcoded tag not allowed inside Rule based transcodification"); //$NON-NLS-1$
	}

	@Override
	public void addInputTranscodedField(Field fixedKeyField, Field inputTranscoExtDrimField, Dictionary.StreamField fromField, DIMessageHandler messageHandler) {
		throw new InvalidCodeException("Input Transcoded tag not allowed inside Rule based transcodification"); //$NON-NLS-1$
	}

	@Override
	public boolean hasOnlyOneKeyFieldVariable(){
		// With no inputs there is nothing pinned, so the single-variable check is treated as met.
		return true;
	}

	@Override
	public String getTranscoTable(){
		// Callers must expect null here, as with FieldOperationUpdater.NULL.
		return null; // Pas de table distante dans ce cas
	}

}
