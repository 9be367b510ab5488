/*
 * Defines DI_PTF_CLASSIFICATION_OVERRIDE, where each row ties a data import session, an instrument
 * and a portfolio to a mandatory external value code. It also carries an optional type code and
 * instrument column name, plus a mandatory begin date and an END_DATE. Rows are keyed by a numeric
 * ID. A second index on SESSION_ID supports fetching every row of one session.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class DIPtfClassificationOverrideType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIPtfClassificationOverride")
            .setTableName("DI_PTF_CLASSIFICATION_OVERRIDE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Mandatory, but declared with asSoftLink to DISessionType, whereas the instrument and
     * portfolio fields below use asLink.
     */
    public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID")
            .setNullAllowed(false).asSoftLink(DISessionType.INSTANCE);

    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false)
            .asLink(InstrumentType.INSTANCE);

    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(false)
            .asLink(PortfolioType.INSTANCE);

    /**
     * This field and TYPOGEN_TYPE_EXT_CODE set no null rule and no length, so the builder's
     * defaults apply. TYPO_VALUE_EXT_CODE is explicitly non-null and capped at 255.
     */
    public static final StringField INSTRUMENT_COLUMN_NAME = FieldFactory.init(builder, "instrumentColumnName",
            "INSTRUMENT_COLUMN_NAME").asString();
    
    public static final StringField TYPOGEN_TYPE_EXT_CODE = FieldFactory.init(builder, "typogenTypeExtCode",
            "TYPOGEN_TYPE_EXT_CODE").asString();

    public static final StringField TYPO_VALUE_EXT_CODE = FieldFactory.init(builder, "typoValueExtCode",
            "TYPO_VALUE_EXT_CODE").setNullAllowed(false).asString(255);

    /**
     * BEGIN_DATE is mandatory. END_DATE below sets no null rule, so it follows the builder's
     * default.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
            .setNullAllowed(false).asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Adds a named index on SESSION_ID alone, separate from the primary key index, after the
        // key is set.
        builder.createIndex("DI_PCOT_IDX_SESSION_ID").add(SESSION_ID);
    }

}
