/*
 * Wraps a ModificationRuleFunctor as a Rule under a RuleKey and forwards both per-operation
 * processing and the final close to it. A functor sees each MoOperation through processMoOperation
 * and may keep state across calls. Close is its chance to write what it gathered, using the
 * FollowupHandler for messages. The rule is visited as a context adapter rule.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;

public class ModificationMoOperationRule implements Rule {

	private final RuleKey ruleKey;

	private final ModificationRuleFunctor modificationRuleFunctor;

	public static interface ModificationRuleFunctor {

		LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext);

		void close(FollowupHandler followup, Db db);
	}

	public static interface LoadOperationProvider {

		/**
		 * Returns the NOP load operation; each functor here returns it when it needs no extra load
		 * step.
		 */
		public static final LoadOperationProvider NULL = () -> {
			return DrimLoadOperation.NOP;
		};

		DrimLoadOperation getLoadOperation();
	}

	public ModificationMoOperationRule(RuleKey ruleKey, ModificationRuleFunctor modificationRuleFunctor) {
		this.ruleKey = ruleKey;
		this.modificationRuleFunctor = modificationRuleFunctor;
	}

	@Override
	public void visitRule(RuleVisitor visitor) {
		visitor.visitContextAdapterRule(this);
	}

	@Override
	public RuleKey getRuleKey() {
		return this.ruleKey;
	}

	public LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		return modificationRuleFunctor.processMoOperation(moOperation, rulesContext);
	}

	public void close(FollowupHandler followup, Db db) {
		modificationRuleFunctor.close(followup, db);
	}
}
