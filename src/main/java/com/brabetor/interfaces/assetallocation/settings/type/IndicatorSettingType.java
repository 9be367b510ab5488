/*
 * Declares an in-memory metamodel object type, kept out of the database by setNotInDatabase,
 * describing one indicator setting. It holds the indicator code, the owning report component
 * setting, and an aggregation mode and lag for both the main and the reference value, plus a name,
 * table and field. Each field registers itself on the shared builder as its static initializer
 * runs, and the static block then declares the key.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

public class IndicatorSettingType {

    /**
     * Static fields initialize in source order, so the builder must come first because every field
     * below registers on it through FieldFactory.init.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndicatorSettingType").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringLinkField CODE =
            FieldFactory.init(builder, "code").asSoftStringLink(TIndicatorTypeType.EXT_CODE);
    /**
     * This is the only field here explicitly marked non-nullable, so each indicator setting must
     * name its report component setting by code.
     */
    public static final StringLinkField REPORT_COMPONENT_SETTING =
            FieldFactory.init(builder, "reportComponentSetting")
                    .setNullAllowed(false)
                    .asSoftStringLink(AssetAllocationReportComponentSettingXmlType.CODE);

    public static final LinkField INDICATOR_ID =
            FieldFactory.init(builder, "indicatorId").setNullAllowed(true).asSoftLink(TIndicatorTypeType.INSTANCE);
    public static final LinkField AGGREGATION_MODE =
            FieldFactory.init(builder, "aggregationMode").setNullAllowed(true).asSoftLink(TAggregatModeType.INSTANCE);
    public static final IntegerField LAG = FieldFactory.init(builder, "lag").asInteger();

    /**
     * These mirror AGGREGATION_MODE and LAG for the reference value: the mode may be null and is a
     * soft link to the same aggregation-mode type.
     */
    public static final LinkField REF_AGGREGATION_MODE =
            FieldFactory.init(builder, "refAggregationMode").setNullAllowed(true).asSoftLink(TAggregatModeType.INSTANCE);
    public static final IntegerField REF_LAG = FieldFactory.init(builder, "refLag").asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name").asString();
    public static final StringField TABLE = FieldFactory.init(builder, "table").asString();
    public static final StringField FIELD = FieldFactory.init(builder, "field").asString();

    static {
        // The static block follows every field initializer, so both key fields already exist here;
        // the key is the pair of indicator code and report component setting.
        builder.addKey(CODE);
        builder.addKey(REPORT_COMPONENT_SETTING);
    }
}
