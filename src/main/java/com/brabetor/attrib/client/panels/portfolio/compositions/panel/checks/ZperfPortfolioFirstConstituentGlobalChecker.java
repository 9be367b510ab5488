/*
 * Rejects a composite whose first composition row, ordered by begin date, has the zperf portfolio
 * as its child. Only the composite id and moSet are stored, so each run() queries the rows
 * currently in the set. It resets and recomputes the message every time.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

class ZperfPortfolioFirstConstituentGlobalChecker implements GlobalChecker {

    private final ReadOnlyMoSet moSet;
    private final Integer compositeId;
    private String message;

    static ZperfPortfolioFirstConstituentGlobalChecker init(Integer compositeId, ReadOnlyMoSet moSet) {
        return new ZperfPortfolioFirstConstituentGlobalChecker(compositeId, moSet);
    }

    private ZperfPortfolioFirstConstituentGlobalChecker(Integer compositeId, ReadOnlyMoSet moSet) {
        this.compositeId = compositeId;
        this.moSet = moSet;
    }

    @Override
    public GlobalChecker run() {
        this.message = null;
        // Takes this composite's rows, sorts them on BEGIN_DATE and keeps the first. When the
        // composite has no rows, getFirstOrNull gives null and no message is set.
        ManagedObject firstCompoMo = this.moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE, new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                this.compositeId)).sort(MoSorter.initWithField(PortfolioHierarchyCompositionType.BEGIN_DATE)).getFirstOrNull();

        // -500 is the id of the zperf portfolio
        if (firstCompoMo != null && IntegerUtils.equals(firstCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID), -500)) {
            // message is reset at the start of run(), so it only reflects the latest run of this
            // instance.
            this.message = ATRResource.getString("msg.check.zperf.shouldNotBeFirstConstituent");
        }

        // Returns itself, so run() and getErrorMessage() can be chained.
        return this;
    }

    @Override
    public String getErrorMessage() {
        return this.message;
    }
}
