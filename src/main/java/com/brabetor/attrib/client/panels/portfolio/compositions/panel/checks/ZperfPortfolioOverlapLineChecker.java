/*
 * Keeps the zperf portfolio alone in any period: no other child of the composite may overlap a
 * zperf row, and zperf may not overlap anything. Add and edit both clear the message. They fetch
 * this composite's rows that overlap the new period through getExistingCompositionMos. Then they
 * apply one of two rules: a zperf line conflicts with any overlapping row, and a non-zperf line
 * conflicts only with an overlapping zperf row. Delete returns without setting a message.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.Set;

class ZperfPortfolioOverlapLineChecker implements LineChecker {

    private final Integer compositeId;
    private final ReadOnlyMoSet moSet;
    private String message;

    static ZperfPortfolioOverlapLineChecker init(Integer compositeId, ReadOnlyMoSet moSet) {
        return new ZperfPortfolioOverlapLineChecker(compositeId, moSet);
    }

    private ZperfPortfolioOverlapLineChecker(Integer compositeId, ReadOnlyMoSet moSet) {
        this.compositeId = compositeId;
        this.moSet = moSet;
    }

    @Override
    public LineChecker runForAdd(Set<Integer> portfolioIds, Date beginDate, Date endDate) {
        this.message = null;
        // -500 is the id of the zperf portfolio
        if (portfolioIds.contains(-500) && portfolioIds.size() > 1) {
            // Adding zperf together with any other portfolio over the same period is an overlap in
            // itself, so the stored rows are not consulted.
            this.message = ATRResource.getString("msg.check.zperf.timePeriodsOverlap");
        } else {
            MoList existingCompositionMos = getExistingCompositionMos(beginDate, endDate);
            if (portfolioIds.contains(-500)) {
                if (existingCompositionMos.isNotEmpty()) {
                    this.message = ATRResource.getString("msg.check.zperf.timePeriodsOverlap");
                }
            } else if (existingCompositionMos.getUniqueValues(PortfolioHierarchyCompositionType.CHILD_PTF_ID).contains(-500)) {
                this.message = ATRResource.getString("msg.check.zperf.timePeriodsOverlap");
            }
        }
        return this;
    }

    @Override
    public LineChecker runForEdit(ManagedObject portfolioCompoMo, Date beginDate, Date endDate) {
        this.message = null;
        MoList existingCompositionMos = getExistingCompositionMos(beginDate, endDate);
        // Removes the edited row so its old dates are not reported as overlapping its new ones.
        existingCompositionMos.remove(portfolioCompoMo);
        // The rule depends on the edited row's existing child id, because an edit changes only the
        // dates.
        if (IntegerUtils.equals(portfolioCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID), -500)) {
            if (existingCompositionMos.isNotEmpty()) {
                this.message = ATRResource.getString("msg.check.zperf.timePeriodsOverlap");
            }
        } else if (existingCompositionMos.getUniqueValues(PortfolioHierarchyCompositionType.CHILD_PTF_ID).contains(-500)) {
            this.message = ATRResource.getString("msg.check.zperf.timePeriodsOverlap");
        }
        return this;
    }

    @Override
    public LineChecker runForDelete(MoList compositionToBeDeletedMos) {
        return this;
    }

    @Override
    public String getErrorMessage() {
        return this.message;
    }

    /**
     * Returns this composite's rows that share time with the period from beginDate to endDate. A
     * null endDate means an open-ended period, so every begin date qualifies. A null END_DATE on a
     * row makes it open-ended too.
     */
    private MoList getExistingCompositionMos(Date beginDate, Date endDate) {
        MoFilter beginDateFilter = MoFilter.ALL;
        if (endDate != null) {
            // Both comparisons are strict, so periods that only touch do not overlap. For a new
            // period from day 10 to day 20, a row from day 20 to day 30 is excluded because 20 is
            // not less than 20. A row from day 5 to day 15 is included because 5 < 20 and 15 > 10.
            beginDateFilter = new StrictlyLesserThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, endDate);
        }
        return this.moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
                new AndFilter(new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, this.compositeId), beginDateFilter, new OrFilter(
                        new IsNullFilter(PortfolioHierarchyCompositionType.END_DATE), new StrictlyGreaterThanFilter(PortfolioHierarchyCompositionType.END_DATE, beginDate))));
    }
}
