package com.brabetor.treatments.exclusion;

import com.brabetor.bfw.config.ProcessesLoadConfig;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts running executions per process type in memory and judges capacity by weighted load from
 * ProcessesLoadConfig. Callers report each start and stop, and hasCapacity compares current load
 * plus the candidate's weight with the configured maximum. Methods touching the map are
 * synchronized on this handler.
 */
public class ConfigBasedProcessesLoadHandler implements ProcessesLoadHandler {

    private final MultiValuesHashMap<ObjectType, Long> execIdsByProcessType = new MultiValuesHashMap<ObjectType, Long>();
    private final ProcessesLoadConfig config;

    public ConfigBasedProcessesLoadHandler(ProcessesLoadConfig config) {
        this.config = config;
    }


    @Override
    public synchronized boolean hasCapacity(ObjectType processType) {
        int load = getCurrentLoad();
        int processWeight = config.getProcessWeight(processType);
        return load + processWeight <= getCapacity();
    }

    @Override
    public synchronized void processStarted(ObjectType processType, Long execId) {
        execIdsByProcessType.add(processType, execId);
    }

    @Override
    public synchronized void processStopped(Long execId) {
        // Removes only the first matching entry and returns at once, so neither loop continues
        // over a collection that has just changed. An unknown id is ignored.
        for (ObjectType processType : execIdsByProcessType.keySet()) {
            for (Long existingExecId : execIdsByProcessType.get(processType)) {
                if (Utils.equals(existingExecId, execId)) {
                    execIdsByProcessType.remove(processType, execId);
                    return;
                }
            }
        }
    }

    @Override
    public int getCapacity() {
        return config.getMaxCapacity();
    }

    @Override
    public synchronized int getCurrentLoad() {
        // Despite its name, this accumulates the weighted load, not the capacity.
        int capacity = 0;
        for (ObjectType processType : execIdsByProcessType.keySet()) {
            capacity += config.getProcessWeight(processType) * execIdsByProcessType.get(processType).size();
        }
        return capacity;
    }


    @Override
    public int getWeight(ObjectType processType) {
        return config.getProcessWeight(processType);
    }

    @Override
    public synchronized Set<ObjectType> getRunningProcesses() {
        // Returns a copy, so callers can iterate it after the lock is released.
        return new HashSet<ObjectType>(execIdsByProcessType.keySet());
    }

    @Override
    public synchronized int getRunningProcessesCount(ObjectType processType) {
        return execIdsByProcessType.get(processType).size();
    }


    @Override
    public synchronized void reset() {
        execIdsByProcessType.clear();
    }
}
