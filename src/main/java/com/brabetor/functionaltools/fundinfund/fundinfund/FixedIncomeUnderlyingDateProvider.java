/*
 * Works out which date of a fund's data lines up with a holding date of a parent portfolio that
 * holds that fund. getUnderlyingDate picks a search algorithm and passes it a visitor. The visitor
 * either queries the fund's own holding dates over a day-offset window, or matches the parent's
 * holding price against the share class's net values using the base class's comparison. If the
 * chosen algorithm yields no date, algorithm 1 runs through the same visitor. Instances come only
 * from initialise, whose constructor also builds the share manager used for net value lookups.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class never sets safeDateSearch, so it stays false from the base constructor. A price that
 * matches no net value therefore raises an error instead of returning null.
 */
public class FixedIncomeUnderlyingDateProvider extends AbstractUnderlyingDateProvider {
    public static FixedIncomeUnderlyingDateProvider initialise(ManagerProvider managerProvider, Db db, ServicesRepository servicesRepository) {
        return new FixedIncomeUnderlyingDateProvider(managerProvider, db, servicesRepository);
    }

    private FixedIncomeUnderlyingDateProvider(ManagerProvider managerProvider, Db db, ServicesRepository servicesRepository) {
        super(managerProvider, db, servicesRepository);
        // The share manager must exist before any visit, because the net value path reads the
        // share class and its net values through it.
        this.shareManager = new ShareManager(db, DataType.HOLDING);
    }

    /**
     * An unknown dateAlgoId falls back to the algorithm held in ParamManager. If that algorithm
     * yields no date, algorithm 1 is run with the same lookback.
     */
    public Date getUnderlyingDate(Integer fundPtfId, Integer parentPtfId, Date holdingDate, Integer dateAlgoId, List<Integer> mutualFundIds, int lookbackDays) {
        // The lookback given here is carried by the algorithm object, and the fallback reads it
        // back through getLookbackDays.
        TDateSearchAlgorithmType.SearchDateAlgo algo = TDateSearchAlgorithmType.getSearchDateAlgo(dateAlgoId, lookbackDays);
        if (algo == null) {
            algo = servicesRepository.get(ParamManager.class).getFifDateSearchAlgorithm();
        }
        // One visitor carries the call's inputs, so the fallback algorithm can reuse it without
        // rebuilding them.
        SearchDateAlgoVisitor algoVisitor = new SearchDateAlgoVisitor(fundPtfId, parentPtfId, holdingDate, mutualFundIds);
        algo.visit(algoVisitor);
        Date date = algoVisitor.getDate();
        if (date == null) { // fall back to date algorithm 1
            // Visiting again overwrites the stored date, so the result is whatever the fallback
            // found, which may itself be null.
            TDateSearchAlgorithmType.getDateAlgo(1, algo.getLookbackDays()).visit(algoVisitor);
            return algoVisitor.getDate();
        }
        return date;
    }

