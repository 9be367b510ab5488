/*
 * Single insert action with an explicit close; the NULL instance does nothing on either call.
 */
package com.brabetor.core.sql.update;

public interface Creator {
    Creator NULL = new Creator(){

        @Override
        public void create() {
            //do nothing
        }

        @Override
        public void close() {
        }
    };

    void create();

    void close();
}
