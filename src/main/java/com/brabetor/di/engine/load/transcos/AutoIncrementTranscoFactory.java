/*
 * Chooses which auto-increment lookup a stream uses, based on whether it auto-increments and
 * whether any of its key fields may be null.
 */
package com.brabetor.di.engine.load.transcos;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;

public class AutoIncrementTranscoFactory {

    public static AutoIncrementTransco create(Dictionary.Stream stream, Db db) {
        Field[] autoIncrementFunctionKey = stream.getAutoIncrementFunctionKey();
        // Without auto-increment or with an empty function key, no lookup is done at all.
        if (!stream.isAutoIncrementId() || autoIncrementFunctionKey.length == 0) {
            return AutoIncrementTransco.NULL;
        }

        // A single nullable key field selects the per-call variant, the only one whose constraints
        // use equalOrNull.
        for (Field field : autoIncrementFunctionKey) {
            if (field.isNullAllowed()) {
                return new NonOptimizedAutoIncrementTransco(autoIncrementFunctionKey, stream.getMainDrimType(), db);
            }
        }

        return new OptimizedAutoIncrementTransco(autoIncrementFunctionKey, stream.getMainDrimType(), db);
    }
}
