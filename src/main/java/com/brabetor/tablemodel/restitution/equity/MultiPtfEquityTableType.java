/*
 * Declares the metamodel of the multi-portfolio equity table: an object type marked as not stored
 * in the database, its typed fields, and how each field maps to a table column. Field initialisers
 * run in textual order, and each one adds a field to the shared static builder. The static block
 * runs after every field exists. It sets ID as the key, registers each other field as a column
 * with a consecutive Swing model index from 0 to 39 and optional tags, and queues the default
 * column set from MultiPtfEquityTableInstances through postInit.
 */
package com.brabetor.tablemodel.restitution.equity;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.TargetSwingModel;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TCobCategoryTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;

@TargetSwingModel("MultiplePtfRestitutionFrame.MultiPtfModel")
public class MultiPtfEquityTableType {
    /**
     * Must stay the first static field, because every initialiser below and the static block read
     * it in textual order during class initialisation.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("MultiPtfEquityTable").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The only field the static block does not register as a column; it becomes the key of the
     * type instead.
     */
    public static final IntegerField ID =  FieldFactory.init(builder, "id", "ID").asInteger();

    /**
     * Each field is made by FieldFactory.init from the builder and two names, then typed by the
     * chained as... call. Percent-valued doubles pass DoubleFormat.PERCENT.
     */
    public static final StringField PORTFOLIO_NAME = FieldFactory.init(builder, "ptfName", "PORTFOLIO_NAME").asString();
    public static final DoubleField GROSS_PTF_PERF = FieldFactory.init(builder,"grossPtfPerf", "GROSS_PTF_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_PERF = FieldFactory.init(builder,"bmkPerf", "BMK_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_TOTAL_RETURN = FieldFactory.init(builder,"ptfTotalReturn", "PTF_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_TOTAL_RETURN = FieldFactory.init(builder,"bmkTotalReturn", "BMK_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField MANAGEMENT_FEES = FieldFactory.init(builder,"managementFees", "MANAGEMENT_FEES").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_RETURN = FieldFactory.init(builder,"excessReturn", "EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_ASSET_ALLOCATION = FieldFactory.init(builder,"ptfAssetAllocation", "PTF_ASSET_ALLOCATION").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_ALLOCATION_EFFECT = FieldFactory.init(builder,"ptfAllocEffect", "PTF_ALLOCATION_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_CURRENCY_EFFECT = FieldFactory.init(builder,"ptfCurrencyEffect", "PTF_CURRENCY_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_STOCK_PICKING = FieldFactory.init(builder,"ptfStockPicking", "PTF_STOCK_PICKING").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_INTERACTION = FieldFactory.init(builder,"ptfInteraction", "PTF_INTERACTION").asDouble(DoubleFormat.PERCENT);
    /**
     * The two date fields are registered as columns 12 and 13, right after the eleven double
     * columns 1 to 11.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder,"beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder,"endDate", "END_DATE").asDate();

    /**
     * Each link field targets another type's INSTANCE. CURRENCY_DATA_PROVIDER_ID,
     * INSTR_DATA_PROVIDER_ID and OTC_DATA_PROVIDER_ID all target TDataProviderType.
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder,"currency", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder,"portfConfigId", "PORTF_CONFIG_ID").asLink(TPortfConfigType.INSTANCE);
    public static final LinkField UD_GROUP_ID = FieldFactory.init(builder,"udGroupId", "UD_GROUP_ID").asLink(UdGroupType.INSTANCE);
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder,"frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField CLASSIF_COB_ID = FieldFactory.init(builder, "classCobid", "CLASSIF_COB_ID").asLink(TCobCategoryTypeType.INSTANCE);
    public static final LinkField CURRENCY_DATA_PROVIDER_ID = FieldFactory.init(builder, "currencyDataProvider", "CURRENCY_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);
    public static final LinkField INSTR_DATA_PROVIDER_ID = FieldFactory.init(builder, "instrDataProvider", "INSTR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);
    public static final LinkField JURIDICAL_FORM_ID = FieldFactory.init(builder, "juridicalFormId", "JURIDICAL_FORM_ID").asLink(TJuridicalFormTypeType.INSTANCE);
    public static final LinkField MANAGEMENT_TYPE_ID = FieldFactory.init(builder, "managementTypeId", "MANAGEMENT_TYPE_ID").asLink(TManagementTypeType.INSTANCE);
    public static final LinkField OTC_DATA_PROVIDER_ID = FieldFactory.init(builder, "otcDataProviderId", "OTC_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);
    public static final LinkField SHARE_CLASS_ID = FieldFactory.init(builder, "shareClassId", "SHARE_CLASS_ID").asLink(TShareClassType.INSTANCE);
    public static final LinkField SHARES_TYPE_ID = FieldFactory.init(builder, "sharesTypeId", "SHARES_TYPE_ID").asLink(TSharesTypeType.INSTANCE);

    /**
     * These doubles become columns 26 to 39, and none of them is in the default instance.
     */
    public static final DoubleField PEER_GROUP = FieldFactory.init(builder, "peerGroup", "PEER_GROUP").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_MODIFIED_DURATION = FieldFactory.init(builder, "ptfModifiedDuration", "PTF_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_MODIFIED_DURATION = FieldFactory.init(builder, "bmkModifiedDuration", "BMK_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    /**
     * The only double field here built without DoubleFormat.PERCENT.
     */
    public static final DoubleField BETA = FieldFactory.init(builder, "beta", "BETA").asDouble();
    public static final DoubleField PURE_CURRENCY_EFFECT_ABS = FieldFactory.init(builder, "pureCurrencyEffectAbs", "PURE_CURRENCY_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ASSET_ALLOCATION_INSTR_ABS = FieldFactory.init(builder,"assetAllocationInstrAbs", "ASSET_ALLOCATION_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField STOCK_PICKING_INSTR_ABS = FieldFactory.init(builder, "stockPickingInstrAbs", "STOCK_PICKING_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_RETURN_INSTR_ABS = FieldFactory.init(builder, "excessReturnInstrAbs", "EXCESS_RETURN_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_VALO_EFFECT_INSTR_ABS = FieldFactory.init(builder, "benchValoEffectInstrAbs", "BENCH_VALO_EFFECT_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FIF_RESIDUAL_INSTR_ABS = FieldFactory.init(builder, "fifResidualInstrAbs", "FIF_RESIDUAL_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_VALO_EFFECT_ABS = FieldFactory.init(builder, "benchValoEffectAbs", "ATGAI_BENCH_VALO_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FIF_RESIDUAL_EFFECT_ABS = FieldFactory.init(builder, "fifResidualEffectAbs", "ATGAI_FIF_RESIDUAL_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DECOMPOSED_BENCH_INSTR_PERF = FieldFactory.init(builder, "decomposedBenchInstrPerf", "DECOMPOSED_BENCH_INSTR_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DECOMPOSED_BENCH_PERF = FieldFactory.init(builder, "decomposedBenchPerf", "DECOMPOSED_BENCH_PERF").asDouble(DoubleFormat.PERCENT);

    static {
        // Runs after all field initialisers above, so every field passed in this block is already
        // set.
        builder.addKey(ID);

        // The type is registered as its own underlying type. Consistent with that, each
        // registerColumn call below passes the same field as both arguments.
        TableModels.registerUnderlyingType(INSTANCE, INSTANCE);
        // Swing model indexes run from 0 to 39 in call order, with no gaps or repeats. A new
        // column would take 40 to keep that pattern.
        TableModels.registerColumn(PORTFOLIO_NAME, PORTFOLIO_NAME).setSwingModel(0);
        // addTag accepts one or several tags per call. PORTFOLIO_NAME, EXCESS_RETURN, the two
        // dates and all link columns get no tag.
        TableModels.registerColumn(GROSS_PTF_PERF, GROSS_PTF_PERF).setSwingModel(1).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_PERF, BMK_PERF).setSwingModel(2).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(PTF_TOTAL_RETURN, PTF_TOTAL_RETURN).setSwingModel(3).addTag(Tag.PTF);
        TableModels.registerColumn(BMK_TOTAL_RETURN, BMK_TOTAL_RETURN).setSwingModel(4).addTag(Tag.BMK);
        TableModels.registerColumn(MANAGEMENT_FEES, MANAGEMENT_FEES).setSwingModel(5).addTag(Tag.PTF);
        TableModels.registerColumn(EXCESS_RETURN, EXCESS_RETURN).setSwingModel(6);
        TableModels.registerColumn(PTF_ASSET_ALLOCATION, PTF_ASSET_ALLOCATION).setSwingModel(7).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(PTF_ALLOCATION_EFFECT, PTF_ALLOCATION_EFFECT).setSwingModel(8).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(PTF_CURRENCY_EFFECT, PTF_CURRENCY_EFFECT).setSwingModel(9).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(PTF_STOCK_PICKING, PTF_STOCK_PICKING).setSwingModel(10).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(PTF_INTERACTION, PTF_INTERACTION).setSwingModel(11).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(BEGIN_DATE, BEGIN_DATE).setSwingModel(12);
        TableModels.registerColumn(END_DATE, END_DATE).setSwingModel(13);
        // The link columns take indexes 14 to 25 in the same order in which the link fields are
        // declared.
        TableModels.registerColumn(CURRENCY_ID, CURRENCY_ID).setSwingModel(14);
        TableModels.registerColumn(PORTF_CONFIG_ID, PORTF_CONFIG_ID).setSwingModel(15);
        TableModels.registerColumn(UD_GROUP_ID, UD_GROUP_ID).setSwingModel(16);
        TableModels.registerColumn(FREQUENCY_ID, FREQUENCY_ID).setSwingModel(17);
        TableModels.registerColumn(CLASSIF_COB_ID, CLASSIF_COB_ID).setSwingModel(18);
        TableModels.registerColumn(CURRENCY_DATA_PROVIDER_ID, CURRENCY_DATA_PROVIDER_ID).setSwingModel(19);
        TableModels.registerColumn(INSTR_DATA_PROVIDER_ID, INSTR_DATA_PROVIDER_ID).setSwingModel(20);
        TableModels.registerColumn(JURIDICAL_FORM_ID, JURIDICAL_FORM_ID).setSwingModel(21);
        TableModels.registerColumn(MANAGEMENT_TYPE_ID, MANAGEMENT_TYPE_ID).setSwingModel(22);
        TableModels.registerColumn(OTC_DATA_PROVIDER_ID, OTC_DATA_PROVIDER_ID).setSwingModel(23);
        TableModels.registerColumn(SHARE_CLASS_ID, SHARE_CLASS_ID).setSwingModel(24);
        TableModels.registerColumn(SHARES_TYPE_ID, SHARES_TYPE_ID).setSwingModel(25);
        // From here on every column gets at least one tag.
        TableModels.registerColumn(PEER_GROUP, PEER_GROUP).setSwingModel(26).addTag(Tag.BMK);
        TableModels.registerColumn(PTF_MODIFIED_DURATION, PTF_MODIFIED_DURATION).setSwingModel(27).addTag(Tag.INDIC);
        TableModels.registerColumn(BMK_MODIFIED_DURATION, BMK_MODIFIED_DURATION).setSwingModel(28).addTag(Tag.INDIC);
        TableModels.registerColumn(BETA, BETA).setSwingModel(29).addTag(Tag.INDIC).addTag(Tag.INDIC);
        TableModels.registerColumn(PURE_CURRENCY_EFFECT_ABS, PURE_CURRENCY_EFFECT_ABS).setSwingModel(30).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(ASSET_ALLOCATION_INSTR_ABS, ASSET_ALLOCATION_INSTR_ABS).setSwingModel(31).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(STOCK_PICKING_INSTR_ABS, STOCK_PICKING_INSTR_ABS).setSwingModel(32).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(EXCESS_RETURN_INSTR_ABS, EXCESS_RETURN_INSTR_ABS).setSwingModel(33).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(BENCH_VALO_EFFECT_INSTR_ABS, BENCH_VALO_EFFECT_INSTR_ABS).setSwingModel(34).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(FIF_RESIDUAL_INSTR_ABS, FIF_RESIDUAL_INSTR_ABS).setSwingModel(35).addTag(Tag.PTF);
        TableModels.registerColumn(BENCH_VALO_EFFECT_ABS, BENCH_VALO_EFFECT_ABS).setSwingModel(36).addTag(Tag.EQUITY_EFFECTS);
        TableModels.registerColumn(FIF_RESIDUAL_EFFECT_ABS, FIF_RESIDUAL_EFFECT_ABS).setSwingModel(37).addTag(Tag.PTF);
        TableModels.registerColumn(DECOMPOSED_BENCH_INSTR_PERF, DECOMPOSED_BENCH_INSTR_PERF).setSwingModel(38).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(DECOMPOSED_BENCH_PERF, DECOMPOSED_BENCH_PERF).setSwingModel(39).addTag(Tag.BMK, Tag.PERF);

        // the default column set is registered once the type is fully initialised
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                // registerAllInitialInstances reads this type's static fields and INSTANCE.
                // Handing it to the builder leaves the timing of the default-instance registration
                // to the builder's complete() call rather than to this static block.
                MultiPtfEquityTableInstances.registerAllInitialInstances();
            }
        });
    }
}
