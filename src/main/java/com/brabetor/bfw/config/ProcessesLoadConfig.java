/*
 * Declares a maximum capacity and a weight for each process type. The NULL implementation reports
 * Integer.MAX_VALUE capacity and a weight of 1 for any type, so it sets no practical limit.
 */
package com.brabetor.bfw.config;

import com.brabetor.core.metamodel.ObjectType;

public interface ProcessesLoadConfig {

    public int getMaxCapacity();

    public int getProcessWeight(ObjectType processType);

    public static final ProcessesLoadConfig NULL = new ProcessesLoadConfig() {
        @Override
        public int getMaxCapacity() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getProcessWeight(ObjectType processType) {
            return 1;
        }
    };
}
