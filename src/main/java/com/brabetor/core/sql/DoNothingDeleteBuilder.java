/*
 * Implements DeleteBuilder so that both deleter getters return Deleter.NULL, and no delete is ever
 * issued.
 */
package com.brabetor.core.sql;

import com.brabetor.core.sql.update.DeleteBuilder;
import com.brabetor.core.sql.update.Deleter;

public class DoNothingDeleteBuilder implements DeleteBuilder
{

    @Override
    public Deleter getDeleter() {
        return Deleter.NULL;
    }

    @Override
    public Deleter getNotAutoCloseDeleter() {
        return Deleter.NULL;
    }
}
