/*
 * Declares lookups of typology rows by key or by code, translated labels by language for typology
 * descriptors and generic typology values, and listings of all rows by object type or by generic
 * typology id.
 */
package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

public interface TypologyManager extends StatelessService<TypologyManager> {

    public interface TranslatedTypology {
        public abstract String get(String language);
    }

    ManagedObject getTypologyMo(Key key);

    ManagedObject findTypologyMo(Key key);

    // Get the TTypologyValue mo of a given code
    ManagedObject getIndicatorMoByCode(String code);

    TranslatedTypology get(Integer typologyDescriptorId, ObjectType objtype);

    TranslatedTypology getUnchecked(Integer typologyDescriptorId, ObjectType objtype);

    TranslatedTypology getUncheckedForTypogenValue(Integer typogenId, Integer id);

    MoList getAll(ObjectType objtype);

    public MoList getAllTypogenValues(Integer typogenId);


}
