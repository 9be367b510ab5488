/*
 * Looks up the treatment-creation factory for a task functor; NULL returns no factory for any
 * functor.
 */
package com.brabetor.treatments.taskFunctor;

public interface TaskFunctorFactoryRepository {
	
	public static final TaskFunctorFactoryRepository NULL= new TaskFunctorFactoryRepository() {
		@Override
		public TaskFunctorTreatmentMoFactory getFactory(TaskFunctor taskFunctor) {
			return null;
		}
	};
	
	TaskFunctorTreatmentMoFactory getFactory(final TaskFunctor taskFunctor);
}
