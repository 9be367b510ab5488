/*
 * Looks up an existing id for a managed object about to be inserted; close releases whatever the
 * lookup holds.
 */
package com.brabetor.di.engine.load.transcos;

import com.brabetor.core.mo.ManagedObject;

public interface AutoIncrementTransco {

    Number searchForExistingId(ManagedObject moToInsert);

    void close();

    /**
     * No-op implementation: it never finds an id and has nothing to release.
     */
    AutoIncrementTransco NULL = new AutoIncrementTransco() {

        @Override
        public Number searchForExistingId(ManagedObject moToInsert) {
            return null;
        }

        @Override
        public void close() {

        }
    };
}
