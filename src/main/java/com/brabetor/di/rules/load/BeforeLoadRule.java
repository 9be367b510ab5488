/*
 * Runs a before-load functor on each MO about to be created and returns that functor's on-commit
 * functor to the caller; close forwards the database to the same functor once the rule is no
 * longer used.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.beforeload.BeforeLoadFunctor;

import java.util.Set;

public class BeforeLoadRule implements Rule {

	private final RuleKey ruleKey;
	private final BeforeLoadFunctor beforeLoadFunctor;

	public BeforeLoadRule(RuleKey ruleKey, BeforeLoadFunctor beforeLoadFunctor) {
		this.ruleKey = ruleKey;
		this.beforeLoadFunctor = beforeLoadFunctor;
	}

	@Override
	public void visitRule(RuleVisitor visitor) {
		visitor.visitBeforeLoad(this);
	}

	@Override
	public RuleKey getRuleKey() {
		return ruleKey;
	}

	/**
	 * The functor runs before getOnCommitFunctor is read, so the caller gets the on-commit functor
	 * as it stands after this MO was processed.
	 */
	public RulesManager.OnCommitFunctor process(ManagedObject toBeCreatedMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext,
			CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {
		// Null fills the previous-MO slot because the MO does not exist yet; the
		// cancel-and-replace deleted MO is handed through unchanged.
		beforeLoadFunctor.run(toBeCreatedMo, null, updatedFields, rulesContext, cancelAndReplaceDeletedMo);
		return beforeLoadFunctor.getOnCommitFunctor();
	}

	/**
	 * One functor instance serves every process call, so closing it ends its use for the whole
	 * rule.
	 */
	public void close(Db db) {
		beforeLoadFunctor.close(db);
	}
}
