/*
 * Clamps a user-chosen calculation date and each period's begin date to the range a portfolio
 * share actually covers. When the portfolio has life periods, those alone set the range. Otherwise
 * the range comes from the source-holding dates, the share's closing or initial NAV dates, the
 * portfolio's investment dates, or a backfill start date. The constructor loads the share, its
 * portfolio id, the partial period ids and the life periods once from PortfolioManager.
 * adjustCalculDate must run first, because adjustBeginDate reuses the adjusted calculation date.
 * Every adjuster that moves a date leaves its warning in the shared message field, and the ids of
 * periods that end up partial accumulate in adjustedPeriodIds.
 */
package com.brabetor.functionaltools.partialperiods;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.sources.ShareSourceHoldingRetriever;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PartialPeriodDateAdjusterImpl implements PartialPeriodDateAdjuster {

    private final ManagedObject settingMo;
    private final ShareSourceHoldingRetriever shareSourceHoldingRetriever;
    private final Date backfillStartDate;
    private final PartialPeriodGapChecker partialPeriodGapChecker;
    private final PortfolioManager portfolioManager;
    private final TechnicalMessageHandler messageHandler;
    private final ManagedObject shareMo;
    private final Integer portfolioId;
    /**
     * Ids of periods the portfolio allows to be computed over a shortened range; a period whose
     * dates get moved is kept only if its id is here.
     */
    private final Set<Integer> partialPeriodIds;
    /**
     * When this list is non-empty, life periods replace every other source of limits for both the
     * calculation date and begin dates.
     */
    private final MoList lifePeriodMos;
    private final boolean useBackfill;
    /**
     * Grows across calls: ids whose dates were moved, plus life-period cases where a gap makes the
     * period partial.
     */
    private final Set<Integer> adjustedPeriodIds = new HashSet<>();
    private final Date userCalculDate;

    /**
     * Stays null until adjustCalculDate runs, and adjustBeginDate checks it to enforce that call
     * order.
     */
    private Date adjustedCalculDate;
    /**
     * Warning written by whichever adjuster last ran with a bound to report; logPeriodNotComputed
     * adds the period key to it and logs it.
     */
    private Message message;

    public PartialPeriodDateAdjusterImpl(Date userCalculDate,
                                         ManagedObject settingMo,
                                         ShareSourceHoldingRetriever shareSourceHoldingRetriever,
                                         Date backfillStartDate,
                                         PortfolioManager portfolioManager,
                                         TechnicalMessageHandler messageHandler) {
        this.userCalculDate = userCalculDate;
        this.settingMo = settingMo;
        this.shareSourceHoldingRetriever = shareSourceHoldingRetriever;
        this.backfillStartDate = backfillStartDate;
        this.portfolioManager = portfolioManager;
        this.messageHandler = messageHandler;
        // The share comes from the setting's ENTITY_ID, and the portfolio id, partial period ids,
        // gap checker and life periods below all derive from it.
        this.shareMo = portfolioManager.getPortfShare(settingMo.get(TotalReturnSettingType.ENTITY_ID));
        this.portfolioId = shareMo.get(PortfolioShareClassType.PORTF_ID);
        this.partialPeriodIds = portfolioManager.getPartialPeriodIds(portfolioId);
        this.partialPeriodGapChecker = new PartialPeriodGapChecker(portfolioId, userCalculDate, shareMo, settingMo, portfolioManager, messageHandler);
        this.lifePeriodMos = portfolioManager.getLifePeriodMos(portfolioId);
        // Boolean.TRUE.equals makes a null USE_BACKFILL count as false.
        this.useBackfill = Boolean.TRUE.equals(settingMo.get(TotalReturnSettingType.USE_BACKFILL));
    }

    @Override
    public Date adjustCalculDate(List<ManagedObject> extPerfPeriodMos) {
        // Without life periods the fallbacks run in order: source-holding end date, share closing
        // date, portfolio end-invest date. The first one that actually moves the date wins. For
        // example, with no source end date and a closing date ten days before calculDate, the
        // result is the closing date and the end-invest date is never checked.
        AdjustableDate adjustableDate;
        if (lifePeriodMos.isNotEmpty()) {
            adjustableDate = adjustWithLifePeriodEndDate(userCalculDate);

        }else {
            adjustableDate = adjustWithSourceEndDate(userCalculDate);
            if (!adjustableDate.adjusted) {
                adjustableDate =  adjustWithShareClosingDate(userCalculDate);
            }
            if (!adjustableDate.adjusted) {
                adjustableDate =  adjustWithPortfEndInvestDate(userCalculDate);
            }
        }

        if (adjustableDate.adjusted) {
            // Mutates the caller's list. The moved end date applies to every requested period, so
            // each one not allowed to be partial is removed and logged, and each one that is
            // allowed is recorded as adjusted.
            extPerfPeriodMos.removeIf(extPerfPeriodMo -> {
                Integer periodId =  extPerfPeriodMo.get(TFrequencyType.ID);
                if (!partialPeriodIds.contains(periodId)) {
                    logPeriodNotComputed(periodId);
                    return true;
                } else {
                    adjustedPeriodIds.add(periodId);
                }
                return false;
            });
        }
        // Stored as well as returned, because adjustBeginDate needs it both as the end of the
        // range and as its call-order check.
        adjustedCalculDate = adjustableDate.date;
        return adjustedCalculDate;
    }

    @Override
    public Date adjustBeginDate(Date beginDate, int periodId) {
        // Without the adjusted calculation date, the life-period consistency and gap checks below
        // would have no end of range to compare against.
        if (this.adjustedCalculDate == null) {
            throw new InvalidCodeException("adjustCalculDate() should be called first");
        }
        AdjustableDate  adjustableDate;
        if (lifePeriodMos.isNotEmpty()) {
            adjustableDate = adjustWithLifePeriodBeginDate(beginDate);

            // Returns null to tell the caller to skip this period when its begin date falls after
            // the adjusted calculation date, exactly spans a gap between life periods, or fails
            // the gap checker.
            if (this.isPeriodNotConsistentForLifePeriods(beginDate, adjustableDate, periodId)) {
                return null;
            }
        }else {
            // Backfill replaces the whole source, initial NAV and begin-invest chain, so only
            // backfillStartDate can move the date in that mode.
            if (useBackfill) {
                adjustableDate = adjustWithBackfillStartDate(beginDate);
            }
            else {
                // Same first-wins order as for the calculation date: source-holding start date,
                // then the share's initial NAV date, then the portfolio's begin-invest date.
                adjustableDate = adjustWithSourceStartDate(beginDate);
                if (!adjustableDate.adjusted) {
                    adjustableDate = adjustWithShareInitialNavDate(beginDate);
                }
                if (!adjustableDate.adjusted) {
                    adjustableDate = adjustWithPortfBeginInvestDate(beginDate);
                }
            }
        }
        // A moved begin date follows the same rule as a moved end date: the period must be allowed
        // to be partial, or it is logged and dropped by returning null.
        if (adjustableDate.adjusted) {
            if (!partialPeriodIds.contains(periodId)) {
                this.logPeriodNotComputed(periodId);
                return null;
            }else {
                adjustedPeriodIds.add(periodId);
            }
        }
        if (lifePeriodMos.isNotEmpty()) {
            // A period can be partial even when neither of its dates moved, if a gap between life
            // periods lies inside its range; only such allowed and still-unmarked periods are
            // checked here.
            boolean periodIsPartialWithoutAdjustment = partialPeriodIds.contains(periodId) && !adjustedPeriodIds.contains(periodId);
            if (periodIsPartialWithoutAdjustment) {
                if (PartialPeriodGapChecker.hasGap(adjustableDate.date, this.adjustedCalculDate, lifePeriodMos)) {
                    adjustedPeriodIds.add(periodId);
                }
            }
        }

        return adjustableDate.date;
    }

    @Override
    public Set<Integer> getAdjustedPeriodIds() {
        return adjustedPeriodIds;
    }

    @Override
    public boolean hasPartialPeriods() {
        return !partialPeriodIds.isEmpty();
    }

    /**
     * Returns true when the period cannot be computed inside the life periods; in the first case
     * it also logs an outside-life-period warning.
     */
    private boolean isPeriodNotConsistentForLifePeriods(Date userBeginDate, AdjustableDate adjustableBeginDate, int periodId) {
        if (adjustedCalculDate != null &&
                (DateUtils.isAfter(adjustableBeginDate.date, adjustedCalculDate) || onGapLimits(adjustableBeginDate.date, adjustedCalculDate))) {
            messageHandler.log(Message.warning("msg.externalPerf.partialPeriod.outsideLifePeriod")
                    .set("PTF_ID", portfolioId)
                    .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .setLgEntity("SOURCE_HOLDING", getSourceHoldingKey())
                    .setLgEntity("TARGET_CURRENCY", getTargetCurrencyKey())
                    .set("PERIOD_START_DATE", userBeginDate)
                    .set("CALCUL_DATE", userCalculDate)
                    .setLgEntity("PERIOD", KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId)));
            return true;
        }


        // An unmoved begin date may still cross a gap between life periods, so the gap checker
        // gets the original begin date and the adjusted end date and decides whether that is a
        // failure.
        boolean beginDateIsNotAdjusted = !adjustableBeginDate.adjusted;
        if (adjustedCalculDate != null && beginDateIsNotAdjusted) {
            PeriodManager.PeriodToCompute periodToCompute = new PeriodManager.PeriodToCompute(periodId, userBeginDate, adjustedCalculDate);
            return partialPeriodGapChecker.checkFail(periodToCompute);
        }
        return false;
    }

    /**
     * Looks for life periods whose begin date matches endDate or whose end date matches beginDate.
     * Exactly two matches means the range starts where one life period ends and stops where
     * another begins, so it covers nothing but a gap.
     */
    private boolean onGapLimits(Date beginDate, Date endDate) {
        MoList filtered = lifePeriodMos.filter(new OrFilter(
                        new MoFieldFilter(PortfolioLifePeriodType.BEGIN_DATE, endDate),
                        new MoFieldFilter(PortfolioLifePeriodType.END_DATE, beginDate)
                ));
        if (filtered.isEmpty()) {
            return false;
        }
        return filtered.size() == 2;
    }


    private AdjustableDate adjustWithLifePeriodEndDate(Date calculDate) {
        Date adjustedDate = calculDate;
        boolean adjusted = false;

        // Takes the last life period, in list order, that starts strictly before calculDate. If
        // that period already ended before calculDate, the date is pulled back to its end date.
        ManagedObject lifePeriodMo = lifePeriodMos.filter(new StrictlyLesserThanFilter(PortfolioLifePeriodType.BEGIN_DATE, calculDate)).getLastOrNull();
        if (lifePeriodMo != null && DateUtils.isBefore(lifePeriodMo.get(PortfolioLifePeriodType.END_DATE), calculDate)) {
            message = Message.warning("msg.externalPerf.partialPeriod.lifePeriodEndDate.before.calculDate")
                    .set("PTF_ID", portfolioId)
                    .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .setLgEntity("SOURCE_HOLDING", getSourceHoldingKey())
                    .setLgEntity("TARGET_CURRENCY", getTargetCurrencyKey())
                    .set("CALCUL_DATE", calculDate);
            // Unlike the min-based adjusters, this one marks the date adjusted directly, because
            // the condition above already guarantees the end date is earlier.
            adjusted = true;
            adjustedDate = lifePeriodMo.get(PortfolioLifePeriodType.END_DATE);
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }


    private AdjustableDate adjustWithSourceEndDate(Date calculDate) {
        Date adjustedDate = calculDate;
        boolean adjusted = false;

        // The warning is prepared whenever an end date exists, but adjusted is true only if the
        // minimum really differs from calculDate; otherwise the next adjuster in the chain still
        // runs.
        Date shareSourceHoldingEndDate = shareSourceHoldingRetriever.getEndDate();
        if (shareSourceHoldingEndDate != null) {
            message = Message.warning("msg.externalPerf.partialPeriod.calculDate.after.shareSourceHolding")
                    .set("PTF_ID", portfolioId)
                    .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .setLgEntity("SOURCE_HOLDING", getSourceHoldingKey())
                    .setLgEntity("TARGET_CURRENCY", getTargetCurrencyKey())
                    .set("CALCUL_DATE", calculDate)
                    .set("SHARE_SOURCE_HOLDING_END_DATE", shareSourceHoldingEndDate);
            // minDate keeps the earlier of the two. If the source end date is later than
            // calculDate, the date stays unchanged and is not counted as adjusted.
            adjustedDate = DateUtils.minDate(calculDate, shareSourceHoldingEndDate);
            adjusted = DateUtils.areDifferentDates(calculDate, adjustedDate);
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithShareClosingDate(Date calculDate) {
        Date adjustedDate = calculDate;
        boolean adjusted = false;

        // Same min-and-compare pattern as the source end date, using the share's closing date as
        // the bound.
        Date terminationDate = shareMo.get(PortfolioShareClassType.PSH_CLOSING_DATE);
        if (terminationDate != null) {
            message = Message.warning("msg.externalPerf.partialPeriod.shareTerminationDate.before.calculDate")
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .set("TERMINATION_DATE", terminationDate)
                    .set("CALCUL_DATE", calculDate);
            adjustedDate = DateUtils.minDate(calculDate, terminationDate);
            adjusted = DateUtils.areDifferentDates(calculDate, adjustedDate);
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithPortfEndInvestDate(Date calculDate) {
        Date adjustedDate = calculDate;
        boolean adjusted = false;

        // The portfolio is fetched on each call rather than cached in a field.
        ManagedObject portfolioMo = portfolioManager.getPortfolio(portfolioId);
        Date endInvestDate = portfolioMo.get(PortfolioType.PORTF_END_INVEST_DATE);
        if (endInvestDate != null) {
            message = Message.warning("msg.externalPerf.partialPeriod.ptfEndInvestDate.before.calculDate")
                    .set("PTF", portfolioManager.getPortfolioName(portfolioId))
                    .set("PORTF_ID", portfolioId)
                    .set("END_INVEST_DATE", endInvestDate)
                    .set("CALCUL_DATE", calculDate);
            // The earlier of calculDate and the end-invest date. A later end-invest date leaves
            // the calculation date untouched.
            adjustedDate = DateUtils.minDate(calculDate, endInvestDate);
            adjusted = DateUtils.areDifferentDates(calculDate, adjustedDate);
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithLifePeriodBeginDate(Date beginDate) {
        Date adjustedDate = beginDate;
        boolean adjusted = false;
        // Finds the first life period, in list order, still open at beginDate, meaning it ends
        // strictly after beginDate or has no end date. If that period starts after beginDate, the
        // begin date moves forward to its start. For example, a begin date on day 1 and an open
        // life period starting on day 10 give day 10.
        ManagedObject lifePeriodMo = lifePeriodMos.filter(new OrFilter(
                                                                            new StrictlyGreaterThanFilter(PortfolioLifePeriodType.END_DATE, beginDate),
                                                                            new IsNullFilter(PortfolioLifePeriodType.END_DATE)
        )).getFirstOrNull();
        if (lifePeriodMo != null && DateUtils.isAfter(lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE), beginDate)) {
            message = Message.warning("msg.externalPerf.partialPeriod.lifePeriodBeginDate.after.beginPeriodDate")
                    .set("PTF_ID", portfolioId)
                    .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .setLgEntity("SOURCE_HOLDING", getSourceHoldingKey())
                    .setLgEntity("TARGET_CURRENCY", getTargetCurrencyKey())
                    .set("PERIOD_START_DATE", beginDate);
            adjusted = true;
            adjustedDate = lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE);
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithShareInitialNavDate(Date beginDate) {
        Date adjustedDate = beginDate;
        boolean adjusted = false;

        Date shareInitialNavDate = shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
        // Only a begin date strictly earlier than the initial NAV date moves; an equal or later
        // date is kept as is.
        if (shareInitialNavDate != null && DateUtils.isBefore(beginDate, shareInitialNavDate)) {
            message = Message.warning("msg.externalPerf.partialPeriod.shareInitialNavDate.after.beginPeriodDate")
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .set("PERIOD_START_DATE", beginDate)
                    .set("SHARE_INITIAL_NAV_DATE", shareInitialNavDate);
            adjusted = true;
            adjustedDate = shareInitialNavDate;
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithBackfillStartDate(Date beginDate) {
        Date adjustedDate = beginDate;
        boolean adjusted = false;

        // The begin date moves forward to backfillStartDate only when it lies strictly before it.
        if (DateUtils.isBefore(beginDate, backfillStartDate)) {
            message = Message.warning("msg.externalPerf.partialPeriod.creationDate.after.beginPeriodDate")
                    .set("PTF_ID", portfolioId)
                    .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .setLgEntity("SOURCE_HOLDING", getSourceHoldingKey())
                    .setLgEntity("TARGET_CURRENCY", getTargetCurrencyKey())
                    .set("PERIOD_START_DATE", beginDate)
                    .set("CREATION_DATE", backfillStartDate);
            adjusted = true;
            adjustedDate = backfillStartDate;
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithSourceStartDate(Date beginDate) {
        Date adjustedDate = beginDate;
        boolean adjusted = false;

        Date shareSourceHoldingStartDate = shareSourceHoldingRetriever.getStartDate();
        // A null source start date means no limit from the source holding, so the chain goes on to
        // the initial NAV date.
        if (shareSourceHoldingStartDate != null && DateUtils.isBefore(beginDate, shareSourceHoldingStartDate)) {
            message = Message.warning("msg.externalPerf.partialPeriod.calculDate.before.shareSourceHolding")
                    .set("PTF_ID", portfolioId)
                    .set("PTF_NAME", portfolioManager.getPortfolioName(portfolioId))
                    .set("PTF_SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .set("PORTF_SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                    .setLgEntity("SOURCE_HOLDING", getSourceHoldingKey())
                    .setLgEntity("TARGET_CURRENCY", getTargetCurrencyKey())
                    .set("PERIOD_START_DATE", beginDate)
                    .set("SHARE_SOURCE_HOLDING_START_DATE", shareSourceHoldingStartDate);
            adjusted = true;
            adjustedDate = shareSourceHoldingStartDate;
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    private AdjustableDate adjustWithPortfBeginInvestDate(Date beginDate) {
        Date adjustedDate = beginDate;
        boolean adjusted = false;

        ManagedObject portfolioMo = portfolioManager.getPortfolio(portfolioId);
        Date beginInvestDate = portfolioMo.get(PortfolioType.PORTF_BEGIN_INVEST_DATE);
        // Last fallback in the begin-date chain: a begin date before the portfolio's begin-invest
        // date moves forward to it.
        if (beginInvestDate != null && DateUtils.isBefore(beginDate, beginInvestDate)) {
            message = Message.warning("msg.externalPerf.partialPeriod.ptfBeginInvestDate.after.beginPeriodDate")
                    .set("PTF", portfolioManager.getPortfolioName(portfolioId))
                    .set("PORTF_ID", portfolioId)
                    .set("PERIOD_START_DATE", beginDate)
                    .set("BEGIN_INVEST_DATE", beginInvestDate);
            adjusted = true;
            adjustedDate = beginInvestDate;
        }
        return  new AdjustableDate(adjustedDate, adjusted);
    }

    /**
     * Called only right after an adjuster reported a moved date. Every adjuster sets message when
     * it moves a date, so the warning logged here is the one from the adjuster that moved it.
     */
    private void logPeriodNotComputed(Integer periodId) {
        messageHandler.log(message
                .setLgEntity("PERIOD", KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId)) );
    }

    /**
     * The key for the setting's source holding, attached to the warnings so they identify which
     * configuration produced them.
     */
    private Key getSourceHoldingKey() {
        return KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, settingMo.get(TotalReturnSettingType.SOURCE_HOLDING_ID));
    }

    private Key getTargetCurrencyKey() {
        return KeyBuilder.createSingle(TCurrencyType.INSTANCE, settingMo.get(TotalReturnSettingType.TARGET_CURRENCY_ID));
    }

    /**
     * Pairs the resulting date with whether any rule moved it; an unmoved result still carries the
     * input date, so callers can chain adjusters.
     */
    private static class AdjustableDate{
        private final Date date;
        private final boolean adjusted;

        private AdjustableDate(Date date, boolean adjusted) {
            this.date = date;
            this.adjusted = adjusted;
        }
    }

}
