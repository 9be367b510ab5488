/*
 * Collects the dates touched by corporate action changes and turns them into one impact for each
 * share class and date. retrieveImpacts first walks the MoSet's pending changes with this object
 * as the visitor. Each create, update or delete of a corporate action or tax decomposition adds a
 * date to the shared modificationDates set. The loop then reads that set, so the visit must run
 * before it. A tax decomposition change is mapped to its parent corporate action, so both kinds of
 * change yield the same ATCOR_DATE-based dates.
 */
package com.brabetor.client.datamgt.instrument.management.corporateaction.impact;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CorpActionImpactRetriever implements ChangeSetVisitor, ImpactRetriever {
    /**
     * A set, so several changes on one date produce a single impact per share class; it is never
     * cleared, so a second retrieveImpacts call keeps the dates from the first.
     */
    private final Set<Date> modificationDates = new HashSet<>();
    private final ImpactRetrieverUtil impactUtil;

    public CorpActionImpactRetriever(MoSet moSet) {
        impactUtil = new ImpactRetrieverUtil(moSet);
    }

    @Override
    public void visitCreate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) throws Exception {
        addModificationDate(moKey);
    }

    @Override
    public void visitUpdate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) throws Exception {
        addModificationDate(moKey);
    }

    @Override
    public void visitDelete(final Key moKey) throws Exception {
        addModificationDate(moKey);
    }

    /**
     * The two type checks are independent; a key of any other type adds no date.
     */
    private void addModificationDate(final Key moKey) {
        if (moKey.getObjectType().equals(ATTRCorpActionType.INSTANCE)) {
            addModificationDateForCorpAction(moKey);
        }
        if (moKey.getObjectType().equals(TaxDecompositionType.INSTANCE)) {
            addModificationDateForTaxDecomposition(moKey);
        }
    }

    private void addModificationDateForTaxDecomposition(final Key moKey) {
        // The corporate action id is read through the helper's current-or-initial lookup, so a
        // deleted decomposition can still be traced to its corporate action.
        Integer corpActionId = (Integer) impactUtil.getCurrentValueOrInitialIfDeleted(moKey, (Field) TaxDecompositionType.CORP_ACTION_ID);
        // Rebuilding the parent's key makes the date come from the corporate action's ATCOR_DATE,
        // since the decomposition is not read for a date here.
        addModificationDateForCorpAction(KeyBuilder.createSingle(ATTRCorpActionType.INSTANCE, corpActionId));
    }

    private void addModificationDateForCorpAction(final Key moKey) {
        modificationDates.add(impactUtil.getMinDateBetweenCurrentAndInitial(moKey, ATTRCorpActionType.ATCOR_DATE));
    }

    @Override
    public List<Impact> retrieveImpacts() {
        // Fills modificationDates; without this call the loops below would produce no impacts.
        impactUtil.getMoSet().safeVisitChanges(this);
        List<Impact> impacts = new ArrayList<>();
        MoList shareMos = impactUtil.getMoSet().getAll(PortfolioShareClassType.INSTANCE);
        // Cross product: 3 share classes and 2 distinct dates give 6 impacts, and no dates gives
        // an empty list.
        for (ManagedObject shareMo : shareMos) {
            for (Date modificationDate : modificationDates) {
                impacts.add(new ModificationDateImpact(shareMo.getKey(), ChangeType.CORP_ACTION_CHANGE, modificationDate));
            }
        }
        return impacts;
    }

}
