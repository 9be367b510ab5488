/*
 * Declares an in-memory metamodel object type, kept out of the database, for one rating setting
 * inside a report component setting. The rating is identified by a generic typology code and may
 * also point to an indicator and a typology rating entry. The code and the report component
 * setting together form the key, which is registered only after all field initializers have run.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class RatingSettingType {
    /**
     * The builder must precede the fields, because each FieldFactory.init call registers a field
     * on it during static initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RatingSettingType").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringLinkField CODE =
            FieldFactory.init(builder, "code").asSoftStringLink(TTypogenTypeType.EXT_CODE);
    public static final StringLinkField REPORT_COMPONENT_SETTING =
            FieldFactory.init(builder, "reportComponentSetting")
                    .setNullAllowed(false)
                    .asSoftStringLink(AssetAllocationReportComponentSettingXmlType.CODE);

    /**
     * Unlike in the indicator setting, the aggregation mode here cannot be null and defaults to
     * the weighted-average mode's id when no value is supplied.
     */
    public static final LinkField AGGREGATION_MODE =
            FieldFactory.init(builder, "aggregationMode")
                    .setNullAllowed(false)
                    .setDefaultValue(TAggregatModeType.AggregationMode.WEIGHTED_AVERAGE.getId())
                    .asSoftLink(TAggregatModeType.INSTANCE);

    public static final StringField NAME = FieldFactory.init(builder, "name").asString();

    public static final LinkField INDICATOR_ID =
            FieldFactory.init(builder, "indicatorId").setNullAllowed(true).asSoftLink(TIndicatorTypeType.INSTANCE);

    /**
     * This links to the same generic typology type whose external code backs CODE, but it does so
     * by id and may be null.
     */
    public static final LinkField RATING_ID =
            FieldFactory.init(builder, "ratingId")
                    .setNullAllowed(true)
                    .asSoftLink(TTypogenTypeType.INSTANCE);

    static {
        // The key is the pair of code and report component setting, declared once both fields
        // above have been built.
        builder.addKey(CODE);
        builder.addKey(REPORT_COMPONENT_SETTING);
    }
}
