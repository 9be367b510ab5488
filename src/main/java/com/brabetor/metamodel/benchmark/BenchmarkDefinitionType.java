/*
 * Declares the BENCHMARK_DEFINITION table. Each row ties a benchmark to a composite index and to
 * an entity given by a type and an id, valid from a begin date to an optional end date, with
 * currency, offset, weighting, share-source and hurdle-rate settings. The static block sets the
 * four-part key, registers display stringifiers for the entity id and share source, attaches an
 * audit label built by querying the entity type and entity, and creates the key and entity
 * indexes. getBenchmarkDefinitionConstraint combines a benchmark filter with two date bounds to
 * find definitions overlapping a period.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.period.Period;
import com.brabetor.metamodel.EntityStringifierUtils.EntityStringifier;
import com.brabetor.metamodel.audit.AuditLinkedType.LinkedAuditInfo;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.THurdleRateTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.getStringifier;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;

public class BenchmarkDefinitionType {
    private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkDefinition").setTableName("BENCHMARK_DEFINITION");
    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static LinkField BENCHMARK_ID =
            init(builder, "benchmarkId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
    public final static LinkField INDEX_ID =
            init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
    /**
     * This is part of the key, so it is non-null with a -1 default. The table it points into
     * depends on ENTITY_TYPE_ID, so it is a plain integer rather than a link field.
     */
    public final static IntegerField ENTITY_ID =
            init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
    public final static LinkField ENTITY_TYPE_ID =
            init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    public final static DateField BEGIN_DATE =
            init(builder, "beginDate", "BDEF_BEGIN_DATE").setNullAllowed(false).asDate();
    public final static DateField END_DATE =
            init(builder, "endDate", "BDEF_END_DATE").asDate();
    public final static BooleanField LOCAL_CURRENCY =
            init(builder, "localCurrency", "BDEF_FX_HEDG").asBoolean();
    public final static IntegerField CUR_DAYS_OFFSET =
            init(builder, "curDaysOffset", "BDEF_CUR_DAYS_OFFSET").asInteger();
    public final static DoubleField INDEX_WEIGHTING =
            init(builder, "indexWeighting", "BDEF_INDEX_WEIGHTING").asDouble(PERCENT);
    public final static IntegerField B_DEF_SEARCH_HISTO_VALUE =
            init(builder, "bDefSearchHistoValue", "BDEF_SEARCH_HISTO_VALUE").asInteger();
    public final static IntegerField DAY_OFFSET =
            init(builder, "dayOffset", "BDEF_DAY_OFFSET").asInteger();
    public final static DateField FIRST_REBALANCED_DATE =
            init(builder, "firstRebalancedDate", "BDEF_FIRST_REBALANCED_DATE").asDate();
    public final static StringField DESCRIPTION =
            init(builder, "description", "DESCRIPTION").asText();
    public final static LinkField SHARE_SOURCE_ID =
            init(builder, "shareSourceId", "SHARE_SOURCE_ID").setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);
    public final static LinkField SHARE_RETURN_TYPE_ID =
            init(builder, "shareReturnTypeId", "SHARE_RETURN_TYPE_ID").setNullAllowed(true)
            .asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
    public final static DoubleField HURDLE_RATE_PERCENTAGE =
            init(builder, "hurdleRatePercentage", "HURDLE_RATE_PERCENTAGE").asDouble(PERCENT);
    public final static LinkField HURDLE_RATE_TYPE_ID =
            init(builder, "hurdleRateTypeId", "HURDLE_RATE_TYPE_ID").asLink(THurdleRateTypeType.INSTANCE);

    static {
        // The spread column is registered without a public constant.
        init(builder, "addSpread", "BDEF_ADD_SPREAD").asDouble();

        // The key runs benchmark, entity type, entity id, begin date, so one benchmark can hold
        // several dated definitions per entity.
        builder.addKey(BENCHMARK_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(ENTITY_ID);
        builder.addKey(BEGIN_DATE);

        // The stringifier receives both the type and id fields, since the id alone does not say
        // which entity table it belongs to.
        FieldStringifiers.registerStringifier(ENTITY_ID, new EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID));
        // Null objects and rows of any other entity type show as empty text. Otherwise the link is
        // rendered with the stringifier registered for TSourceHoldingType.
        FieldStringifiers.registerStringifier(SHARE_SOURCE_ID, (mo, moset) -> {
            if (mo == null) {
                return "";
            }
            // share source only applies to entity type 11
            if (!Utils.equals(mo.get(ENTITY_TYPE_ID), Integer.valueOf(11))) {
                return "";
            }

            return new MoLinkStringifier(SHARE_SOURCE_ID, getStringifier(TSourceHoldingType.INSTANCE)).toString(mo, moset);
        });

        // Audit entries link to the parent benchmark. The key stringifier builds a label of the
        // form "entity type external name : entity name or id - formatted begin date", using one
        // query for the entity type and one lookup for the entity.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new LinkedAuditInfo(BENCHMARK_ID, (db, key) -> {
            Integer entityTypeId = key.getValue(ENTITY_TYPE_ID);

            ManagedObject entityTypeMo = db.getQueryBuilder(TEntityTypeType.INSTANCE, equal(TEntityTypeType.ID, entityTypeId))
                    .select(TEntityTypeType.EXT_NAME)
                    .getQuery()
                    .executeAsMoList()
                    .getFirstOrNull();

            // An unknown entity type yields an empty label rather than a partial one.
            if(entityTypeMo == null) {
                return "";
            }

            java.util.Date beginDate = key.getValue(BEGIN_DATE);

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(entityTypeMo.get(TEntityTypeType.EXT_NAME)).append(" : ");

            ManagedObject entityMo = TEntityTypeType.getEntityMo(entityTypeId, key.getValue(ENTITY_ID), db);

            // If no entity row is found, the label falls back to the entity id.
            if (entityMo == null) {
                stringBuilder.append(key.getValue(ENTITY_ID));
            } else {
                // The entity is shown through the naming field the type stringifiers give for its
                // object type.
                StringField entityNamingField = TypeStringifiers.getNamingField(entityMo.getObjectType());
                stringBuilder.append(entityMo.get(entityNamingField));
            }

            // The separator is added only when a begin date exists. DateUtils.format is still
            // called, even with a null date.
            if (beginDate != null) {
                stringBuilder.append(" - ");
            }
            stringBuilder.append(DateUtils.format(beginDate));

            return stringBuilder.toString();
        }));

        // The key index starts with the benchmark id. ENTITY_IDX covers entity type and id alone.
        builder.createIndexFromPk();

        builder.createIndex("ENTITY_IDX")
                .add(ENTITY_TYPE_ID)
                .add(ENTITY_ID);
    }

    /**
     * Selects one benchmark's definitions that overlap the period. For a period from January 1 to
     * March 31, a definition from December 1 to February 1 passes the begin bound through its end
     * date. One starting March 1 passes both bounds. One starting April 1 fails the end bound. The
     * period must not be null, since its dates are read directly.
     */
    public static Constraint getBenchmarkDefinitionConstraint(Integer benchId, Period period) {

        return and( equal(BENCHMARK_ID, benchId),
                and( getBeginDateDefinitionConstraint(period.getBeginDate()),
                        getEndDateDefinitionConstraint(period.getEndDate()) ) );

    }

    /**
     * Corresponds to all DEFINITION that are in the context of the given end date
     *
     * @param endDate end date
     * @return constraint to restrict the search field
     */
    private static Constraint getEndDateDefinitionConstraint(Date endDate) {
        // A missing end date gives NULL_CONSTRAINT instead of a comparison against null.
        if (endDate == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        // This compares BEGIN_DATE, not END_DATE: a definition qualifies by when it starts
        // relative to the period end.
        return lesserThan(BEGIN_DATE, endDate);
    }

    /**
     * Corresponds to all DEFINITION that are in the context of the given begin date
     *
     * @param beginDate begin date
     * @return constraint to restrict the search field
     */
    private static Constraint getBeginDateDefinitionConstraint(Date beginDate) {
        if (beginDate == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        // A definition qualifies if it starts after beginDate, or if it started before and is
        // still open. Open means END_DATE is null or strictly after beginDate, so a definition
        // ending exactly on beginDate is dropped.
        return or(greaterThan(BEGIN_DATE, beginDate),
                and(lesserThan(BEGIN_DATE, beginDate), or(isNull(END_DATE), strictlyGreaterThan(END_DATE, beginDate))));
    }
}
