package com.brabetor.client.datamgt.typology.manager;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.util.HashMap;
import java.util.Map;

public class TypologiesManager {

    private final MoSet moSet;
    private final Map<TypologyKey, Object[][]> typologyByKey = new HashMap<>();
    private final MoAccess moAccess;

    public TypologiesManager(final MoAccess moAccess) {
        this.moAccess = moAccess;
        // The set is built once per manager from the cached typologies and every ATTRParam row;
        // loaders may later replace the entries of a type in it.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                .addAll(moAccess.startQuery(ATTRParamType.INSTANCE).selectAll().execute())
                .getMoSet();
    }

    /**
     * Return a typology and load the values if needed
     *
     * @param key The typology key
     * @return The typology as a couple ID and representation
     */
    public Object[][] getOrLoadTypology(final TypologyKey key) {
        // A loader result is cached per key; if a loader returns null, nothing is cached and the
        // loader runs again on the next call.
        Object[][] objects = typologyByKey.get(key);
        if (objects == null) {
            loadTypology(key);
        }
        // This can still be null if the loader returned null.
        return typologyByKey.get(key);
    }

    /**
     * Get a typology representation from an ID An ID might have no representation ( set with null ) : its value will
     * then be returned. If the ID is not in the typology, its value will also be returned
     *
     * @param key   Typology key
     * @param typoId ID in typology
     * @return representation, or null if the ID is null, -1 or 0, or if the typology could not be loaded
     */
    public String getOrLoadTypologyAt(final TypologyKey key, final Object typoId) {
        String result = null;
        if (typoId == null) {
            return null;
        }

        // This may trigger a load on first use of the key.
        final Object[][] typologies = getOrLoadTypology(key);
        if (typologies == null) {
            return null;
        }

        // This is a linear scan that stops at the first row whose id equals typoId; equals is
        // type-sensitive, so an Integer never matches a Long id.
        for (final Object[] typology : typologies) {
            if (typoId.equals(typology[0])) {
                if (typology[1] != null) {
                    result = typology[1].toString();
                }
                break;
            }
        }
        // When no row matches, or the matching row has a null name, the id's own text is returned
        // instead.
        if (result == null) {
            result = typoId.toString();
            if (typoId instanceof Integer) {
                final int typoValue = (Integer) typoId;
                // Only Integer -1 and 0 become null; a Long 0 still falls back to the text "0".
                if ((typoValue == -1) || (typoValue == 0)) {
                    result = null;
                }
            }
        }
        return result;
    }

    private void loadTypology(final TypologyKey key) {
        typologyByKey.put(key, key.load(moAccess, moSet));
    }
}
