/*
 * Defines the metamodel for one slot of an asset-breakdown setting, stored in
 * ASSET_ALLOCATION_SETTING_SLOT, and registers how slots are audited, displayed, ordered and
 * filtered. Fields are created in declaration order from a single builder, then the static block
 * adds the key on SLOT_ID, registers the helpers and fills the list that
 * getNullFieldsForExternalSlot exposes. Each slot points to its parent setting and carries a
 * position, optional links to a breakdown type, portfolio configuration, segment and segmentation
 * level, plus flags and bucket counts. SlotMoStringifier turns a slot into a one-line label from
 * the setting name, slot name and position.
 */
package com.brabetor.metamodel.functions.assetbreakdown;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.BooleanMoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.audit.AASettingAuditInfo;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TAssetBreakdownTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetBreakdownSettingSlotType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetBreakdownSettingSlot").setTableName("ASSET_ALLOCATION_SETTING_SLOT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Required link to the parent setting; SlotMoStringifier reads the setting's NAME through it
     * for the start of the label.
     */
    public static final LinkField ASSET_ALLOCATION_SETTING_ID = FieldFactory.init(builder, "setting", "ASSET_ALLOCATION_SETTING_ID")
            .setNullAllowed(false).asLink(AssetBreakdownSettingType.INSTANCE);

    /**
     * Required and used by the comparator registered below, so slots sort by this value; it is not
     * part of the key.
     */
    public static final IntegerField POSITION = FieldFactory.init(builder, "position", "SLOT_POSITION")
            .setNullAllowed(false).asInteger(1);

    /**
     * Sole key column; neither the setting link nor the position takes part in the key.
     */
    public static final IntegerField SLOT_ID = FieldFactory.init(builder, "slotId", "SLOT_ID")
            .setNullAllowed(false).asInteger();

    /**
     * Optional soft link whose ReportingItemType NAME becomes the quoted slot name in the label,
     * shown as '-' when empty.
     */
    public static final LinkField SLOT_NAME_ID = FieldFactory.init(builder, "slotName", "SLOT_NAME_ID")
            .setNullAllowed(true).setDefaultValue(null).asSoftLink(ReportingItemType.INSTANCE);

    public static final LinkField ASSET_BREAKDOWN_TYPE = FieldFactory.init(builder, "assetBreakdownType", "ASSET_ALLOCATION_TYPE_ID")
            .setNullAllowed(true).asLink(TAssetBreakdownTypeType.INSTANCE);

    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfig", "PORTF_CONFIG_ID")
            .setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);

    public static final LinkField SEGMENT_ID = FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID")
            .setNullAllowed(true).asLink(UdSegmentType.INSTANCE);

    /**
     * Defaults to the id of TSegmentationLevelType.MO_1 rather than to null.
     */
    public static final LinkField SEGMENTATION_LEVEL = FieldFactory.init(builder, "segmentationLevel", "SEGMENTATION_LEVEL")
            .setNullAllowed(true).setDefaultValue(TSegmentationLevelType.MO_1.getId()).asSoftLink(TSegmentationLevelType.INSTANCE);

    public static final BooleanField CASH_INCLUDED = FieldFactory.init(builder, "cashIncluded", "CASH_INCLUDED")
            .asBoolean();

    public static final LinkField OTHER_BUCKET_ID = FieldFactory.init(builder, "otherBucket", "OTHER_BUCKET_ID")
            .setNullAllowed(true).setDefaultValue(null).asSoftLink(ReportingItemType.INSTANCE);
            
    public static final BooleanField IS_EXTERNAL = FieldFactory.init(builder, "isExternal", "IS_EXTERNAL")
            .asBoolean();

    public static final IntegerField AGGREGATED_BUCKET_COUNT = FieldFactory.init(builder, "aggregatedBucketCount", "AGGREGATED_BUCKET_COUNT")
            .asInteger(1);

    public static final IntegerField DISPLAYED_BUCKET_COUNT = FieldFactory.init(builder, "displayedBucketCount", "DISPLAYED_BUCKET_COUNT")
            .asInteger(1);

    public static final BooleanField IS_FUND_SPLIT = FieldFactory.init(builder, "isFundSplit", "IS_FUND_SPLIT")
            .setNullAllowed(true).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * The three deprecated fields are still declared but are left out of the external-slot null
     * list; SPLIT_TIME_OFFSET is also non-null with default 1.
     */
    @Deprecated
    public static final BooleanField IS_FUTURE_SPLIT = FieldFactory.init(builder, "isFutureSplit", "IS_FUTURE_SPLIT")
            .setNullAllowed(true).asBoolean();

    @Deprecated
    public static final BooleanField IS_TRACKER_SPLIT = FieldFactory.init(builder, "isTrackerSplit", "IS_TRACKER_SPLIT")
            .setNullAllowed(true).asBoolean();

    @Deprecated
    public static final IntegerField SPLIT_TIME_OFFSET = FieldFactory.init(builder, "splitTimeOffset", "SPLIT_TIME_OFFSET")
            .setNullAllowed(false).setDefaultValue(1).asInteger();

    public static final BooleanField ALL_LANGUAGES = FieldFactory.init(builder, "allLanguages", "ALL_LANGUAGES")
	        .setDefaultValue(Boolean.FALSE).setNullAllowed(true).asBoolean();
	
    public static final BooleanField HEAD_STOCK_ANALYSIS = FieldFactory.init(builder, "headStockAnalysis", "HEAD_STOCK_ANALYSIS")
            .setNullAllowed(true).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * Assigned once in the static block after all fields exist, and handed out only through the
     * read-only view from getNullFieldsForExternalSlot.
     */
    private static final List<Field> NULL_FIELDS_FOR_EXTERNAL_SLOT;

    static {
        // Key on SLOT_ID only, so two slots of one setting with the same position are not kept
        // apart by the key.
        builder.addKey(SLOT_ID);
        builder.createIndexFromPk();

        // Attaches AASettingAuditInfo under AuditInfo.ID.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AASettingAuditInfo());

        TypeStringifiers.registerStringifier(INSTANCE, new SlotMoStringifier());

        // The four flags get the same BooleanMoStringifier setup, with "yes" followed by two empty
        // strings.
        FieldStringifiers.registerStringifier(IS_EXTERNAL, new BooleanMoStringifier(IS_EXTERNAL, "yes", "", ""));
        FieldStringifiers.registerStringifier(CASH_INCLUDED, new BooleanMoStringifier(CASH_INCLUDED, "yes", "", ""));
        FieldStringifiers.registerStringifier(IS_FUND_SPLIT, new BooleanMoStringifier(IS_FUND_SPLIT, "yes", "", ""));
        FieldStringifiers.registerStringifier(HEAD_STOCK_ANALYSIS, new BooleanMoStringifier(HEAD_STOCK_ANALYSIS, "yes", "", ""));

        // Orders slots by POSITION, the same value shown at the end of the label.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(POSITION));
        
        // Registers a filter on the SEGMENT_ID link that compares UdSegmentType.SEGMENT_TYPE_ID
        // with TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.
        LinkFieldFilters.register(SEGMENT_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID,
                TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID));
        
        // Twelve fields: the configuration links, segmentation level, cash flag, slot name, other
        // bucket, both bucket counts and the fund-split, all-languages and head-stock flags;
        // SLOT_ID, POSITION, the setting link, IS_EXTERNAL and the deprecated fields are not in
        // it.
        NULL_FIELDS_FOR_EXTERNAL_SLOT = new ArrayList<>();
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(ASSET_BREAKDOWN_TYPE);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(PORTF_CONFIG_ID);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(SEGMENT_ID);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(SEGMENTATION_LEVEL);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(CASH_INCLUDED);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(SLOT_NAME_ID);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(OTHER_BUCKET_ID);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(DISPLAYED_BUCKET_COUNT);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(AGGREGATED_BUCKET_COUNT);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(IS_FUND_SPLIT);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(ALL_LANGUAGES);
        NULL_FIELDS_FOR_EXTERNAL_SLOT.add(HEAD_STOCK_ANALYSIS);
    }

    /**
     * Registered as the type stringifier in the static block; builds its two link stringifiers
     * once in the constructor and reuses them for every slot.
     */
    private static class SlotMoStringifier implements MoStringifier {

        private final MoLinkStringifier settingStringifier;

        private final MoLinkStringifier slotNameStringifier;

        /**
         * Each MoLinkStringifier follows a link field from the slot and prints one field of the
         * target: the setting's NAME here and the reporting item's NAME below.
         */
        public SlotMoStringifier() {
            settingStringifier = new MoLinkStringifier(ASSET_ALLOCATION_SETTING_ID,
                    new MoFieldStringifier(AssetBreakdownSettingType.NAME));
            slotNameStringifier = new MoLinkStringifier(SLOT_NAME_ID,
                    new MoFieldStringifier(ReportingItemType.NAME));
        }

        @Override
        public String toString(ManagedObject slotMo, ReadOnlyMoSet moSet) {
            // A null slot yields an empty string before any field is read.
            if (slotMo == null) {
                return "";
            }

            // A null position is appended as the text "null" by StringBuilder.
            Integer position = slotMo.get(POSITION);
            String slotName = slotNameStringifier.toString(slotMo, moSet);
            if (StringUtils.isEmptyString(slotName)) {
                slotName = "-";
            }
            // Example: setting name "Global", slot name "Equities" and position 2 give "Global :
            // Slot 'Equities' (Position = 2)"; with no slot name the same slot gives "Global :
            // Slot '-' (Position = 2)".
            return new StringBuilder(settingStringifier.toString(slotMo, moSet))
                    .append(" : ").append("Slot").append(" '").append(slotName).append("'")
                    .append(" ").append("(").append("Position").append(" = ").append(position).append(")")
                    .toString();
        }

    }
    
    /**
     * Returns an unmodifiable view of the shared list, so callers can read it but not change it; a
     * new wrapper is created on each call.
     */
    public static List<Field> getNullFieldsForExternalSlot() {
        return Collections.unmodifiableList(NULL_FIELDS_FOR_EXTERNAL_SLOT);
    }
    
}
