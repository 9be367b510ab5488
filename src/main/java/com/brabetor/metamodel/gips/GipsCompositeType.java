/*
 * Declares the metamodel for the GIPS_COMPOSITE table. A static ObjectTypeBuilder collects each
 * field definition in declaration order, and the static block then adds the key, the indexes and
 * the audit, read-only, stringifier and workflow dependency registrations on the finished
 * INSTANCE. A composite row is keyed by ID, which is itself a link to a portfolio, so a composite
 * shares its identity with a portfolio. Two MoLinkStringifier subclasses render a composite
 * through the ID link and a portfolio stringifier, and show a localized label for the
 * ALL_COMPOSITES id. Static predicates read the administrative and pooled-fund values from a
 * composite managed object and return false for a null object.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.favorites.PostQueryFilter;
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
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.metamodel.typology.internaltypology.TPooledFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStastisticsLevelType;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;
import com.brabetor.model.constraints.ReadOnlyFactory;

public class GipsCompositeType
{
    /**
     * The builder must exist before every field below, because each FieldFactory.init call
     * registers its field on it; static initializers run top to bottom, so moving this line down
     * would break them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsComposite").setTableName("GIPS_COMPOSITE");
    
    /**
     * INSTANCE is taken from the builder before any field exists, so the self-link
     * PARENT_COMPOSITE_PORTF_ID can reference it while the type is still being built.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /* related portfolio */
    public static final LinkField ID = FieldFactory.init(builder, "id", "ID").setDefaultValue(null).asLink(PortfolioType.INSTANCE);

    /**
     * Links back to this same type, so a composite may name another composite as its parent; null
     * is allowed for a composite with no parent.
     */
    public static final LinkField PARENT_COMPOSITE_PORTF_ID = FieldFactory.init(builder, "parentCompositePortfId", "PARENT_COMPOSITE_PORTF_ID").setNullAllowed(true)
            .asLink(INSTANCE);;
    
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firm", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    /**
     * START_DATE explicitly disallows null, while END_DATE and the other month dates keep whatever
     * nullability the factory gives by default.
     */
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").setNullAllowed(false).asMonthDate();
    
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asMonthDate();

    public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "group", "UD_GROUP_ID").setNullAllowed(true).asLink(UdGroupType.INSTANCE);
    
    public static final DateField FIRST_EXAMINATION_DATE = FieldFactory.init(builder, "firstExaminationDate", "FIRST_EXAMINATION_DATE").asMonthDate();
    
    public static final DateField LAST_EXAMINATION_DATE = FieldFactory.init(builder, "lastExaminationDate", "LAST_EXAMINATION_DATE").asMonthDate();

    /**
     * Fields marked CompositeStrategyDeprecated are still registered on the builder and mapped to
     * their columns like every other field.
     */
    @CompositeStrategyDeprecated
    public static final StringField STRATEGY_FILTER_XML = FieldFactory.init(builder, "strategyFilterXml", "STRATEGY_FILTER_XML").setNullAllowed(true).asXml();

    @CompositeStrategyDeprecated
    public static final DoubleField MAS_UPPER_BAND = FieldFactory.init(builder, "masUpperBand", "MAS_UPPER_BAND").setNullAllowed(true)
            .asDouble(DoubleFormat.SIMPLE);
    @CompositeStrategyDeprecated
    public static final IntegerField MAS_UPPER_BAND_PERIOD = FieldFactory.init(builder, "masUpperBandPeriod", "MAS_UPPER_BAND_PERIOD")
            .setNullAllowed(true).asInteger();
    @CompositeStrategyDeprecated
    public static final DoubleField MAS_LOWER_BAND = FieldFactory.init(builder, "masLowerBand", "MAS_LOWER_BAND").setNullAllowed(true)
            .asDouble(DoubleFormat.SIMPLE);
    @CompositeStrategyDeprecated
    public static final IntegerField MAS_LOWER_BAND_PERIOD = FieldFactory.init(builder, "masLowerBandPeriod", "MAS_LOWER_BAND_PERIOD")
            .setNullAllowed(true).asInteger();
    @CompositeStrategyDeprecated
    public static final DoubleField MAS_EXCLUSION_BAND = FieldFactory.init(builder, "masExclusionBand", "MAS_EXCLUSION_BAND").setNullAllowed(true)
            .asDouble(DoubleFormat.SIMPLE);

    @CompositeStrategyDeprecated
    public static final LinkField MAS_CURRENCY_ID = FieldFactory.init(builder, "masCurrencyId", "MAS_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    @CompositeStrategyDeprecated
    public static final LinkField MAS_REFERENCE_DATE_ID = FieldFactory.init(builder, "masRefDateId", "MAS_REFERENCE_DATE_ID").setDefaultValue(
            1).asSoftLink(TMasRefDateType.INSTANCE);
    
    public static final DateField LAST_AUTO_UPDATE_DATE = FieldFactory.init(builder, "lastAutoUpdateDate", "LAST_AUTO_UPDATE_DATE").asMonthDate();

    public static final DateField APPROVAL_DATE = FieldFactory.init(builder, "approvalDate", "APPROVAL_DATE").asMonthDate();
    
    /**
     * The Java name closedPeriodDate maps to the column PERIOD_LOCKING_DATE, so the name and the
     * column differ here.
     */
    public static final DateField CLOSED_PERIOD_DATE = FieldFactory.init(builder, "closedPeriodDate", "PERIOD_LOCKING_DATE").asMonthDate();
    
    public static final LinkField STATISTICS_POPULATION_SERIE = FieldFactory.init(builder, "statisticsPopulationSerie", "STATS_POPULATION_SERIE")
            .setNullAllowed(true).setDefaultValue(null).asSoftLink(TPopulationSerieType.INSTANCE);

    public static final LinkField STATISTICS_LEVEL = FieldFactory.init(builder, "statisticsLevel", "STATS_LEVEL").setNullAllowed(true)
            .setDefaultValue(null).asSoftLink(TStastisticsLevelType.INSTANCE);

    public static final LinkField PORTFOLIO_MANAGER_ID = FieldFactory.init(builder, "portfolioManagerId", "PORTFOLIO_MANAGER_ID").setNullAllowed(true)
            .asLink(PortfolioManagerType.INSTANCE);

    public static final BooleanField IS_SIGNIFICANT_CASH_FLOW = FieldFactory.init(builder, "isSignificantCashFlow", "IS_SIGNIFICANT_CASH_FLOW")
            .setNullAllowed(true).asBoolean();

    public static final DoubleField SIGNIFICANT_CASH_FLOW = FieldFactory.init(builder, "significantCashFlowValue", "SIGNIFICANT_CASH_FLOW")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * IS_ADMINISTRATIVE and COMPUTE_IRR are the only boolean fields here that disallow null, and
     * both default to FALSE so rows created without a value get FALSE.
     */
    public static final BooleanField IS_ADMINISTRATIVE = FieldFactory.init(builder, "isAdministrative", "IS_ADMINISTRATIVE").setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE).asBoolean();

    public static final BooleanField IS_BELOW_MIN_SIZE_ACCOUNT = FieldFactory.init(builder, "isBelowMinSizeAccount", "IS_BELOW_MIN_SIZE_ACCOUNT")
            .setNullAllowed(true).asBoolean();

    public static final BooleanField IS_RESTRUCTURING = FieldFactory.init(builder, "isRestructuring", "IS_RESTRUCTURING").setNullAllowed(true)
            .asBoolean();

    public static final BooleanField IS_NON_DISCRETIONARY = FieldFactory.init(builder, "isNonDiscretionary", "IS_NON_DISCRETIONARY").setNullAllowed(
            true).asBoolean();

    public static final BooleanField IS_NON_FEE_PAYING = FieldFactory.init(builder, "isNonFeePaying", "IS_NON_FEE_PAYING").setNullAllowed(true)
            .asBoolean();

    public static final BooleanField IS_USER_DEFINED = FieldFactory.init(builder, "isUserDefined", "IS_USER_DEFINED").setNullAllowed(true)
            .asBoolean();

    public static final BooleanField COMPUTE_IRR = FieldFactory.init(builder, "computeIrr", "COMPUTE_IRR").setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * A null POOLED_FUND_TYPE means the composite is not a pooled fund; isPooledFund,
     * isLimitedPooledFund and isBroadPooledFund all read this field.
     */
    public static final LinkField POOLED_FUND_TYPE = FieldFactory.init(builder, "pooledFundType", "POOLED_FUND_TYPE").setNullAllowed(true).setDefaultValue(null)
    .asSoftLink(TPooledFundTypeType.INSTANCE);
    
    /**
     * Sentinel id that both stringifiers compare against ID to print a localized all-composites
     * label instead of a portfolio description; because it is an Integer, equals can be called on
     * it even when the ID value is null.
     */
    public static final Integer ALL_COMPOSITES = -1;

    /**
     * Runs after every field above is initialized, since the key and the indexes refer to those
     * fields.
     */
    static
    {
        builder.addKey(ID);

        builder.createIndexFromPk();

        // Ordered by FIRM_ID then ID, so lookups of the composites within one firm can use this
        // index.
        builder.createIndex("IDX_GIPS_COMPOSITE_SCR").add(FIRM_ID).add(ID);

        builder.createIndex("GIPS_COMPOSITE_IDX").add(UD_GROUP_ID);

        // These registrations attach audit, read-only filtering, stringification and workflow
        // dependency support to the type object, where generic code looks them up by their ids.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());

        INSTANCE.registerAdditionalData(PostQueryFilter.FILTER_READ_ONLY, new ReadOnlyFactory(INSTANCE));

        TypeStringifiers.registerStringifier(INSTANCE, new GipsCompositeMoStringifier());

        // Identifies composite rows for workflow dependencies by this type's table name and its ID
        // column.
        INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo()
        {

            @Override
            public String getTableName()
            {
                return builder.getObjectType().getTableName();
            }

            @Override
            public Field<Integer> getEntityId1Field()
            {
                return GipsCompositeType.ID;
            }
        });

    }

    /**
     * Default stringifier registered for the type in the static block; it hands the ID link and
     * the portfolio type's stringifier to MoLinkStringifier and puts a null check and the
     * ALL_COMPOSITES case in front of it.
     */
    private static class GipsCompositeMoStringifier extends MoLinkStringifier
    {

        private GipsCompositeMoStringifier()
        {
            // The portfolio stringifier is looked up once, when this stringifier is constructed in
            // the static block, not on each call.
            super(ID, TypeStringifiers.getStringifier(PortfolioType.INSTANCE));
        }

        @Override
        public String toString(ManagedObject gipsCompositeMo, ReadOnlyMoSet moSet)
        {
            if (gipsCompositeMo == null)
            {
                return "";
            }

            // Example: a composite whose ID is -1 prints the all-composites label in the MoSet's
            // current locale, while any other ID, null included, falls through to the base link
            // rendering.
            if (ALL_COMPOSITES.equals(gipsCompositeMo.get(ID)))
            {
                return ModelStringifier.getAllGipsComposite(moSet.getCurrentLocale());
            }

            return super.toString(gipsCompositeMo, moSet);
        }

    }

    /**
     * If the given GIPS Composite Mo corresponds to an Administrative portfolio
     */
    public static boolean isAdministrative(ManagedObject gipsCompositeMo)
    {
        if (gipsCompositeMo == null)
        {
            return false;
        }
        // Only Boolean.TRUE counts, so both a null value and FALSE yield false.
        return Boolean.TRUE.equals(gipsCompositeMo.get(IS_ADMINISTRATIVE));
    }

    /**
     * If the given GIPS Composite Mo corresponds to a Pooled Fund
     */
    public static boolean isPooledFund(ManagedObject gipsCompositeMo)
    {
        if (gipsCompositeMo == null)
        {
            return false;
        }

        // Any non-null pooled fund type, limited or broad, makes the composite a pooled fund.
        return gipsCompositeMo.get(POOLED_FUND_TYPE) != null;

    }

    /**
     * If the given GIPS Composite Mo corresponds to a Limited Pooled Fund
     */
    public static boolean isLimitedPooledFund(ManagedObject gipsCompositeMo)
    {
        // isPooledFund first rejects a null object and a null type, so the second get only runs on
        // a composite that has a pooled fund type.
        return isPooledFund(gipsCompositeMo) && gipsCompositeMo.get(POOLED_FUND_TYPE) == TPooledFundTypeType.LIMITED_DISTRIBUTION;
    }

    /**
     * If the given GIPS Composite Mo corresponds to a Broad Pooled Fund
     */
    public static boolean isBroadPooledFund(ManagedObject gipsCompositeMo)
    {
        return isPooledFund(gipsCompositeMo) && gipsCompositeMo.get(POOLED_FUND_TYPE) == TPooledFundTypeType.BROAD_DISTRIBUTION;
    }

    /**
     * Public variant built only through its two factory methods, which choose whether the linked
     * portfolio is shown by its NAME or its CODE field via
     * PortfolioWithAllPortfoliosMoStringifier.
     */
    public static class GipsCompositeWithAllCompositesMoStringifier extends MoLinkStringifier
    {

        public static GipsCompositeWithAllCompositesMoStringifier initWithNameStringifier()
        {
            return new GipsCompositeWithAllCompositesMoStringifier(PortfolioType.NAME);
        }

        public static GipsCompositeWithAllCompositesMoStringifier initWithCodeStringifier()
        {
            return new GipsCompositeWithAllCompositesMoStringifier(PortfolioType.CODE);
        }

        private GipsCompositeWithAllCompositesMoStringifier(StringField stringificationField)
        {
            super(ID, new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(stringificationField));
        }

        @Override
        public String toString(ManagedObject gipsCompositeMo, ReadOnlyMoSet moSet)
        {
            if (gipsCompositeMo == null)
            {
                return "";
            }

            if (ALL_COMPOSITES.equals(gipsCompositeMo.get(ID)))
            {
                return ModelStringifier.getAllGipsComposite(moSet.getCurrentLocale());
            }

            String portfolioNameOrCode = super.toString(gipsCompositeMo, moSet);
            // Unlike GipsCompositeMoStringifier, a null result from the portfolio rendering comes
            // back as an empty string here rather than null.
            if (portfolioNameOrCode == null)
            {
                return "";
            }

            return portfolioNameOrCode;
        }
    }

}
