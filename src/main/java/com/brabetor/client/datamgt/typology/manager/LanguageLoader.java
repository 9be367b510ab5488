/*
 * Builds the language typology from the languages modules use: it queries all TechModuleLangType
 * rows, collects their distinct ISO codes, then takes the cached TLanguageType objects with those
 * codes and turns them into sorted id/name rows.
 */
package com.brabetor.client.datamgt.typology.manager;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageType;

import java.util.List;
import java.util.Set;

/**
 * Loader for language.
 */
class LanguageLoader implements Loader {

    @Override
    public Object[][] load(final MoAccess moAccess, final MoSet moSet) {
        final MoList techModuleLangueMos = moAccess
                .startQuery(TechModuleLangType.INSTANCE)
                .selectAll()
                .execute();
        final Set<String> isoCodes = techModuleLangueMos.getUniqueValues(TechModuleLangType.LANGUAGE_ISO_CODE);
        // Reads from the access cache rather than the database and puts nothing into moSet, which
        // is used only for sorting and naming.
        final List<ManagedObject> languageMos = moAccess.getFromCache(TLanguageType.INSTANCE, new InMoFilter(TLanguageType.ID_ISO_CODE, isoCodes));
        return TypologyKey.toArray(moAccess, moSet, languageMos, TLanguageType.INSTANCE);
    }

}
