/*
 * Builds the MoSet for the typology screens. It makes one TypologyType row per listed client
 * typology, loads typology data from the cache and by query, loads their language ("Lg") tables,
 * and adds the fixed initial objects of internal typologies. It also adds lookup lists of
 * composite index and instrument names. The collection from getClientTypologies is trimmed in two
 * stages: some types are removed before the rows are built, others only afterwards. The second
 * group keeps its row but is loaded by filtered queries instead of the cache. The static get is
 * the only entry point; the constructor does all the work.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TGicsLevelLgType;
import com.brabetor.metamodel.typology.TGicsLevelType;
import com.brabetor.metamodel.typology.THurdleRateTypeType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TRatingAgencyType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizationDaysCountType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;
import com.brabetor.metamodel.typology.internaltypology.TFeesSignType;
import com.brabetor.metamodel.typology.internaltypology.TIndexRateMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TIndicatorFlagType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;
import com.brabetor.metamodel.typology.internaltypology.TKrdDamDefaultEffectType;
import com.brabetor.metamodel.typology.internaltypology.TKrdDamEffectCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TReturnOfCapitalTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTaxCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TTenorPointType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Instances exist only inside get, which returns the MoSet built by the constructor.
 */
class TypologiesMoSetBuilder {

    private final MoSet moSet;
    
    public static MoSet get(MoAccess pMoAccess) {
        TypologiesMoSetBuilder typologiesMoSetBuilder = new TypologiesMoSetBuilder(pMoAccess);
        return typologiesMoSetBuilder.getMoSet();
    }
    
