/*
 * Declares the metamodel for firm records in the GIPS_FIRM table: a static ObjectTypeBuilder
 * receives each field definition in declaration order, and INSTANCE is the ObjectType it produces.
 * Firms form a tree through the nullable self-link PARENT_ID. Static helpers walk that tree
 * downward, to a firm and all its descendants, and upward, to a firm and its ancestors. The static
 * block then registers key, index, stringifiers, audit, read-only and workflow data on INSTANCE,
 * and finally builds MO_ALL_FIRMS, an in-memory firm with id -1 that the naming stringifier prints
 * as a localized all-firms label. Other helpers read the composite type and the dispersion
 * override to pick a minimum portfolio count.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.favorites.PostQueryFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStastisticsLevelType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;
import com.brabetor.model.constraints.ReadOnlyFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static initializers run in textual order, so builder and INSTANCE must stay above every field
 * that passes builder to init or links to INSTANCE, such as PARENT_ID.
 */
public class GipsFirmType
{
    /** The internal builder. */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsFirm")
        .setTableName("GIPS_FIRM");

    /** The internal object type. */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Primary key. */
    public static final IntegerField ID = init(builder, "id", "ID") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(false)
        .asInteger();

    /** Parent unit. Can be null (root) */
    public static final LinkField PARENT_ID = init(builder, "parentId", "PARENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(true)
        .asLink(INSTANCE);

    /** ManagedOrganisation. */
    public static final LinkField ORGANISATION_ID = init(builder, "organisation", "ORGANISATION_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(GipsOrganisationType.INSTANCE);

    /** Name of the unit. */
    public static final StringField NAME = init(builder, "name", "NAME") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(false)
        .asString(80);

    /** Code. */
    public static final StringField CODE = init(builder, "code", "CODE") //$NON-NLS-1$ //$NON-NLS-2$
        .asString(20);

    /** Currency. */
    public static final LinkField CURRENCY_ID =
        init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The Java name differs from its column: this field maps to PERIOD_LOCKING_DATE, so SQL
     * written against the table must use that column name.
     */
    public static final DateField CLOSED_PERIOD_DATE =
        init(builder, "closedPeriodDate", "PERIOD_LOCKING_DATE").asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Maps to the APPROVAL_DATE column, not to a column named after the field.
     */
    public static final DateField APPROVAL_TO_DATE =
        init(builder, "approvalToDate", "APPROVAL_DATE").asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final DateField COMPLIANCE_START_DATE =
        init(builder, "complianceStartDate", "COMPLIANCE_START_DATE").asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final DateField VERIFICATION_START_DATE =
        init(builder, "verificationStartDate", "VERIFICATION_START_DATE").asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final DateField VERIFICATION_DATE =
        init(builder, "verificationDate", "VERIFICATION_DATE").asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final DateField CALCULATION_START_DATE =
        init(builder, "calculationStartDate", "CALCULATION_START_DATE").asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final LinkField UD_SEGMENT_ID = init(builder, "segmentation", "UD_SEGMENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(UdSegmentType.INSTANCE);

    /**
     * Creation date field.
     */
    public static final DateField CREATION_DATE = init(builder, "creationDate", "REC_CREATION_DATE") //$NON-NLS-1$ //$NON-NLS-2$
        .asCreationDate();

    /**
     * Explicitly nullable, unlike ID and NAME, and stored as a month date like the period dates
     * above.
     */
    public static final DateField LIVE_PROD_DATE =
        init(builder, "liveProdDate", "LIVE_PROD_DATE").setNullAllowed(true).asMonthDate(); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * last modification date field
     */
    public static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE") //$NON-NLS-1$ //$NON-NLS-2$
        .setAuditable(false)
        .asModificationDate();

    /**
     * Registered in the static block under TechUserType.CREATION_USER_FIELD_KEY; MO_ALL_FIRMS sets
     * it to TechUserType.ADMIN_ID.
     */
    public static final LinkField CREATION_USER_ID =
        init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Excluded from auditing like MODIF_DATE, and registered under
     * TechUserType.MODIF_USER_FIELD_KEY in the static block.
     */
    public static final LinkField MODIF_USER_ID =
        init(builder, "modificationUserId", "MODIF_USER_ID") //$NON-NLS-1$ //$NON-NLS-2$
            .setAuditable(false)
            .asLink(TechUserType.INSTANCE);

    /**
     * Non-null soft link whose default is the id of TPopulationSerieType.MO_SAMPLE_SERIE, so a new
     * firm that never sets it still satisfies the not-null rule.
     */
    public static final LinkField STATISTICS_POPULATION_SERIE =
        init(builder, "statisticsPopulationSerie", "STATS_POPULATION_SERIE") //$NON-NLS-1$ //$NON-NLS-2$
            .setNullAllowed(false)
            .setDefaultValue(TPopulationSerieType.MO_SAMPLE_SERIE.getId())
            .asSoftLink(TPopulationSerieType.INSTANCE);

    /**
     * Same pattern as the population series: non-null, with the id of
     * TStastisticsLevelType.MO_COMPOSITE_AND_PORTFOLIO_LEVEL as default.
     */
    public static final LinkField STATISTICS_LEVEL =
        init(builder, "statisticsLevel", "STATS_LEVEL") //$NON-NLS-1$ //$NON-NLS-2$
            .setNullAllowed(false)
            .setDefaultValue(TStastisticsLevelType.MO_COMPOSITE_AND_PORTFOLIO_LEVEL.getId())
            .asSoftLink(TStastisticsLevelType.INSTANCE);

    /**
     * Defaults to 1 and may not be null; isFirmLom and getDispersionMinPortfolio compare this
     * value with 2, and the static block registers an ExcludeMoFilter built from
     * TCompositeFirmTypeType.MO_GIPS_LOM_TYPE on this link.
     */
    public static final LinkField COMPOSITE_TYPE_ID = init(builder, "compositeType", "COMPOSITE_TYPE_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .setDefaultValue(1)
        .setNullAllowed(false)
        .asSoftLink(TCompositeFirmTypeType.INSTANCE);

    /**
     * Defaults to 1 and may not be null; isStrategyFirm tests whether it holds 2.
     */
    public static final LinkField TYPE_ID = init(builder, "type", "TYPE_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .setDefaultValue(1)
        .setNullAllowed(false)
        .asSoftLink(TGipsFirmTypeType.INSTANCE);

    @CompositeStrategyDeprecated
    public static final DoubleField MAS_UPPER_BAND = init(builder, "masUpperBand", "MAS_UPPER_BAND") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(true)
        .asDouble(DoubleFormat.SIMPLE);

    @CompositeStrategyDeprecated
    public static final IntegerField MAS_UPPER_BAND_PERIOD =
        init(builder, "masUpperBandPeriod", "MAS_UPPER_BAND_PERIOD") //$NON-NLS-1$ //$NON-NLS-2$
            .setNullAllowed(true)
            .asInteger();

    @CompositeStrategyDeprecated
    public static final DoubleField MAS_LOWER_BAND = init(builder, "masLowerBand", "MAS_LOWER_BAND") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(true)
        .asDouble(DoubleFormat.SIMPLE);

    @CompositeStrategyDeprecated
    public static final IntegerField MAS_LOWER_BAND_PERIOD =
        init(builder, "masLowerBandPeriod", "MAS_LOWER_BAND_PERIOD") //$NON-NLS-1$ //$NON-NLS-2$
            .setNullAllowed(true)
            .asInteger();

    @CompositeStrategyDeprecated
    public static final DoubleField MAS_EXCLUSION_BAND =
        init(builder, "masExclusionBand", "MAS_EXCLUSION_BAND") //$NON-NLS-1$ //$NON-NLS-2$
            .setNullAllowed(true)
            .asDouble(DoubleFormat.SIMPLE);

    @CompositeStrategyDeprecated
    public static final LinkField MAS_CURRENCY_ID =
        init(builder, "masCurrencyId", "MAS_CURRENCY_ID").asLink(TCurrencyType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Unlike the nullable band fields above, this soft link into TMasRefDateType carries a default
     * of 1.
     */
    @CompositeStrategyDeprecated
    public static final LinkField MAS_REFERENCE_DATE_ID =
        init(builder, "masRefDateId", "MAS_REFERENCE_DATE_ID") //$NON-NLS-1$ //$NON-NLS-2$
            .setDefaultValue(1)
            .asSoftLink(TMasRefDateType.INSTANCE);

    /**
     * Formatted with DoubleFormat.PERCENT rather than the SIMPLE format used by the band fields.
     */
    @CompositeStrategyDeprecated
    public static final DoubleField SIGNIFICANT_CASH_FLOW =
        init(builder, "significantCashFlowValue", "SIGNIFICANT_CASH_FLOW") //$NON-NLS-1$ //$NON-NLS-2$
            .asDouble(DoubleFormat.PERCENT);

    public static final LinkField TECH_ENTITY_ID = init(builder, "techEntityId", "TECH_TTY_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(TechEntityType.INSTANCE);

    public static final StringField FDS_GUID = init(builder, "fdsGuid", "FDS_GUID") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(true)
        .asString(40);

    /**
     * Nullable string of up to 512 characters, against 40 for FDS_GUID.
     */
    public static final StringField FDS_FULL_PATH = init(builder, "fdsFullPath", "FDS_FULL_PATH") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(true)
        .asString(512);

    /**
     * Nullable per-firm override; when set, getDispersionMinPortfolio returns it ahead of either
     * default, whatever its value, 0 included.
     */
    public static final IntegerField OVERRIDE_DISPERSION_MIN_PTF =
        init(builder, "overrideDispersionMinPtf", "OVERRIDE_DISPERSION_MIN_PTF")
            .setNullAllowed(true).asInteger();
    /**
     * Value getDispersionMinPortfolio returns for a null firm, or for a firm with no override
     * whose COMPOSITE_TYPE_ID is not 2.
     */
    public static final int DEFAULT_GIPS_DISPERSION_MIN_PTF = 6;
    /**
     * Value getDispersionMinPortfolio returns for a firm with no override whose COMPOSITE_TYPE_ID
     * is 2.
     */
    public static final int DEFAULT_LOM_DISPERSION_MIN_PTF = 2;

    /**
     * Id of the fake entity "all firm"
     */
    public static final Integer ALL_FIRMS = -1;

    /** The fake entity "all firm". */
    public static final MoGipsFirmType MO_ALL_FIRMS;

    /**
     * Writable managed object of INSTANCE whose constructor fills id, name, code, user links and
     * organisation, then hands itself to the builder; the static block uses it to create
     * MO_ALL_FIRMS.
     */
    public static class MoGipsFirmType extends WritableManagedObject
    {
        /**
         * Package-private; whatever firm is built, ORGANISATION_ID is set to the id of
         * GipsOrganisationType.DEFAULT_ORGANISATION_MO.
         */
        MoGipsFirmType(Integer firmId,
            String code,
            String name,
            Integer creationUserId,
            Integer modifUserId)
        {
            super(INSTANCE);

            set(ID, firmId);
            set(NAME, name);
            set(CODE, code);

            set(CREATION_USER_ID, creationUserId);
            set(MODIF_USER_ID, modifUserId);

            set(ORGANISATION_ID, GipsOrganisationType.DEFAULT_ORGANISATION_MO.getId());

            // Runs last, so the builder receives the object with every value set above already in
            // place.
            GipsFirmType.builder.add(this);
        }

        /**
         * Reads the ID field, for example -1 for MO_ALL_FIRMS.
         */
        public Integer getId()
        {
            return get(ID);
        }
    }

    /**
     * Naming stringifier installed through TypeStringifiers.setNamingField in the static block, so
     * firm labels come from here rather than straight from NAME.
     */
    private static class GipsFirmMoStringifier implements MoStringifier
    {

        @Override
        public String toString(ManagedObject gipsFirmMo, ReadOnlyMoSet moSet)
        {
            if(gipsFirmMo == null)
            {
                return "";
            }
            // Calling equals on the non-null ALL_FIRMS constant means a firm whose ID is null does
            // not throw here; it falls through to its NAME.
            if(ALL_FIRMS.equals(gipsFirmMo.get(ID)))
            {
                // The all-firms entry is labelled from ModelStringifier in the locale of moSet, so
                // its stored name "-" is not shown by this stringifier.
                return ModelStringifier.getAllFirm(moSet.getCurrentLocale());
            }
            return gipsFirmMo.get(NAME);
        }
    }

    /**
     * Collects currentFirmId plus each descendant by recursing on every child found through
     * PARENT_ID; for firm 1 with children 3 and 4, where 3 has child 5, the result is {1, 3, 4,
     * 5}, and a firm with no children yields a set holding only its own id.
     */
    public static Set<Integer> getFirmAndChildren(MoList firmMos, Integer currentFirmId)
    {
        Set<Integer> children = new HashSet<Integer>();
        // The starting id is added even when firmMos holds no firm with that id.
        children.add(currentFirmId);
        MoList firstLevelChildren = firmMos.filter(PARENT_ID, currentFirmId);
        for(ManagedObject firstLevelChild : firstLevelChildren)
        {
            children.addAll(getFirmAndChildren(firmMos, firstLevelChild.get(ID)));
        }
        return children;
    }

    /**
     * Builds the list from the firm upward: each call appends its id, then recurses into the
     * parent when one is set; for firm 5 whose parent is 3, whose parent is 1, with 1 having no
     * parent, the result is [5, 3, 1], and an id absent from firmMos yields just [firmId].
     */
    public static List<Integer> getFirmAndItsAncestors(MoList firmMos, Integer firmId)
    {
        List<Integer> firmAndItsAncestors = new ArrayList<Integer>();
        firmAndItsAncestors.add(firmId);
        // the firm itself, only when it has a parent to climb to
        ManagedObject gipsFirmMo = firmMos.filter(
            new AndFilter(new MoFieldFilter(ID, firmId), new IsNotNullFilter(PARENT_ID)))
            .getFirstOrNull();
        if(gipsFirmMo != null)
        {
            firmAndItsAncestors
                .addAll(getFirmAndItsAncestors(firmMos, gipsFirmMo.get(PARENT_ID)));
        }

        return firmAndItsAncestors;
    }

    /**
     * True only for a non-null firm whose COMPOSITE_TYPE_ID equals 2; a null firm returns false
     * without reading any field.
     */
    public static boolean isFirmLom(ManagedObject firmMo)
    {
        return (firmMo != null) && IntegerUtils.equals(Integer.valueOf(2), firmMo.get(COMPOSITE_TYPE_ID));
    }

    /**
     * Same test as isFirmLom but on TYPE_ID: a non-null firm whose type equals 2.
     */
    public static boolean isStrategyFirm(ManagedObject firmMo)
    {
        return (firmMo != null) && IntegerUtils.equals(Integer.valueOf(2), firmMo.get(TYPE_ID));
    }

    /**
     * Decides in this order: a null firm gets 6, a set override wins next, then a composite type
     * of 2 gives 2, and anything else gives 6; a firm with no override and COMPOSITE_TYPE_ID 2
     * returns 2, while the same firm with override 10 returns 10.
     */
    public static int getDispersionMinPortfolio(ManagedObject firmMo)
    {
        if(firmMo == null)
        {
            return DEFAULT_GIPS_DISPERSION_MIN_PTF;
        }
        Integer overrideDispersionMinPortfolio = firmMo.get(OVERRIDE_DISPERSION_MIN_PTF);
        if(overrideDispersionMinPortfolio != null)
        {
            return overrideDispersionMinPortfolio.intValue();
        }
        if(isFirmLom(firmMo))
        {
            return DEFAULT_LOM_DISPERSION_MIN_PTF;
        }
        return DEFAULT_GIPS_DISPERSION_MIN_PTF;
    }

    /**
     * Runs after every static field initializer, so all fields exist before the key, stringifiers
     * and MO_ALL_FIRMS are set up.
     */
    static
    {
        builder.addKey(ID);
        // Follows addKey so that the index is built from a primary key that already holds ID.
        builder.createIndexFromPk();

        TypeStringifiers.setCodeField(builder, CODE);
        // NAME is the naming field, but labels come from GipsFirmMoStringifier, which substitutes
        // the all-firms label for id -1.
        TypeStringifiers.setNamingField(builder, NAME, new GipsFirmMoStringifier());

        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        INSTANCE.registerAdditionalData(PostQueryFilter.FILTER_READ_ONLY,
            new ReadOnlyFactory(INSTANCE));
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);

        // Currency links of this type print through CurrencyIsoCodeStringifier, wrapped in a
        // MoLinkStringifier on CURRENCY_ID.
        FieldStringifiers.registerStringifier(CURRENCY_ID,
            new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        LinkFieldFilters.register(COMPOSITE_TYPE_ID,
            new ExcludeMoFilter(TCompositeFirmTypeType.MO_GIPS_LOM_TYPE));

        // Workflow dependency data reports this type's table, GIPS_FIRM as set on the builder, and
        // uses ID as the entity id field.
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
                return GipsFirmType.ID;
            }
        });

        // Created last because the constructor reads ID, NAME, CODE, the user fields and
        // ORGANISATION_ID and calls builder.add; it must also stay in this block, since the final
        // MO_ALL_FIRMS is assigned nowhere else.
        MO_ALL_FIRMS = new MoGipsFirmType(ALL_FIRMS, "-", "-", TechUserType.ADMIN_ID, //$NON-NLS-1$ //$NON-NLS-2$
            TechUserType.ADMIN_ID);
    }
}
