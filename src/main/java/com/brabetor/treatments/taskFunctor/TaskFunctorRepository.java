/*
 * Resolves the TaskFunctor for a treatment definition id and a workflow template type id; NULL
 * answers null for every pair.
 */
package com.brabetor.treatments.taskFunctor;

public interface TaskFunctorRepository {
	
	public static final TaskFunctorRepository NULL = new TaskFunctorRepository() {
		@Override
		public TaskFunctor getTaskFunctor(Integer treatmentDefId, Integer templateTypeId) {
			return null;
		}
	};

	TaskFunctor getTaskFunctor(final Integer treatmentDefId,final Integer templateTypeId);
}
