/*
 * Classifies a composite strategy rule by reading its type id, found by rule id, from
 * CompositeStrategyRuleType. Both methods run the same query: they select only the type column,
 * read the result as a single row, and then test the id against one fixed type value or against a
 * set of types.
 */
package com.brabetor.di.rules.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

public class CompositeStrategyUtils {
	/**
	 * Each method runs its own query, so checking one rule with both methods costs two database
	 * round trips.
	 */
	public static boolean isCriterionRule(Integer ruleId, Db db) {
		Integer ruleTypeId = (Integer) db
				.getQueryBuilder(CompositeStrategyRuleType.INSTANCE,
						Constraints.equal((Field) CompositeStrategyRuleType.ID, ruleId))
				.select((Field) CompositeStrategyRuleType.TYPE_ID).getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get((Field) CompositeStrategyRuleType.TYPE_ID);

		// rule type 3 is the criterion rule type
		return IntegerUtils.equals(Integer.valueOf(3), ruleTypeId);
	}

	public static boolean isRuleWithUnicity(Integer ruleId, Db db) {
		Integer ruleTypeId = (Integer) db
				.getQueryBuilder(CompositeStrategyRuleType.INSTANCE,
						Constraints.equal((Field) CompositeStrategyRuleType.ID, ruleId))
				.select((Field) CompositeStrategyRuleType.TYPE_ID).getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get((Field) CompositeStrategyRuleType.TYPE_ID);

		return TStrategyRuleTypeType.RULES_WITH_UNICITY.contains(ruleTypeId);
	}
}
