/*
 * Defines the metamodel of the composite index entity, stored in the COMPOSITE_INDEX table. Each
 * public static field is one column, created through FieldFactory on the single shared builder.
 * The static block then adds the primary key and indexes, display and naming rules, filters on
 * link pickers, foreign keys that are created later, and audit, user-tracking, read-only and
 * workflow metadata on INSTANCE. Java runs static initializers in text order, so the builder and
 * INSTANCE exist before any field is created, and the constants and MO_UNDEFINED are set only
 * after the static block has run.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.favorites.PostQueryFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.utils.UdClassifMoStringifier;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.THedgeMethodType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TIndexProducersType;
import com.brabetor.metamodel.typology.TIndexTypeType;
import com.brabetor.metamodel.typology.TIndexWeightedTypeType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TCECalculationMethodType;
import com.brabetor.metamodel.typology.internaltypology.THedgeCapitalType;
import com.brabetor.metamodel.typology.internaltypology.THedgeWeightCalculationMethodType;
import com.brabetor.metamodel.typology.internaltypology.TIndexFilteredMethodType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;
import com.brabetor.model.constraints.ReadOnlyFactory;

/**
 * Composite index.
 */
public class CompositeIndexType {

    /**
     * Single builder shared by every field declaration, by the static block and by MoIndexType. It
     * must stay first in the class, because every later initializer passes it to FieldFactory.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositeIndex")
            .setTableName("COMPOSITE_INDEX")
            .asDocumentable(DocCategory.BENCHMARK);
    /**
     * Taken from the builder before any field exists. The fields are added to this same type
     * afterwards, which is what lets PROXY_INDEX_ID and the other self-links below point at
     * INSTANCE.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "INDEX_ID").setNullAllowed(false).asInteger();
    /**
     * Marked unique and limited to 120 characters. It is also backed by IDX_COMPOSITE_INDEX_CODE
     * in the static block and is the code field used by the stringifiers.
     */
    public static final StringField INDEX_CODE = FieldFactory.init(builder, "indexCode", "INDEX_CODE").setAsUnique().asString(120);
    public static final StringField INDEX_NAME = FieldFactory.init(builder, "indexName", "INDEX_NAME").asString(255);
    public static final LinkField INDEX_TYPE_ID = FieldFactory.init(builder, "typeId", "INDEX_TYPE_ID").setNullAllowed(true).asLink(TIndexTypeType.INSTANCE);
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
    /**
     * Values are MULTI_LINE_COMPOSED and MONO_COMPOSED, declared near the end of the class. It is
     * tested through isMonoComposedIndex, and it is a soft link, unlike the hard links around it.
     */
    public static final LinkField INDEX_FLAG_COMPO = FieldFactory.init(builder, "indexFlagCompo", "INDEX_FLAG_COMPO").setDefaultValue(0).setNullAllowed(true).setDefaultValue(null).asSoftLink(TIndexFlagCompoType.INSTANCE); // 0 : indice composé multi-lignes  // 1 : Indice de type Mono-ligne
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    /**
     * Takes the EXCHANGE_RATES and STANDARD_EXCHANGE_RATES constants below. A new record gets 1
     * unless a value is set.
     */
    public static final IntegerField INDEX_CCY_SOURCE = FieldFactory.init(builder, "indexCcySource", "INDEX_CCY_SOURCE").setDefaultValue(1).asInteger(); // 1 = STANDARD_EXCHANGE_RATES
    public static final StringField INDEX_EXT_CODE = FieldFactory.init(builder, "indexExtCode", "EXT_CODE").asString(120);
    public static final StringField INDEX_EXT_NAME = FieldFactory.init(builder, "indexExtName", "EXT_NAME").asString(255);
    public static final DateField FIRST_PRICE_DATE = FieldFactory.init(builder, "firstPriceDate", "INDEX_FIRST_PRICE_DATE").asDate();
    /**
     * The DIVIDEND_CAP_* constants further down name these codes.
     */
    public static final IntegerField DIVIDEND_CAP = FieldFactory.init(builder, "dividendCap", "INDEX_DIVIDEND_CAP").asInteger(); //-1=Default;0=price indice ;1=net reinv;2=grossreinv
    public static final LinkField INDEX_CLASS_ID = FieldFactory.init(builder, "indexClassId", "INDEX_CLASS_ID").asLink(TIndexClassType.INSTANCE);
    /**
     * The default is read from the id of a TCECalculationMethodType object, so it follows that
     * typology rather than a literal number.
     */
    public static final LinkField CE_METHOD_TYPE_ID = FieldFactory.init(builder, "compoType", "INDEX_COMPO_TYPE").setNullAllowed(true).setDefaultValue(TCECalculationMethodType.MO_FROM_DIVIDEND_AND_SPLIT.getId()).asSoftLink(TCECalculationMethodType.INSTANCE);
    public static final LinkField IDX_FILTERED_METHOD_TYPE_ID = FieldFactory.init(builder, "idxFilteredMethodTypeId", "IDX_FILTERED_METHOD_TYPE_ID").setNullAllowed(true).setDefaultValue(TIndexFilteredMethodType.MO_OFFICIAL.getId()).asSoftLink(TIndexFilteredMethodType.INSTANCE);
    /**
     * Self-reference: one composite index can name another composite index as its proxy.
     */
    public static final LinkField PROXY_INDEX_ID = FieldFactory.init(builder, "proxyIndexId", "PROXY_INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    public static final LinkField WEIGHTED_TYPE_ID = FieldFactory.init(builder, "weightedTypeId", "IDX_WEIGHTED_TYPE_ID").setNullAllowed(true).setDefaultValue(TIndexWeightedTypeType.MO_WEIGHTS.getId()).asLink(TIndexWeightedTypeType.INSTANCE);
    public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);
    public static final IntegerField FLOW_METHOD = FieldFactory.init(builder, "flowMethod", "INDEX_FLOW_METHOD").asInteger();
    public static final LinkField PRODUCER_ID = FieldFactory.init(builder, "producerId", "INDEX_PRODUCER_ID").setNullAllowed(true).asLink(TIndexProducersType.INSTANCE);
    public static final LinkField INSTRUMENT_REF_ID = FieldFactory.init(builder, "instrumentRefId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
    /**
     * Soft link whose default is the literal 11.
     */
    public static final LinkField MON_METHOD = FieldFactory.init(builder, "monMethod", "INDEX_MON_METHOD").setDefaultValue(11).asSoftLink(TIndexLevelMethodologyType.INSTANCE);
    public static final DateField FIRST_COMPO_DATE = FieldFactory.init(builder, "firstCompoDate", "INDEX_FIRST_COMPO_DATE").asDate();
    public static final DateField CLOSE_DATE = FieldFactory.init(builder, "closeDate", "INDEX_END_DATE").asDate();
    public static final IntegerField DATA_SUPPLY_DELAY = FieldFactory.init(builder, "dataSupplyDelay", "INDEX_DATA_SUPPLY_DELAY").asInteger();
    public static final IntegerField INDEX_ALIVE = FieldFactory.init(builder, "indexAlive", "INDEX_ALIVE").asInteger();
    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProvider", "DATA_PROVIDER_ID").setNullAllowed(true).asLink(TDataProviderType.INSTANCE);
    public static final IntegerField INDEX_FLOATING_BASIS = FieldFactory.init(builder, "floatingBasis", "INDEX_FLOATING_BASIS").asInteger();
    /**
     * The five free text, three free number, three free date and three free typology pairs are
     * generic extension columns. They all follow the same declaration pattern.
     */
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();
    public static final DoubleField FREE_NUM_1 = FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();
    public static final DoubleField FREE_NUM_2 = FieldFactory.init(builder, "freeNum2", "FREE_NUM_2").asDouble();
    public static final DoubleField FREE_NUM_3 = FieldFactory.init(builder, "freeNum3", "FREE_NUM_3").asDouble();
    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
    /**
     * Each FREE_TYPO_TYPE_ID_n is paired with FREE_TYPO_VALUE_ID_n in a two-column foreign key
     * created in the postInit block.
     */
    public static final LinkField FREE_TYPO_TYPE_ID_1 = FieldFactory.init(builder, "freeTypoTypeId1", "FREE_TYPOTYPE_ID1").setNullAllowed(true).asSoftLink(TTypogenTypeType.INSTANCE);
    public static final IntegerField FREE_TYPO_VALUE_ID_1 = FieldFactory.init(builder, "freeTypoValueId1", "FREE_TYPOVALUE_ID1").asInteger();
    public static final LinkField FREE_TYPO_TYPE_ID_2 = FieldFactory.init(builder, "freeTypoTypeId2", "FREE_TYPOTYPE_ID2").setNullAllowed(true).asSoftLink(TTypogenTypeType.INSTANCE);
    public static final IntegerField FREE_TYPO_VALUE_ID_2 = FieldFactory.init(builder, "freeTypoValueId2", "FREE_TYPOVALUE_ID2").asInteger();
    public static final LinkField FREE_TYPO_TYPE_ID_3 = FieldFactory.init(builder, "freeTypoTypeId3", "FREE_TYPOTYPE_ID3").setNullAllowed(true).asSoftLink(TTypogenTypeType.INSTANCE);
    public static final IntegerField FREE_TYPO_VALUE_ID_3 = FieldFactory.init(builder, "freeTypoValueId3", "FREE_TYPOVALUE_ID3").asInteger();
    /**
     * The five shared category integers get their display through UdClassifMoStringifier, one per
     * AGGREGATED_PTF typology type, in the static block.
     */
    public static final IntegerField SHARED_CATEGORY_1 = FieldFactory.init(builder, "sharedCategory1", "SHARED_CATEGORY_1").setNullAllowed(true).asInteger();
    public static final IntegerField SHARED_CATEGORY_2 = FieldFactory.init(builder, "sharedCategory2", "SHARED_CATEGORY_2").setNullAllowed(true).asInteger();
    public static final IntegerField SHARED_CATEGORY_3 = FieldFactory.init(builder, "sharedCategory3", "SHARED_CATEGORY_3").setNullAllowed(true).asInteger();
    public static final IntegerField SHARED_CATEGORY_4 = FieldFactory.init(builder, "sharedCategory4", "SHARED_CATEGORY_4").setNullAllowed(true).asInteger();
    public static final IntegerField SHARED_CATEGORY_5 = FieldFactory.init(builder, "sharedCategory5", "SHARED_CATEGORY_5").setNullAllowed(true).asInteger();
    public static final BooleanField HEDGE = FieldFactory.init(builder, "hedge", "INDEX_HEDGE").asBoolean();
    public static final BooleanField HEDGE_RECONCILE_RETURNS = FieldFactory.init(builder, "hedgeReconcileReturns", "HEDGE_RECONCILE_RETURNS").asBoolean();
    public static final LinkField HEDGE_METHOD_ID = FieldFactory.init(builder, "hedgeMethod", "HEDGE_METHOD_ID").setDefaultValue(THedgeMethodType.FIRST_BUSINESS_DAY_OF_MONTH).asLink(THedgeMethodType.INSTANCE);
    public static final DoubleField HEDGE_RATIO = FieldFactory.init(builder, "hedgeRatio", "HEDGE_RATIO").asDouble();
    /**
     * UNDERLYING_INDEX_ID, IDX_COMPO_SRC_ID and IDX_LEVEL_SRC_ID are also self-links to INSTANCE.
     * They name other composite indices as underlying index, composition source or level source.
     */
    public static final LinkField UNDERLYING_INDEX_ID = FieldFactory.init(builder, "underLyingIndexId", "UNDERLYING_INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    /**
     * UD_SEGMENT_IN_ID and UD_SEGMENT_EX_ID share the same target type and the same link filter,
     * registered in the static block.
     */
    public static final LinkField UD_SEGMENT_IN_ID = FieldFactory.init(builder, "udSegmentInId", "UD_SEGMENT_IN_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
    public static final LinkField UD_SEGMENT_EX_ID = FieldFactory.init(builder, "udSegmentExId", "UD_SEGMENT_EX_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
    public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(true).asLink(CalendarType.INSTANCE);
    public static final BooleanField PRICE_PROVIDED = FieldFactory.init(builder, "priceProvided", "PRICE_PROVIDED").asBoolean();
    public static final BooleanField RECOMPUTE_LEVEL = FieldFactory.init(builder, "recomputeLevel", "RECOMPUTE_LEVEL").setDefaultValue(false).asBoolean();
    public static final BooleanField COPY_COMPO = FieldFactory.init(builder, "copyCompo", "COPY_COMPO").setDefaultValue(false).asBoolean();
    public static final LinkField IDX_COMPO_SRC_ID = FieldFactory.init(builder, "idxCompoSrcId", "IDX_COMPO_SRC_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    public static final LinkField HEDGE_WEIGHT_CALCUL_METHOD_ID = FieldFactory.init(builder, "hedgeWeightCalculMethodId", "HEDGE_WEIGHT_CALCUL_METHOD_ID").setNullAllowed(true).setDefaultValue(0).asSoftLink(THedgeWeightCalculationMethodType.INSTANCE);
    /**
     * One of the few columns declared not nullable, so it carries the default 2.
     */
    public static final LinkField HEDGE_CAPITAL_ID = FieldFactory.init(builder, "hedgeCapital", "HEDGE_CAPITAL_ID").setNullAllowed(false).setDefaultValue(2).asSoftLink(THedgeCapitalType.INSTANCE);
    public static final DateField INCEPTION_DATE = FieldFactory.init(builder, "inceptionDate", "INCEPTION_DATE").asDate();
    /**
     * Filled as creation and modification timestamps by the field kinds asCreationDate and
     * asModificationDate, not by ordinary writes.
     */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField REC_MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
    /**
     * Despite its name, this is a link to a TechUserType record. It is registered below as the
     * creation-user field, and MODIF_USER_ID as the modification-user field.
     */
    public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGUID", "TECH_GUID").asLink(TechUserType.INSTANCE);
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").asLink(TechUserType.INSTANCE);
    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
    public static final LinkField CALC_SETTING_ID = FieldFactory.init(builder, "calcSettingId", "CALC_SETTING_ID").setNullAllowed(true).asLink(CalcSettingType.INSTANCE);
    public static final BooleanField COPY_LEVEL = FieldFactory.init(builder, "copyLevel", "COPY_LEVEL").setDefaultValue(false).asBoolean();
    public static final LinkField IDX_LEVEL_SRC_ID = FieldFactory.init(builder, "idxLevelSrcId", "IDX_LEVEL_SRC_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    public static final LinkField COPY_LEVEL_FIELD_ID = FieldFactory.init(builder, "copyLevelField", "COPY_LEVEL_FIELD_ID").setDefaultValue(1).asSoftLink(TIndexLevelCopyFieldType.INSTANCE);
    public static final StringField FEED_NAME = FieldFactory.init(builder, "feedName", "FEED_NAME").asString(80);
    public static final StringField FDS_GUID = FieldFactory.init(builder, "fdsGuid", "FDS_GUID").setNullAllowed(true).asString(40);
    public static final StringField FDS_FULL_PATH = FieldFactory.init(builder, "fdsFullPath", "FDS_FULL_PATH").setNullAllowed(true).asString(512);

    /**
     * Same value as DIVIDEND_CAP_DEFAULT and as the id of MO_UNDEFINED.
     */
    public static final int DEFAULT_COMPOSITE_INDEX_ID = -1;
    /**
     * Compares the flag with MONO_COMPOSED through IntegerUtils.equals. For example, a flag of 1
     * gives true and a flag of 0 gives false. It reads MONO_COMPOSED when called, not at class
     * initialization, so the text order of that constant does not matter here.
     */
    public static boolean isMonoComposedIndex(Integer indexFlagCompo){
        return IntegerUtils.equals(indexFlagCompo, MONO_COMPOSED);
    }

    /** Pseudo index id standing for "all indices"; its name is resolved from the locale instead of the index name field. */
    public static final Integer ALL_INDICES_ID_5 = -5;

    static {
        // Makes ID the key, then builds the primary-key index from it.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Secondary index on the unique code column.
        builder.createIndex("IDX_COMPOSITE_INDEX_CODE")
                .add(INDEX_CODE);

        // Registers which columns hold the short code and the display name of a composite index.
        TypeStringifiers.setCodeField(builder, INDEX_CODE);
        // The naming function has three cases. A null record gives an empty string. The pseudo id
        // -5 gives the locale-dependent name from ModelStringifier. Any other record gives its
        // INDEX_NAME.
        TypeStringifiers.setNamingField(builder, INDEX_NAME, (indexMo, moSet) -> {
            if(indexMo == null){
                return "";
            }
            // The constant is on the left of equals, so a record whose ID is null goes to the
            // INDEX_NAME branch instead of failing.
            if(ALL_INDICES_ID_5.equals(indexMo.get(ID))){
                return ModelStringifier.getAllIndicesName(moSet.getCurrentLocale());
            }else {
                return indexMo.get(INDEX_NAME);
            }
        });

        // Ties the code column to the LOCK_CODE_EDITION user right, so that right is attached to
        // this column.
        INDEX_CODE.registerAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD, TechUnitRightType.LOCK_CODE_EDITION);
        // Shows the currency link through CurrencyIsoCodeStringifier, wrapped in a
        // MoLinkStringifier, instead of the default link text.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        // Each shared category column n is paired with the AGGREGATED_PTF_n typology type of the
        // same number, from 1 to 5.
        FieldStringifiers.registerStringifier(SHARED_CATEGORY_1, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_1, SHARED_CATEGORY_1));
        FieldStringifiers.registerStringifier(SHARED_CATEGORY_2, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_2, SHARED_CATEGORY_2));
        FieldStringifiers.registerStringifier(SHARED_CATEGORY_3, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_3, SHARED_CATEGORY_3));
        FieldStringifiers.registerStringifier(SHARED_CATEGORY_4, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_4, SHARED_CATEGORY_4));
        FieldStringifiers.registerStringifier(SHARED_CATEGORY_5, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_5, SHARED_CATEGORY_5));

        // Both segment pickers use a MoFieldFilter built from UdSegmentType.SEGMENT_TYPE_ID and
        // TSegmentTypeType.FILTERING_AXIS_ID.
        LinkFieldFilters.register(UD_SEGMENT_IN_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.FILTERING_AXIS_ID));
        LinkFieldFilters.register(UD_SEGMENT_EX_ID,  new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.FILTERING_AXIS_ID));

        // Handed to postInit instead of run now, so these foreign keys are created in the
        // builder's post-initialization step rather than while this static block runs.
        builder.postInit(() -> {
            // Two-column key: the free value id maps to TTypogenValueType.ID and the free type id
            // maps to TYPOGEN_TYPE_ID. A free value must therefore belong to the chosen type. The
            // same pattern repeats for slots 2 and 3.
            builder.createForeignKey("FK_COMPOSIT_FREE_TYPO_T_TYPOG1")
                    .add(FREE_TYPO_VALUE_ID_1, TTypogenValueType.ID)
                    .add(FREE_TYPO_TYPE_ID_1, TTypogenValueType.TYPOGEN_TYPE_ID);

            builder.createForeignKey("FK_COMPOSIT_FREE_TYPO_T_TYPOG2")
                    .add(FREE_TYPO_VALUE_ID_2, TTypogenValueType.ID)
                    .add(FREE_TYPO_TYPE_ID_2, TTypogenValueType.TYPOGEN_TYPE_ID);

            builder.createForeignKey("FK_COMPOSIT_FREE_TYPO_T_TYPOG3")
                    .add(FREE_TYPO_VALUE_ID_3, TTypogenValueType.ID)
                    .add(FREE_TYPO_TYPE_ID_3, TTypogenValueType.TYPOGEN_TYPE_ID);
        });

        // Audit uses the default AuditInfo implementation from AuditType.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        // The next two lines tell the user-tracking layer which link columns hold the creating and
        // the last modifying user.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_GUID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
        // Attaches a ReadOnlyFactory for this type under the read-only post-query filter key.
        INSTANCE.registerAdditionalData(PostQueryFilter.FILTER_READ_ONLY, new ReadOnlyFactory(INSTANCE));
        // The frequency picker accepts only the frequency ids 1, -1, 2, 3 and 5. For example, a
        // frequency with id 4 is filtered out.
        LinkFieldFilters.register(FREQUENCY_ID, mo -> {
            Integer freqId = mo.get(TFrequencyType.ID);
            return freqId == 1 ||freqId == -1 ||freqId == 2 || freqId == 3 || freqId == 5;
        });

        // Workflow dependency metadata: it reports the table name from the built type,
        // COMPOSITE_INDEX, and uses ID as the entity id field.
        INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {
            @Override
            public String getTableName() {
                return builder.getObjectType().getTableName() ;
            }

            @Override
            public Field<Integer> getEntityId1Field() {
                return CompositeIndexType.ID;
            }
        });
    }

    /**
     * Codes for DIVIDEND_CAP, from -1 to 2.
     */
    public static final Integer DIVIDEND_CAP_DEFAULT = -1;
    public static final Integer DIVIDEND_CAP_PRICE_INDEX = 0;
    public static final Integer DIVIDEND_CAP_NET_REINVESTMENT = 1;
    public static final Integer DIVIDEND_CAP_GROSS_REINVESTMENT = 2;
    /**
     * These two share values with the codes above: PRINCIPAL_RETURN equals PRICE_INDEX at 0, and
     * TOTAL_RETURN equals NET_REINVESTMENT at 1.
     */
    public static final Integer DIVIDEND_CAP_PRINCIPAL_RETURN = 0;
    public static final Integer DIVIDEND_CAP_TOTAL_RETURN = 1;
    /**
     * Values of INDEX_FLAG_COMPO. isMonoComposedIndex tests for MONO_COMPOSED.
     */
    public static final Integer MULTI_LINE_COMPOSED = 0;
    public static final Integer MONO_COMPOSED = 1;
    /**
     * Values of INDEX_CCY_SOURCE. STANDARD_EXCHANGE_RATES matches that column's default of 1.
     */
    public static final Integer EXCHANGE_RATES = 0;
    public static final Integer STANDARD_EXCHANGE_RATES = 1;

    /**
     * Placeholder record with id -1, code "-" and name "-". It is created after the static block,
     * so all the fields and registrations above already exist when its constructor runs.
     */
    public static final MoIndexType MO_UNDEFINED = new MoIndexType(-1, "-", "-");

    /**
     * Writable managed object of the composite index type. It is built only from an id, a code and
     * a name, and is handed to the type builder as soon as it is created.
     */
    static class MoIndexType extends WritableManagedObject {
        MoIndexType(int id, String code, String name){
            // Binds the object to CompositeIndexType.INSTANCE, so the ID, name and code fields set
            // next belong to its type.
            super(CompositeIndexType.INSTANCE);
            set(ID, id);
            set(CompositeIndexType.INDEX_NAME, name);
            set(CompositeIndexType.INDEX_CODE, code);
            // Gives the finished object to the outer class's shared builder. This happens after
            // all three values are set, so the builder receives a complete record.
            builder.add(this);
        }
    }
}
