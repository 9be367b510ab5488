/*
 * Checks that a pooled-fund composite has at most one distinct child portfolio among its
 * composition rows. The composite object is looked up once at construction. Each run starts with
 * no message, and only pooled funds are examined. The check reads whatever rows moSet holds at the
 * time run() is called.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

public class PooledFundCompositeCompositionGlobalChecker implements GlobalChecker {

    private final Integer compositeId;
    private final ReadOnlyMoSet moSet;
    /**
     * Looked up once; run() reuses this object, so the pooled-fund test reflects the composite as
     * it was when the checker was created.
     */
    private final ManagedObject compositeMo;
    private String message = null;

    public static GlobalChecker init(Integer compositeId, ReadOnlyMoSet moSet) {
        return new PooledFundCompositeCompositionGlobalChecker(compositeId, moSet);
    }

    private PooledFundCompositeCompositionGlobalChecker(Integer compositeId, ReadOnlyMoSet moSet) {
        this.compositeId = compositeId;
        this.moSet = moSet;
        this.compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
    }

    @Override
    public GlobalChecker run() {
        this.message = null;
        if (GipsCompositeType.isPooledFund(this.compositeMo)) {
            // existing members check
            MoList compositionMos = this.moSet
                    .getAll(PortfolioHierarchyCompositionType.INSTANCE, new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, this.compositeId));
            // Counts distinct child ids, not rows, so several periods of the same child pass. For
            // example, rows with children 7 and 7 give size 1 and no message, while rows with
            // children 7 and 9 give size 2 and set the message.
            if (compositionMos.getUniqueValues(PortfolioHierarchyCompositionType.CHILD_PTF_ID).size() > 1) {
                this.message = ATRResource.getString("msg.check.pooledFund.onlyOneMembership");
            }

        }
        // Returns itself so a caller can chain run().getErrorMessage().
        return this;
    }

    @Override
    public String getErrorMessage() {
        return this.message;
    }
}
