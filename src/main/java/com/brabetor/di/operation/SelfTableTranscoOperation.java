/*
 * Fills a target field by transcoding against the table of externalDrimField's object type,
 * dispatched via acceptSelfTableTransco. Its state, input recording, validation and table lookup
 * follow the same rules as DistantTableTranscoOperation. Inputs pin key fields of that type, and
 * hasOnlyOneKeyFieldVariable requires exactly one key field to remain free.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfTableTranscoOperation implements FieldOperation, FieldOperationUpdater {

	// Le champ drim à renseigner
	private final Field drimField;

	// Le champ drim externe servant à la transcodification
	private final Field externalDrimField;

	// Flag de désactivation de création du champ de table distante
	private final boolean createDisable;

	// Les entrées de la transcodification, par champ clé fixé
	private final Map<Field, InputOperation> inputs = new HashMap<Field, InputOperation>();

	public SelfTableTranscoOperation(Field drimField, Field externalDrimField, boolean createDisable) {
		super();
		this.drimField = drimField;
		this.externalDrimField = externalDrimField;
		this.createDisable = createDisable;
	}

	@Override
	public Field getTargetedField() {
		return this.drimField;
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		visitor.acceptSelfTableTransco(this);
	}

	public Field getExternalDrimField() {
		return this.externalDrimField;
	}

	/**
	 * Inverted: the constructor receives a disable flag, so passing false enables creation.
	 */
	public boolean isCreateDistantEnable() {
		return !createDisable;
	}
	
	// Methodes d'ajout d'input à la transcodification à partir de tags xml

	@Override
	public void addInputConstant(Field fixedKeyField, String value) {
		// Inputs for a field of another object type, or for a non-key field of the right type, are
		// ignored without any message.
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		// A later tag on the same key field overwrites the earlier input.
		inputs.put(fixedKeyField, new SimpleInputOperation(fixedKeyField, value));
	}

	@Override
	public void addInputParamConstant(Field fixedKeyField, String attrParamName, DIMessageHandler messageHandler) {
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		// Only the parameter name is stored; its value is fetched when the input is first
		// resolved.
		inputs.put(fixedKeyField, new ParamInputOperation(fixedKeyField, attrParamName));
	}

	@Override
	public void addInputTranscodedConstant(Field fixedKeyField, Field inputTranscoExtDrimField, String value, DIMessageHandler messageHandler) {
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		// inputTranscoExtDrimField is the external field used to transcode the constant before it
		// pins the key field.
		inputs.put(fixedKeyField, new TranscodedInputOperation(fixedKeyField, inputTranscoExtDrimField, value));
	}

	@Override
	public void addInputTranscodedField(Field fixedKeyField, Field inputTranscoExtDrimField, Dictionary.StreamField fromField, DIMessageHandler messageHandler) {
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		// The value comes from the stream field fromField rather than from a constant.
		inputs.put(fixedKeyField, new TranscodedInputFieldOperation(fixedKeyField, inputTranscoExtDrimField, fromField));
	}

	@Override
	public boolean hasOnlyOneKeyFieldVariable() {
		List<Field> keyFields = this.externalDrimField.getObjectType().getKeyFields();
		// Example: four key fields with three inputs give 4 == 3 + 1, true; four key fields with
		// two inputs leave two free and give false.
		return keyFields.size() == inputs.size() + 1;
	}

	@Override
	public String getTranscoTable() {
		return this.externalDrimField.getObjectType().getTableName();
	}

	public InputOperation[] getAllInputs() {
		// Array order follows HashMap iteration, not insertion order.
		return this.inputs.values().toArray(new InputOperation[0]);
	}

}
