/*
 * Fills a target field by transcoding through another object type's table; externalDrimField
 * belongs to that type, which supplies the table name and key fields. The add methods of
 * FieldOperationUpdater record inputs that pin some of those key fields to a constant, a parameter
 * or a transcoded value, with at most one input per key field. hasOnlyOneKeyFieldVariable then
 * checks that exactly one key field is left unpinned. getAllInputs hands the recorded inputs to
 * the caller.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistantTableTranscoOperation implements FieldOperation, FieldOperationUpdater{

	// Le champ drim à renseigner
	private final Field drimField;
	
	// Le champ drim externe servant à la transcodification
	private final Field externalDrimField;
	
	// Flag de désactivation de création du champ de table distante
	private final boolean createDisable;
	
	// Les entrées de la transcodification, par champ clé fixé
	private final Map<Field, InputOperation> inputs = new HashMap<Field, InputOperation>();

	public DistantTableTranscoOperation(Field drimField, Field externalDrimField, boolean createDisable) {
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
		visitor.acceptDistantTableTransco(this);
	}
	
	public Field getExternalDrimField(){
		return this.externalDrimField;
	}
	
	/**
	 * Stored inverted: the constructor takes a disable flag, so false there means creation is
	 * enabled.
	 */
	public boolean isCreateDistantEnable(){
		return !createDisable;
	}
	
	// Methodes d'ajout d'input à la transcodification à partir de tags xml

	@Override
	public void addInputConstant(Field fixedKeyField, String value) {
		// An input is kept only if its key field belongs to the external field's object type and
		// is one of that type's key fields; otherwise it is dropped silently, and no add method
		// here uses its messageHandler.
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		// put replaces any earlier input for the same key field, so the last tag for a key wins.
		inputs.put(fixedKeyField, new SimpleInputOperation(fixedKeyField, value));
	}

	@Override
	public void addInputParamConstant(Field fixedKeyField, String attrParamName, DIMessageHandler messageHandler) {
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		// The parameter's value is not looked up here; ParamInputOperation reads it on first
		// resolve.
		inputs.put(fixedKeyField, new ParamInputOperation(fixedKeyField, attrParamName));
	}

	@Override
	public void addInputTranscodedConstant(Field fixedKeyField, Field inputTranscoExtDrimField, String value, DIMessageHandler messageHandler) {
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		inputs.put(fixedKeyField, new TranscodedInputOperation(fixedKeyField, inputTranscoExtDrimField, value));
	}

	@Override
	public void addInputTranscodedField(Field fixedKeyField, Field inputTranscoExtDrimField, Dictionary.StreamField fromField, DIMessageHandler messageHandler) {
		if (!fixedKeyField.getObjectType().equals(this.externalDrimField.getObjectType()))
			return;
		if (!this.externalDrimField.getObjectType().getKeyFields().contains(fixedKeyField))
			return;
		inputs.put(fixedKeyField, new TranscodedInputFieldOperation(fixedKeyField, inputTranscoExtDrimField, fromField));
	}

	@Override
	public boolean hasOnlyOneKeyFieldVariable(){
		List<Field> keyFields = this.externalDrimField.getObjectType().getKeyFields();
		// Example: an external type with three key fields and two recorded inputs gives 3 == 2 +
		// 1, true; with no inputs this holds only for a type with a single key field.
		return keyFields.size() == inputs.size() + 1 ;
	}

	@Override
	public String getTranscoTable(){
		return this.externalDrimField.getObjectType().getTableName();
	}
	
	public InputOperation[] getAllInputs(){
		// Order follows the HashMap, not the order in which inputs were added.
		return this.inputs.values().toArray(new InputOperation[0]);
	}

}
