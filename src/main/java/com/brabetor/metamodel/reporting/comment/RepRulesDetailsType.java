/*
 * Defines REP_RULES_DETAILS rows, each tying a reporting rule to one typology value by id, keyed
 * by the pair of rule and typology id. A custom stringifier on TYPO_ID follows the rule to its
 * typology table and shows that typology row's own text instead of the bare number, with RULE as
 * the row's naming field.
 */
package com.brabetor.metamodel.reporting.comment;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

public class RepRulesDetailsType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepRulesDetails").setTableName("REP_RULES_DETAILS");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * A soft link to RepRulesType whose default value is null; it is also the first half of the
     * composite key.
     */
    public static final LinkField REP_RULE_ID = FieldFactory.init(builder, "repRuleId", "REP_RULE_ID").setDefaultValue(null).asSoftLink(
	    RepRulesType.INSTANCE);
    public static final IntegerField TYPO_ID = FieldFactory.init(builder, "typoId", "TYPO_ID").setNullAllowed(false).asInteger();
    public static final StringField TYPO_CODE = FieldFactory.init(builder, "typoCode", "TYPO_CODE").setNullAllowed(false).asString(255);
    public static final StringField RULE = FieldFactory.init(builder, "rule", "REF_RULE").setNullAllowed(false).asString(255);

    static {
	builder.addKey(REP_RULE_ID);
	builder.addKey(TYPO_ID);
	builder.createIndexFromPk();

	TypeStringifiers.setNamingField(builder, RULE);
	FieldStringifiers.registerStringifier(TYPO_ID, new ReportingRuleDetailsStringifier());
    }

    private static class ReportingRuleDetailsStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject detailsMo, ReadOnlyMoSet moSet) {
	    Integer typoId = detailsMo.get(TYPO_ID);

	    try {

		Key ruleKey = KeyBuilder.init(RepRulesType.INSTANCE).set(RepRulesType.ID, detailsMo.get(REP_RULE_ID)).getKey();
		ManagedObject ruleMo = moSet.findMo(ruleKey);
		if (ruleMo != null) {
		    String typoTableName = ruleMo.get(RepRulesType.TYPOLOGY_TABLE_NAME);
		    ObjectType typoType = BrabetorTypesRepository.get().getObjectTypeFromTable(typoTableName);
		    if (typoType != null) {
			// The typology type's single key field receives typoId to build the lookup key, so
			// that type must be keyed by one field.
			Field result = typoType.getSingleKey();
			Key typoKey = KeyBuilder.init(typoType).set(result, typoId).getKey();
			ManagedObject typoMo = moSet.findMo(typoKey);
			if (typoMo != null) {
			    MoStringifier typoStringifier = TypeStringifiers.getStringifier(typoType);
			    return typoStringifier.toString(typoMo, moSet);
			}
		    }
		}
		return StringUtils.toString(typoId);
	    } catch (InvalidDataException e) {
		return StringUtils.toString(typoId);
	    }
	}

    }

}
