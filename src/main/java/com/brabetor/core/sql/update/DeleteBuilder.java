/*
 * Supplies a Deleter, either the default one or one not auto-closed.
 */
package com.brabetor.core.sql.update;

public interface DeleteBuilder {
    Deleter getDeleter();

    Deleter getNotAutoCloseDeleter();
}
