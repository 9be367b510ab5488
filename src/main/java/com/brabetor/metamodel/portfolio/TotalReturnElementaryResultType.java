/*
 * Defines the persisted object type for elementary total-return results (table
 * TOTAL_RETURN_ELEM_RESULT) and plugs it into the generic TotalReturnResult view. Every field is
 * created through one shared builder. Static fields initialise in textual order, so the builder,
 * the fields and then the static block run in that sequence. The static block registers display
 * and comparison helpers, declares a 13-field primary key with an index built from it, and
 * attaches an ElementaryResult adapter. Generic code can then find, through TotalReturnResult.ID,
 * which field fills each role on this type.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

public class TotalReturnElementaryResultType {

    /**
     * Every field below is created through this builder, so it must stay declared before them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TotalReturnElementaryResult").setTableName("TOTAL_RETURN_ELEM_RESULT");
    /**
     * INSTANCE is taken from the builder before any field is declared; the fields and keys added
     * afterwards go through the same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null with default -1. Paired with ENTITY_TYPE_ID, it names the result's entity, and the
     * EntityStringifier in the static block renders that pair.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

    /**
     * Nullable soft link. It is neither part of the key nor exposed through ElementaryResult.
     */
    public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShare", "PORTF_SHARE_ID").setNullAllowed(true).asSoftLink(PortfolioShareClassType.INSTANCE);
    /**
     * Exposed as the perf frequency through getPerfFrequencyField, while getFrequencyField returns
     * null for this type.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequency", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    
    // ref
    public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityType", "REF_ENTITY_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE);
    /**
     * Non-null with default -1. Together with REF_ENTITY_TYPE_ID it identifies the reference
     * entity, which is how RefEntityStringifier renders it.
     */
    public static final IntegerField REF_ID = FieldFactory.init(builder, "refEntity", "REF_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();
    
    public static final LinkField PERF_CURRENCY_ID = FieldFactory.init(builder, "perfCurrency", "PERF_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    
    public static final LinkField NAV_PRICE_ASSOC_ID = FieldFactory.init(builder, "navPriceAssoc", "NAV_PRICE_ASSOC_ID").asLink(TNavPriceAssocType.INSTANCE);
    public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHolding", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
    public static final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navType", "NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);
	
    /**
     * BEGIN_DATE is not in the key, so two rows that differ only in begin date share a key.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
	
    /**
     * Both performance values are stored as doubles and formatted as percentages.
     */
    public static final DoubleField PTF_PERF = FieldFactory.init(builder, "ptfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField REF_PERF = FieldFactory.init(builder, "refPerf", "REF_PERF").asDouble(DoubleFormat.PERCENT);
    
    /**
     * Non-null with default FALSE. It is displayed through a translated logarithmic/arithmetic
     * label rather than a raw boolean.
     */
    public static final BooleanField IS_LOGARITHMIC = FieldFactory.init(builder, "isLogaritmic", "IS_LOGARITHMIC").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	
    public static final BooleanField BACKFILL_USED = FieldFactory.init(builder, "backfillUsed", "BACKFILL_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final BooleanField B_TO_A_USED = FieldFactory.init(builder, "bToAUsed", "B_TO_A_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();
    
    /**
     * Defaults to 2, whereas the setting type's VALUATION_TYPE_ID defaults to 1.
     */
    public static final LinkField VALUATION_TYPE_ID = FieldFactory.init(builder, "valuationTypeId", "VALUATION_TYPE_ID").setNullAllowed(false).setDefaultValue(2).asSoftLink(TPerfSettingValuationTypeType.INSTANCE);
    
	static {
	    // One stringifier instance serves both display and ordering of REF_ID, because the
	    // comparator is built from it; the same pattern is repeated for ENTITY_ID below.
	    EntityStringifierUtils.RefEntityStringifier refEntityStringifier = new EntityStringifierUtils.RefEntityStringifier(REF_ENTITY_TYPE_ID, REF_ID);
		FieldStringifiers.registerStringifier(REF_ID, refEntityStringifier);
		Comparators.registerComparator(REF_ID, new MoComparableProviderImpl(refEntityStringifier));
		
		EntityStringifierUtils.EntityStringifier entityStringifier = new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID);
		FieldStringifiers.registerStringifier(ENTITY_ID, entityStringifier);
		Comparators.registerComparator(ENTITY_ID, new MoComparableProviderImpl(entityStringifier));

		FieldStringifiers.registerStringifier(IS_LOGARITHMIC, new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                // The field is declared non-null with default FALSE, and the value is unboxed
                // here.
                boolean isLogarithmic = mo.get(IS_LOGARITHMIC);
                // The label is looked up in the resource for the moSet's current locale, under the
                // "TotalReturnElementaryResult" section.
                ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
                if (isLogarithmic) {
                    return resource.translate("TotalReturnElementaryResult", "logarithmic");
                } else {
                    return resource.translate("TotalReturnElementaryResult", "arithmetic");
                }
            }
        });

        // The key is ENTITY_ID, ENTITY_TYPE_ID, END_DATE, the reference pair, frequency, currency,
        // NAV settings, source holding, both flags and valuation type. BEGIN_DATE, PORTF_SHARE_ID,
        // the perf values and IS_LOGARITHMIC are left out.
        builder.addKey(ENTITY_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(END_DATE);
        builder.addKey(REF_ENTITY_TYPE_ID);
        builder.addKey(REF_ID);
        builder.addKey(FREQUENCY_ID);
        builder.addKey(PERF_CURRENCY_ID);
        builder.addKey(NAV_PRICE_ASSOC_ID);
        builder.addKey(NAV_TYPE_ID);
        builder.addKey(SOURCE_HOLDING_ID);
        builder.addKey(BACKFILL_USED);
        builder.addKey(B_TO_A_USED);
        builder.addKey(VALUATION_TYPE_ID);
        
        
        // Runs after every addKey call so that the index covers the complete key.
        builder.createIndexFromPk();
        
        
        // Code that only knows TotalReturnResult retrieves this adapter from the object type with
        // TotalReturnResult.ID to find the field for each role.
        INSTANCE.registerAdditionalData(TotalReturnResult.ID, new ElementaryResult());
        
        // Renders the linked currency through CurrencyStringifier instead of the default link
        // display.
        FieldStringifiers.registerStringifier(PERF_CURRENCY_ID, new MoLinkStringifier(PERF_CURRENCY_ID, new CurrencyStringifier()));
    }

	/**
	 * Stateless adapter that returns the static fields above. Roles this type does not store
	 * return null, as the interface allows for those accessors.
	 */
	private static class ElementaryResult implements TotalReturnResult {

		@Override
		public ObjectType getObjectType() {
			return INSTANCE;
		}

		@Override
		public IntegerField getEntityIdField() {
			return ENTITY_ID;
		}

		@Override
		public LinkField getEntityTypeIdField() {
			return ENTITY_TYPE_ID;
		}

		@Override
		public DateField getBeginDateField() {
			return BEGIN_DATE;
		}

		@Override
		public DateField getEndDateField() {
			return END_DATE;
		}
		
		/**
		 * No calculation date is stored for elementary results.
		 */
		@Override
		public DateField getCalculDateField() {
			return null;
		}

		@Override
		public LinkField getRefEntityTypeField() {
			return REF_ENTITY_TYPE_ID;
		}

		@Override
		public IntegerField getRefField() {
			return REF_ID;
		}

		/**
		 * The frequency role is filled by getPerfFrequencyField; this accessor is null for this
		 * type.
		 */
		@Override
		public LinkField getFrequencyField() {
			return null;
		}

		@Override
		public LinkField getPerfFrequencyField() {
			return FREQUENCY_ID;
		}
		
		@Override
		public LinkField getPerfCurrencyField() {
			return PERF_CURRENCY_ID;
		}

		@Override
		public LinkField getNavPriceAssocField() {
			return NAV_PRICE_ASSOC_ID;
		}
		
		@Override
		public LinkField getNavTypeField() {
			return NAV_TYPE_ID;
		}
		
		@Override
		public LinkField getSourceHoldingField() {
			return SOURCE_HOLDING_ID;
		}

		/**
		 * Neither a to-be-calculated flag nor an impact id exists on this type, so both accessors
		 * return null.
		 */
		@Override
		public BooleanField getToBeCalculatedField() {
			return null;
		}

		@Override
		public LongField getImpactIdField() {
			return null;
		}

		@Override
		public BooleanField getBackfillUsedField() {
			return BACKFILL_USED;
		}

		@Override
		public BooleanField getBToAUsedField() {
			return B_TO_A_USED;
		}
		
		@Override
		public LinkField getValuationTypeField() {
			return VALUATION_TYPE_ID;
		}
	}
}
