/*
 * Defines a table type for instrument free indicators that is not stored in the database. It is
 * keyed by an instrument link, and its code and name columns are mapped onto ATTR instrument
 * fields. The static block runs when the class loads. It registers the underlying type and column
 * mappings, defers default instance registration to postInit, and attaches the dynamic column
 * provider. That provider adds indicator, key-rate and quote columns.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;

public class InstrFreeIndicatorsTableType {
    /**
     * Additional-data key under which each dynamic free indicator column stores its indicator type
     * id.
     */
    public static final KeyInfo<Integer> FREE_INDICATOR_TYPE_KEY = TypeKeyInfoGenerator.createKey();
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrFreeIndicatorsTable").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    private static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false).asLink(InstrumentType.INSTANCE);
    public static final StringField CODE = FieldFactory.init(builder, "code", "ATINS_CODE").asString(80);
    public static final StringField NAME = FieldFactory.init(builder, "name", "ATINS_NAME").setNullAllowed(false).asString(120);

    static {
        // The instrument link is the only key field.
        builder.addKey(INSTR_ID);

        TableModels.registerUnderlyingType(INSTANCE, ATTRInstrumentType.INSTANCE);
        TableModels.registerColumn(INSTR_ID, ATTRInstrumentType.ID);
        TableModels.registerColumn(CODE, ATTRInstrumentType.CODE);
        TableModels.registerColumn(NAME, ATTRInstrumentType.NAME);

        // Default instances are registered through postInit rather than directly in this static
        // block.
        builder.postInit(InstrFreeIndicatorsTableInstances::registerAllInitialInstances);
        TableModels.registerDynamicColumns(INSTANCE, new InstrFreeIndicatorsTableColumnsProvider());
    }
}
