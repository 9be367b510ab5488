/*
 * Keeps one process-wide ProcessesLoadHandler that decides whether a treatment may start and
 * tracks the treatments that are running, and exposes it read-only through a monitoring MBean.
 * Until init is called with load monitoring switched on, the handler is a no-op that reports
 * unlimited capacity and zero load. The MBean keeps no load state of its own. Each of its getters
 * reads whichever handler is current at call time, so an MBean created before init still reflects
 * a handler swapped in later.
 */
package com.brabetor.treatments.exclusion;

import com.brabetor.bfw.config.ProcessesLoadConfig;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.monitoring.ProcessesLoadMonitoringMBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for monitoring how many treatments are running at
 * any given time.
 * <br>Unless load monitoring is enabled, no capacity limit is verified.
 */
public class ProcessesLoadManager {
	
	/**
	 * Default handler: it never refuses a start and ignores start and stop notifications. It
	 * reports capacity Integer.MAX_VALUE, load 0, weight 1 for every type, no running types, and
	 * -1 as the per-type running count.
	 */
	private static final ProcessesLoadHandler NULL_HANDLER = new ProcessesLoadHandler() {
		@Override
		public boolean hasCapacity(ObjectType treatmentType) {
			return true;
		}

		@Override
		public void processStarted(ObjectType treatmentType, Long requestId) {		}

		@Override
		public void processStopped(Long requestId) {
			
		}
		
		@Override
		public int getCapacity() {
			return Integer.MAX_VALUE;
		}
		
		@Override
		public int getCurrentLoad() {
			return 0;
		}
		
		@Override
		public int getWeight(ObjectType treatmentType) {
			return 1;
		}
		
		@Override
		public Set<ObjectType> getRunningProcesses() {
			return Collections.emptySet();
		}
		
		@Override
		public int getRunningProcessesCount(ObjectType treatmentType) {
			return -1;
		}

		@Override
		public void reset() {
		}
	};

	private static final boolean ENABLED = Boolean.getBoolean("com.brabetor.enable.loadMonitoring.enabled");

	private static ProcessesLoadHandler handler = NULL_HANDLER;

	public static ProcessesLoadHandler getHandler() {
		return handler;
	}

	/**
	 * Replaces the handler only when the system property is set to "true", case ignored, as
	 * Boolean.getBoolean reads it. Otherwise the current handler is kept, by default the no-op
	 * one, and config is not used.
	 */
	public static void init(ProcessesLoadConfig config) {
		if (Boolean.getBoolean("com.brabetor.enable.loadMonitoring.enabled")) {
			handler = new ConfigBasedProcessesLoadHandler(config);
		} 
	}
	
	/**
	 * Returns the mbean that monitors the load.
	 */
	public static ProcessesLoadMonitoringMBean getMBean(ObjectTypesRepository treatmentTypesRepository) {
		return new ProcessesLoadMonitoring(treatmentTypesRepository);
	}
	
	/**
	 * Resets the current load handler.
	 */
	public static void reset() {
		handler.reset();
	}
	
	private static class ProcessesLoadMonitoring implements ProcessesLoadMonitoringMBean {
		private final ObjectTypesRepository treatmentTypesRepository;
		
		private ProcessesLoadMonitoring(ObjectTypesRepository treatmentTypesRepository) {
			this.treatmentTypesRepository = treatmentTypesRepository;
		}
		
		@Override
		public int getMaxLoad() {
			return ProcessesLoadManager.getHandler().getCapacity();
		}
		
		@Override
		public int getCurrentLoad() {
			return ProcessesLoadManager.getHandler().getCurrentLoad();
		}
		
		@Override
		public Map<String, Integer> getProcessWeightByType() {
			Map<String, Integer> result = new HashMap<>();
			// Entries are keyed by table name, so two types that share a table name keep only the
			// weight of the later one.
			for (Iterator<ObjectType> iterator = treatmentTypesRepository.iterator(); iterator.hasNext();) {
				ObjectType treatType = iterator.next();
				result.put(treatType.getTableName(), ProcessesLoadManager.getHandler().getWeight(treatType));
			}
			return result;
		}
		
		@Override
		public Map<String, Integer> getRunningProcessCountByType() {
			Map<String, Integer> result = new HashMap<>();
			for (ObjectType treatType : ProcessesLoadManager.getHandler().getRunningProcesses()) {
				result.put(treatType.getTableName(), ProcessesLoadManager.getHandler().getRunningProcessesCount(treatType));
			}
			return result;
		}
		
		@Override
		public void reset() {
			ProcessesLoadManager.reset();
		}
	}
}