    private TypologiesMoSetBuilder(MoAccess pMoAccess) {
        Collection<ObjectType> typologies = BrabetorTypesRepository.get().getClientTypologies();
        typologies.remove(TTypogenTypeType.INSTANCE);
        typologies.remove(TTypogenValueType.INSTANCE);
        typologies.remove(TTypogenClassType.INSTANCE);
        typologies.remove(TRatingAgencyType.INSTANCE);
        List<ManagedObject> moTypologies = createMoTypologies(typologies, pMoAccess);
        // Removed after the rows are built, so both typologies still get a TypologyType row. They
        // are left out of the cache load and the Lg queries because the filtered queries below
        // load them.
        typologies.remove(TIndicatorTypeType.INSTANCE);
        typologies.remove(TDataProviderType.INSTANCE);
        // One selectAll query per Lg type. The queries are collected through a set, so queries
        // that compare equal run only once.
        MoQuery[] lgQueries = Arrays.stream(getLgTypologies(typologies)).map(typ -> pMoAccess.startQuery(typ).selectAll())
                .collect(Collectors.toSet()).toArray(new MoQuery[] {});
        // The MoSet is built with the access locale. Internal typologies contribute fixed initial
        // objects, not database rows. Data providers of the MO_SOURCE_SETTING type and indicator
        // types with TYPE 3 are left out; the indicator Lg rows are joined on the indicator id so
        // the same TYPE 3 rows drop out. Module language rows are limited to the B_ONE module, and
        // calendars to those whose calendar type has HOLIDAYS_DAYS false.
        moSet = MoSetBuilder.init(pMoAccess.getLocale())
                .addAll(moTypologies)
                .addAll(pMoAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, TSysInstrTypeType.INSTANCE, TSysInstrTypeLgType.INSTANCE))
                .addAll(pMoAccess.getFromCache(typologies.toArray(new ObjectType[] {})))
                .addAll(TFeesSignType.INSTANCE.getInitialMos())
                .addAll(TTransactionWeightingRuleType.INSTANCE.getInitialMos())
                .addAll(TReasonTypeType.INSTANCE.getInitialMos())
                .addAll(TAggregatModeType.INSTANCE.getInitialMos())
                .addAll(TAnnualizationDaysCountType.INSTANCE.getInitialMos())
                .addAll(TIndexRateMethodologyType.INSTANCE.getInitialMos())
                .addAll(TKrdDamDefaultEffectType.INSTANCE.getInitialMos())
                .addAll(TKrdDamEffectCategoryType.INSTANCE.getInitialMos())
                .addAll(TTaxCategoryType.INSTANCE.getInitialMos())
                .addAll(TTenorPointType.INSTANCE.getInitialMos())
                .addAll(TExpiryPointType.INSTANCE.getInitialMos())
                .addAll(TInstrHedgedAssetStatusType.INSTANCE.getInitialMos())
                .addAll(TDataProviderTypeType.INSTANCE.getInitialMos())
                .addAll(TIndicatorFlagType.INSTANCE.getInitialMos())
                .addAll(THurdleRateTypeType.INSTANCE.getInitialMos())
                .addAll(TReturnOfCapitalTypeType.INSTANCE.getInitialMos())
                .addAll(pMoAccess.runQueries(pMoAccess.startQuery(TDataProviderType.INSTANCE, Constraints.notEqual(TDataProviderType.DATA_PROVIDER_TYPE_ID, TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId())).selectAll(),
                      pMoAccess.startQuery(TIndicatorTypeType.INSTANCE, Constraints.notEqual(TIndicatorTypeType.TYPE, 3)).selectAll(),
                      pMoAccess.startQuery(TIndicatorTypeLgType.INSTANCE, Constraints.and(Constraints.equal(TIndicatorTypeType.LG_INSTANCE.getIdField(), TIndicatorTypeType.ID), Constraints.notEqual(TIndicatorTypeType.TYPE, 3))).selectAll(),
                      pMoAccess.startQuery(TechBrabetorModuleType.INSTANCE).selectAll(),
                      pMoAccess.startQuery(TechModuleLangType.INSTANCE, Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)).selectAll(),
                      pMoAccess.startQuery(TGicsLevelType.INSTANCE).selectAll(),
                      pMoAccess.startQuery(TGicsLevelLgType.INSTANCE).selectAll(),
                      pMoAccess.startQuery(CalendarType.INSTANCE, Constraints.and(Constraints.equal(CalendarType.CALENDAR_TYPE_ID,TCalendarTypeType.CALENDAR_TYPE_ID), 
                              Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS,false))).selectAll()))
                .addAll(pMoAccess.runQueries(lgQueries))
                .getMoSet();
        // Ids of instrument types whose system type is one of the currency ids; they feed the
        // instrument constraint below.
        List<Integer> typeIds = pMoAccess.startQuery(TInstrumentTypeType.INSTANCE, Constraints.in(TInstrumentTypeType.SYS_INSTR_TYPE_ID, TSysInstrTypeType.getAllCurrencyIds())).execute().getValues(TInstrumentTypeType.ID);
        // Two name-only projections: the index names of money-market composite indexes, and the
        // names of enabled instruments whose type is in typeIds.
        List<ManagedObject> mos = pMoAccess.runQueries(pMoAccess.startQuery(CompositeIndexType.INSTANCE, Constraints.equal(CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.MO_MONEY_MARKET.getId())).select(CompositeIndexType.INDEX_NAME),
                pMoAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.and(new Constraint[] {Constraints.equal(ATTRInstrRefType.ID, ATTRInstrumentType.ID), Constraints.equal(ATTRInstrumentType.AT_STATUT_ID, TAttrStatutType.ENABLED), Constraints.in(ATTRInstrumentType.INSTR_TYPE_ID, typeIds)})).select(ATTRInstrRefType.NAME));
        // Replaces whatever the MoSet holds for these two types with the projected objects.
        moSet.reset(new ObjectType[] {CompositeIndexType.INSTANCE, ATTRInstrRefType.INSTANCE}, mos);
    }
    
    private MoSet getMoSet() {
        return moSet;
    }
    
    /**
     * Ids are assigned 1, 2, 3 and so on in iteration order, so three typologies get ids 1 to 3.
     * An id depends only on position and shifts if the collection's order or content changes. Name
     * and description come from the description handler, and the type name and table name come
     * from the type itself.
     */
    private List<ManagedObject> createMoTypologies(Collection<ObjectType> pTypologies, MoAccess pMoAccess) {
        List<ManagedObject> mos = new ArrayList<>();
        int index = 1;
        BrabetorMoDescriptionHandler descriptionHandler = (BrabetorMoDescriptionHandler) pMoAccess.getDescriptionHandler();
        for(Iterator<ObjectType> iterator = pTypologies.iterator(); iterator.hasNext();) {
            ObjectType type = iterator.next();
            mos.add(ManagedObjectBuilder.init(TypologyType.INSTANCE)
                    .set(TypologyType.NAME, descriptionHandler.getTypoName(type))
                    .set(TypologyType.DESCRIPTION, descriptionHandler.getTypologyDesc(type))
                    .set(TypologyType.TYPO_TYPE, type.getName())
                    .set(TypologyType.TYPO_TABLE_NAME, type.getTableName())
                    .set(TypologyType.ID, index)
                    .getMo());
            index++;
        }
        return mos;
    }

    /**
     * Typologies with no Lg type, where getLgType returns null, are skipped; the rest are returned
     * in iteration order.
     */
    private ObjectType[] getLgTypologies(Collection<ObjectType> Ptypologies) {
        List<ObjectType> lgs = new ArrayList<>();
        for(ObjectType typo : Ptypologies) {
            ObjectType lg = TypeStringifiers.getLgType(typo);
            if(lg != null) {
                lgs.add(lg);
            }
        }
        return lgs.toArray(new ObjectType[] {});
    }
    
}
