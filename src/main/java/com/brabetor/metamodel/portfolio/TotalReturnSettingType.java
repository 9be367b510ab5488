/*
 * Defines the persisted object type for total-return settings (object type "SharePerfSetting",
 * table SHARE_PERF_SETTING) and the rules used when editing and displaying them. The static block
 * keys the type on ID, adds an entity/category index, and limits the choices for the perf
 * frequency and reference entity type links through filters. It also registers stringifiers,
 * including one that resolves REF_ID to the referenced entity's display text. StepFrequencyVisitor
 * decides which frequencies are allowed and is shared by two filters that differ only in whether
 * period-end frequencies count. isB2A and hasReference are static helpers for reading setting
 * values.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

public class TotalReturnSettingType {

	/**
	 * All fields are created through this builder, so it must stay declared before them.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SharePerfSetting").setTableName("SHARE_PERF_SETTING");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The only primary-key field: the static block adds ID alone to the key.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "SHARE_PERF_SETTING_ID").setNullAllowed(false).asInteger();
	public static final StringField NAME = FieldFactory.init(builder, "name", "SHARE_PERF_SETTING_NAME").setNullAllowed(false).asString(80);
	
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

	public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").setNullAllowed(true).asSoftLink(PortfolioShareClassType.INSTANCE);
	public static final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navTypeId", "NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);
	public static final LinkField NAV_PRICE_ASSOC_ID = FieldFactory.init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").asLink(TNavPriceAssocType.INSTANCE);
	public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
	public static final LinkField TARGET_CURRENCY_ID = FieldFactory.init(builder, "targetCurId", "TARGET_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	
	/**
	 * REF_ID carries no null constraint; SharePerfSettingRefIdStringifier and hasReference both
	 * treat a null as "no reference".
	 */
	public static final IntegerField REF_ID = FieldFactory.init(builder, "refId", "REF_ID").asInteger();
	public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
	
	public static final LinkField TOTAL_RETURN_SETTING_TAG_ID = FieldFactory.init(builder, "totalReturnSettingTagId", "TOTAL_RETURN_SETTING_TAG_ID").setNullAllowed(true).asLink(TTotalReturnSettingTagType.INSTANCE);

	@Deprecated
	public static final BooleanField COMPUTE_DIETZ_AND_IRR = FieldFactory.init(builder, "computeDietzAndIrr", "COMPUTE_DIETZ_AND_IRR").setDefaultValue(Boolean.FALSE).asBoolean();
	
	/**
	 * New settings default to the EXTERNAL_PERF_ID category. The field is also the third column of
	 * IDX_SHARE_PERF_SETTING.
	 */
	public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "shareSettingCategoryId", "SHARE_SETTING_CATEGORY_ID").setDefaultValue(TPerfSettingCategoryType.EXTERNAL_PERF_ID).asLink(TPerfSettingCategoryType.INSTANCE);
    /**
     * Selectable values are limited by OnlyFrequenciesFilter, registered in the static block.
     */
    public static final LinkField PERF_FREQUENCY_ID = FieldFactory.init(builder, "perfFrequencyId", "PERF_FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);

    public static final BooleanField USE_BACKFILL = FieldFactory.init(builder, "useBackfill", "USE_BACKFILL").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField USE_B_TO_A = FieldFactory.init(builder, "useBToA", "USE_B_TO_A").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * Defaults to 1, while the elementary result's valuation type defaults to 2.
     */
    public static final LinkField VALUATION_TYPE_ID = FieldFactory.init(builder, "valuationTypeId", "VALUATION_TYPE_ID").setNullAllowed(false).setDefaultValue(1).asSoftLink(TPerfSettingValuationTypeType.INSTANCE);
    /**
     * Sentinel for "no reference id", compared with equals in hasReference.
     */
    public static final Integer EMPTY_REF_ID = -1;
    public static final Integer UNDEFINED = -1;
    
    /**
     * Null-safe: a null or FALSE value of USE_B_TO_A yields false.
     */
    public static boolean isB2A(ManagedObject perfSettingMo) {
        return Boolean.TRUE.equals(perfSettingMo.get(USE_B_TO_A));
    }

    private static class SharePerfSettingRefIdStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // Each missing step returns an empty string: no reference type, no object type mapped
            // to it, or no REF_ID.
            final Integer entityTypeId = mo.get(REF_ENTITY_TYPE_ID);
            if(entityTypeId==null) {
                return "";
            }
            final ObjectType objectTypeFromEntityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
            if(objectTypeFromEntityType==null) {
                return "";
            }

            final Integer refId = mo.get(REF_ID);
            if(refId==null) {
                return "";
            }
            final Field idField = objectTypeFromEntityType.getIdField();
            // Builds a key on the target type's own id field, so REF_ID is read as an id of
            // whatever type REF_ENTITY_TYPE_ID names.
            final Key key = KeyBuilder.init(objectTypeFromEntityType).set(idField, refId).getKey();
            ManagedObject targetMo = moSet.findMo(key);
            
            // Benchmarks show their BENCH_NAME, or an empty string when the benchmark is not in
            // the set. Other types go through the stringifier registered for that type.
            if(objectTypeFromEntityType.equals(BenchmarkType.INSTANCE)) {
                if (targetMo == null) {
                    return "";
                }
                return targetMo.get(BenchmarkType.BENCH_NAME);
            } else {
                MoStringifier targetStringifier = TypeStringifiers.getStringifier(objectTypeFromEntityType);
                return targetStringifier.toString(targetMo, moSet);
            }
        }
    }

    static {
        // createIndexFromPk must follow addKey so the index is built from the ID key.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Composite index over ENTITY_ID, ENTITY_TYPE_ID, CATEGORY_ID and ID, in that order.
        builder.createIndex("IDX_SHARE_PERF_SETTING")
                .add(ENTITY_ID)
                .add(ENTITY_TYPE_ID)
                .add(CATEGORY_ID)
                .add(ID);
        
        LinkFieldFilters.register(PERF_FREQUENCY_ID, new OnlyFrequenciesFilter());
        LinkFieldFilters.register(REF_ENTITY_TYPE_ID, TotalReturnSettingTypeUtils.onlyAllowedReferenceTypeFilter());
		
		// NAME becomes the display text of a setting when it is stringified through
		// TypeStringifiers.
		TypeStringifiers.setNamingField(builder, NAME);
		
        FieldStringifiers.registerStringifier(TARGET_CURRENCY_ID, new MoLinkStringifier(TARGET_CURRENCY_ID, new CurrencyStringifier()));

        // REF_ID is displayed as the referenced entity rather than as a bare number.
        FieldStringifiers.registerStringifier(REF_ID, new SharePerfSettingRefIdStringifier());
    }

    /**
     * Accepts daily, weekly, monthly and quarterly frequencies. Month, quarter and year ends are
     * rejected because the visitor is created with forHistoricalStep false, and a null MO is
     * rejected.
     */
    public static class OnlyFrequenciesFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject frequencyMo) {
            if (frequencyMo == null)
                return false;
            // A fresh visitor is needed on each call because it keeps its verdict in mutable
            // state.
            StepFrequencyVisitor periodVisitor = new StepFrequencyVisitor(false);
            TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), periodVisitor);
            return periodVisitor.isAccepted();
        }
    }
    
    /**
     * Same as OnlyFrequenciesFilter, but month, quarter and year ends are also accepted because
     * forHistoricalStep is true.
     */
    public static class HistoricalStepFrequenciesFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject frequencyMo) {
            if (frequencyMo == null)
                return false;
            StepFrequencyVisitor periodVisitor = new StepFrequencyVisitor(true);
            TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), periodVisitor);
            return periodVisitor.isAccepted();
        }
    }
    
    /**
     * Determines whether this setting has a reference
     * @return true if it has, otherwise false
     */
    public static boolean hasReference(Integer refEntityTypeId, Integer refEntityId) {
        // For example: a null type or id gives false; UNDEFINED with id 42 gives false;
        // BENCHMARK_IN_PORTF_SHARE with id -1 gives true; any other type gives true with id 42 and
        // false with id -1.
        if(refEntityTypeId==null || refEntityId==null) {
            return false;
        }
        if (refEntityTypeId.intValue()==TEntityTypeType.UNDEFINED) {
            return false;
        }
        if (refEntityTypeId.intValue()==TEntityTypeType.BENCHMARK_IN_PORTF_SHARE) {  // this reference entity type always counts as having a reference
            return true;
        }
        return !(EMPTY_REF_ID.equals(refEntityId));
    }

    /**
     * isAccepted starts false and only the accepting visit methods change it, so any frequency not
     * handled below stays rejected. Each instance is meant for a single visit.
     */
    private static class StepFrequencyVisitor implements TFrequencyType.FrequencyVisitor {
        
    	/** <code>true</code> if the total return setting step length is accepted; <code>false</code> otherwise */
        private boolean isAccepted;
    	/** indicate wheter it is a historical step length */
        private final boolean forHistoricalStep;
        
        private StepFrequencyVisitor(boolean forHistoricalStep) {
        	this.forHistoricalStep = forHistoricalStep;
        }
        
        public boolean isAccepted() {
            return isAccepted;
        }
        @Override
        public void visitElementary() {
        	// this step length is not accepted
        }

        @Override
        public void visitDaily() {
            isAccepted = true;
        }

        @Override
        public void visitWeekly() {
            isAccepted = true;
        }

        @Override
        public void visitTwiceAMonth() {
        	// this step length is not accepted
        }

        @Override
        public void visitMonthly() {
            isAccepted = true;
        }

        @Override
        public void visitBiMonthly() {
        	// this step length is not accepted
        }

        @Override
        public void visitQuarterly() {
            isAccepted = true;
        }

        @Override
        public void visitHalfYearly() {
        	// this step length is not accepted
        }

        @Override
        public void visitAnnually() {
        	// this step length is not accepted
        }
        
        @Override
        public void visitInFine() {
        	// this step length is not accepted
        }

        @Override
        public void visitQuarterEnds() {
        	// Period-end frequencies are accepted only when the visitor was built for historical
        	// steps.
        	isAccepted = forHistoricalStep;
        }

        @Override
        public void visitMonthEnds() {
            isAccepted = forHistoricalStep;
        }

        @Override
        public void visitYearEnds() {
            isAccepted = forHistoricalStep;
        }

		/**
		 * Leaving isAccepted untouched rejects ids that TFrequencyType does not recognise.
		 */
		@Override
		public void visitUnknown(int frequencyId) {
			// unknown frequencies are not accepted
		}
    }
}
