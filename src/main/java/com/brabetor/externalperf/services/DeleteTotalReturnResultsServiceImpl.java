/*
 * Deletes performance and over-period statistics results that were calculated while a portfolio
 * was inactive. deleteInconsistentResults loads the portfolio's alive shares and its life periods,
 * then turns the life periods into the inactive gaps before, between and after them. For each gap
 * and each share it issues one delete on the performances type and one on the statistics type.
 * Each delete is narrowed by the share id, fixed entity type and frequency values, and a
 * calculation-date constraint built from the gap.
 */
package com.brabetor.externalperf.services;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DeleteTotalReturnResultsServiceImpl implements DeleteTotalReturnResultsService {

    @Override
    public void deleteInconsistentResults(Integer portfolioId, Db db) {
        // Shares are queried once and reused for every gap, so with no alive shares nothing is
        // deleted. Two delete statements run per gap and share; for example, 3 gaps and 2 shares
        // give 12 deletes.
        MoList allPortfolioShareMos = getPortfolioShareMos(portfolioId, db);
        List<Period> intervalPeriods = determineIntervalBetweenLifePeriods(portfolioId, db);

        for (Period intervalPeriod : intervalPeriods) {
            for (ManagedObject shareMo : allPortfolioShareMos) {
                deletePortfolioPerformancesResults(shareMo, intervalPeriod, db);
                deleteStatisticsResults(shareMo, intervalPeriod, db);
            }
        }
    }

    public void deleteStatisticsResults(ManagedObject portfShareMo,
                                        Period inactivePeriod, Db db) {
        deleteResults(portfShareMo,
            PortfOverPeriodIndicType.ENTITY_TYPE_ID, PortfOverPeriodIndicType.ENTITY_ID,
            PortfOverPeriodIndicType.FREQUENCY_ID,
            getCalculDateConstraint(PortfOverPeriodIndicType.CALCUL_DATE, inactivePeriod),
            db);
    }

    public void deletePortfolioPerformancesResults(ManagedObject portfShareMo, Period inactivePeriod, Db db) {
        deleteResults(portfShareMo,
                PortfolioPerformancesType.ENTITY_TYPE_ID, PortfolioPerformancesType.ENTITY_ID,
                PortfolioPerformancesType.FREQUENCY_ID,
                getCalculDateConstraint(PortfolioPerformancesType.PATTR_CALCULDATE, inactivePeriod),
                db);
    }

    /**
     * @return A list of periods between the life period of a portfolio.
     */
    List<Period> determineIntervalBetweenLifePeriods(Integer portfolioId, Db db) {
        List<ManagedObject> lifePeriodMos = new ArrayList<>();
        for (ManagedObject lifePeriodMo : getPortfolioLifePeriodMos(portfolioId, db)) {
            lifePeriodMos.add(lifePeriodMo);
        }
        // Sorting is required because each middle gap pairs an entry's end date with the next
        // entry's begin date, and the query returns rows in no set order. Every begin date must be
        // non-null, or the natural-order comparison fails.
        lifePeriodMos.sort(Comparator.comparing(mo -> mo.get(PortfolioLifePeriodType.BEGIN_DATE)));
        ArrayList<Period> resultList = new ArrayList<>();

        if (lifePeriodMos.isEmpty()) {
            // No life period at all means the portfolio was never active, so one open gap starting
            // at MIN_DATE is used and every result dated after MIN_DATE is deleted.
            resultList.add(new PeriodImpl(DateUtils.MIN_DATE, null));
        } else {
            // The leading gap runs up to the first begin date. Because the date constraint is
            // strict, results dated exactly on that begin date are kept.
            resultList.add(new PeriodImpl(DateUtils.MIN_DATE, lifePeriodMos.get(0).get(PortfolioLifePeriodType.BEGIN_DATE)));
            // Gaps are built between consecutive life periods sorted by begin date; e.g. periods
            // ending on the 10th and starting on the 20th yield a gap from the
            // 10th to the 20th.
            for (int i = 0; i < lifePeriodMos.size() - 1; i++) {
                resultList.add(
                    new PeriodImpl(lifePeriodMos.get(i).get(PortfolioLifePeriodType.END_DATE), lifePeriodMos.get(i + 1).get(PortfolioLifePeriodType.BEGIN_DATE))
                );
            }

            ManagedObject lastLifePeriod = lifePeriodMos.get(lifePeriodMos.size() - 1);
            // An open last life period (null end date) means the portfolio is still active, so no
            // trailing gap is added. Otherwise the gap after the last end date has no end.
            if (lastLifePeriod != null && lastLifePeriod.get(PortfolioLifePeriodType.END_DATE) != null) {
                resultList.add(new PeriodImpl(lastLifePeriod.get(PortfolioLifePeriodType.END_DATE), null));
            }
        }
        return resultList;
    }

    private Constraint getCalculDateConstraint(DateField calculDateField, Period inactivePeriod) {
        Constraint datConstraint;
        // Both bounds are strict, so results dated exactly on a boundary are left untouched. A gap
        // from the 10th to the 20th deletes only results dated strictly between those two dates,
        // and an open gap from the 10th deletes only those dated after it.
        if (inactivePeriod.getEndDate() == null) {
            datConstraint = Constraints.strictlyGreaterThan(calculDateField, inactivePeriod.getBeginDate());
        } else {
            datConstraint = Constraints.and(
                Constraints.strictlyGreaterThan(calculDateField, inactivePeriod.getBeginDate()),
                Constraints.strictlyLesserThan(calculDateField, inactivePeriod.getEndDate())
            );
        }
        return datConstraint;
    }

    MoList getPortfolioShareMos(Integer portfolioId, Db db) {
       // Only the share id is selected because it is the single field deleteResults reads from
       // each share object.
       return db.getQueryBuilder(PortfolioShareClassType.INSTANCE, (ShareConstraints.getAlivePortfolioShares(portfolioId)))
           .select(PortfolioShareClassType.PORTF_SHARE_ID).getQuery().executeAsMoList();
    }

    /**
     * @return Managed objects regarding the history of life periods for a given portfolio.
     */
    MoList getPortfolioLifePeriodMos(Integer portfolioId, Db db) {
        return db.getQueryBuilder(PortfolioLifePeriodType.INSTANCE,
            Constraints.equal(PortfolioLifePeriodType.PORTFOLIO_ID, portfolioId))
            .selectAll()
            .getQuery()
            .executeAsMoList();
    }

    /**
     * Deletes (performance) results from a type provided by the parameter.
     * Only results with entity type 11 and frequency 127 for the given share are concerned.
     */
    void deleteResults(ManagedObject portfShareMo,
                       LinkField entityTypeIdField, IntegerField entityIdField,
                       LinkField freqIdField,
                       Constraint datConstraint,
                       Db db) {

        // The delete runs on the object type that owns entityTypeIdField, so all three fields
        // passed in must belong to that same results type, as each caller ensures.
        db.getDeleteBuilder(
            entityTypeIdField.getObjectType(),
            Constraints.and(
                Constraints.equal(entityTypeIdField, Integer.valueOf(11)),
                Constraints.equal(entityIdField, portfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
                Constraints.equal(freqIdField, Integer.valueOf(127)),
                datConstraint
            ))
            .getDeleter()
            .delete();
    }
}
