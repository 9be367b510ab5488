/*
 * Checks all scoped lines of a composite-to-rule association stream together, but only when
 * cancel-and-replace is active. In that case the composite must not be locked, and no unicity rule
 * type may appear on more than one line. Lines are read from the formatted data table through the
 * constraint supplied by the inherited MultipleLinesConsistencyChecker, which is configured at
 * construction with the composite code as its key field. Messages are logged directly in
 * checkScopedLines, so logErrorOrWarning does nothing. When cancel-and-replace is inactive, every
 * scope passes.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompositeStrategyAssocUnicityCheckerWithCancelAndReplace extends MultipleLinesConsistencyChecker {

	/**
	 * The same type-to-message mapping as the single-line unicity checker, keyed by rule type id.
	 */
	private static final Map<Integer, String> MESSAGES = new HashMap<>();
	static {
		MESSAGES.put(1, "msg.di.composite.check.strategyRuleAssoc.mas.unicity");
		MESSAGES.put(2, "msg.di.composite.check.strategyRuleAssoc.scf.unicity");
	}

	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
	private final ObjectType formatedDataType;
	private final IntegerField ruleIdField;
	private final StringField compositeCodeField;
	private final IntegerField compositeIdField;

	/**
	 * Starts empty; the locking manager is built on first use and is rebuilt whenever the weak
	 * reference has been cleared.
	 */
	private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<>(null);

	CompositeStrategyAssocUnicityCheckerWithCancelAndReplace(RuleKey ruleKey, Dictionary dictionary, Dictionary.Stream stream, CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;

		// The formatted data type is looked up by stream name. X_RULE_CODE and X_COMPOSITE_CODE
		// are read as integer ids, while COMPOSITE_CODE holds the code text.
		formatedDataType = dictionary.getObjectType(stream.getName());
		ruleIdField = (IntegerField) formatedDataType.getFieldForColumn("X_RULE_CODE");
		compositeCodeField = (StringField) formatedDataType.getFieldForColumn("COMPOSITE_CODE");
		compositeIdField = (IntegerField) formatedDataType.getFieldForColumn("X_COMPOSITE_CODE");

		init(ruleKey, "RULE_CODE", formatedDataType, Collections.singletonList(compositeCodeField));
	}

	@Override
	protected boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler, RulesManager.RulesContext rulesContext, Db db) {
		// A one-element array lets the forEach lambda below clear the flag, because captured
		// locals must be effectively final.
		final boolean[] noError = {true};
		if(cancelAndReplaceRuleStatus.isActivated()) {
			MoList disAssocMos = db.getQueryBuilder(formatedDataType, scopedLinesConstraint).selectAll().getQuery().executeAsMoList();
			// Locking is checked before unicity, so a locked composite reports only the lock
			// message.
			EntityLockingDate entityLockingDate = getEntityLockingDate(disAssocMos, db);
			if(entityLockingDate.getDate() != null) {
				// The code shown in the message comes from the first line in scope.
				String compositeCode = disAssocMos.getValues(compositeCodeField).get(0);
				Message message = Message.error("msg.di.gips.assocRule.compositeLockRuleFailed.cancelAndReplace.onComposite");
				// The lock date can come from the firm or from the composite itself, and the
				// message key follows that source.
				if(entityLockingDate.isFirm()) {
					message = Message.error("msg.di.gips.assocRule.compositeLockRuleFailed.cancelAndReplace.onFirm");
				}
				followupHandler.addMessage(compositeCodeField.getColumnName(), message
						.set("COMPOSITE", compositeCode)
						.set("ENTITY", entityLockingDate.getEntityCode())
						.set("CLOSING_DATE", entityLockingDate.getDate()),
						null);
				return false;
			}

			// The rule-to-type map is reloaded from the rule table for every scope.
			Map<Integer, Integer> rulesWithType = loadRulesWithType(db);
			// Counts scoped lines per rule type. For example, lines with rule types 1, 1 and 2
			// give {1=2, 2=1}, so only type 1 can fail, and only if RULES_WITH_UNICITY contains
			// it.
			Map<Integer, Long> countByType = disAssocMos.stream().collect(
					Collectors.groupingBy(mo -> {
						Integer ruleId = mo.get(ruleIdField);
						return rulesWithType.get(ruleId);
					}, Collectors.counting()));

			countByType.forEach((ruleTypeId, count) -> {
				// One message is logged per offending type, and every type is examined before the
				// method returns.
				if ( count > 1 && TStrategyRuleTypeType.RULES_WITH_UNICITY.contains(ruleTypeId)){
					followupHandler.addMessage("RULE_CODE", Message.error(MESSAGES.get(ruleTypeId)), null);
					noError[0] = false;
				}
			});
		}

		return noError[0];
	}

	@Override
	protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, boolean stopOnError, FollowupHandler followupHandler) {
		// Not used, messages are logged in checkScopedLines
	}

	private EntityLockingDate getEntityLockingDate(MoList disAssocMos, Db db) {
		// Uses the composite id of the first line in scope.
		Integer compositeId = disAssocMos.getValues(compositeIdField).get(0);
		DataLockingManager dataLockingManager = getDataLockingManager(db);
		return  dataLockingManager.getCompositeEntityLockingDate(compositeId);
	}

	private DataLockingManager getDataLockingManager(Db db) {
		DataLockingManager dataLockingManager = datalockingManagerRef.get();
		if(dataLockingManager == null) {
			dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(true, db);
			datalockingManagerRef = new WeakReference<>(dataLockingManager);
		}
		return dataLockingManager;
	}


	private Map<Integer, Integer> loadRulesWithType(Db db){
		// Builds a rule id to type id map over every rule row.
		return db.getQueryBuilder(CompositeStrategyRuleType.INSTANCE).select(CompositeStrategyRuleType.TYPE_ID).getQuery().executeAsMoList().stream()
				.collect(Collectors.toMap(mo -> mo.get(CompositeStrategyRuleType.ID), mo -> mo.get(CompositeStrategyRuleType.TYPE_ID)));
	}

}
