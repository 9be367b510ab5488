/*
 * Describes one child portfolio's membership in a parent over a period that includes its begin
 * date and excludes its end date, with disclosure, lock, AUM type, source holding and share ids,
 * and is ordered against other compositions.
 */
package com.brabetor.portfolio.composition;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;
import java.util.Set;

public interface Composition extends Comparable<Composition> {
    int getChildPortfolioId();

    /**
     * @return inclusive date
     */
    Date getIncludedBeginDate();

    /**
     * @return exclusive date
     */
    Date getExcludedEndDate();

    ManagedObject getConsolidatedCompoMo();

    Integer getDisclosureIn();

    Integer getDisclosureOut();

    Boolean getIsLocked();

    Integer getAumCalculationTypeId();

    Integer getSourceHoldingId();

    Set<Integer> getCompositionShareIds();
}
