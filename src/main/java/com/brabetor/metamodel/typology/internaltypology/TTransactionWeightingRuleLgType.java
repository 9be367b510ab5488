/*
 * Defines the per-language label table for transaction weighting rules. Each row links a rule id
 * of TTransactionWeightingRuleType to a language code and a display name. The type is built with
 * setNotInDatabase. Its ten rows, an English and a French name for each of the five rule ids, are
 * added in the static block. TTransactionWeightingRuleType passes this type's INSTANCE and NAME to
 * createLg and translateName in its post-init callback.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TTransactionWeightingRuleLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTransactionWeightingRuleLg").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final LinkField ID = FieldFactory.init(builder, "id", "ID").asLink(TTransactionWeightingRuleType.INSTANCE);
	/**
	 * Non-null and at most three characters. Together with ID it forms the key, so a rule can have
	 * one name per language.
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);
	
	// key
	static {
		// The key is the language code plus the rule id. The ten rows below each use a distinct
		// pair.
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.addKey(ID);
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.BEGIN_OF_THE_DAY, "en", "Beginning of Day");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.BEGIN_OF_THE_DAY, "fr", "D\u00e9but de journ\u00e9e");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.MIDDLE_OF_THE_DAY, "en", "Middle of Day");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.MIDDLE_OF_THE_DAY, "fr", "Milieu de journ\u00e9e");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.END_OF_THE_DAY, "en", "End of Day");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.END_OF_THE_DAY, "fr", "Fin de journ\u00e9e");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.BEGIN_OF_PERIOD, "en", "Beginning of Period");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.BEGIN_OF_PERIOD, "fr", "D\u00e9but de p\u00e9riode");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.END_OF_PERIOD, "en", "End of Period");
		new MoTransactionWeightingRuleLgType(TTransactionWeightingRuleType.END_OF_PERIOD, "fr", "Fin de p\u00e9riode");
	}

	/**
	 * Constructing an instance is enough to register a row. The constructor sets all three fields
	 * and only then adds the object to the builder, so the row is complete when it is added.
	 */
	static class MoTransactionWeightingRuleLgType extends WritableManagedObject {
		public MoTransactionWeightingRuleLgType(final int id, final String languageIsoCode, final String name) {
			super(INSTANCE);
			set(ID, id);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			builder.add(this);
		}
		
	}
}
