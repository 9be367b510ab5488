/*
 * Stops a zperf membership period from touching another zperf period of the same composite end to
 * start. Add and edit first clear the message, then call checkConsecutive only when the line
 * concerns the zperf portfolio. checkConsecutive searches moSet for zperf rows whose dates meet
 * the new period exactly. Delete sets no message.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.Set;

class ZperfPortfolioNonConsecutiveLineChecker implements LineChecker {

    private final Integer compositeId;
    private final ReadOnlyMoSet moSet;
    private String message;

    static ZperfPortfolioNonConsecutiveLineChecker init(Integer compositeId, ReadOnlyMoSet moSet) {
        return new ZperfPortfolioNonConsecutiveLineChecker(compositeId, moSet);
    }

    private ZperfPortfolioNonConsecutiveLineChecker(Integer compositeId, ReadOnlyMoSet moSet) {
        this.compositeId = compositeId;
        this.moSet = moSet;
    }

    @Override
    public LineChecker runForAdd(Set<Integer> portfolioIds, Date beginDate, Date endDate) {
        this.message = null;
        // -500 is the id of the zperf portfolio
        if (portfolioIds.contains(-500)) {
            // An add has no existing row to exclude, so null is passed as the row to drop.
            checkConsecutive(beginDate, endDate, null);
        }
        return this;
    }

    @Override
    public LineChecker runForEdit(ManagedObject portfolioCompoMo, Date beginDate, Date endDate) {
        this.message = null;
        Integer childPtfId = portfolioCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
        // Only an edited zperf row is checked. Editing the dates of another child never triggers
        // this rule, even if it sits next to a zperf row.
        if (IntegerUtils.equals(childPtfId, -500)) {
            checkConsecutive(beginDate, endDate, portfolioCompoMo);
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
     * Sets the message when an existing zperf row of this composite touches the given period. The
     * period to test is beginDate to endDate; portfolioCompoMo is the row being edited, or null on
     * add.
     */
    private void checkConsecutive(Date beginDate, Date endDate, ManagedObject portfolioCompoMo) {
        // A row counts as consecutive only on exact equality: its begin equals the new end, or its
        // end equals the new begin. For example, a new period from day 10 to day 20 matches a
        // zperf row from day 20 to day 30, or one from day 1 to day 10. Overlapping rows are not
        // matched here.
        MoList existingZPerfCompositionMos = this.moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
                new AndFilter(new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, this.compositeId),
                        new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, -500),
                        new OrFilter(new MoFieldFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, endDate),
                                new MoFieldFilter(PortfolioHierarchyCompositionType.END_DATE, beginDate))));
        // On edit, drops the edited row so its own unchanged dates do not match itself.
        existingZPerfCompositionMos.remove(portfolioCompoMo);
        if (existingZPerfCompositionMos.isNotEmpty()) {
            this.message = ATRResource.getString("msg.check.zperf.noConsecutivePeriods");
        }
    }
}
