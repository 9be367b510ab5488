/*
 * Describes the metamodel for one run of a check template, stored in INSTR_CHECK_TEMPLATE_RESULT
 * and documentable under the results category. Per-rule outcomes point to it through
 * InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID. A row holds the template, the check date, the
 * user, the running timestamp, an optional perimeter and the count of instruments checked.
 */
package com.brabetor.metamodel.results.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class InstrumentCheckTemplateResultType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckTemplateResult")
            .setTableName("INSTR_CHECK_TEMPLATE_RESULT").asDocumentable(DocCategory.RESULTS);
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID")
            .setNullAllowed(false).asLink(InstrumentCheckTemplateType.INSTANCE);

    public static final DateField CHECK_DATE = FieldFactory.init(builder, "checkDate", "CHECK_DATE").setNullAllowed(false).asDate();

    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(false).asSoftLink(TechUserType.INSTANCE);

    /**
     * CHECK_DATE is built with asDate, and this field with asDateTime.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    public static final LinkField PERIMETER_ENTITY_TYPE = FieldFactory.init(builder, "perimeterEntityType", "PERIMETER_ENTITY_TYPE")
            .setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);

    /**
     * The perimeter is the pair of type and id. The id is a plain integer rather than a link, so
     * the metamodel ties it to no table, and both parts allow null.
     */
    public static final IntegerField PERIMETER_ENTITY_ID = FieldFactory.init(builder, "perimeterEntityId", "PERIMETER_ENTITY_ID")
            .setNullAllowed(true).asInteger();

    public static final IntegerField CHECKED_INSTRUMENTS_COUNT = FieldFactory.init(builder, "checkedInstrumentsCount", "CHECKED_INSTRUMENTS_COUNT")
            .setNullAllowed(true).asInteger();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // The column order lets this index serve lookups by template alone, or by template and
        // check date together.
        builder.createIndex("INSTR_CHECK_TEMPLATE_RESULT_INDEX1").add(TEMPLATE_ID).add(CHECK_DATE);
    }
}
