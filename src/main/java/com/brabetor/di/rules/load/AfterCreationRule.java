/*
 * Pairs a rule key with a load functor and, for each created MO, wraps them into a LoadOperation
 * returned as its after-load operation; visitors reach this rule through the after-creation
 * branch.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;

import java.util.Set;

public class AfterCreationRule implements Rule {

	private final RuleKey ruleKey;
	private final LoadFunctor functor;

	public AfterCreationRule(RuleKey ruleKey, LoadFunctor functor) {
		this.ruleKey = ruleKey;
		this.functor = functor;
	}

	@Override
	public void visitRule(RuleVisitor visitor) {
		visitor.visitAfterCreation(this);
	}

	@Override
	public RuleKey getRuleKey() {
		return ruleKey;
	}

	public AfterLoadOperation getAfterCreationOperation(ManagedObject createdMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
		// Null fills the previous-MO slot because a newly created MO has no earlier state.
		return new LoadOperation(functor, createdMo, null, updatedFields, rulesContext);
	}

}
