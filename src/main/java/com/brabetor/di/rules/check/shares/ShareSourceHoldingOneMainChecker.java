/*
 * Checks that each group of formatted-data lines sharing PSH_CODE and SOURCE_HOLDING_CODE has
 * exactly one line whose CURRENCY_SOURCE_TYPE is 1. The constructor resolves the object type from
 * the stream's name, finds the fields by column name and hands them to init of
 * MultipleLinesConsistencyChecker. checkScopedLines then receives a constraint that selects one
 * group's lines and reads only the source type column.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;

import java.util.ArrayList;
import java.util.List;

public class ShareSourceHoldingOneMainChecker extends
		MultipleLinesConsistencyChecker {

	private final ObjectType formatedDataType;
	private final IntegerField sourceTypeField;

	public ShareSourceHoldingOneMainChecker(RuleKey ruleKey,
			Dictionary dictionary, Dictionary.Stream stream) {
		super();
		this.formatedDataType = dictionary.getObjectType(stream.getName());
		// If the column's field is not an IntegerField, the cast throws ClassCastException while
		// the rule is being built.
		this.sourceTypeField = (IntegerField) formatedDataType
				.getFieldForColumn("CURRENCY_SOURCE_TYPE");

		List<Field> groupingFields = new ArrayList<>();
		groupingFields.add(formatedDataType.getFieldForColumn("PSH_CODE"));
		groupingFields
				.add(formatedDataType.getFieldForColumn("SOURCE_HOLDING_CODE"));

		// This passes the rule key, the checked column's name, the object type and the two
		// grouping fields.
		init(ruleKey, sourceTypeField.getColumnName(), formatedDataType,
				groupingFields);
	}

	@Override
	protected boolean checkScopedLines(Constraint scopedLinesConstraint,
			FollowupHandler followupHandler, RulesManager.RulesContext context, Db db) {
		MoList sourceHoldingMos = db.getQueryBuilder(formatedDataType,
				scopedLinesConstraint).select(sourceTypeField).getQuery()
				.executeAsMoList();

		// valid only when exactly one line has source type 1 (main)
		boolean containsOneAndOnlyOneMain = false;
		for (ManagedObject sourceHoldingMo : sourceHoldingMos) {
			if (!IntegerUtils.equals(
					sourceHoldingMo.get(sourceTypeField), 1)) {
				continue;
			}

			// A second main line resets the flag and stops the loop. For example, types [1, 2, 1]
			// give true and then false, [2, 3] never sets the flag, and [1, 2] returns true.
			if (containsOneAndOnlyOneMain) {
				containsOneAndOnlyOneMain = false;
				break;
			}

			containsOneAndOnlyOneMain = true;
		}
		return containsOneAndOnlyOneMain;
	}

}
