/*
 * Default loader that turns one object type, narrowed by a filter, into sorted id/name rows. Types
 * that are not typologies, and TTypogenValueType, are queried in full, filtered and stored into
 * moSet together with their getLgType companion type; other typologies are read straight from
 * moSet, which TypologiesManager fills from the typology cache at construction.
 */
package com.brabetor.client.datamgt.typology.manager;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * Default loader.
 */
class TypologyLoader implements Loader {
    private final ObjectType typologyType;
    private final MoFilter moFilter;

    TypologyLoader(final ObjectType typologyType) {
        // MoFilter.ALL keeps every object of the type.
        this(typologyType, MoFilter.ALL);
    }

    TypologyLoader(final ObjectType typologyType, MoFilter moFilter) {
        this.typologyType = typologyType;
        this.moFilter = moFilter;
    }

    @Override
    public Object[][] load(final MoAccess moAccess, final MoSet moSet) {
        final MoList typoMos;
        // Plain typologies are already in moSet, so only the other types cost a query.
        if (!typologyType.isTypology() || TTypogenValueType.INSTANCE.equals(typologyType)) {
            final MoList allMos = moAccess.startQuery(this.typologyType)
                    .selectAll()
                    .execute();
            moSet.reset(typologyType, allMos.filter(moFilter));
            typoMos = moSet.getAll(typologyType, moFilter);

            ObjectType lgType = TypeStringifiers.getLgType(typologyType);
            if (lgType != null) {
                final MoList lgMos = moAccess
                        .startQuery(lgType)
                        .selectAll()
                        .execute();
                moSet.reset(lgType, lgMos);
            }
        } else {
            typoMos = moSet.getAll(typologyType, moFilter);
        }

        return TypologyKey.toArray(moAccess, moSet, typoMos, typologyType);
    }
}
