/*
 * Finds the earliest approval-to date among the portfolios reached from a setting group, a set of
 * setting ids, a share or a list of portfolio ids. Each method queues one portfolio query on the
 * given Source and runs the queue with runAllQueries. It then folds the APPROVAL_TO_DATE values
 * through DateUtils.minDate, starting from null, so no matching portfolio gives null.
 */
package com.brabetor.externalperf;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.util.Date;
import java.util.List;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

public class ApprovalToDateUtils {

    public static Date computeStaticSettingGroupApprovalToDate(final ManagedObject settingGroupMo, final Source source) {
        // The query joins portfolio, share class, total return setting (entity type 11) and
        // setting group composition, and keeps only rows of this group's id.
        source.addQuery(PortfolioType.INSTANCE, and(
                equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
                equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID),
                equal(TotalReturnSettingType.ENTITY_TYPE_ID, Integer.valueOf(11)),
                equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID),
                equal(SettingGroupCompoType.SETTING_GROUP_ID, settingGroupMo.get(SettingGroupType.ID))
        ));
        // runAllQueries drains the whole queue, so queries queued earlier on the same Source also
        // run and their portfolios are mixed into this list.
        final List<ManagedObject> portfolioMos =  source.runAllQueries();
        Date minApprovalToDate = null;
        for (ManagedObject ptfMo : portfolioMos) {
            final Date approvalToDate = ptfMo.get(PortfolioType.APPROVAL_TO_DATE);
            // minDate keeps the running result; the seed is null, so the first portfolio's date
            // comes in against null.
            minApprovalToDate = DateUtils.minDate(approvalToDate, minApprovalToDate);
        }
        return minApprovalToDate;
    }

    public static Date computeDynamicSettingGroupApprovalToDate(final Set<Integer> dynamicSettingIds, final Source source) {
        // The join is the same as for a static group, but settings are matched directly against
        // the given ids with IN instead of through a group composition.
        source.addQuery(PortfolioType.INSTANCE, and(
                equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
                equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID),
                equal(TotalReturnSettingType.ENTITY_TYPE_ID, Integer.valueOf(11)),
                in(TotalReturnSettingType.ID, dynamicSettingIds)
        ));
        final List<ManagedObject> portfolioMos =  source.runAllQueries();
        Date minApprovalToDate = null;
        for (ManagedObject ptfMo : portfolioMos) {
            final Date approvalToDate = ptfMo.get(PortfolioType.APPROVAL_TO_DATE);
            minApprovalToDate = DateUtils.minDate(approvalToDate, minApprovalToDate);
        }
        return minApprovalToDate;
    }

    public static Date computeShareApprovalToDate(final ManagedObject shareMo, final Source source) {
        // A single portfolio is looked up by the share's portfolio id, but the loop still folds
        // every returned row, including rows from earlier queued queries.
        source.addQuery(PortfolioType.INSTANCE, equal(PortfolioType.ID, shareMo.get(PortfolioShareClassType.PORTF_ID)));
        final List<ManagedObject> portfolioMos =  source.runAllQueries();
        Date minApprovalToDate = null;
        for (ManagedObject ptfMo : portfolioMos) {
            final Date approvalToDate = ptfMo.get(PortfolioType.APPROVAL_TO_DATE);
            minApprovalToDate = DateUtils.minDate(approvalToDate, minApprovalToDate);
        }
        return minApprovalToDate;
    }

    public static Date computePortfolioLotApprovalToDate(final List<Integer> portfolioIds, final Source source) {
        source.addQuery(PortfolioType.INSTANCE, in(PortfolioType.ID, portfolioIds));
        final List<ManagedObject> portfolioMos =  source.runAllQueries();
        Date minApprovalToDate = null;
        for (ManagedObject ptfMo: portfolioMos) {
            final Date approvalToDate = ptfMo.get(PortfolioType.APPROVAL_TO_DATE);
            minApprovalToDate = DateUtils.minDate(approvalToDate, minApprovalToDate);
        }
        return minApprovalToDate;
    }
}
