/*
 * Finds the date of the share net value whose NAV matches a holding's price within a small
 * relative tolerance, and gives subclasses the dependencies they share. Candidates are scanned in
 * list order and the first match wins. When nothing matches, the method returns null if safe
 * search is on. Otherwise it throws an error message built from a 30-day window ending at the
 * holding date, both portfolio names and the price. shareManager is not set here.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.Date;
import java.util.List;

public abstract class AbstractUnderlyingDateProvider {
    protected final ManagerProvider managerProvider;
    protected final ServicesRepository servicesRepository;
    protected final Db db;
    /**
     * Relative tolerance: a NAV matches when |nav - price| / price is below 1e-5, so a price of
     * 100.0 accepts NAVs strictly between 99.999 and 100.001.
     */
    private static final double THRESHOLD = 1.00000e-5;
    protected ShareManager shareManager;
    /**
     * Starts false in the constructor, so a failed match throws unless a subclass sets this to
     * true to get null back.
     */
    protected boolean safeDateSearch;

    AbstractUnderlyingDateProvider(ManagerProvider managerProvider, Db db, ServicesRepository servicesRepository) {
        this.safeDateSearch = false;
        this.managerProvider = managerProvider;
        this.db = db;
        this.servicesRepository = servicesRepository;
    }

    protected Date lookForMatchingShareNetValueDate(Integer fundPtfId, List<ManagedObject> shareNetValueMos, ManagedObject holdingMo) {
        Double holdingPrice = (Double) holdingMo.get((Field) ATTRHoldingType.PRICE);
        for (ManagedObject shareNetValueMo : shareNetValueMos) {
            Double nav = (Double) shareNetValueMo.get((Field) ShareNetValueType.NAV);
            // Relative gap of the candidate NAV from the holding price; a null or NaN result fails
            // the check below and the candidate is skipped rather than matched.
            Double value = DoubleUtils.divide(DoubleUtils.substract(nav, holdingPrice), holdingPrice);
            if (!DoubleUtils.isNaNOrNull(value) && Math.abs(value) < THRESHOLD) {
                return (Date) shareNetValueMo.get((Field) ShareNetValueType.DATE);
            }
        }
        if (safeDateSearch) {
            return null;
        }
        // The 30-day window only fills the error message; it never filtered the candidates above.
        Date endDate = (Date) holdingMo.get((Field) ATTRHoldingType.DATE);
        Date beginDate = DateUtils.removeDaysFromDate(endDate, 30);
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        String ptfName = portfolioManager.getPortfolioName((Integer) holdingMo.get((Field) ATTRHoldingType.PORTFOLIO_ID));
        String fundName = portfolioManager.getPortfolioName(fundPtfId);
        throw new MessageException(Message.error("msg.fif.noMatching.shareNetValues").set("BEGIN_DATE", beginDate).set("END_DATE", endDate).set("PTF_NAME", ptfName).set("FUND_NAME", fundName).set("PRICE", holdingPrice));
    }
}
