/*
 * Wraps a MoChecker as a rule. isCompliant runs the checker on a managed object and passes its
 * result through a visitor that applies the stopOnError flag. The nested interfaces let checkers
 * implement a narrower check signature, while their default method adapts the full call made by
 * isCompliant. The flag is fixed at construction from a string parameter.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.utils.RulesCheckUtils;

import java.util.Set;

public class CheckRule implements Rule {

	private final RuleKey ruleKey;

	private final MoChecker checker;
	private final boolean stopOnError;

	public CheckRule(RuleKey ruleKey, MoChecker checker, String stopOnErrorParam) {
		this.ruleKey = ruleKey;
		this.checker = checker;
		this.stopOnError = stopOnError(stopOnErrorParam);
	}

	/**
	 * A null parameter means stop on error. Otherwise Boolean.valueOf applies: "TRUE" or "true"
	 * gives true, and any other text, such as "yes", gives false.
	 */
	private boolean stopOnError(String stopOnErrorParam) {
		if (stopOnErrorParam == null) {
			return true;
		}
		return Boolean.valueOf(stopOnErrorParam);
	}

	/**
	 * Runs the checker on the mo. Without mo or checker, the result is FATAL when stopping on error, NONE otherwise.
	 * A FATAL result of the checker is turned into NONE when not stopping on error.
	 */
	public FunctionalError isCompliant(ManagedObject mo, Set<Field> updatedFields, Set<Field> createdFields,
			RulesManager.RulesContext rulesContext) {
		if (mo == null || checker == null) {
			return stopOnError ? FunctionalError.FATAL : FunctionalError.NONE;
		}

		// The checker also receives stopOnError, so it can adapt its own checks before the result
		// is mapped below.
		FunctionalError isCheckOk = checker.check(mo, rulesContext, updatedFields, createdFields, stopOnError);

		// BY_PASS and NONE pass through unchanged; only FATAL depends on the flag.
		CheckStopOnErrorVisitor stopOnErrorVisitor = new CheckStopOnErrorVisitor(stopOnError);
		FunctionalError.visit(isCheckOk, stopOnErrorVisitor);
		return stopOnErrorVisitor.functionalError;
	}

	@Override
	public RuleKey getRuleKey() {
		return ruleKey;
	}

	@Override
	public void visitRule(RuleVisitor visitor) {
		visitor.visitCheck(this);
	}

	/**
	 * The full contract called by isCompliant. The sub-interfaces below implement it by default
	 * and forward only the parameters they keep.
	 */
	public interface MoChecker {

		/**
		 * A {@link MoChecker} is expected to check if the mo in parameter meets controls.
		 */
		FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, Set<Field> updatedFields,
				Set<Field> createdFields, boolean stopOnError);

	}

	/**
	 * Turns the updated and created field sets into an IsMappedProvider, so implementers see that
	 * provider instead of the raw sets; stopOnError is dropped.
	 */
	public interface MoCheckerWithFieldsImpacted extends MoChecker {

		@Override
		default FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, Set<Field> updatedFields,
				Set<Field> createdFields, boolean stopOnError) {

			RulesCheckUtils.IsMappedProvider isMappedProvider = new RulesCheckUtils.IsMappedProvider(updatedFields,
					createdFields);
			return check(mo, rulesContext, isMappedProvider);
		}

		FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext,
				RulesCheckUtils.IsMappedProvider isMappedProvider);
	}

	/**
	 * Drops both field sets and stopOnError, keeping only the mo and the rules context.
	 */
	public interface SimpleMoChecker extends MoChecker {

		@Override
		default FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, Set<Field> updatedFields,
				Set<Field> createdFields, boolean stopOnError) {
			return check(mo, rulesContext);
		}

		FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext);

	}

	/**
	 * Drops the field sets but forwards stopOnError.
	 */
	public interface SimpleMoCheckerWithStopOnError extends MoChecker {

		@Override
		default FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, Set<Field> updatedFields,
				Set<Field> createdFields, boolean stopOnError) {
			return check(mo, rulesContext, stopOnError);
		}

		FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, boolean stopOnError);

	}

	/**
	 * Records the mapped result in functionalError, which isCompliant reads after
	 * FunctionalError.visit returns.
	 */
	private static class CheckStopOnErrorVisitor implements FunctionalError.Visitor {

		private FunctionalError functionalError;
		private final boolean stopOnError;

		private CheckStopOnErrorVisitor(boolean stopOnError) {
			this.stopOnError = stopOnError;
		}

		@Override
		public void isNone() {
			this.functionalError = FunctionalError.NONE;
		}

		@Override
		public void isFatal() {
			// With stopOnError false, a FATAL check result is reported as NONE.
			this.functionalError = stopOnError ? FunctionalError.FATAL : FunctionalError.NONE;
		}

		@Override
		public void isByPass() {
			this.functionalError = FunctionalError.BY_PASS;
		}

	}

}
