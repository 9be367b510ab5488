/*
 * Describes the metamodel for one rule outcome per instrument, stored in INSTR_CHECK_RULE_RESULT
 * and marked documentable under the results category. Each row points back to its run through
 * TEMPLATE_RESULT_ID, which links to InstrumentCheckTemplateResultType. It also records the rule,
 * the instrument, a status and the old and current values of the checked field. Fields are
 * registered on the builder as their initializers run, and the static block adds the key and index
 * afterwards.
 */
package com.brabetor.metamodel.results.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataControlStatusType;

public class InstrumentCheckRuleResultType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckRuleResult").setTableName("INSTR_CHECK_RULE_RESULT")
            .asDocumentable(DocCategory.RESULTS);
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Unlike the template result and acknowledgement types, the key here is a LongField rather
     * than an IntegerField.
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();

    public static final LinkField TEMPLATE_RESULT_ID = FieldFactory.init(builder, "templateResultId", "TEMPLATE_RESULT_ID")
            .setNullAllowed(false).asLink(InstrumentCheckTemplateResultType.INSTANCE);

    public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").setNullAllowed(false)
            .asLink(InstrumentCheckRuleType.INSTANCE);

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(false)
            .asLink(ATTRInstrRefType.INSTANCE);

    /**
     * STATUS is declared with asSoftLink, while the template result, rule and instrument fields
     * use asLink.
     */
    public static final LinkField STATUS = FieldFactory.init(builder, "status", "STATUS").setNullAllowed(false)
            .asSoftLink(TDataControlStatusType.INSTANCE);

    /**
     * Both value columns allow null and are capped at 120 characters, while FIELD_NAME below is
     * declared with asString() and no explicit length.
     */
    public static final StringField CURRENT_VALUE = FieldFactory.init(builder, "currentValue", "CURRENT_VALUE").setNullAllowed(true).asString(120);

    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").setNullAllowed(true).asString(120);

    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString();

    /**
     * The non-null rule is paired with a default of -1, and this is the only field in this type
     * given a default.
     */
    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false)
            .setDefaultValue(-1).asSoftLink(TTypogenTypeType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // STATUS is the last of the four indexed columns, after the template result, rule and
        // instrument.
        builder.createIndex("INSTR_CHECK_RULE_RESULT_INDEX1").add(TEMPLATE_RESULT_ID).add(RULE_ID).add(INSTRUMENT_ID).add(STATUS);
    }
}
