/*
 * Implements Composition over a single portfolio hierarchy composition row and a separate set of
 * share ids. Every getter except getCompositionShareIds reads one field from that row at call
 * time. getConsolidatedCompoMo returns the row itself, so a caller that wants a changed copy, as
 * CompositionBuilder does, must go through cloneBuilder. Ordering uses only the begin date: two
 * compositions with the same begin date compare as equal even when their other fields differ.
 */
package com.brabetor.portfolio.composition;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.Set;

class CompositionImpl implements Composition {
    private final ManagedObject compositionMo;
    /**
     * Kept apart from the row and returned as the same instance that was passed in.
     */
    private final Set<Integer> compositionSharIds;

    CompositionImpl(ManagedObject compositionMo, Set<Integer> compositionSharIds) {
        this.compositionMo = compositionMo;
        this.compositionSharIds = compositionSharIds;
    }

    @Override
    public int getChildPortfolioId() {
        return compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
    }

    /**
     * @return inclusive date
     */
    @Override
    public Date getIncludedBeginDate() {
        return compositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
    }

    /**
     * @return exclusive date
     */
    @Override
    public Date getExcludedEndDate() {
        return compositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
    }

    @Override
    public Integer getDisclosureIn() {
        return compositionMo.get(PortfolioHierarchyCompositionType.DISCLOSURE_IN);
    }

    @Override
    public Integer getDisclosureOut() {
        return compositionMo.get(PortfolioHierarchyCompositionType.DISCLOSURE_OUT);
    }

    @Override
    public Boolean getIsLocked() {
        return compositionMo.get(PortfolioHierarchyCompositionType.IS_LOCKED);
    }

    @Override
    public ManagedObject getConsolidatedCompoMo() {
        return compositionMo;
    }

    @Override
    public int compareTo(Composition o) {
        return getIncludedBeginDate().compareTo(o.getIncludedBeginDate());
    }

    @Override
    public Integer getAumCalculationTypeId() {
        return compositionMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
    }

    @Override
    public Integer getSourceHoldingId() {
        return compositionMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
    }

    @Override
    public Set<Integer> getCompositionShareIds() {
        return compositionSharIds;
    }
}
