/*
 * Turns pending changes to portfolio life periods into impact-analysis entities, one per share
 * class of the given portfolio for each created, updated or deleted life period.
 * retrieveImpactAnalysisEntityMos loads the portfolio's share classes from the set once, then
 * walks the set's recorded changes with the inner visitor. The visitor appends into a list shared
 * with that method, and the filled list is returned. Each entity carries the share class ID and
 * the date range affected by the change.
 */
package com.brabetor.client.datamgt.portfolio.lifeperiod.impact;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class LifePeriodImpactEntitiesRetriever implements ImpactAnalysisEntityMosRetriever {

    private final Integer portfolioId;
    private final MoSet moSet;

    public LifePeriodImpactEntitiesRetriever(Integer portfolioId, MoSet moSet) {
        this.portfolioId = portfolioId;
        this.moSet = moSet;
    }

    @Override
    public MoList retrieveImpactAnalysisEntityMos() {

        MoList impactMos = new MoList();
        // Only share classes already present in the set and matching portfolioId are used; if
        // there are none, every change produces nothing and an empty list is returned.
        MoList shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE,
                new MoFieldFilter(PortfolioShareClassType.PORTF_ID, portfolioId));

        // The visitor is called back for each recorded create, update and delete, and it adds its
        // entities to impactMos as a side effect.
        moSet.safeVisitChanges(new FillImpactsByShare(impactMos, shareMos));
        return impactMos;
    }

    private class FillImpactsByShare implements ChangeSetVisitor {
        private final MoList impactMos;

        private final MoList shareMos;

        FillImpactsByShare(MoList impactMos, MoList shareMos) {
            this.impactMos = impactMos;
            this.shareMos = shareMos;
        }

        @Override
        public void visitCreate(Key moKey, FieldValueSet fieldValueSet, int opIndex) throws Exception {
            // Changes to other object types are skipped, and life periods are not filtered by
            // portfolio, so any life period change in the set yields impacts for this portfolio's
            // share classes.
            if (!moKey.getObjectType().equals(PortfolioLifePeriodType.INSTANCE)) {
                return;
            }

            // A created period has no initial state, so its current begin and end dates are the
            // whole affected range.
            ManagedObject portfolioLifePeriodMo = moSet.getMo(moKey);
            addOneImpactByShare(
                    portfolioLifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE),
                    portfolioLifePeriodMo.get(PortfolioLifePeriodType.END_DATE));
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet fieldValueSet, int opIndex) throws Exception {
            if (!moKey.getObjectType().equals(PortfolioLifePeriodType.INSTANCE)) {
                return;
            }

            ManagedObject portfolioLifePeriodMo = moSet.getMo(moKey);
            // Initial values are read separately because the managed object already holds the
            // updated dates; DateUtils then picks begin and end from the old and new pairs.
            Date initialBeginDate = moSet.getInitialValue(moKey, PortfolioLifePeriodType.BEGIN_DATE);
            Date initialEndDate = moSet.getInitialValue(moKey, PortfolioLifePeriodType.END_DATE);

            addOneImpactByShare(
                    DateUtils.getMinBeginDate(initialBeginDate,portfolioLifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE)),
                    DateUtils.getMaxEndDate(initialEndDate,portfolioLifePeriodMo.get(PortfolioLifePeriodType.END_DATE)));
        }

        @Override
        public void visitDelete(Key moKey) throws Exception {
            if (!moKey.getObjectType().equals(PortfolioLifePeriodType.INSTANCE)) {
                return;
            }

            // A deleted object is not read through getMo; only its initial dates are used.
            addOneImpactByShare(
                    moSet.getInitialValue(moKey, PortfolioLifePeriodType.BEGIN_DATE),
                    moSet.getInitialValue(moKey, PortfolioLifePeriodType.END_DATE));
        }

        // one impact entity per share class of the portfolio
        private void addOneImpactByShare(Date initialBeginDate, Date initialEndDate) {
            // IDs come from the running list size, so they number 1, 2, 3 across all changes in
            // one call: two share classes and two changes give IDs 1 to 4.
            for (ManagedObject shareMo : shareMos) {
                impactMos.add(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE)
                        .set(ImpactAnalysisEntityType.ID, impactMos.size() + 1)
                        .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE)
                        .set(ImpactAnalysisEntityType.ENTITY_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                        .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, initialBeginDate)
                        .set(ImpactAnalysisEntityType.TO_CHANGE_DATE, initialEndDate)
                        .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 2)
                        .getMo());
            }
        }
    }
}
