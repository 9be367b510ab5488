/*
 * Closeable delete action returning a count; the NULL instance deletes nothing, returns 0 and
 * ignores close.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.util.Closeable;

public interface Deleter extends Closeable {
    Deleter NULL = new Deleter() {

        @Override
        public void close() {
            //do nothing
        }

        @Override
        public int delete() {
            return 0;
        }
    };

    int delete();
}
