/*
 * Walks the memberships of one composite one at a time, for a reader that needs only a cursor. The
 * constructor fetches the whole list from MembershipsSplitter, keyed by the composite's ID. Each
 * call to next() moves a cursor, and the getters then read columns from the current membership's
 * managed object. The getters may be used only after next() has returned true; before that,
 * currentMembership is null and any getter throws a NullPointerException.
 */
package com.brabetor.gips.memberships;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ChildCompoMoStream implements MoStream {

    private final Iterator<Membership> iterator;
    /**
     * Holds the membership last returned by next(); it keeps its value after the iterator is
     * exhausted.
     */
    private Membership currentMembership;

    ChildCompoMoStream(ManagedObject compositeMo, Db db) {
        List<Membership> membership = MembershipsSplitter
                .init(db)
                .getMemberships(compositeMo.get(GipsCompositeType.ID));
        iterator = membership.iterator();
    }

    @Override
    public boolean next() {
        // When the iterator is exhausted, the cursor is left unchanged and false is returned.
        boolean hasNext = iterator.hasNext();
        if (hasNext) {
            currentMembership = iterator.next();
        }
        return hasNext;
    }

    @Override
    public void close() {
    }

    Integer getChildPtfId() {
        return currentMembership.getMembershipMo().get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
    }

    Date getBeginDate() {
        return currentMembership.getMembershipMo().get(PortfolioHierarchyCompositionType.BEGIN_DATE);
    }

    Date getEndDate() {
        return currentMembership.getMembershipMo().get(PortfolioHierarchyCompositionType.END_DATE);
    }

    Integer getAUMTypeId() {
        return currentMembership.getMembershipMo().get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
    }

    Integer getSourceId() {
        return currentMembership.getMembershipMo().get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
    }

    Set<Integer> getShares() {
        return currentMembership.getShareIds();
    }

    public Boolean getIsConsistent() {
        Boolean consistent = currentMembership.getMembershipMo().get(PortfolioHierarchyCompositionType.IS_CONSISTENT);
        // A missing IS_CONSISTENT value is read as TRUE, so this getter never returns null.
        return consistent == null ? Boolean.TRUE : consistent;
    }
}
