package com.brabetor.di.rules.load;

import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.rules.RulesManager;

/**
 * An "AfterLoadOperation" is an operation produced by a rule that applies after a MO has been loaded.
 * <p>
 * The <code>getDrimLoadOperation()</code> method provides the DRIM load operation performing the modifications of MOs.
 * <p>
 * The <code>getOnCommitFunctor()</code> method provides the functor to be run on commit.
 */
public interface AfterLoadOperation {

	/** Returns the functor that is to be executed on commit. */
	RulesManager.OnCommitFunctor getOnCommitFunctor();

	/** Returns the DRIM load operation of this rule. */
	DrimLoadOperation getDrimLoadOperation();

}
