/*
 * Defines the metamodel type for audit comment templates. It is a typology stored in table
 * T_AUDIT_COMMENT_TEMPLATE with a unique ext code, gets per-language names from
 * TAuditCommentTemplateLgType and has one initial row.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TAuditCommentTemplateType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TAuditCommentTemplate", "T_AUDIT_COMMENT_TEMPLATE", "ID");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
	
	static {
		// The lambda reads TAuditCommentTemplateLgType only when the builder runs its post-init
		// step, not during this class's static initialization.
		builder.postInit(()-> builder.createLg(TAuditCommentTemplateLgType.INSTANCE).translateName(TAuditCommentTemplateLgType.NAME));
	}
	
	/**
	 * The only initial row, with id -1 and both code and name set to "-".
	 */
	public static final MoTTypoType MO_DEFAULT = builder.addInitialMo(-1, "-", "-");
}
