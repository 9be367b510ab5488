/*
 * Describes a mapping field identified by a name and a type label rather than by a target field,
 * dispatched via acceptMappingField. getTargetedField returns null, so code iterating
 * FieldOperation targets must allow for it.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;

public class MappingFieldOperation implements FieldOperation{
	
	private final String mappingFieldName;
	private final String type;
	
	public static final String DATE_TYPE = "Date";
	public static final String STRING_TYPE = "String";
	public static final String INTEGER_TYPE = "Integer";
	public static final String DOUBLE_TYPE = "Double";
	public static final String BOOLEAN_TYPE = "Boolean";
	
	private static final String AUDIT_COMMENT_MAPPING_FIELD_NAME = "AUDIT_COMMENT";
	
	

	public MappingFieldOperation(String mappingFieldName, String type) {
		super();
		this.mappingFieldName = mappingFieldName;
		
		// A null type becomes the empty string, so getType never returns null and matches none of
		// the type constants.
		this.type = type == null ? "" : type;
	}
	
	public String getType() {
		return this.type;
	}

	@Override
	public Field getTargetedField() {
		return null; // Ce champ n'est pas lié à la cible de Import
	}

	@Override
	public void visit(com.brabetor.di.operation.FieldOperation.Visitor visitor) {
		visitor.acceptMappingField(this);
	}
	
	public boolean isAuditCommentMappingField(){
		// Exact, case-sensitive comparison; a null name gives false.
		return AUDIT_COMMENT_MAPPING_FIELD_NAME.equals(this.mappingFieldName);
	}

}
