/*
 * Loader for the values of one generic typology: it picks, from moSet, the TTypogenValueType
 * objects whose type id equals the one given at construction and returns sorted id/name rows.
 */
package com.brabetor.client.datamgt.typology.manager;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * Typogen loader.
 */
class TypogenLoader implements Loader {

    private final int typogenTypeId;

    TypogenLoader(final int typogenTypeId) {
        this.typogenTypeId = typogenTypeId;
    }

    @Override
    public Object[][] load(final MoAccess moAccess, final MoSet moSet) {
        // No query runs, so values not already held in moSet are absent from the result.
        final MoList typoMos = moSet.find(TTypogenValueType.INSTANCE, TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId);
        return TypologyKey.toArray(moAccess, moSet, typoMos, TTypogenValueType.INSTANCE);
    }

}
