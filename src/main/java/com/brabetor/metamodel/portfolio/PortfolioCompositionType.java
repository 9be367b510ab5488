/*
 * Defines the portfolio composition object type, in which a parent portfolio contains a child
 * portfolio from a begin date up to an optional end date. The static block keys rows on parent,
 * child and begin date. It then registers four kinds of metadata: a display stringifier, the
 * PortfolioComposition accessor, and two workflow dependency descriptors. getCompositionAtDate
 * uses getAtDateConstraint to query the compositions of one parent that are active at a given
 * date.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.TAumCalulationType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;

public class PortfolioCompositionType {

    /**
     * All fields below are created on this builder, which has to be initialised before them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioComposition").setTableName("ATTR_PORTFOLIO_COMPO");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PARENT_PTF_ID = init(builder, "parentPtfId", "ATPTF_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final LinkField CHILD_PTF_ID = init(builder, "childPtfId", "ATPTF_CMP_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final DateField BEGIN_DATE = init(builder, "beginDate", "CMPO_BEGIN_DATE").setNullAllowed(false)
            .asDate();
    /**
     * Null-allowed is not set here; getAtDateConstraint treats a null end date as a composition
     * that is still open.
     */
    public static final DateField END_DATE = init(builder, "endDate", "CMPO_END_DATE").asDate();
    public static final LinkField DISCLOSURE_IN = init(builder, "disclosureInId", "DISCLOSURE_IN_ID").setNullAllowed(true)
            .asSoftLink(DisclosureType.INSTANCE);
    public static final LinkField DISCLOSURE_OUT = init(builder, "disclosureOutId", "DISCLOSURE_OUT_ID").setNullAllowed(true)
            .asSoftLink(DisclosureType.INSTANCE);
    public static final BooleanField IS_LOCKED = init(builder, "isLocked", "IS_LOCKED").setNullAllowed(true)
            .asBoolean();
    /**
     * New rows take the default value 2 for this soft link unless one is supplied.
     */
    public static final LinkField AUM_CALCULATION_TYPE_ID = init(builder, "aumCalculationTypeId", "AUM_CALCULATION_TYPE_ID")
            .setDefaultValue(2)
            .asSoftLink(TAumCalulationType.INSTANCE);
    public static final LinkField SOURCE_HOLDING_ID = init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID")
            .setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);
    /**
     * The flag is required and starts as true when a row is created.
     */
    public static final BooleanField IS_CONSISTENT = FieldFactory.init(builder, "isConsistent", "IS_CONSISTENT")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    static {

        // With begin date in the key, the same parent and child can appear several times, once per
        // period.
        builder.addKey(PARENT_PTF_ID);
        builder.addKey(CHILD_PTF_ID);
        builder.addKey(BEGIN_DATE);

        builder.createIndexFromPk();

        // A composition displays as the name of its child portfolio, resolved through the child
        // link within the given set.
        TypeStringifiers.registerStringifier(INSTANCE, (portfCompoMo, moSet) -> {
            final ManagedObject portfMo = MoLinkUtils.findTargetMo(portfCompoMo, CHILD_PTF_ID, moSet);
            return portfMo.get(PortfolioType.NAME);
        });
        INSTANCE.registerAdditionalData(PortfolioComposition.ID, new Composition());
        // Exposes the row to workflow code as a link between two entities, with the parent as the
        // first and the child as the second.
        INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID,
                new WFEntityDependencyInfo() {

                    @Override
                    public String getTableName() {
                        return builder.getObjectType().getTableName();
                    }

                    @Override
                    public Field<Integer> getEntityId1Field() {
                        return PARENT_PTF_ID;
                    }

                    @Override
                    public Field<Integer> getEntityId2Field() {
                        return CHILD_PTF_ID;
                    }
                });

        // Describes which tables this row points to and which date fields bound its validity.
        INSTANCE.registerAdditionalData(WFAssocDependencyInfo.ID, new WFAssocDependencyInfo() {
            @Override
            public String getFromTableName() {
                return builder.getObjectType().getTableName();
            }

            @Override
            public Map<String, List<Field<Integer>>> getTargetLinksByTableName() {
                // The portfolio table is the only key, and both link fields point into it; TreeMap
                // keeps the keys sorted by table name.
                final SortedMap<String, List<Field<Integer>>> map = new TreeMap<>();
                map.put(PortfolioType.INSTANCE.getTableName(), Arrays.asList(PARENT_PTF_ID, CHILD_PTF_ID));

                return map;
            }

            @Override
            public DateField getBeginDateField() {
                return BEGIN_DATE;
            }

            @Override
            public DateField getEndDateField() {
                return END_DATE;
            }
        });
    }

    /**
     * Stateless adapter that returns this type's field constants to code holding only a
     * PortfolioComposition reference.
     */
    private static class Composition implements PortfolioComposition, Serializable {

        @Override
        public ObjectType getObjectType() {
            return PortfolioCompositionType.INSTANCE;
        }

        @Override
        public LinkField getParentPtfId() {
            return PARENT_PTF_ID;
        }

        @Override
        public LinkField getChildPtfId() {
            return CHILD_PTF_ID;
        }

        @Override
        public DateField getBeginDate() {
            return BEGIN_DATE;
        }

        @Override
        public DateField getEndDate() {
            return END_DATE;
        }

        @Override
        public LinkField getDisclosureIn() {
            return DISCLOSURE_IN;
        }

        @Override
        public LinkField getDisclosureOut() {
            return DISCLOSURE_OUT;
        }

        @Override
        public BooleanField getIsLocked() {
            return IS_LOCKED;
        }

        @Override
        public LinkField getAumCalculationTypeId() {
            return AUM_CALCULATION_TYPE_ID;
        }

        @Override
        public LinkField getSourceHoldingId() {
            return SOURCE_HOLDING_ID;
        }

    }

    /**
     * Returns all compositions whose parent is the given id and that satisfy the at-date
     * constraint; the rows are loaded with every column.
     */
    public static MoList getCompositionAtDate(final Integer parentPtfId, final Date date, final Db db) {
        return db.getQueryBuilder(INSTANCE, and(equal(PARENT_PTF_ID, parentPtfId),
                getAtDateConstraint(date))).selectAll()
                .getQuery().executeAsMoList();
    }

    // Compositions that have begun by the date and have not ended yet (no end date or end date after it)
    private static Constraint getAtDateConstraint(final Date date) {
        // A row that began before date D and has an end date equal to D fails strictlyGreaterThan,
        // so it is excluded; the same row with a null end date is included.
        return and(lesserThan(BEGIN_DATE, date), or(isNull(END_DATE), strictlyGreaterThan(END_DATE, date)));
    }
}
