/*
 * Describes a time window for resolving portfolio composition: a one-day window ending at a date,
 * a range with defaults for missing bounds, or the unbounded ALWAYS. The window becomes a query
 * constraint selecting composition rows that overlap it, and the caches read its bounds for their
 * own filtering.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.io.Serializable;
import java.util.Date;

public class PortfolioLotResolutionPeriod implements Serializable {

    public static final Date FROM_INFINITY = DateUtils.MIN_DATE;
    public static final Date TO_INFINITY = DateUtils.MAX_DATE;
    /**
     * Must stay after FROM_INFINITY and TO_INFINITY, because static fields initialise in order and
     * always() would otherwise get null dates.
     */
    public static final PortfolioLotResolutionPeriod ALWAYS = always();

    private static PortfolioLotResolutionPeriod always() {
        return new PortfolioLotResolutionPeriod(FROM_INFINITY, TO_INFINITY) {
            @Override
            Constraint toPortfolioCompositionConstraint() {
                // Adds no constraint, so every composition row is selected whatever its dates.
                return Constraint.NULL_CONSTRAINT;
            }
        };
    }

    private final Date beginDate;
    private final Date endDate;

    /**
     * Returns a PortfolioLotResolutionPeriod from the date's previous day to the date.
     *
     * @param date l'administDate. Si null, la date du jour est prise.
     * @return période de résolution du portfolio
     */
    public static PortfolioLotResolutionPeriod day(Date date) {
        if (date == null) {
            date = DateUtils.removeTimeFromDate(new Date());
        }
        // For example, a date of the 10th gives the window from the 9th to the 10th.
        return new PortfolioLotResolutionPeriod(DateUtils.removeDaysFromDate(date, 1), date);
    }

    public static PortfolioLotResolutionPeriod range(Date beginDate, Date endDate) {
        if (endDate == null) {
            endDate = DateUtils.removeTimeFromDate(new Date());
        }
        if (beginDate == null) {
            beginDate = FROM_INFINITY;
        }
        // A zero-length range is widened by one day back, so range(d, d) equals day(d).
        if (DateUtils.equals(beginDate, endDate)) {
            beginDate = DateUtils.removeDaysFromDate(endDate, 1);
        }
        return new PortfolioLotResolutionPeriod(beginDate, endDate);
    }

    private PortfolioLotResolutionPeriod(Date beginDate, Date endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    Constraint toPortfolioCompositionConstraint() {
        // Uses strict bounds: a row must begin before endDate and either have no end or end after
        // beginDate. For the window (9th, 10th), a row ending exactly on the 9th is excluded.
        return Constraints.and(
                Constraints.strictlyLesserThan(PortfolioCompositionType.BEGIN_DATE, endDate),
                Constraints.or(
                    Constraints.isNull(PortfolioCompositionType.END_DATE),
                    Constraints.strictlyGreaterThan(PortfolioCompositionType.END_DATE, beginDate)
                )
        );
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PortfolioLotResolutionPeriod)) {
            return false;
        }

        PortfolioLotResolutionPeriod that = (PortfolioLotResolutionPeriod) o;

        // Only the two dates are compared, so ALWAYS equals any period with the same infinite
        // bounds despite its overriding subclass.
        if (!beginDate.equals(that.beginDate)) {
            return false;
        }
        return endDate.equals(that.endDate);
    }

    @Override
    public int hashCode() {
        int result = beginDate.hashCode();
        result = 31 * result + endDate.hashCode();
        return result;
    }
}