    /**
     * Finds the latest holding date of the fund that lies between offsetDate minus lookbackDays
     * and offsetDate. Example: holding date 31st, offset 1 and lookback 5 searches between the
     * 25th and the 30th. Non-standard portfolios return null.
     */
    private Date getDateForDayOffsetAlgo(Integer fundPtfId, Date holdingDate, TDateSearchAlgorithmType.DayOffsetAlgo dayOffsetAlgo) {
        Integer numberOfDays = dayOffsetAlgo.getDayOffset();
        // The offset is subtracted first and the lookback is counted back from the offset date,
        // not from the holding date.
        Date offsetDate = DateUtils.removeDaysFromDate(holdingDate, numberOfDays);
        ManagedObject portfMo = servicesRepository.get(PortfolioManager.class).getPortfolio(fundPtfId);
        // Only standard portfolios are searched by their own holding dates.
        if (TPortfolioTypeType.isStandard(portfMo)) {
            Date minOffsetDate = DateUtils.removeDaysFromDate(offsetDate, dayOffsetAlgo.getLookbackDays());
            // The query takes the maximum holding date for the fund under both date constraints,
            // so it yields the latest holding date in the window.
            return (Date) db.getAggregateBuilder(ATTRHoldingType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal((Field) ATTRHoldingType.PORTFOLIO_ID, fundPtfId), Constraints.lesserThan((Field) ATTRHoldingType.DATE, offsetDate), Constraints.greaterThan((Field) ATTRHoldingType.DATE, minOffsetDate)})).getMaxQuery((Field) ATTRHoldingType.DATE).getUniqueValue();
        }
        return null;
    }

    /**
     * Returns null when there is no share class, so that the caller's fallback can run. Finding no
     * net values at all is an error.
     */
    private Date getDateFromShareNetValueAndHolding(Integer parentPtfId, Integer fundPtfId, Date holdingDate, List<Integer> mutualFundIds) {
        // getHolding throws unless exactly one holding is found, so a holding returned here is the
        // single one on that date.
        ManagedObject holdingMo = getHolding(parentPtfId, fundPtfId, holdingDate, mutualFundIds);
        if (holdingMo == null) {
            return null;
        }

        ManagedObject shareMo = shareManager.getShareMo(holdingMo);
        if (shareMo == null) {
            return null;
        }
        // Net values are loaded relative to the holding's own date.
        List<ManagedObject> shareNetValueMos = shareManager.loadShareNetValue((Date) holdingMo.get((Field) ATTRHoldingType.DATE), shareMo);
        if (shareNetValueMos.isEmpty()) {
            Date endDate = (Date) holdingMo.get((Field) ATTRHoldingType.DATE);
            Date beginDate = DateUtils.removeDaysFromDate(endDate, 30);
            // The portfolio named in the error is the one that owns the share class, read from the
            // share class itself.
            String ptfName = servicesRepository.get(PortfolioManager.class).getPortfolioName((Integer) shareMo.get((Field) PortfolioShareClassType.PORTF_ID));
            throw new MessageException(Message.error("msg.fif.noShareNetValues").set("BEGIN_DATE", beginDate).set("END_DATE", endDate).set("PTF_NAME", ptfName));
        }
        // Matching compares the holding price with each loaded net value in list order and returns
        // the first date within the relative threshold.
        return lookForMatchingShareNetValueDate(fundPtfId, shareNetValueMos, holdingMo);
    }

    /**
     * Exactly one holding of any of the listed funds must exist for the parent on that date. Zero
     * or several raise an error listing the instrument names, sorted by id.
     */
    private ManagedObject getHolding(Integer parentPtfId, Integer fundPtfId, Date holdingDate, List<Integer> mutualFundIds) {
        // The constraints require the parent portfolio, an instrument id in mutualFundIds, and the
        // exact holding date.
        List<ManagedObject> mos = db.getQueryBuilder(ATTRHoldingType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal((Field) ATTRHoldingType.PORTFOLIO_ID, parentPtfId), Constraints.in((Field) ATTRHoldingType.INSTR_ID, mutualFundIds), Constraints.equal((Field) ATTRHoldingType.DATE, holdingDate)})).select((Field) ATTRHoldingType.PRICE).getQuery().executeAsMoList();
        // Any count other than one ends in an error, because the two checks below cover both zero
        // and more than one.
        if (mos.size() != 1) {
            PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
            String ptfName = portfolioManager.getPortfolioName(parentPtfId);
            String fundPtfName = portfolioManager.getPortfolioName(fundPtfId);
            // The list is copied before sorting so the caller's list is left untouched.
            List<Integer> errorFundIds = new ArrayList<>(mutualFundIds);
            Collections.sort(errorFundIds);
            List<String> instrNames = new ArrayList<>();
            for (Integer mutualFundId : errorFundIds) {
                // Names are resolved as of the holding date, one per listed fund id. This includes
                // ids that have no holding.
                instrNames.add(managerProvider.getInstrumentNameProvider().getName(mutualFundId, holdingDate));
            }
            if (mos.isEmpty()) {
                throw new MessageException(Message.error("msg.fia.fif.noMutualFundHolding").set("DATE", holdingDate).set("FUND_NAME", fundPtfName).set("INSTR_NAMES", instrNames.toString()).set("PTF_NAME", ptfName));
            }
            if (mos.size() > 1) {
                throw new MessageException(Message.error("msg.fia.fif.manyMutualFundHoldings").set("DATE", holdingDate).set("FUND_NAME", fundPtfName).set("INSTR_NAMES", instrNames.toString()).set("PTF_NAME", ptfName));
            }
        }
        return mos.get(0);
    }

    /**
     * Stores the date produced by whichever algorithm visits it. getDate reflects only the last
     * visit.
     */
    private class SearchDateAlgoVisitor implements com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType.SearchDateAlgoVisitor {
        /**
         * These fields keep the inputs of one getUnderlyingDate call, so each algorithm can be run
         * with no arguments beyond itself.
         */
        private final Integer fundPtfId;
        private final Integer parentPtfId;
        private final Date holdingDate;
        private final List<Integer> mutualFundIds;
        private Date date;

        private SearchDateAlgoVisitor(Integer fundPtfId, Integer parentPtfId, Date holdingDate, List<Integer> mutualFundIds) {
            this.fundPtfId = fundPtfId;
            this.parentPtfId = parentPtfId;
            this.holdingDate = holdingDate;
            this.mutualFundIds = mutualFundIds;
        }

        @Override
        public void visit() {
            // The no-argument visit runs the net value match and stores its result, which is null
            // when no share class is found.
            this.date = getDateFromShareNetValueAndHolding(parentPtfId, fundPtfId, holdingDate, mutualFundIds);
        }

        @Override
        public void visit(TDateSearchAlgorithmType.DayOffsetAlgo dayOffsetAlgo) {
            // The day-offset visit stores its result, which is null for portfolios that are not
            // standard.
            this.date = getDateForDayOffsetAlgo(fundPtfId, holdingDate, dayOffsetAlgo);
        }

        public Date getDate() {
            return date;
        }
    }
}
