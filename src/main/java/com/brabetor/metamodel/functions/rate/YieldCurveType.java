/*
 * Describes yield curves stored in table YIELD_CURVE: a static ObjectTypeBuilder collects one
 * field per column, and INSTANCE exposes the resulting object type. The static block then makes ID
 * the key and index source, and attaches audit info, a naming stringifier, a currency stringifier,
 * segment filters and the creation and modification user fields. Fourteen nullable index links,
 * from one day to twelve months, form an ordered short-term set. getIndexDayCount maps each of
 * those links to a fixed day count. All state is static and is built once, when the class is
 * initialised.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.exception.InvalidCodeException;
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
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCurveComputationModeType;
import com.brabetor.metamodel.typology.internaltypology.TYieldCurveSourceTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Declares only static members, so all of its state is shared and is set up during class
 * initialisation.
 */
public class YieldCurveType {

    /**
     * Static initialisers run in textual order, so this builder must stay above INSTANCE and above
     * every field declaration that hands it to FieldFactory; moving it lower would leave them
     * reading null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurve").setTableName("YIELD_CURVE");
    /**
     * Taken from the builder before any field is declared; the field declarations and the static
     * block below all configure that same builder afterwards.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Values stored in MANAGEMENT_MODE; MANAGEMENT_INTEGRATED_CURVE is also that column's default,
     * so a new curve with no mode set gets 1.
     */
    public static final Integer MANAGEMENT_INTEGRATED_CURVE = 1;
    public static final Integer MANAGEMENT_CALCULATED_CURVE = 2;
    /**
     * Id
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "YIELD_CURVE_ID").setNullAllowed(false).asInteger();
    /**
     * Curve type
     */
    public static final LinkField CURVE_TYPE_ID = FieldFactory.init(builder, "curveTypeId", "CURVE_TYPE_ID").asLink(TYieldCurveTypeType.INSTANCE);
    /**
     * Currency
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    /**
     * Name
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "CURVE_NAME").setNullAllowed(false).asString(80);
    /**
     * Short name.
     */
    public static final StringField CODE = FieldFactory.init(builder, "shortName", "CURVE_SHORT_NAME").setNullAllowed(false).asString(20);
    /**
     * Curve management mode.
     */
    public static final IntegerField MANAGEMENT_MODE = FieldFactory.init(builder, "manageModeId", "YC_MANAG_MODE_ID").setDefaultValue(MANAGEMENT_INTEGRATED_CURVE)
            .setNullAllowed(false).asInteger();
    /**
     * Whether the curve will calculate zero-coupon or not.
     */
    public static final BooleanField COMPUTE_ZERO_COUPON = FieldFactory.init(builder, "computeZeroCoupon", "ZC_CALCULATION").setDefaultValue(Boolean.FALSE)
            .setNullAllowed(false).asBoolean();
    /**
     * Source of curve data
     */
    public static final LinkField SOURCE = FieldFactory.init(builder, "source", "YC_SOURCE_ID").setDefaultValue(TYieldCurveSourceTypeType.PROVIDED_YIELDS)
            .setNullAllowed(true)
            .asSoftLink(TYieldCurveSourceTypeType.INSTANCE);
    /**
     * Interpolation mode to be used for curve computation.
     */
    public static final LinkField CURVE_COMPUTATION_MODE = FieldFactory.init(builder, "interpolationMode", "INTERPOLATION_MODE_ID")
            .setDefaultValue(1).asSoftLink(TCurveComputationModeType.INSTANCE);
    /**
     * Control threshold used for data comparisons.
     */
    public static final DoubleField CTRL_THRESHOLD = FieldFactory.init(builder, "threshold", "CTRL_THRESHOLD").asDouble(DoubleFormat.BP);
    /**
     * Minimum number of yields required.
     */
    public static final IntegerField MIN_YIELDS_REQUIRED = FieldFactory.init(builder, "minYieldsRequired", "MIN_YIELDS_REQUIRED").asInteger();
    /**
     * Spot Index.
     */
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "index", "INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    /**
     * UD Segment.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegment", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
    /**
     * UD Segment ex.
     */
    public static final LinkField UD_SEGMENT_EX_ID = FieldFactory.init(builder, "udSegmentEx", "UD_SEGMENT_EX_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
    /**
     * Index 1D.
     */
    public static final LinkField INDEX_1D_ID = FieldFactory.init(builder, "index_1day", "INDEX_1D_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    /**
     * Index 1W.
     */
    public static final LinkField INDEX_1W_ID = FieldFactory.init(builder, "index_1week", "INDEX_1W_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    /**
     * Index 1M.
     */
    public static final LinkField INDEX_1M_ID = FieldFactory.init(builder, "index_1month", "INDEX_1M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    /**
     * Each month link from 2M to 12M is declared the same way: nullable and linking to
     * CompositeIndexType. Each one also appears in SHORT_TERM_INDEX_FIELDS and in
     * getIndexDayCount.
     */
    public static final LinkField INDEX_2M_ID = FieldFactory.init(builder, "index_2month", "INDEX_2M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_3M_ID = FieldFactory.init(builder, "index_3month", "INDEX_3M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_4M_ID = FieldFactory.init(builder, "index_4month", "INDEX_4M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_5M_ID = FieldFactory.init(builder, "index_5month", "INDEX_5M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_6M_ID = FieldFactory.init(builder, "index_6month", "INDEX_6M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_7M_ID = FieldFactory.init(builder, "index_7month", "INDEX_7M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_8M_ID = FieldFactory.init(builder, "index_8month", "INDEX_8M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_9M_ID = FieldFactory.init(builder, "index_9month", "INDEX_9M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_10M_ID = FieldFactory.init(builder, "index_10month", "INDEX_10M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    /**
     * Index 11M.
     */
    public static final LinkField INDEX_11M_ID = FieldFactory.init(builder, "index_11month", "INDEX_11M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INDEX_12M_ID = FieldFactory.init(builder, "index_12month", "INDEX_12M_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    /**
     * Flag indicating if mo is alive.
     */
    public static final BooleanField IS_ALIVE = FieldFactory.init(builder, "isAlive", "IS_ALIVE").setDefaultValue(Boolean.TRUE).setNullAllowed(false).asBoolean();
    /**
     * Creation date.
     */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE").asCreationDate();
    /**
     * Creation user id.
     */
    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * Modification date.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setAuditable(false).asModificationDate();
    /**
     * Modification user id.
     */
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * Id of techical entity
     */
    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
    /**
     * Flag indicating if curve is generated with short-term.
     */
    public static final BooleanField IS_GENERATED_WITH_SHORT_TERM = FieldFactory.init(builder, "isGeneratedWithShortTerm", "IS_GENERATED_WITH_SHORT_TERM")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /*
     * ***************************************************************************************************************** Generic
     * technical fields (Num, Date, Carac)
     * ****************************************************************************************************************
     */
    public static final DoubleField FREE_NUM_1 = FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();
    /**
     * Like FREE_NUM_1, these columns set no null rule or default here, so they keep whatever
     * FieldFactory applies when nothing is set.
     */
    public static final DoubleField FREE_NUM_2 = FieldFactory.init(builder, "freeNum2", "FREE_NUM_2").asDouble();
    public static final DoubleField FREE_NUM_3 = FieldFactory.init(builder, "freeNum3", "FREE_NUM_3").asDouble();

    /**
     * The free text fields call asString() with no length, unlike NAME (80) and CODE (20).
     */
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();

    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();

    /**
     * Use as a standard id if a curve has to be applied on all curve
     */
    public static final Integer ALL_CURVES_ID = -1;

    /**
     * Ordered short-term index links, filled once in the static block. It is declared final
     * without an initialiser, so Java requires that block to assign it exactly once. Callers see
     * it only through getShortTermIndexFields.
     */
    private static final Collection<LinkField> SHORT_TERM_INDEX_FIELDS;

    static {
        // The static block runs after every field initialiser above it, so ID, NAME and the index
        // fields are already built here. ID becomes the key before createIndexFromPk builds an
        // index from it, which is why these two calls keep this order.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Attaches a default AuditType.DefaultAuditInfo under AuditInfo.ID. MODIF_DATE and
        // MODIF_USER_ID are flagged with setAuditable(false) above, which is the only per-field
        // audit setting in this type.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        // Uses NAME as the naming field, but supplies a custom stringifier that decides the
        // display text case by case.
        TypeStringifiers.setNamingField(builder, NAME, new MoStringifier() {
            @Override
            public String toString(ManagedObject curveMo, ReadOnlyMoSet moSet) {
                // A null object yields an empty string rather than an exception.
                if (curveMo == null) {
                    return "";
                }
                // equals is called on the constant, so a curve whose id is null skips this branch
                // and falls through to NAME. A curve with id -1 shows the localized all-curves
                // label for the set's current locale instead of its stored name.
                if (ALL_CURVES_ID.equals(curveMo.get(ID))) {
                    return ModelStringifier.getAllCurvesName(moSet.getCurrentLocale());
                }
                return curveMo.get(NAME);
            }
        });
        // Currency links are displayed through CurrencyIsoCodeStringifier, wrapped in a
        // MoLinkStringifier for CURRENCY_ID.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        // Both UD segment links get the same filter, built on UdSegmentType.SEGMENT_TYPE_ID and
        // TSegmentTypeType.FILTERING_AXIS_ID. These two registrations are kept identical so both
        // segment links behave alike.
        LinkFieldFilters.register(UD_SEGMENT_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.FILTERING_AXIS_ID));
        LinkFieldFilters.register(UD_SEGMENT_EX_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.FILTERING_AXIS_ID));
        // Records which fields hold the creating and modifying user, under the keys TechUserType
        // defines. Code that reads those keys from INSTANCE therefore finds CREATION_USER_ID and
        // MODIF_USER_ID.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, YieldCurveType.CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, YieldCurveType.MODIF_USER_ID);
        // The order here is 1D, 1W, then 1M to 12M, and it is the order getShortTermIndexFields
        // returns. The list holds exactly the fourteen fields that getIndexDayCount accepts. A
        // field added to one must be added to the other, or getIndexDayCount will throw for it.
        SHORT_TERM_INDEX_FIELDS = new ArrayList<LinkField>();
        SHORT_TERM_INDEX_FIELDS.add(INDEX_1D_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_1W_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_1M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_2M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_3M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_4M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_5M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_6M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_7M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_8M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_9M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_10M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_11M_ID);
        SHORT_TERM_INDEX_FIELDS.add(INDEX_12M_ID);
    }

    /**
     * Returns the fixed day count for one of the fourteen short-term index links by comparing the
     * argument with each field in turn. Month values are n × 365 / 12 rounded to two decimals: 3M
     * gives 3 × 365 / 12 = 91.25, and 7M gives 7 × 365 / 12 ≈ 212.92. 1W is 365 / 52 ≈ 7.02, and
     * 1D is 1.0.
     */
    public static Double getIndexDayCount(LinkField indexField) {
        if (INDEX_1D_ID.equals(indexField)) {
            return 1.0;
        } else if (INDEX_1W_ID.equals(indexField)) {
            return 7.02;
        } else if (INDEX_1M_ID.equals(indexField)) {
            return 30.42;
        } else if (INDEX_2M_ID.equals(indexField)) {
            return 60.83;
        } else if (INDEX_3M_ID.equals(indexField)) {
            return 91.25;
        } else if (INDEX_4M_ID.equals(indexField)) {
            return 121.67;
        } else if (INDEX_5M_ID.equals(indexField)) {
            return 152.08;
        } else if (INDEX_6M_ID.equals(indexField)) {
            return 182.5;
        } else if (INDEX_7M_ID.equals(indexField)) {
            return 212.92;
        } else if (INDEX_8M_ID.equals(indexField)) {
            return 243.33;
        } else if (INDEX_9M_ID.equals(indexField)) {
            return 273.75;
        } else if (INDEX_10M_ID.equals(indexField)) {
            return 304.17;
        } else if (INDEX_11M_ID.equals(indexField)) {
            return 334.58;
        } else if (INDEX_12M_ID.equals(indexField)) {
            return 365.0;
        }
        // Any other field ends here, such as INDEX_ID or a field of another type. The message
        // names the field's table and column, for example YIELD_CURVE.INDEX_ID for the spot index
        // link.
        throw new InvalidCodeException("No maturity for field: " + indexField.getObjectType().getTableName() + "." + indexField.getColumnName());
    }

    /**
     * Gives callers a read-only view over the same list. They can iterate the short-term links in
     * maturity order but cannot add or remove any.
     */
    public static Collection<LinkField> getShortTermIndexFields() {
        return Collections.unmodifiableCollection(SHORT_TERM_INDEX_FIELDS);
    }
}
