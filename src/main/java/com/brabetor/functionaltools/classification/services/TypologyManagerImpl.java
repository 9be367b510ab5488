package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * The standard {@link TypologyManager}: reads the typology rows from the
 * database on each call.
 */
public class TypologyManagerImpl implements TypologyManager {

    private final Db db;

    public TypologyManagerImpl(Db db) {
        this.db = db;
    }

    /**
     * Like findTypologyMo, but a key with no row fails with InvalidCodeException.
     */
    @Override
    public ManagedObject getTypologyMo(Key key) {
        ManagedObject mo = findTypologyMo(key);
        if (mo == null) {
            throw new InvalidCodeException(key + " not found");
        }
        return mo;
    }

    /**
     * The row of the key, or null when there is none.
     */
    @Override
    public ManagedObject findTypologyMo(Key key) {
        return db.executeQueryWithAllFields(key.getObjectType(), Constraints.getConstraintFromKey(key)).getFirstOrNull();
    }

    @Override
    public MoList getAll(ObjectType objtype) {
        return db.getQueryBuilder(objtype).selectAll().getQuery().executeAsMoList();
    }

    /**
     * The values (TTypogenValue rows) of one generic typology.
     */
    @Override
    public MoList getAllTypogenValues(Integer typogenId) {
        return db.executeQueryWithAllFields(TTypogenValueType.INSTANCE, Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, typogenId));
    }

    /**
     * Not called in the code: not answered.
     */
    @Override
    public ManagedObject getIndicatorMoByCode(String code) {
        throw new UnsupportedOperationException("getIndicatorMoByCode");
    }

    /**
     * Not called in the code: not answered.
     */
    @Override
    public TranslatedTypology get(Integer typologyDescriptorId, ObjectType objtype) {
        throw new UnsupportedOperationException("get");
    }

    /**
     * Not called in the code: not answered.
     */
    @Override
    public TranslatedTypology getUnchecked(Integer typologyDescriptorId, ObjectType objtype) {
        throw new UnsupportedOperationException("getUnchecked");
    }

    /**
     * Not called in the code: not answered.
     */
    @Override
    public TranslatedTypology getUncheckedForTypogenValue(Integer typogenId, Integer id) {
        throw new UnsupportedOperationException("getUncheckedForTypogenValue");
    }
}
