/*
 * Lets tag parsing add fixed inputs to a transcoding operation and then validate it. The
 * table-based transcodings record inputs per key field, while the rule-based one throws on every
 * add. NULL accepts and ignores every input, always passes validation and reports no table.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;

public interface FieldOperationUpdater {

/***** Interface servant à la mise à jour d'un FieldOperation *************************/


	
	public static final FieldOperationUpdater NULL = new FieldOperationUpdater() {
		
	
		@Override
		public void addInputConstant(Field fixedKeyField, String value) {}
		
		@Override
		public void addInputParamConstant(Field fixedKeyField, String attrParamName, DIMessageHandler messageHandler) {}

		@Override
		public void addInputTranscodedConstant(Field fixedKeyField, Field inputTranscoExtDrimField, String value, DIMessageHandler messageHandler) {}

		@Override
		public void addInputTranscodedField(Field fixedKeyField, Field inputTranscoExtDrimField, Dictionary.StreamField fromField, DIMessageHandler messageHandler) {}

		@Override
		public boolean hasOnlyOneKeyFieldVariable() { return true; }

		// No table name, as with the rule-based transcoding.
		@Override
		public String getTranscoTable() { return null; }
	};
	

	// Méthodes d'ajout d'input à la transcodification à partir de tags xml
	public void addInputConstant(Field fixedKeyField, String value);

	/**
	 * Takes a parameter name, not its value; the implementations shown keep the name and resolve
	 * it later.
	 */
	public void addInputParamConstant(Field fixedKeyField,String attrParamName, DIMessageHandler messageHandler);

	public void addInputTranscodedConstant(Field fixedKeyField, Field inputTranscoExtDrimField, String value, DIMessageHandler messageHandler);

	/**
	 * fromField names the stream field whose value feeds the nested transcoding, instead of a
	 * constant.
	 */
	public void addInputTranscodedField(Field fixedKeyField, Field inputTranscoExtDrimField,Dictionary.StreamField fromField, DIMessageHandler messageHandler);

	// Validation de la transcodification
	public boolean hasOnlyOneKeyFieldVariable();

	// Return Transco Table
	public String getTranscoTable();
	
}
