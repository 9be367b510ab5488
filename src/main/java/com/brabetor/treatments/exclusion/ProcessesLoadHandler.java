package com.brabetor.treatments.exclusion;

import com.brabetor.core.metamodel.ObjectType;

import java.util.Set;

/**
 * Interface for managing the load of running processes, ensuring that the system does not exceed its configured capacity.
 * Provides methods to track running processes, assign weights to process types, and determine if a new process can start.
 */
public interface ProcessesLoadHandler {

	/**
	 * Checks if the system has capacity to start a new process of the given type.
	 * @param objectType the type of process to check
	 * @return true if the system has capacity, false otherwise
	 */
	boolean hasCapacity(ObjectType objectType);

	/**
	 * Records that a process has started.
	 * @param objectType the type of process that started
	 * @param execId the ID of the process execution
	 */
	void processStarted(ObjectType objectType, Long execId);

	/**
	 * Records that a process has stopped.
	 * @param execId the ID of the process execution that stopped
	 */
	void processStopped(Long execId);

	/**
	 * Gets the maximum capacity configured for the system.
	 * @return the maximum load capacity
	 */
	int getCapacity();

	/**
	 * Gets the current load of the system.
	 * @return the current load level
	 */
	int getCurrentLoad();

	/**
	 * Gets the weight assigned to a specific process type.
	 * @param objectType the process type
	 * @return the weight of the process type
	 */
	int getWeight(ObjectType objectType);

	/**
	 * Gets the set of currently running process types.
	 * @return set of running process types
	 */
	Set<ObjectType> getRunningProcesses();

	/**
	 * Gets the count of running processes of a specific type.
	 * @param objectType the process type
	 * @return the number of running processes of the given type
	 */
	int getRunningProcessesCount(ObjectType objectType);

	/**
	 * Resets the handler state, clearing all running process records.
	 */
	void reset();
}
