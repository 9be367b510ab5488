/*
 * Rejects a portfolio life period whose end is not after its begin, or that overlaps another
 * period of the same portfolio. It looks for overlaps both in the database and in a per-portfolio
 * cache of lines accepted since the last reset. When the cancel-and-replace rule is active, both
 * checks are skipped and the line is accepted, though it still goes to the cache update. The cache
 * lets earlier lines of the same uncommitted batch count as existing periods, and it is emptied
 * each time the counter reaches the commit frequency, so state carries over from call to call.
 */
package com.brabetor.di.rules.check.portfolio.lifeperiod;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Cette règle rejette l'ajout des nouvelles périodes qui en recouvrent d'autres, pour un même portefeuille.
 * </p>
 */
public class OverlapChecker implements CheckRule.SimpleMoChecker {

    /**
     * Formatted-data field of the stream's PORTFOLIO_CODE column, read from the current DIS line
     * only to name the portfolio in the overlap message.
     */
    private final Field portfolioCodeField;
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
    /**
     * Periods accepted since the last cache reset, keyed by portfolio id, which the overlap lookup
     * merges into the database results.
     */
    private final Map<Integer, MoList> portfolioLifePeriodMosByPortfolioNotCommitted;
    /**
     * Counts cached lines since the last reset; it starts at 1 and is compared with the commit
     * frequency.
     */
    private int countCommitFrequency = 1;

    public OverlapChecker(Dictionary.Stream stream,
                          CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
        this.portfolioCodeField = stream.getField("PORTFOLIO_CODE").getFormattedDataField();
        this.portfolioLifePeriodMosByPortfolioNotCommitted = new HashMap<>();
    }

    @Override
    public FunctionalError check(ManagedObject portfolioLifePeriodMo, RulesManager.RulesContext rulesContext) {
        Integer portfolioId = portfolioLifePeriodMo
                .get(PortfolioLifePeriodType.PORTFOLIO_ID);
        // With cancel and replace active, no date or overlap check is made, but the line still
        // reaches the cache update below.
        if (!cancelAndReplaceRuleStatus.isActivated()) {
            Date beginDate = portfolioLifePeriodMo
                    .get(PortfolioLifePeriodType.BEGIN_DATE);
            Date endDate = portfolioLifePeriodMo
                    .get(PortfolioLifePeriodType.END_DATE);

            // A null begin date skips the date-order check and goes straight to the overlap
            // lookup.
            if (beginDate != null && DateUtils.isBeforeOrEquals(endDate, beginDate)) {
                rulesContext.getFollowupHandler()
                        .addMessage(
                                "END_DATE",
                                Message.error("msg.endDateMustBeAfterBeginDate"),
                                null);
                return FunctionalError.FATAL;
            } else {
                final MoList existingPeriodMos = getExistingPeriodMos(portfolioId, beginDate, endDate,
                        rulesContext.getDb());
                // Any matching row, stored or cached, rejects the line; the message gives the new
                // line's portfolio code and dates, not those of the row it overlaps.
                if (existingPeriodMos.isNotEmpty()) {
                    String portfolioCode = (String) rulesContext.getCurrentDISLine()
                            .getValue(portfolioCodeField);
                    rulesContext
                            .getFollowupHandler()
                            .addMessage(
                                    "PORTFOLIO_CODE",
                                    Message
                                            .error("msg.portfolio.lifePeriod.check.overlap")
                                            .set("PTF_CODE", portfolioCode)
                                    .set("BEGIN_DATE", beginDate).set("END_DATE", endDate),
                                    null);
                    return FunctionalError.FATAL;
                }
            }
        }

        // Only lines that pass, or that skipped the checks, reach the cache.
        updatePortfolioLifePeriodCache(portfolioId, portfolioLifePeriodMo, rulesContext.getParametersProvider().getCommitFrequency());
        return FunctionalError.NONE;
    }

    /**
     * With a commit frequency of 3, the first two accepted lines are cached while the counter goes
     * from 1 to 3. The third call empties the whole map and resets the counter to 1 instead of
     * caching its line.
     */
    private void updatePortfolioLifePeriodCache(Integer portfolioId, ManagedObject portfolioLifePeriodMo, int commitFrequency) {
        if (commitFrequency == 1) { // pas de commit, pas de cache
            return;
        }
        if(countCommitFrequency == commitFrequency) { // fréquence de commit atteinte : vidage du cache
            portfolioLifePeriodMosByPortfolioNotCommitted.clear();
            countCommitFrequency = 1;
            return;
        }

        // The first period of a portfolio starts a new list, and later periods are appended to the
        // same list, so putting the list back only changes the map in the new-list case.
        MoList porfolioLifePeriodMos = portfolioLifePeriodMosByPortfolioNotCommitted.get(portfolioId);
        if(porfolioLifePeriodMos == null) {
            porfolioLifePeriodMos = new MoList(portfolioLifePeriodMo);
        }else {
            porfolioLifePeriodMos.add(portfolioLifePeriodMo);
        }
        portfolioLifePeriodMosByPortfolioNotCommitted.put(portfolioId, porfolioLifePeriodMos);
        countCommitFrequency++;
    }


