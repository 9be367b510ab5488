/*
 * Turns the index quotes and index weightings that the valorization panel reports as modified into
 * impact-analysis entities, one new managed object per modified row. Quotes are converted first
 * and weightings second, and both are appended to the same list. Each entity's ID is the list size
 * just before it is added, so IDs are consecutive across both sources. Each entity covers a single
 * day, because its from and to change dates are both the row's own date.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.typology.TEntityTypeType;

class IndexImpactEntityMosRetriever implements ImpactAnalysisEntityMosRetriever {

    /**
     * The panel is read again on every retrieval, so the result reflects the modifications present
     * when the call is made.
     */
    IndexValorizationMoPanel indexValorizationMoPanel;

    IndexImpactEntityMosRetriever(IndexValorizationMoPanel indexValorizationMoPanel) {
        this.indexValorizationMoPanel = indexValorizationMoPanel;
    }

    @Override
    public MoList retrieveImpactAnalysisEntityMos() {
        // A new list is made on each call, so IDs start again at 0 every time.
        MoList impactAnalysisEntityMos = new MoList();

        createImpactAnalysisEntityFromModifiedIndexQuotes(
                impactAnalysisEntityMos,
                indexValorizationMoPanel.getModifiedIndexQuotesMos());

        // This call must come after the quotes call. For example, 2 modified quotes and 1 modified
        // weighting give the quotes IDs 0 and 1 and the weighting ID 2.
        createImpactAnalysisEntityFromModifiedIndexWeightings(
                impactAnalysisEntityMos,
                indexValorizationMoPanel.getModifiedIndexWeightingsMos());

        return impactAnalysisEntityMos;
    }

    private void createImpactAnalysisEntityFromModifiedIndexQuotes(
            MoList impactAnalysisEntityMos,
            MoList modifiedIndexQuotesMos) {

        for (ManagedObject modifiedIndexQuotesMo : modifiedIndexQuotesMos) {
            // The ID is read from size() before add runs, so it equals this entity's position in
            // the list. The trigger type is the fixed value 1 for every entity built here.
            impactAnalysisEntityMos.add(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE)
                    .set(ImpactAnalysisEntityType.ID, impactAnalysisEntityMos.size())
                    .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)
                    .set(ImpactAnalysisEntityType.ENTITY_ID, modifiedIndexQuotesMo.get(IndexQuoteType.INDEX_ID))
                    .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, modifiedIndexQuotesMo.get(IndexQuoteType.IDXQ_DATE))
                    .set(ImpactAnalysisEntityType.TO_CHANGE_DATE, modifiedIndexQuotesMo.get(IndexQuoteType.IDXQ_DATE))
                    .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 1)
                    .getMo()
            );
        }
    }

    private void createImpactAnalysisEntityFromModifiedIndexWeightings(
            MoList impactAnalysisEntityMos,
            MoList indexWeightingsMos) {

        for (ManagedObject indexWeightingsMo : indexWeightingsMos) {
            // Same mapping as for quotes, but the index ID and date are read from the weighting's
            // own fields.
            impactAnalysisEntityMos.add(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE)
                    .set(ImpactAnalysisEntityType.ID, impactAnalysisEntityMos.size())
                    .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)
                    .set(ImpactAnalysisEntityType.ENTITY_ID, indexWeightingsMo.get(IndexWeightingsType.INDEX_ID))
                    .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, indexWeightingsMo.get(IndexWeightingsType.IDXW_DATE))
                    .set(ImpactAnalysisEntityType.TO_CHANGE_DATE, indexWeightingsMo.get(IndexWeightingsType.IDXW_DATE))
                    .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 1)
                    .getMo()
            );
        }
    }
}
