/*
 * Base for the translation checks, giving each subclass one way to list the language ISO codes
 * configured in the mo set, which it then compares with the translations actually stored.
 */
package com.brabetor.client.datamgt.typology.typogenvalues.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class which contain common methods used in check about typogens.
 * 
 */
public abstract class AbstractTranslationsCheck extends AbstractMoCheck {

    /**
     * Constructor.
     * @param targetType - target type of this check
     */
    AbstractTranslationsCheck(ObjectType targetType) {
        super(targetType);
    }

    /**
     * Reads every tech module language mo, sorts them by ISO code so warnings come out in a stable
     * language order, and copies the codes into a new list; with no language mos the list is
     * empty, and a code held by two mos appears twice.
     */
    List<String> getAvailableLanguages(ReadOnlyMoSet moSet) {
        List<ManagedObject> techModuleLangMos =  moSet.getAll(TechModuleLangType.INSTANCE);
        techModuleLangMos.sort((techModuleLangeMo1, techModuleLangeMo2) -> {
            String lang1 = techModuleLangeMo1.get(TechModuleLangType.LANGUAGE_ISO_CODE);
            String lang2 = techModuleLangeMo2.get(TechModuleLangType.LANGUAGE_ISO_CODE);
            
            return Utils.compare(lang1, lang2);
            
        });
        
        List<String> availableLanguages = new ArrayList<>();
        for (ManagedObject techModuleLangMo : techModuleLangMos) {
            availableLanguages.add(techModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE));
        }
        
        return availableLanguages;
    }

}
