/*
 * Creator whose rows are run together by applyAll; the NULL instance ignores create and close and
 * returns empty counts.
 */
package com.brabetor.core.sql.update;

public interface BatchCreator extends Creator, AutoCloseable {
    BatchCreator NULL = new BatchCreator(){

        @Override
        public BatchCount applyAll() {
            return new BatchCount(new int[0]);
        }

        @Override
        public void create() {
            //do nothing
        }

        @Override
        public void close() {
        }
    };

    BatchCount applyAll();
}
