/*
 * Defines the persistent "FundInFundSettings" object type, stored in table FIF_SETTINGS. Each
 * static field registers itself with one shared builder as the class initializes. The static block
 * then sets the primary key, builds the indexes and registers how a setting is rendered as text.
 * The fields link a setting to portfolios, an instrument, an instrument type, a date search
 * algorithm and a settings name. FATHER_ID links back to this same type, so one setting can point
 * at another as its parent.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

public class FundInFundSettingsType {
    /**
     * Declared first because static initializers run in text order: INSTANCE and every field below
     * call this builder, which would still be null if it came later.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundInFundSettings").setTableName("FIF_SETTINGS");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.<IntegerField> init(builder, "id", "FIF_SETTINGS_ID").setNullAllowed(false).asInteger();
    /**
     * Soft link to INSTANCE itself, so it depends on INSTANCE being assigned on the line above;
     * null is allowed, so a setting need not have a parent.
     */
    public static final LinkField FATHER_ID =
            FieldFactory.<LinkField> init(builder, "fatherId", "FATHER_SETTINGS_ID").setNullAllowed(true).asSoftLink(INSTANCE);
    public static final LinkField PORTF_ID = FieldFactory.<LinkField> init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField MASTER_PORTF_ID =
            FieldFactory.<LinkField> init(builder, "masterPortfId", "MASTER_PORTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField INSTRUMENT_ID =
            FieldFactory.<LinkField> init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
    public static final LinkField INSTRUMENT_TYPE_ID =
            FieldFactory.<LinkField> init(builder, "instrumentTypeId", "INSTRUMENT_TYPE_ID").setNullAllowed(true).asLink(TInstrumentTypeType.INSTANCE);
    public static final BooleanField ENABLE_LOOK_THROUGH =
            FieldFactory.<BooleanField> init(builder, "enableLookThrough", "ENABLE_LOOK_THROUGH").asBoolean();
    public static final LinkField FIF_DATE_SEARCH_ALGORITHM =
            FieldFactory.<LinkField> init(builder, "fifDateSearchAlgorithm", "FIF_DATE_SEARCH_ALGORITHM").setNullAllowed(true)
                    .asSoftLink(TDateSearchAlgorithmType.INSTANCE);
    public static final LinkField FIF_SETTINGS_NAME_ID =
            FieldFactory.<LinkField> init(builder, "fifSettingsNameId", "FIF_SETTINGS_NAME_ID").asLink(FundInFundSettingsNameType.INSTANCE);


    static {
        // ID is the only key field, and createIndexFromPk runs after addKey so the key it indexes
        // already holds ID.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Secondary index on MASTER_PORTF_ID alone, separate from the primary-key index.
        builder.createIndex("FIF_IDX1").add(MASTER_PORTF_ID);

        // Runs after the key setup, when INSTANCE is fully built, and attaches the text form
        // produced below to every object of this type.
        TypeStringifiers.registerStringifier(INSTANCE, getFundInFundSettingMoStringifier());
    }

    private static MoStringifier getFundInFundSettingMoStringifier() {
        return (settingMo, moSet) -> {
            // A null setting renders as an empty string.
            if (settingMo == null) {
                return "";
            }

            // Both link targets are resolved inside the caller's moSet, so the linked portfolio
            // and settings-name objects have to be in that set.
            ManagedObject settingNameMo = MoLinkUtils.findTargetMo(settingMo, FIF_SETTINGS_NAME_ID, moSet);
            ManagedObject portfolioMo = MoLinkUtils.findTargetMo(settingMo, PORTF_ID, moSet);

            // Example: a portfolio named "Alpha" with a settings name whose external name is
            // "Default" gives "Alpha - Default".
            return portfolioMo.<String> get(PortfolioType.NAME) + " - " + settingNameMo.<String> get(FundInFundSettingsNameType.EXT_NAME);
        };
    }
}
