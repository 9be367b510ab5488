/*
 * Puts two significant cash flow strategy rules in one MoSet, runs the duplicate rule check on the
 * first one, and collects the key of each report.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Two significant cash flow rules whose values differ only by floating-point rounding are
 * duplicates.
 */
public class StrategyDuplicateRuleMoCheckTest {

	@Test
	public void aCashFlowRuleDifferingOnlyByRoundingIsADuplicate() {
		ManagedObject rule = cashFlowRule(1, "thirty percent", 0.3);
		// In double arithmetic 0.1 + 0.2 gives 0.30000000000000004, so the second rule's value is
		// not exactly equal to 0.3.
		MoSet moSet = MoSetBuilder.init()
				.add(rule)
				.add(cashFlowRule(2, "ten plus twenty percent", 0.1 + 0.2))
				.getMoSet();
		List<Key> reported = new ArrayList<>();

		// Only the MoSets, the rule and the reporting callback are given; the other arguments are
		// null. The callback keeps just the key of each report.
		new StrategyDuplicateRuleMoCheck(moSet).process(rule, null, null, moSet, null,
				(key, field, message) -> reported.add(key));

		// Exactly one report, carrying the checked rule's key. No report, or a second one, fails
		// the test.
		assertEquals(Collections.singletonList(rule.getKey()), reported);
	}

	private static ManagedObject cashFlowRule(int id, String name, double value) {
		return ManagedObjectBuilder.init(CompositeStrategyRuleXmlType.INSTANCE)
				.set(CompositeStrategyRuleXmlType.ID, id)
				.set(CompositeStrategyRuleXmlType.NAME, name)
				.set(CompositeStrategyRuleXmlType.TYPE, TStrategyRuleTypeType.SIGNIFICANT_CASH_FLOW)
				.set(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE, value)
				.getMo();
	}
}
