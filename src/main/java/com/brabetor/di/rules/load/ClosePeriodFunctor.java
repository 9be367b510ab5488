/*
 * Closes validity periods of the rule's drim object type after loading. Each loaded row registers
 * an equality constraint on its key columns, with duplicate key values collapsed; at commit, the
 * rows of each registered key are read in begin-date order, each period's end date is set to the
 * next period's begin date, and the last one gets a null end when the column allows it. Column
 * names come from rule parameters: beginDateField, endDateField and every parameter whose name
 * starts with key.
 */
package com.brabetor.di.rules.load;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClosePeriodFunctor implements LoadFunctor.SimpleLoadFunctor {

	private final ObjectType drimObjectType;
	private final DateField beginDateField;
	private final DateField endDateField;
	/**
	 * Filled in parameter order; run builds value lists in the same order, so equal keys give
	 * equal lists.
	 */
	private final List<Field> keyFields = new ArrayList<Field>();
	/**
	 * Keyed by the list of key values, so two rows with keys [10, EUR] register a single
	 * constraint; cleared after each commit.
	 */
	private final Map<List<Object>, Constraint> registeredConstraintsByValues = new HashMap<>();
	private final RuleKey ruleKey;
	/**
	 * Db from the latest run call, used by the commit callback.
	 */
	private Db db;

	public ClosePeriodFunctor(RuleKey ruleKey, Rule.RuleParameter[] parameters) {
		this.ruleKey = ruleKey;
		this.drimObjectType = ruleKey.getDrimObjectType();
		this.beginDateField = (DateField) getField(parameters, "beginDateField");
		this.endDateField = (DateField) getField(parameters, "endDateField");

		for (Rule.RuleParameter parameter : parameters) {
			// Any parameter starting with key, such as keyPortfolio, adds a key column; the two
			// date parameters do not start with key and are not added.
			if (parameter.getName().startsWith("key")) {
				keyFields.add(getField(parameters, parameter.getName()));
			}
		}
	}

	/**
	 * Maps a parameter's value to a column of the object type; any lookup failure is rethrown as
	 * an invalid-parameter message naming the parameter, value, rule and table.
	 */
	private Field getField(Rule.RuleParameter[] parameters, String paramName) {
		String fieldName = RulesRepository.getParamValue(paramName, parameters);

		try {
			return this.drimObjectType.getFieldForColumn(fieldName);
		} catch (Exception e) {
			throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", paramName).set("PARAM_VALUE", fieldName).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
		}
	}

	@Override
	public void run(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
		db = rulesContext.getDb();

		List<Constraint> constraints = new ArrayList<>();
		List<Object> constraintValuesKey = new ArrayList<>();
		for (Field field : keyFields) {
			Object value = newMo.get(field);
			constraints.add(equal(field, value));
			constraintValuesKey.add(value);
		}
		registeredConstraintsByValues.put(constraintValuesKey, and(constraints));
	}

	@Override
	public RulesManager.OnCommitFunctor getOnCommitFunctor() {
		return new RulesManager.OnCommitFunctor() {
			@Override
			public void run(FollowupHandler followupHandler) {
				// One closing pass per distinct key.
				for (Constraint constraint : registeredConstraintsByValues.values()) {
					runClose(db, constraint);
				}
				registeredConstraintsByValues.clear();
			}
		};

	}

	/**
	 * The updater matches rows by key and begin date, so one update touches every row of the key
	 * sharing that begin date.
	 */
	private void runClose(Db db, Constraint constraint) {
		ValueOperand beginDateOperand = new ValueOperand(beginDateField);
		UpdatableGenericAccessor<Date> endDateAccessor = new UpdatableGenericAccessor<Date>();
		Updater updater = db
				.getUpdateBuilder(drimObjectType, and(constraint, equal(beginDateField, beginDateOperand)))
				.updateWithAccessor(endDateField, endDateAccessor).getNotAutoCloseUpdater();

		QueryBuilder queryBuilder = db.getQueryBuilder(drimObjectType, constraint).select(beginDateField).select(endDateField);
		for (Field field : keyFields) {
			queryBuilder.select(field);
		}
		// Ordering by begin date makes each row's successor the next period.
		List<ManagedObject> mos = queryBuilder
				.orderBy(beginDateField)
				.getQuery().executeAsMoList();

		ManagedObject previousMo = null;
		for (ManagedObject currentMo : mos) {
			if (previousMo != null) {
				Date previousBeginDate = previousMo.get(beginDateField);
				Date currentBeginDate = currentMo.get(beginDateField);
				Date previousEndDate = previousMo.get(endDateField);
				// Example: rows beginning Jan 1 with an open end and Mar 1; for that pair the null
				// previous end counts as later than Mar 1, so the Jan 1 row gets end Mar 1.
				if (previousMoEndDateHasToBeUpdated(currentBeginDate, previousBeginDate, previousEndDate)) {
					beginDateOperand.setValue(previousBeginDate);
					endDateAccessor.setValue(currentBeginDate);
					updater.update();
				}
			}
			previousMo = currentMo;
		}
		// The latest period gets a null end only if the column allows null; otherwise its end date
		// is kept.
		if (previousMo != null && endDateField.isNullAllowed()) {
			beginDateOperand.setValue(previousMo.get(beginDateField));
			endDateAccessor.setValue(null);
			updater.update();
		}
		updater.close();
	}


	/**
	 * True when the previous end lies past the current begin or the two begin dates differ; rows
	 * with equal begin dates can be updated only through the first test.
	 */
	private boolean previousMoEndDateHasToBeUpdated(Date currentBeginDate, Date previousBeginDate, Date previousEndDate) {
		return isStrictlyGreaterThan(previousEndDate, currentBeginDate) || !currentBeginDate.equals(previousBeginDate);
	}

	// A null date stands for an open end
	static boolean isStrictlyGreaterThan(Date supdate, Date infDate) {

		// An open end is later than any set date.
		if  (supdate == null && infDate != null ) {
			return true;
		}
		// A set end is never later than an open one.
		if  (infDate == null && supdate != null ) {
			return false;
		}

		return (DateUtils.compare(infDate, supdate) > 0);
	}

}
