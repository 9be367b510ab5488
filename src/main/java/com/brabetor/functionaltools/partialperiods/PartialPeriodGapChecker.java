/*
 * Flags a period of a portfolio share when the portfolio's life periods do not cover it without a
 * gap, unless the period's id is one of the portfolio's partial period ids. The constructor reads
 * the partial period ids once from PortfolioManager. checkFail then loads the life periods for the
 * period's dates and walks them from the period's begin date with the private hasGap. When it
 * finds a gap, it logs a warning about the share, the total return setting and the period before
 * it reports failure. NULL never reports failure.
 */
package com.brabetor.functionaltools.partialperiods;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class PartialPeriodGapChecker
{
    /**
     * Returns false from checkFail without reading any field, so the null fields left by the
     * private constructor are never dereferenced.
     */
    public static final PartialPeriodGapChecker NULL = new PartialPeriodGapChecker() {

        @Override
        public boolean checkFail(PeriodManager.PeriodToCompute periodToCompute) {
            return false;
        }
    };

    private final Integer portfolioId;
    private final Date userCalculDate;
    private final Set<Integer> partialPeriodIds;
    private final ManagedObject shareMo;
    private final ManagedObject settingMo;
    private final PortfolioManager portfolioManager;
    private final TechnicalMessageHandler messageHandler;

    /**
     * Only the NULL instance is built this way; because every field is null, the inherited
     * checkFail must not run on it.
     */
    private PartialPeriodGapChecker()
    {
        portfolioId = null;
        userCalculDate = null;
        partialPeriodIds = null;
        shareMo = null;
        settingMo = null;
        portfolioManager = null;
        messageHandler = null;
    }

    public PartialPeriodGapChecker(final Integer portfolioId, final Date userCalculDate, final ManagedObject shareMo,
                                   final ManagedObject settingMo, final PortfolioManager portfolioManager,
                                   final TechnicalMessageHandler messageHandler)
    {
        this.portfolioId = portfolioId;
        this.userCalculDate = userCalculDate;
        // Fetched once, so every checkFail call on this checker tests against the same set instead
        // of querying per period.
        this.partialPeriodIds = portfolioManager.getPartialPeriodIds(portfolioId);
        this.shareMo = shareMo;
        this.settingMo = settingMo;
        this.portfolioManager = portfolioManager;
        this.messageHandler = messageHandler;
    }

    /**
     * Partial periods are skipped and return false; any other period returns true, after one
     * warning is logged, only when hasGap finds a gap.
     */
    public boolean checkFail(final PeriodManager.PeriodToCompute periodToCompute)
    {
        if (!partialPeriodIds.contains(periodToCompute.getPeriodId())) {
            final Date periodBeginDate = periodToCompute.getBeginDate();
            final Date periodEndDate = periodToCompute.getEndDate();
            // The list goes straight into the two-argument hasGap without further filtering, so
            // both the date range and the order of the life periods come from this query.
            final MoList lifePeriodMos = portfolioManager.getLifePeriodMosBetween(portfolioId, periodBeginDate, periodEndDate);
            if (hasGap(periodBeginDate, lifePeriodMos)) {
                messageHandler.log(Message.warning("msg.externalPerf.lifePeriodsInconsistentWithPartialPeriod")
                                          .set("PTF_ID", portfolioId)
                                          .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                                          .set("PTF_SHARE", (Serializable) shareMo.get((Field) PortfolioShareClassType.NAME))
                                          .set("PORTF_SHARE_ID", (Serializable) shareMo.get((Field) PortfolioShareClassType.PORTF_SHARE_ID))
                                          .setLgEntity("SOURCE_HOLDING", KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, (Integer) settingMo.get((Field) TotalReturnSettingType.SOURCE_HOLDING_ID)))
                                          .setLgEntity("TARGET_CURRENCY", KeyBuilder.createSingle(TCurrencyType.INSTANCE, (Integer) settingMo.get((Field) TotalReturnSettingType.TARGET_CURRENCY_ID)))
                                          .set("PERIOD_START_DATE", periodBeginDate)
                                          .set("CALCUL_DATE", userCalculDate)
                                          .setLgEntity("PERIOD", KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodToCompute.getPeriodId())));
                return true;
            }
        }
        return false;
    }

    /**
     * @param beginDate the starting date of the partial period
     * @param endDate the ending date of the partial period
     * @param lifePeriodMos list of lifePeriodMos; only those overlapping the partial period are checked
     *
     * @return true if there is at least one gap between beginDate and endDate in the list of lifePeriodMos
     */
    static boolean hasGap(final Date beginDate, final Date endDate, final MoList lifePeriodMos)
    {
        // Keeps life periods that begin before endDate and either end after beginDate or have no
        // end date, so open-ended periods still count as covering the range.
        final MoList filtered = lifePeriodMos.filter(new AndFilter(new MoFilter[]{
                new LesserThanFilter((Field) PortfolioLifePeriodType.BEGIN_DATE, endDate),
                new OrFilter(new MoFilter[]{new GreaterThanFilter((Field) PortfolioLifePeriodType.END_DATE, beginDate),
                             new IsNullFilter((Field) PortfolioLifePeriodType.END_DATE)})
        }));
        return hasGap(beginDate, filtered);
    }

    /**
     * Compares each begin date, in list order, with the end date of the previous entry (beginDate
     * for the first). With beginDate 1 Jan, the periods 1–10 Jan then 10–20 Jan give false,
     * because 10 Jan is not strictly after 10 Jan. The periods 1–10 Jan then 12–20 Jan give true,
     * and so does a first period starting 5 Jan. The list must be sorted by begin date for the
     * result to mean continuous coverage.
     */
    private static boolean hasGap(final Date beginDate, final MoList lifePeriodMos)
    {
        // With no life periods at all, the period is not flagged.
        if (lifePeriodMos.isEmpty()) {
            return false;
        }

        // we will traverse the list to check that all adjacent days are covered with a lifePeriod
        Date previousEndDate = beginDate;
        for (final ManagedObject lifePeriodMo : lifePeriodMos) {
            final Date periodBeginDate = (Date) lifePeriodMo.get((Field) PortfolioLifePeriodType.BEGIN_DATE);
            if (DateUtils.isStrictlyGreaterThan(periodBeginDate, previousEndDate)) {
                return true;
            }
            // The bound is replaced rather than kept at its maximum, so a short period nested
            // inside a longer one lowers it to its own earlier end.
            previousEndDate = (Date) lifePeriodMo.get((Field) PortfolioLifePeriodType.END_DATE);
        }
        return false;
    }
}
