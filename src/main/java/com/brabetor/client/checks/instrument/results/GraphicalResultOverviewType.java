/*
 * Defines an object type for graphical result overview rows that is not stored in the database. It
 * is keyed by ID and has an optional parent id, a check date, an instrument link and an optional
 * last execution date-time. The static block registers one stringifier for both the ID field and
 * the whole type. Rows without a PARENT_ID display as their check date, and other rows display as
 * the linked instrument's CODE.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

public class GraphicalResultOverviewType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
        "GraphicalResultOverview").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory
        .init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final IntegerField PARENT_ID = FieldFactory
        .init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asInteger();
    public static final DateField CHECK_DATE = FieldFactory
        .init(builder, "checkDate", "CHECK_DATE").setNullAllowed(false).asDate();
    public static final LinkField INSTRUMENT_ID = FieldFactory
        .init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(false).asLink(ATTRInstrRefType.INSTANCE);
    final static DateField LAST_EXECUTION_DATE = FieldFactory.init(builder, "lastExecutionDate", "LAST_EXECUTION_DATE")
        .setNullAllowed(true).asDateTime();

    static {
        builder.addKey(ID);

        MoStringifier stringifier = (mo, moSet) -> {
            // A null MO renders as an empty string instead of failing.
            if (mo == null) {
                return "";
            }

            if (mo.get(PARENT_ID) == null) {
                return new MoFieldStringifier(CHECK_DATE).toString(mo, moSet);
            }

            // The linked instrument MO is looked up in the same set passed to the stringifier, so
            // that set must hold the linked ATTRInstrRef object.
            ManagedObject instrRefMo = MoLinkUtils.findTargetMo(mo, INSTRUMENT_ID, moSet);
            return instrRefMo.get(ATTRInstrRefType.CODE);
        };

        // Registering the stringifier for both the ID field and the type makes the ID column and
        // any display of the whole MO show the same text.
        FieldStringifiers.registerStringifier(ID, stringifier);

        TypeStringifiers.registerStringifier(INSTANCE, stringifier);
    }
}