    private MoList getExistingPeriodMos(Integer portfolioId, Date beginDate,
                                        Date endDate, Db db) {

        /*
         * Les périodes en base qui ne se chevauche pas sont les suivantes :
         * - Une période qui commence avant ce donné et finit avant que celle ci
         *   commence
         * - Une période qui commence après cette donnée et qui commence
         *   après que celle ci finisse
         * Donc les périodes en base qui se chevauche sont :
         * - ptf id est le même
         * - début de cette période < à la fin de celle de la base
         * - fin de cette période > au début de cele de la base
         * null => infini
         **/
        Constraint beginDateConstraint = Constraint.NULL_CONSTRAINT;
        // A null end date means an open period, so no upper limit is put on stored begin dates.
        // For a new period from 10 to 20, a stored period from 15 to 25 matches, while one from 20
        // to 30 does not, since 20 is not strictly less than 20.
        if (endDate != null)
            beginDateConstraint = Constraints.strictlyLesserThan(
                    PortfolioLifePeriodType.BEGIN_DATE, endDate);
        // La date de début est utilisée comme identifiant de la périoded'activité
        // Dans le cas d'une période d'activité ouverte la date de fin peut être
        // nulle
        Constraint constraint = Constraints.and(Constraints.equal(
                PortfolioLifePeriodType.PORTFOLIO_ID, portfolioId),
                // on ignore la période ayant le même BEGIN_DATE
                Constraints.notEqual(PortfolioLifePeriodType.BEGIN_DATE, beginDate),
                beginDateConstraint,
                Constraints.or(Constraints.isNull(PortfolioLifePeriodType.END_DATE),
                        Constraints.strictlyGreaterThan(PortfolioLifePeriodType.END_DATE,
                                beginDate)));

        // The caller only tests whether this list is empty, so row order does not matter.
        final MoList porfolioLifePeriodMos = db
                .getQueryBuilder(PortfolioLifePeriodType.INSTANCE, constraint)
                .selectAll().getQuery().executeAsMoList();
        // Adds cached, not yet committed periods of the same portfolio that pass the same overlap
        // test in memory.
        fillWithPortfolioLifePeriodsNotCommitted(portfolioId, beginDate, endDate, porfolioLifePeriodMos);
        return porfolioLifePeriodMos;
    }

    private void fillWithPortfolioLifePeriodsNotCommitted(Integer portfolioId, Date beginDate, Date endDate, MoList porfolioLifePeriodMos) {
        MoList localPorfolioLifePeriodMos = portfolioLifePeriodMosByPortfolioNotCommitted.get(portfolioId);
        if(localPorfolioLifePeriodMos != null) {
            porfolioLifePeriodMos.addAll(localPorfolioLifePeriodMos.filter(new CrossingIntervalMoFilter(beginDate, endDate)));
        }
    }

    /**
     * Applies in memory the conditions of the database constraint: a different begin date, a begin
     * before the target end, and an end after the target begin, where a null target end or a null
     * cached end counts as unbounded.
     */
    static class CrossingIntervalMoFilter implements MoFilter {
        final Date beginDate;
        final Date endDate;

        CrossingIntervalMoFilter(Date beginDate, Date endDate) {
            this.beginDate = beginDate;
            this.endDate = endDate;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            // Keeps the query's same-begin-date exclusion, so a cached line with the same begin
            // date is not counted as an overlap.
            boolean beginDatesNotEquals = DateUtils.notEquals(mo.get(PortfolioLifePeriodType.BEGIN_DATE), beginDate);
            boolean currentBeginDateSmallerThanTargetEndDate = endDate == null || DateUtils.isStrictlyLesserThan(mo.get(PortfolioLifePeriodType.BEGIN_DATE), endDate);
            boolean currentEndDateGreaterThanTargetBeginDate = mo.get(PortfolioLifePeriodType.END_DATE) == null
                    || DateUtils.isStrictlyGreaterThan(mo.get(PortfolioLifePeriodType.END_DATE), beginDate);

            return beginDatesNotEquals
                    && currentBeginDateSmallerThanTargetEndDate
                    && currentEndDateGreaterThanTargetBeginDate;
        }
    }

}
