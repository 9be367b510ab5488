/*
 * Contract for actions run on loaded objects, plus sub-interfaces that let an implementation take
 * fewer arguments. Each sub-interface supplies a default for the full five-argument run that
 * forwards only the arguments it declares and drops the rest; all four drop the cancel-and-replace
 * log. getOnCommitFunctor supplies the callback an implementation wants run on commit.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.RulesManager.OnCommitFunctor;
import com.brabetor.di.rules.RulesManager.RulesContext;

import java.util.Set;

public interface LoadFunctor {
	
	/**
	 * Full entry point. An implementation of one of the sub-interfaces below overrides only that
	 * sub-interface's shorter run.
	 */
	void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMoLog);

	/**
	 * In this package the callback is used to apply batches and close prepared statements.
	 */
	OnCommitFunctor getOnCommitFunctor();
	
	static interface SimpleLoadFunctor extends LoadFunctor {	
		void run(ManagedObject newMo,  RulesContext rulesContext);

		@Override
		default void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMoLog) {
			run(newMo, rulesContext);
		}
		
	}
	
	static interface LoadFunctorWithUpdatedFields extends LoadFunctor {	
		void run(ManagedObject newMo,  Set<Field> updatedFields, RulesContext rulesContext);

		@Override
		default void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMoLog) {
			run(newMo, updatedFields, rulesContext);
		}
	}
	
	static interface LoadFunctorWithUpdatedFieldsAndPreviousMo extends LoadFunctor {	
		void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext);

		@Override
		default void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMoLog) {
			run(newMo, previousMo, updatedFields, rulesContext);
		}
	}
	
	static interface LoadFunctorWithPreviousMo extends LoadFunctor {	
		void run(ManagedObject newMo, ManagedObject previousMo,  RulesContext rulesContext);

		@Override
		default void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMoLog) {
			run(newMo, previousMo, rulesContext);
		}
	}
}
