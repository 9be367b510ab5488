/*
 * Declares TREATMENT_PARAM_LG, which holds a name and description per language for each
 * TreatmentParameterType row, keyed by parameter id plus language code. LgMo objects are filled in
 * their constructors and added to the shared builder, so each one becomes part of this type's
 * built-in data.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;

public class TreatmentParameterLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentParameterLg").setTableName("TREATMENT_PARAM_LG").setAsSystem().asDocumentable(DocCategory.PROCESSES);
	final public static ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ID = FieldFactory.init(builder, "id", "PARAM_ID").asLink(TreatmentParameterType.INSTANCE);

	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asString(255);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);

	/**
	 * Holds at most 3 characters; non-null because it is part of the key.
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
		.setNullAllowed(false)
		.asString(3);

	static {
		// Because the key is the pair, one parameter can have one row per language code.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}

	static class LgMo extends WritableManagedObject {

		LgMo(Integer paramId, String languageIsoCode, String name) {
			super(INSTANCE);
			set(ID, paramId);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			// Registration with the builder is the last step, after every field has been set.
			builder.add(this);
		}

		/**
		 * Same as the three-argument form but also sets DESCRIPTION, which that form leaves unset.
		 */
		LgMo(Integer paramId, String languageIsoCode, String name, String description) {
			super(INSTANCE);
			set(ID, paramId);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			set(DESCRIPTION, description);
			builder.add(this);
		}
	}
}
