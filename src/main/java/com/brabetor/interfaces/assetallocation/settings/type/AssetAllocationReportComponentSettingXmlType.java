/*
 * Declares the field layout of an XML-only report component setting: its code, name, links to
 * look-through and classification settings, enum options stored as blobs, flags, folder and bucket
 * count. Defaults on fields fill values that the XML leaves out, and the unique code is the key
 * that other XML types link to.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportComponentSetting;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

public class AssetAllocationReportComponentSettingXmlType {

    private static final ObjectTypeBuilder builder =
        new ObjectTypeBuilder("AssetAllocationReportComponentSettingXmlType").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Unique and also the key; bucket, favorite bucket and association types link to this field.
     */
    public static final StringLinkField CODE =
        FieldFactory.init(builder, "code", "CODE").setAsUnique()
            .asSoftStringLink(AssetAllocationReportComponentSettingType.CODE);

    public static final StringField NAME =
        FieldFactory.init(builder, "name", "NAME").asString();

    /**
     * Null is allowed, so a component may have no look-through setting.
     */
    public static final StringLinkField LOOKTHROUGH_SETTING_CODE =
        FieldFactory.init(builder, "lookthroughSettingCode", "LOOKTHROUGH_SETTING_CODE").setNullAllowed(true)
            .asSoftStringLink(FundInFundSettingsNameType.EXT_CODE);

    /**
     * Unlike the other links, this one skips the unicity check on the target code.
     */
    public static final StringLinkField CLASSIFICATION_SETTING_CODE =
        FieldFactory.init(builder, "classificationSettingCode", "CLASSIFICATION_SETTING_CODE")
            .asSoftStringLinkWithoutUnicityCheck(UdSegmentType.EXT_CODE);

    /**
     * Enum choices are stored as blobs of the enum class, each with a default that applies when
     * the XML gives none.
     */
    public static final BlobField<ValuationType> VALORIZATION_MODE =
        FieldFactory.init(builder, "valuationType", "VALORIZATION_MODE")
            .setDefaultValue(ValuationType.MARKET_VALUE).asBlob(ValuationType.class);

    public static final BlobField<IndexWeightingOptionType> INDEX_WEIGHTING_OPTION =
        FieldFactory.init(builder, "indexWeightingOption", "INDEX_WEIGHTING_OPTION")
            .setDefaultValue(IndexWeightingOptionType.WEIGHT).asBlob(IndexWeightingOptionType.class);

    public static final BlobField<AssetAllocationWeighingMode> WEIGHTING_MODE =
        FieldFactory.init(builder, "weightingMode", "WEIGHTING_MODE")
            .setDefaultValue(AssetAllocationWeighingMode.NORMAL_WEIGHT).asBlob(AssetAllocationWeighingMode.class);

    /**
     * Only one name is passed to init here, whereas the other fields also pass an upper-case
     * column name.
     */
    public static final BlobField<AssetAllocationRebaseMode> REBASE_MODE =
        FieldFactory.init(builder, "rebaseLevel")
            .setDefaultValue(AssetAllocationRebaseMode.ROOT_LEVEL).asBlob(AssetAllocationRebaseMode.class);

    /**
     * Instrument aggregation is the only flag here that defaults to true.
     */
    public static final BooleanField INSTRUMENT_AGGREGATION =
        FieldFactory.init(builder, "instrumentAggregation", "INSTRUMENT_AGGREGATION")
            .setDefaultValue(true).asBoolean();

    public static final BooleanField DO_NOT_STORE_INSTRUMENT_LEVEL =
        FieldFactory.init(builder, "doNotStoreInstrumentLevel", "DO_NOT_STORE_INSTRUMENT_LEVEL")
            .setDefaultValue(false).asBoolean();

    /**
     * The folder link defaults to id -3 when none is given.
     */
    public static final LinkField FOLDER_ID =
        FieldFactory.init(builder, "folderId", "FOLDER_ID").setDefaultValue(-3)
            .asLink(FolderType.INSTANCE);

    /**
     * Bucket count has no default and may be absent.
     */
    public static final IntegerField NUMBER_OF_BUCKETS =
        FieldFactory.init(builder, "numberOfBuckets", "NUMBER_OF_BUCKETS").asInteger();

    public static final BooleanField HEDGE_SHARE_ENABLED =
        FieldFactory.init(builder, "hedgeShareEnabled", "HEDGE_SHARE_ENABLED").setDefaultValue(false).asBoolean();

    public static final BooleanField WITH_ADJUSTED_WEIGHT =
        FieldFactory.init(builder, "withAdjustedWeight", "WITH_ADJUSTED_WEIGHT").setDefaultValue(false).asBoolean();

    public static final AssetAllocationReportComponentSetting DEFAULT = new AssetAllocationReportComponentSetting();

    static {
        // The code alone identifies a component setting.
        builder.addKey(CODE);
    }

}
