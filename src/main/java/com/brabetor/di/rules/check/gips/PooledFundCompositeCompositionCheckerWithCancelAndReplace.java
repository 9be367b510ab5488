/*
 * Flags a pooled fund composite that has more than one composition line among the scoped
 * formatted-data lines, and only while cancel and replace is activated. The constructor hands the
 * composite code column and field to the parent checker through init. The parent then calls
 * checkScopedLines with a constraint that selects the lines to check. Errors are reported there
 * directly, so logErrorOrWarning adds nothing.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.util.Collections;

/**
 * Rule for checking that a pooled fund composite has at most one composition line.
 * The checker does nothing unless cancel and replace is activated.
 */
public class PooledFundCompositeCompositionCheckerWithCancelAndReplace extends MultipleLinesConsistencyChecker {

	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
	private final ObjectType formatedDataType;
	private final StringField compositeCodeField;
	private final IntegerField compositeIdField;

	PooledFundCompositeCompositionCheckerWithCancelAndReplace(RuleKey ruleKey, Dictionary dictionary, Dictionary.Stream stream, CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus){
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
		// The type is found by the stream name. The casts below assume COMPOSITE_CODE is a string
		// column and X_COMPOSITE_CODE an integer column of that type.
		this.formatedDataType = dictionary.getObjectType(stream.getName());

		this.compositeCodeField = (StringField) formatedDataType.getFieldForColumn("COMPOSITE_CODE");
		this.compositeIdField = (IntegerField) formatedDataType.getFieldForColumn("X_COMPOSITE_CODE");

		init(ruleKey, compositeCodeField.getColumnName(), formatedDataType, Collections.singletonList(compositeCodeField));
	}

	@Override
	protected boolean checkScopedLines(
			Constraint scopedLinesConstraint,
			FollowupHandler followupHandler,
			RulesManager.RulesContext rulesContext,
			Db db
	) {
		// With cancel and replace off, this returns true without querying. That mode is covered by
		// PooledFundCompositeCompositionChecker, which counts compositions already stored.
		if (cancelAndReplaceRuleStatus.isActivated()) {
			MoList compositionAssocMos = db
					.getQueryBuilder(this.formatedDataType, scopedLinesConstraint)
					.selectAll()
					.getQuery()
					.executeAsMoList();

			// Example: two scoped lines for a pooled fund give size 2 > 1 and a pooled fund, so an
			// error is logged and false is returned. A single line passes before any composite
			// lookup runs.
			if (compositionAssocMos.size() > 1 && isPooledFund(compositionAssocMos, db)) {
				String compositeCode = compositionAssocMos.getValues(compositeCodeField).get(0);
				followupHandler.addMessage(
					null,
					Message.error("msg.di.composite.check.pooledFund.onlyOneMembership").set("COMPOSITE", compositeCode),
					null
				);
				return false;
			}

		}

		return true;
	}

	@Override
	protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, boolean stopOnError, FollowupHandler followupHandler) {
		// Messages are already added in #checkScopedLines()
	}

	/**
	 * Vérifie que la composition d'id compositeId est un pooled fund.
	 * @param compositionAssocMos
	 * @param db
	 * @return true si la compositionMo correspond à un pooled fund
	 */
	private boolean isPooledFund(MoList compositionAssocMos, Db db) {
		// Only the first line's composite id is read, so pooled-fund status comes from that one
		// composite.
		Integer compositeId = compositionAssocMos.getValues(compositeIdField).get(0);

		ManagedObject gipsCompositeMo = db
			.<GipsCompositeType>getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, compositeId))
			.select(GipsCompositeType.POOLED_FUND_TYPE)
			.getQuery()
			.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		return GipsCompositeType.isPooledFund(gipsCompositeMo);
	}
}
