/*
 * Decides whether a setting about to be inserted needs a new integer id and, if so, returns a copy
 * that carries one taken from the next-id provider for its object type. Types with a composite key
 * never get a generated id.
 */
package com.brabetor.interfaces.settings.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.interfaces.settings.util.SettingFieldUtils;

public class DefaultNewSettingIdGenerator implements NewSettingIdGenerator {

    @Override
    public boolean hasToGenerateId(ManagedObject settingNotInDbMo) {
        // A composite-key type has no single id field to fill, so it is left as is.
        if (SettingFieldUtils.hasCompositeKey(settingNotInDbMo.getObjectType())) {
            return false;
        }
        Integer currentIdValue = settingNotInDbMo.get(SettingFieldUtils.getIdField(settingNotInDbMo.getObjectType()));
        // An id that is already set, such as 42, is kept; only a null id leads to generation.
        return currentIdValue == null;
    }

    @Override
    public ManagedObject cloneWithNewId(ManagedObject settingNotInDbMo, Db db) {
        Field<Integer> idField = SettingFieldUtils.getIdField(settingNotInDbMo.getObjectType());
        // The source MO is left unchanged; the new id goes into a clone built from it.
        return settingNotInDbMo.cloneBuilder().set(idField,  generateId(settingNotInDbMo, db)).getMo();
    }

    public static Integer generateId(ManagedObject settingNotInDbMo, Db db) {
        NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(
                1, settingNotInDbMo.getObjectType(), db);
        return nextIdProvider.nextId();
    }
}
