/*
 * Flags an added or edited composition line whose end date falls after the end date of the
 * composite itself. The composite's end date is read once, when the checker is built, from the
 * composite object in the given set. Each run first clears the message, then sets it only if the
 * composite end date comes before the line's end date. The run returns the checker, so the caller
 * reads getErrorMessage afterwards.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.util.Date;
import java.util.Set;

class LomMembershipEndDateLineChecker implements LineChecker {

    /**
     * Captured once at construction, so a later change to the composite's end date in moSet is not
     * seen by this instance; null means the composite has no end date.
     */
    private final Date compositeEndDate;
    private String message;

    static LomMembershipEndDateLineChecker init(Integer compositeId, ReadOnlyMoSet moSet) {
        return new LomMembershipEndDateLineChecker(compositeId, moSet);
    }

    private LomMembershipEndDateLineChecker(Integer compositeId, ReadOnlyMoSet moSet) {
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
        this.compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);
    }

    @Override
    public LineChecker runForAdd(Set<Integer> portfolioIds, Date beginDate, Date endDate) {
        this.message = null;
        // A null composite end date leaves the line unbounded, so nothing is flagged; otherwise
        // the message carries the formatted composite end date.
        if (this.compositeEndDate != null && DateUtils.isBefore(this.compositeEndDate, endDate)) {
            this.message = ATRResource.getMessage("msg.check.lom.inconsistentLastMembershipEndDate", DateUtils.format(this.compositeEndDate));
        }
        return this;
    }

    @Override
    public LineChecker runForEdit(ManagedObject portfolioCompoMo, Date beginDate, Date endDate) {
        this.message = null;
        // Same rule as for an add; the edited row itself is not consulted, only the new end date.
        if (this.compositeEndDate != null && DateUtils.isBefore(this.compositeEndDate, endDate)) {
            this.message = ATRResource.getMessage("msg.check.lom.inconsistentLastMembershipEndDate", DateUtils.format(this.compositeEndDate));
        }
        return this;
    }

    @Override
    public LineChecker runForDelete(MoList compositionToBeDeletedMos) {
        // Removing lines cannot push a membership past the composite end, so a delete only clears
        // any earlier message.
        this.message = null;
        return this;
    }

    @Override
    public String getErrorMessage() {
        return this.message;
    }
}
