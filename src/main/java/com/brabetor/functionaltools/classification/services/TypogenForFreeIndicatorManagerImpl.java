/*
 * Loads, once in the constructor, the typology descriptions and the generic typology values whose
 * generic type has an indicator type id, and then serves them from memory. Later database changes
 * are not seen by an existing instance.
 */
package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.HashMap;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;

public class TypogenForFreeIndicatorManagerImpl implements TypogenForFreeIndicatorManager {

    /**
     * Keyed by TYPOLOGY_DESCR_ID. Each value holds only the two columns the query selects: the
     * description id and the generic type id.
     */
    private final Map<Integer, ManagedObject> typoDescrMosById = new HashMap<Integer, ManagedObject>();
    private final MoList typoValueBoundedMos;

    /**
     * The second condition equates TYPOGEN_TYPE_ID with TTypogenTypeType.ID, which joins each
     * description to its generic type. Only descriptions linked to a type with a non-null
     * INDICATOR_TYPE_ID are returned.
     */
    public TypogenForFreeIndicatorManagerImpl(Db db) {
        // get TAB_TYPOLOGY_DESCR for indicators
        MoList typoDescrMosForFreeIndicator = db.getQueryBuilder(TypologyDescriptionType.INSTANCE,
                and(
                        isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                        equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                        isNotNull(TTypogenTypeType.INDICATOR_TYPE_ID)
                ))
                .select(TypologyDescriptionType.TYPOLOGY_DESCR_ID)
                .select(TypologyDescriptionType.TYPOGEN_TYPE_ID)
                .getQuery().executeAsMoList();
        for (ManagedObject typoDescMo : typoDescrMosForFreeIndicator) {
            // If a description id appears twice, the later row replaces the earlier one.
            typoDescrMosById.put(typoDescMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID), typoDescMo);
        }
        // get TTYPOGEN_VALUE for indicators
        typoValueBoundedMos = db.getQueryBuilder(TTypogenValueType.INSTANCE,
                and(
                        equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                        isNotNull(TTypogenTypeType.INDICATOR_TYPE_ID)
                )).selectAll().getQuery().executeAsMoList();
    }


    @Override
    public MoList getTypoDescrMosForFreeIndicator() {
        // Builds a new list from the map values on each call, in HashMap iteration order.
        return new MoList(typoDescrMosById.values());
    }

    @Override
    public MoList getTypoValueBoundedMos() {
        // Returns the same list instance that was built at construction.
        return typoValueBoundedMos;
    }

    @Override
    public boolean isFreeIndicatorTypoDescr(Integer typoDescrId) {
        return typoDescrMosById.containsKey(typoDescrId);
    }
}
