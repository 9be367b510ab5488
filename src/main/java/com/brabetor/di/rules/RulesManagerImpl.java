/*
 * Holds the rules registered for a load and runs them at each load phase. Each rule registers
 * itself through one of the visit callbacks, which appends it to the list for its kind and records
 * its key in activatedRules, so every visit must happen before the phase methods are called. Most
 * phase methods keep only the rules whose key's object type equals the managed object's type, and
 * run them in registration order. Check failures are merged into a FunctionalError, while
 * before-load and after-load failures are logged and rethrown.
 */
package com.brabetor.di.rules;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.aggregation.AggregationRule;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterLoadOperation;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.load.BeforeLoadRule;
import com.brabetor.di.rules.load.CleanRule;
import com.brabetor.di.rules.load.bypass.ByPassCreationRule;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.di.rules.postload.PostLoadRule;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class RulesManagerImpl implements RulesManager, Rule.RuleVisitor {
	private final DILogger logger;

	/**
	 * Each list keeps registration order, which is also execution order, and a rule visited twice
	 * is stored twice.
	 */
	private final List<AutomaticCreateRule> automaticCreationRules = new ArrayList<>();
	private final List<CheckRule> checkRules = new ArrayList<>();
	private final List<BeforeLoadRule> beforeLoadRules = new ArrayList<>();
	private final List<AfterCreationRule> afterCreationRules = new ArrayList<>();
	private final List<AfterUpdateRule> afterUpdateRules = new ArrayList<>();
	private final List<AggregationRule> aggregationRules = new ArrayList<>();
	private final List<ByPassCreationRule> byPassCreationRules = new ArrayList<>();
	private final List<CleanRule> cleanRules = new ArrayList<>();
	private final List<ModificationMoOperationRule> modificationRules = new ArrayList<>();
	private final List<PostLoadRule> postLoadRules = new ArrayList<>();

	/**
	 * Gets one key per visit, so the same key can appear several times; hasRule only needs to find
	 * one of them.
	 */
	private final List<RuleKey> activatedRules = new ArrayList<>();

	RulesManagerImpl(DILogger logger) {
		this.logger = logger;
	}

	@Override
	public boolean isAutoCreateActivated(ObjectType objectType) {
		// Matches only on the rule key's object type, so one automatic creation rule for a type is
		// enough to return true.
		for (AutomaticCreateRule automaticCreateRule : this.automaticCreationRules) {
			if (automaticCreateRule.getRuleKey().getDrimObjectType().equals(objectType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void clean(Db db, FollowupHandler followupHandler, Integer sessionId) {
		// Clean rules are not filtered by object type: each one runs once for the session.
		for(CleanRule cleanRule : this.cleanRules) {
			cleanRule.process(db, sessionId);
		}
	}

	@Override
	public List<DrimLoadOperation> applyModificationRules(MoOperation moOperation, RulesContext rulesContext) {
		// Modification rules are not filtered by object type, so the result holds one load
		// operation per registered modification rule, in registration order.
		return modificationRules.stream()
								.map(modificationRule -> modificationRule.processMoOperation(moOperation, rulesContext).getLoadOperation())
								.collect(Collectors.toList());
	}

	@Override
	public FunctionalError checkMo(ManagedObject mo, Set<Field> updatedFields, Set<Field> createdFields, RulesContext rulesContext) {
		// The running result starts at NONE and is threaded through every matching rule: each
		// accumulator is seeded with the value so far, so later rules combine with earlier
		// outcomes rather than replacing them.
		FunctionalError functionalError = FunctionalError.NONE;
		for (CheckRule checkRule : checkRules) {
			if (checkRule.getRuleKey().getDrimObjectType().equals(mo.getObjectType())) {
				try {
					FunctionalErrorAccumulatorVisitor checkCompliantAccumulatorVisitor = new FunctionalErrorAccumulatorVisitor(functionalError);
					FunctionalError.visit(checkRule.isCompliant(mo, updatedFields, createdFields, rulesContext), checkCompliantAccumulatorVisitor);
					functionalError = checkCompliantAccumulatorVisitor.functionalError;
				} catch(MessageException e) {
					logger.log(e.getFunctionalMessage(), e);
					functionalError = FunctionalError.FATAL;
				} catch(Exception e) {
					logger.log(e);
					functionalError = FunctionalError.FATAL;
				}
			}
		}
		return functionalError;
	}

	@Override
	public void triggModificationsForPostLoad(ManagedObject mo, RulesContext rulesContext) {
		for (PostLoadRule postLoadRule : postLoadRules) {
			// Only the trigger step is filtered by object type; applyPostLoad later runs every
			// post-load rule.
			if (!mo.getObjectType().equals(postLoadRule.getRuleKey().getDrimObjectType())) {
				continue;
			}
			postLoadRule.triggModificationsForPostLoad(mo, rulesContext);
		}
	}

	@Override
	public void applyPostLoad(FollowupHandler followupHandler, Db db) {
		// Runs once for all post-load rules, with no object-type filter, after
		// triggModificationsForPostLoad has been called for the loaded objects.
		for (PostLoadRule postLoadRule : postLoadRules) {
			postLoadRule.applyPostLoad(followupHandler, db);
		}
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// Only before-load and modification rules are closed, before-load rules first.
		for (BeforeLoadRule beforeLoadRule : this.beforeLoadRules) {
			beforeLoadRule.close(db);
		}
		for (ModificationMoOperationRule modificationRule : this.modificationRules) {
			modificationRule.close(followupHandler, db);
		}
	}

	@Override
	public boolean hasRule(RuleKey ruleKey) {
		return activatedRules.contains(ruleKey);
	}

	@Override
	public OnCommitFunctor applyBeforeLoadRules(ManagedObject toBeCreatedMo, Set<Field> updatedFields, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo, RulesContext rulesContext) {
		// Collects only non-NULL functors, so rules with nothing to do at commit time add no work
		// to the composite.
		List<OnCommitFunctor> onCommitOperations = new ArrayList<>();
		OnCommitFunctor commitFunctor;
		for (BeforeLoadRule rule : this.beforeLoadRules) {
			if (rule.getRuleKey().getDrimObjectType().equals(toBeCreatedMo.getObjectType())) {
				try {
					commitFunctor = rule.process(toBeCreatedMo, updatedFields, rulesContext, cancelAndReplaceDeletedMo);
					if (!OnCommitFunctor.NULL.equals(commitFunctor)) {
						onCommitOperations.add(commitFunctor);
					}
				} catch(MessageException e) {
					logger.log(e.getFunctionalMessage(), e);
					// The exception is rethrown after logging, so the remaining rules are skipped
					// and the functors collected so far are dropped; other exceptions are wrapped
					// in a RuntimeException.
					throw e;
				} catch(Exception e) {
					logger.log(e);
					throw new RuntimeException(e);
				}
			}
		}

		// With no functor collected the shared NULL sentinel is returned, so callers can compare
		// against it instead of running an empty composite.
		if (onCommitOperations.isEmpty()) {
			return OnCommitFunctor.NULL;
		} else {
			// The composite runs the captured functors in the order their rules were registered,
			// all with the same followup handler.
			return (FollowupHandler followupHandler) -> {
				for (OnCommitFunctor onCommitFunctor : onCommitOperations) {
					onCommitFunctor.run(followupHandler);
				}
			};
		}
	}

	@Override
	public LoadOperationsProvider getAfterCreationOperationsProvider(ManagedObject createdMo, Set<Field> updatedFields, RulesContext rulesContext) {
		final List<DrimLoadOperation> drimLoadOperations = new ArrayList<>();
		final List<OnCommitFunctor> onCommitOperations = new ArrayList<>();
		// Each matching rule adds exactly one load operation, but its commit functor is kept only
		// when it is not NULL, so the two lists can have different lengths.
		for (AfterCreationRule rule  : this.afterCreationRules) {
			if (rule.getRuleKey().getDrimObjectType().equals(createdMo.getObjectType())) {
				try {
					AfterLoadOperation loadOperation = rule.getAfterCreationOperation(createdMo, updatedFields, rulesContext);
					drimLoadOperations.add(loadOperation.getDrimLoadOperation());
					OnCommitFunctor onCommitFunctor = loadOperation.getOnCommitFunctor();
					if (!OnCommitFunctor.NULL.equals(onCommitFunctor)) {
						onCommitOperations.add(onCommitFunctor);
					}
				} catch(MessageException e) {
					logger.log(e.getFunctionalMessage(), e);
					throw e;
				} catch(Exception e) {
					logger.log(e);
					throw new RuntimeException(e);
				}
			}
		}

		// The provider hands back the lists built above, not copies, so a caller that changes them
		// changes what later calls return.
		return new LoadOperationsProvider() {
			@Override
			public List<OnCommitFunctor> getOnCommitFunctors() {
				return onCommitOperations;
			}

			@Override
			public List<DrimLoadOperation> getLoadOperations() {
				return drimLoadOperations;
			}
		};
	}

	@Override
	public LoadOperationsProvider getAfterUpdateOperationsProvider(ManagedObject updatedMo, ManagedObject previousMo,
																   Set<Field> updatedFields, RulesContext rulesContext) {
		final List<DrimLoadOperation> drimLoadOperations = new ArrayList<>();
		final List<OnCommitFunctor> onCommitOperations = new ArrayList<>();
		// Works like the after-creation provider, but each rule also receives the object's
		// previous state to compare with the update.
		for (AfterUpdateRule rule  : this.afterUpdateRules) {
			if (rule.getRuleKey().getDrimObjectType().equals(updatedMo.getObjectType())) {
				try {
					AfterLoadOperation loadOperation = rule.getAfterUpdateOperation(updatedMo, previousMo, updatedFields, rulesContext);
					drimLoadOperations.add(loadOperation.getDrimLoadOperation());
					OnCommitFunctor onCommitFunctor = loadOperation.getOnCommitFunctor();
					if (!OnCommitFunctor.NULL.equals(onCommitFunctor)) {
						onCommitOperations.add(onCommitFunctor);
					}
				} catch(MessageException e) {
					logger.log(e.getFunctionalMessage(), e);
					throw e;
				} catch(Exception e) {
					logger.log(e);
					throw new RuntimeException(e);
				}
			}
		}

		return new LoadOperationsProvider() {
			@Override
			public List<OnCommitFunctor> getOnCommitFunctors() {
				return onCommitOperations;
			}

			@Override
			public List<DrimLoadOperation> getLoadOperations() {
				return drimLoadOperations;
			}
		};
	}

	@Override
	public boolean aggregate(Db db, FollowupHandler followupHandler, Integer sessionId, TranscoValuesHolder transcoValuesHolder, int commitFrequency) {
		// Passes isAutoCreateActivated as a callback so each aggregation can ask whether automatic
		// creation is registered for an object type.
		for (AggregationRule aggregationRule : this.aggregationRules) {
			// Stop at the first aggregation that reports an error
			boolean hasError = aggregationRule.aggregate(db, followupHandler, sessionId, transcoValuesHolder, this::isAutoCreateActivated, commitFrequency);
			if (hasError) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasAggregationRule() {
		return !aggregationRules.isEmpty();
	}

	@Override
	public boolean byPassCreationMo(ManagedObject mo) {
		// Combines every matching rule's filter with OR, and the non-short-circuit operator still
		// calls every filter. Example: filters returning false then true give true.
		boolean byPass = false;
		for (ByPassCreationRule byPassCreationRule : this.byPassCreationRules) {
			if (byPassCreationRule.getRuleKey().getDrimObjectType().equals(mo.getObjectType())) {
				byPass |= byPassCreationRule.getMoFilter().accept(mo);
			}
		}
		return byPass;
	}

	@Override
	public boolean supportHistoricalValues(ObjectType objectType) {
		// Does not depend on registered rules: only the portfolio type supports historical values.
		return PortfolioType.INSTANCE.equals(objectType);
	}


	@Override
	public void visitAutomaticCreation(AutomaticCreateRule automaticCreate) {
		// Each visit callback follows the same pattern: store the rule by kind, then record its
		// key for hasRule.
		this.automaticCreationRules.add(automaticCreate);
		this.activatedRules.add(automaticCreate.getRuleKey());
	}
	
	@Override
	public void visitCheck(CheckRule checkRule) {
		this.checkRules.add(checkRule);
		this.activatedRules.add(checkRule.getRuleKey());
	}

	@Override
	public void visitBeforeLoad(BeforeLoadRule beforeLoadRule) {
		this.beforeLoadRules.add(beforeLoadRule);
		this.activatedRules.add(beforeLoadRule.getRuleKey());
	}

	@Override
	public void visitAfterCreation(AfterCreationRule afterCreationRule) {
		this.afterCreationRules.add(afterCreationRule);
		this.activatedRules.add(afterCreationRule.getRuleKey());
	}

	@Override
	public void visitAfterUpdate(AfterUpdateRule afterUpdateRule) {
		this.afterUpdateRules.add(afterUpdateRule);
		this.activatedRules.add(afterUpdateRule.getRuleKey());
	}

	@Override
	public void visitAggregation(AggregationRule aggregationRule) {
		this.aggregationRules.add(aggregationRule);
		this.activatedRules.add(aggregationRule.getRuleKey());
	}

	@Override
	public void visitByPassCreationRule(ByPassCreationRule byPassCreationRule) {
		this.byPassCreationRules.add(byPassCreationRule);
		this.activatedRules.add(byPassCreationRule.getRuleKey());
	}

	@Override
	public void visitClean(CleanRule cleanRule) {
		this.cleanRules.add(cleanRule);
		this.activatedRules.add(cleanRule.getRuleKey());
	}

	@Override
	public void visitContextAdapterRule(ModificationMoOperationRule modificationMoOperationRule) {
		// Context adapter rules go into the modification list, so applyModificationRules and close
		// handle them.
		this.modificationRules.add(modificationMoOperationRule);
		this.activatedRules.add(modificationMoOperationRule.getRuleKey());
	}

	@Override
	public void visitPostLoad(PostLoadRule postLoadRule) {
		this.postLoadRules.add(postLoadRule);
		this.activatedRules.add(postLoadRule.getRuleKey());
	}
}
