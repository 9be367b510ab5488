/*
 * Validation checks that compare a share source holding's dates with its portfolio share class and
 * with each other, adding errors to a MoReport instead of throwing. Each comparison is skipped
 * when a date it needs is null. Every message is keyed on the share class object, so the errors
 * appear on the share class rather than on the source holding row. The start-date check can add up
 * to three errors independently, while the end-date check adds at most one.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class ShareSourceHoldingTypeUtils {

    /**
     * Three independent checks: the start must not precede the initial NAV date, must be strictly
     * before the closing date, and must be strictly before END_DATE when one is set.
     */
    public static void checkStartDateValidity(ManagedObject portfolioShareClassMo, ManagedObject shareSourceHoldingMo, MoReport report) {
        Date sourceStartDate = shareSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
        Date initialShareNavDate = portfolioShareClassMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
        if (sourceStartDate != null && initialShareNavDate != null) {
            // Source holding's startDate < Share's initialNAVDate
            if (DateUtils.isBefore(sourceStartDate, initialShareNavDate)) {
                // Attached to the share's initial NAV date field, with both dates set as message
                // parameters.
                report.addMessage(
                        portfolioShareClassMo.getKey(),
                        PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
                        Message.error("msg.shareSourceHolding.startDateBeforeShareInitialNAVDate").set("START_DATE", sourceStartDate)
                                .set("PSH_INITIAL_NAV_DATE", initialShareNavDate));
            }
        }
        Date shareClosingDate = portfolioShareClassMo.get(PortfolioShareClassType.PSH_CLOSING_DATE);
        if (sourceStartDate != null && shareClosingDate != null) {
            // Source holding's startDate >= Share's closingDate
            if (DateUtils.isBeforeOrEquals(shareClosingDate, sourceStartDate)) {
                report.addMessage(
                        portfolioShareClassMo.getKey(),
                        PortfolioShareClassType.PSH_CLOSING_DATE,
                        Message.error("msg.shareSourceHolding.startDateAfterShareTerminationDate").set("START_DATE", sourceStartDate)
                                .set("PSH_CLOSING_DATE", shareClosingDate));
            }
        }

        Date sourceEndDate = shareSourceHoldingMo.get(ShareSourceHoldingType.END_DATE);
        if (sourceEndDate != null) {
            // start date >= end date
            if (DateUtils.isAfterOrEquals(sourceStartDate, sourceEndDate)) {
                report.addMessage(portfolioShareClassMo.getKey(), ShareSourceHoldingType.START_DATE,
                        Message.error("msg.shareSourceHolding.startDateAfterEndDate").set("START_DATE", sourceStartDate).set("END_DATE", sourceEndDate));
            }

        }
    }

    /**
     * Returns silently when either the closing date or END_DATE is missing. Only an end strictly
     * after the closing date is an error, so an end equal to the closing date passes, unlike the
     * inclusive start check.
     */
    public static void checkEndDateValidity(ManagedObject portfolioShareClassMo, ManagedObject shareSourceHoldingMo, MoReport report) {
        Date shareClosingDate = portfolioShareClassMo.get(PortfolioShareClassType.PSH_CLOSING_DATE);
        if (shareClosingDate == null) {
            return;
        }
        Date shareSourceHoldingEndDate = shareSourceHoldingMo.get(ShareSourceHoldingType.END_DATE);
        if (shareSourceHoldingEndDate == null) {
            return;
        }
        if (DateUtils.isAfter(shareSourceHoldingEndDate, shareClosingDate)) {
            report.addMessage(
                    portfolioShareClassMo.getKey(),
                    PortfolioShareClassType.PSH_CLOSING_DATE,
                    Message.error("msg.shareSourceHolding.endDateAfterShareTerminationDate").set("END_DATE", shareSourceHoldingEndDate)
                            .set("PSH_CLOSING_DATE", shareClosingDate));
        }
    }

}
