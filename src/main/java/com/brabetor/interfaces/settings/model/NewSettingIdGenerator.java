package com.brabetor.interfaces.settings.model;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;

/**
 * Decides whether a setting absent from the database needs a new id and produces it.
 */
public interface NewSettingIdGenerator {
    /**
     * Détermine si un nouvel identifiant doit être généré pour ce MO. Par défaut toujours vrai.
     * @param settingNotInDbMo le MO absent de la base
     * @return true si un identifiant doit être généré
     */
    default boolean hasToGenerateId(ManagedObject settingNotInDbMo) {
        // With this default every absent setting gets a new id, even one already carrying an id.
        return true;
    }

    /**
     * Défini la manière de générer un id pour un MO ne comportant pas d'identifiant unique.
     * @param settingNotInDbMo le MO absent de la base
     * @return une copie du MO portant le nouvel identifiant
     */
    ManagedObject cloneWithNewId(ManagedObject settingNotInDbMo, Db db);
}
