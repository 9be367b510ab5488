/*
 * Loads share NAV rows for the abstract value-serie cache and defines SourceType, the three-part
 * key of share, source holding and currency that identifies one serie. getValueMos queries
 * ShareNetValueType rows that match every key part within a date window, ordered by date. The date
 * field, value field, getValue and adjust then tell the base class how to index each row, read its
 * value and scale it.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.Date;

public class ShareConstituentValueSerieCacheImpl extends AbstractConstituentValueSerieCacheImpl {

    /**
     * SourceType is a metamodel type used to build keys; its three links are non-null, and the
     * static block, which runs after the field initialisers above it, registers them as key fields
     * in the order share, source, currency.
     */
    public static class SourceType {

        private static final ObjectTypeBuilder builder =
                new ObjectTypeBuilder("Source").setTableName("SOURCE");

        public static final ObjectType INSTANCE = builder.getObjectType();

        public static final LinkField SHARE_ID = FieldFactory.init(builder, "shareId", "SHARE_ID").setNullAllowed(false)
                .asLink(PortfolioShareClassType.INSTANCE);
        public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").setNullAllowed(false)
                .asLink(TSourceHoldingType.INSTANCE);
        public static final LinkField CCY_ID = FieldFactory.init(builder, "ccyId", "CCY_ID").setNullAllowed(false)
                .asLink(TCurrencyType.INSTANCE);

        static {
            builder.addKey(SHARE_ID);
            builder.addKey(SOURCE_ID);
            builder.addKey(CCY_ID);
        }
    }

    private final Db db;

    public ShareConstituentValueSerieCacheImpl(Db db) {
        this.db = db;
    }

    @Override
    protected MoList getValueMos(Key key, Date minDate, Date maxDate) {
        // Only the source and currency parts are checked; if either is missing, an empty list is
        // returned without querying. Rows need a non-null NAV and OST_COEF, and minDate itself is
        // excluded because greaterThan is strict.
        if (key.getValue(SourceType.SOURCE_ID) != null && key.getValue(SourceType.CCY_ID) != null) {
            return db
                    .getQueryBuilder(ShareNetValueType.INSTANCE,
                            Constraints.and(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, key.getValue(SourceType.SHARE_ID)),
                                    Constraints.equal(ShareNetValueType.SOURCE_HOLDING_ID, key.getValue(SourceType.SOURCE_ID)),
                                    Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, key.getValue(SourceType.CCY_ID)),
                                    Constraints.greaterThan(ShareNetValueType.DATE, minDate),
                                    Constraints.isNotNull(ShareNetValueType.NAV),
                                    Constraints.isNotNull(ShareNetValueType.OST_COEF), getEndDateConstraint(maxDate)))
                    .selectAll().orderBy(ShareNetValueType.DATE).getQuery().executeAsMoList();
        } else {
            return MoList.empty();
        }
    }

    @Override
    protected DateField getDateField() {
        return ShareNetValueType.DATE;
    }

    @Override
    protected DoubleField getValueField() {
        return ShareNetValueType.NAV;
    }

    @Override
    protected Double adjust(Double value, ManagedObject valueMo) {
        // Scales the value by the row's OST_COEF, for example 100 × 1.02 = 102.
        return DoubleUtils.multiply(value, valueMo.get(ShareNetValueType.OST_COEF));
    }

    @Override
    protected Double getValue(ManagedObject valueMo, ManagedObject constituentEntityMo) {
        // Boolean.TRUE.equals treats a null flag as false; for a flagged fund, CUMULATED_MIL_RATES
        // is added to the NAV, for example 100 + 0.5 = 100.5.
        boolean isMilRates = Boolean.TRUE.equals(constituentEntityMo.get(PortfolioType.IS_MIL_RATES_FUND));
        if (isMilRates) {
            return DoubleUtils.sum(valueMo.get(getValueField()), valueMo.get(ShareNetValueType.CUMULATED_MIL_RATES));
        }
        return valueMo.get(getValueField());
    }

    private Constraint getEndDateConstraint(Date endDate) {
        Constraint endDateConstraint;
        // A null endDate gives NULL_CONSTRAINT, leaving the window open at the top; otherwise
        // lesserThan is strict, so rows dated endDate are excluded.
        if (endDate != null) {
            endDateConstraint = Constraints.lesserThan(ShareNetValueType.DATE, endDate);
        } else {
            endDateConstraint = Constraint.NULL_CONSTRAINT;
        }
        return endDateConstraint;
    }


}
