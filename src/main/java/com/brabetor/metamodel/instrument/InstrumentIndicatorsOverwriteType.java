/*
 * Declares the metamodel object type for INSTR_INDICATORS_OVERWRITE, whose surrogate-keyed rows
 * hold an indicator value for an instrument, data source and date, plus an INDICATOR_SOURCE text.
 * getField reads INDICATOR_SOURCE from the given object to find the DoubleField it designates. The
 * table part is the text before the first dot, with the free indicators table when the text is
 * empty. TIndicatorTypeType derives the column name, and the object type is found through the
 * types repository.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

public class InstrumentIndicatorsOverwriteType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentIndicatorsOverwrite").setTableName("INSTR_INDICATORS_OVERWRITE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
    public static final LinkField DATA_SOURCE_ID = FieldFactory.init(builder, "dataSourceId", "DATA_SOURCE_ID").asLink(TDataProviderType.INSTANCE);
    public static final DateField INDICATOR_DATE = FieldFactory.init(builder, "indicatorDate", "INDICATOR_DATE").setNullAllowed(false).asDate();
    /**
     * INDICATOR_SOURCE is required because getField parses it to pick a table and a column.
     */
    public static final StringField INDICATOR_SOURCE = FieldFactory.init(builder, "indicatorSource", "INDICATOR_SOURCE").setNullAllowed(false).asString(80);
    public static final DoubleField INDICATOR_VALUE = FieldFactory.init(builder, "indicatorValue", "INDICATOR_VALUE").asDouble();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
    }

    public static DoubleField getField(ManagedObject indicatorTypeMo) {
        // The column name is derived by TIndicatorTypeType from the whole source string, not from
        // the part after the dot.
        String columnName = TIndicatorTypeType.getFieldColumnName(indicatorTypeMo.get(INDICATOR_SOURCE));
        String tableName = getTableName(indicatorTypeMo);
        // The object type is resolved from the table name through the shared types repository, and
        // TIndicatorTypeType then picks the column's field on it.
        return TIndicatorTypeType.getField(columnName, BrabetorTypesRepository.get().findObjectTypeFromTable(tableName));
    }

    private static String getTableName(ManagedObject indicatorTypeMo) {
        String source = indicatorTypeMo.get(INDICATOR_SOURCE);
        // An empty source falls back to the free indicators table.
        if (StringUtils.isEmptyString(source)) {
            return InstrFreeIndicatorsType.INSTANCE.getTableName();
        }

        // Only the first dot splits the text: "A.B.C" gives table "A", while "A" with no dot is
        // used whole as the table name.
        int index = source.indexOf(".");
        if (index == -1) {
            return source;
        }
        return source.substring(0, index);
    }
}
