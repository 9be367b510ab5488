/*
 * Adds, for one portfolio, the constraints that select which instrument ids to load into a wrapped
 * ConstraintCollector. addConstraints picks one of two modes. When the object was built without a
 * period (Period.NULL), holdings are matched on the exact holding date; otherwise holdings are
 * matched whose date is between the period's begin and end dates. When withTransaction is set, the
 * same portfolio and date filter is also applied to transactions and cash transactions, each
 * paired with the link field its instrument ids are read from. Benchmark constraints skip the
 * period and transaction settings.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.instrument.ConstraintCollector;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;

import java.util.Date;

public class ConstraintCollectorImpl {
    /**
     * Shared instance that wraps the collector's own NO_CONSTRAINT, with no period and no
     * transaction constraints.
     */
    public static final ConstraintCollectorImpl NO_CONSTRAINT = new ConstraintCollectorImpl(
            ConstraintCollector.NO_CONSTRAINT, false);
    private final Period period;
    private final ConstraintCollector constraintCollector;
    private final boolean withTransaction;



    public ConstraintCollectorImpl(Period period, ConstraintCollector constraintCollector, boolean withTransaction) {
        this.period = period;
        this.constraintCollector = constraintCollector;
        this.withTransaction = withTransaction;
    }

    public ConstraintCollectorImpl(ConstraintCollector constraintCollector, boolean withTransaction) {
        // Period.NULL is the marker that makes addConstraints use the holding date instead of a
        // range.
        this.period = Period.NULL;
        this.constraintCollector = constraintCollector;
        this.withTransaction = withTransaction;
    }

    /**
     * Add constraint to the instruments ids to be loaded.
     * If a period is defined, the constraints based on the period are used.
     * Otherwise the constraints are based on the given holding date.
     */
    public void addConstraints(Integer portfId, Date holdingDate) {
        // The test uses equals against the marker, so any period equal to Period.NULL also falls
        // back to the holding date.
        if (this.period.equals(Period.NULL)) {
            addConstraintsOnDate(portfId, holdingDate);
        } else {
            addConstraintsOnPeriod(portfId, this.period);
        }
    }

    private void addConstraintsOnPeriod(Integer portfId, Period period) {
        constraintCollector.addConstraintForPortfolio(
                Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, portfId),
                        Constraints.between(ATTRHoldingType.DATE, period.getBeginDate(), period.getEndDate())),
                ATTRHoldingType.INSTR_ID);
        if (withTransaction) {
            constraintCollector.addConstraintForPortfolio(
                    Constraints.and(Constraints.equal(ATTRTransactionType.PORTFOLIO_ID, portfId),
                            Constraints.between(ATTRTransactionType.DATE, period.getBeginDate(), period.getEndDate())),
                    ATTRTransactionType.INSTRUMENT_ID);
            // Cash transactions are filtered on TRADE_DATE, whereas ordinary transactions use
            // DATE.
            constraintCollector.addConstraintForPortfolio(
                    Constraints.and(Constraints.equal(ATTRTransactionCashType.PORTFOLIO_ID, portfId),
                            Constraints.between(ATTRTransactionCashType.TRADE_DATE, period.getBeginDate(),
                                    period.getEndDate())),
                    ATTRTransactionCashType.INSTRUMENT_ID);
        }
    }

    private void addConstraintsOnDate(Integer portfId, Date holdingDate) {
        this.constraintCollector.addConstraintForPortfolio(Constraints.and(
                Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, portfId),
                Constraints.equal(ATTRHoldingType.DATE, holdingDate)), ATTRHoldingType.INSTR_ID);
        if (withTransaction) {
            this.constraintCollector.addConstraintForPortfolio(Constraints.and(
                    Constraints.equal(ATTRTransactionType.PORTFOLIO_ID, portfId),
                    Constraints.equal(ATTRTransactionType.DATE, holdingDate)), ATTRTransactionType.INSTRUMENT_ID);
            this.constraintCollector.addConstraintForPortfolio(Constraints.and(
                    Constraints.equal(ATTRTransactionCashType.PORTFOLIO_ID, portfId),
                    Constraints.equal(ATTRTransactionCashType.TRADE_DATE, holdingDate)),
                    ATTRTransactionCashType.INSTRUMENT_ID);
        }
    }

    public void addConstraintForBenchmark(Constraint constraint, LinkField instrumentId) {
        // Goes straight to the wrapped collector; the period and the withTransaction flag play no
        // part here.
        this.constraintCollector.addConstraintForBenchmark(constraint, instrumentId);
    }

    /**
     * Gives callers the wrapped collector that received every constraint added through this
     * object.
     */
    public ConstraintCollector getConstraintCollector() {
        return constraintCollector;
    }
}
