/*
 * Pairs a rule key with a load functor and, for each updated MO, builds a LoadOperation from that
 * functor returned as the after-load operation; visitors reach this rule through the after-update
 * branch.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;

import java.util.Set;

public class AfterUpdateRule implements Rule {

	private final RuleKey ruleKey;
	private final LoadFunctor functor;

	public AfterUpdateRule(RuleKey ruleKey, LoadFunctor functor) {
		this.ruleKey = ruleKey;
		this.functor = functor;
	}

	@Override
	public void visitRule(RuleVisitor visitor) {
		visitor.visitAfterUpdate(this);
	}

	@Override
	public RuleKey getRuleKey() {
		return ruleKey;
	}

	public AfterLoadOperation getAfterUpdateOperation(ManagedObject updatedMo, ManagedObject previousMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
		// Unlike the after-creation rule, the MO's state before the update is passed along with
		// the updated MO and its changed fields.
		return new LoadOperation(functor, updatedMo, previousMo, updatedFields, rulesContext);
	}
}
