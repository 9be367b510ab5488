/*
 * Builds the sorter that puts entity-type nodes in a fixed rank order. A nested stringifier turns
 * each entity MO's type id into a one-digit key, and DefaultSorter is created with that
 * stringifier.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.typology.TEntityTypeType;

/**
 * Sorter for entity nodes
 */
class EntitySorter {

    static DefaultSorter sorter() {
        return DefaultSorter.init(null, new EntitySortKeyStringifier());
    }

    private static class EntitySortKeyStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject entityMo, ReadOnlyMoSet moSet) {
            // The id is unboxed into an int, so every MO passed here must carry an entity type id.
            int entityTypeId = entityMo.get(TEntityTypeType.ID);
            // fixed display order of the known entity types, everything else last
            if (TEntityTypeType.INSTRUMENT == entityTypeId) {
                return "1";
            } else if (TEntityTypeType.PORTFOLIO == entityTypeId) {
                return "2";
            } else if (TEntityTypeType.BENCHMARK == entityTypeId) {
                return "3";
            } else if (TEntityTypeType.INDEX == entityTypeId) {
                return "4";
            } else if (TEntityTypeType.COMPOSITE == entityTypeId) {
                return "5";
            } else if (TEntityTypeType.AGGREGATED_PTF_CATEGORY == entityTypeId) {
                return "6";
            }
            // Any unlisted entity type gets key 7. Every key is a single digit, so string order
            // matches rank order: a portfolio's "2" sorts before an unknown type's "7".
            return "7";

        }
    }
}
