/*
 * Builds treatment managed objects for a task from the inputs gathered by a DataProvider, with the
 * reporting context, database handle and entity period supplied by the caller. Both creation
 * methods have defaults, so an implementation overrides only the one it uses.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

public interface TaskFunctorTreatmentMoFactory {
	
	/**
	 * By default this yields null, meaning no treatment for the given period.
	 */
	default ManagedObject createTreatmentMo(final Integer periodId,final DataProvider dataProvider,final WorkflowReportingContext workflowReportingContext,final Db db,final EntityPeriod entityPeriod) throws MessageException {
		return null;
	}
	
	/**
	 * Crée les travaux
	 */
	default MoList createTreatmentMoList(final DataProvider dataProvider,final WorkflowReportingContext workflowReportingContext,final Db db,final EntityPeriod entityPeriod) throws MessageException {
		return new MoList();
	}
	
	/**
	 * L'objet récupère les données des mo en entrée nécessaires à la création des travaux
	 * 
	 */
	interface DataProvider   {
		public ManagedObject getProcessTemplate(); 
		public ManagedObject getProcess(); 
		public ManagedObject getTaskParam(); 
		public MoList getPromptMos(); 
		public ManagedObject getEntityMo(); 
		public ManagedObject getTaskExec(); 
		public boolean isGlobalTask(); 
		public boolean isSynchroTask(); 
		public String getTaskName(); 
		public Integer getTaskId(); 
		/**
		 * The user id is a primitive int, so unlike the Integer ids it cannot be null.
		 */
		public int getUserId(); 
		public Integer getProcessExecId(); 
		public ServicesRepository getServiceRepository();
	}
}
