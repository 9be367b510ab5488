/*
 * Reports a strategy rule whose CODE or NAME is already used by another rule in the set given at
 * construction; that set is searched instead of the moSet passed to process. Each search keeps
 * rules of the same type that have a different ID and an equal field value, then takes the first
 * match. Duplicate code and duplicate name are checked and reported independently, so one rule can
 * get both errors.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;

import java.io.Serializable;
import java.util.Date;

public class UniqueStrategyRuleCodeNameCheck extends AbstractMoCheck {

	private final ReadOnlyMoSet ruleMoSet;

	UniqueStrategyRuleCodeNameCheck(ReadOnlyMoSet ruleMoSet) {
		super(CompositeStrategyRuleXmlType.INSTANCE);
		this.ruleMoSet = ruleMoSet;
	}

	@Override
	public void process(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		// Excluding the rule's own ID keeps it from matching itself; for rules {1, code A, name X}
		// and {2, code A, name Y}, checking rule 1 finds rule 2 here but nothing for name X.
		ManagedObject sameRuleCode = ruleMoSet.getAll(CompositeStrategyRuleXmlType.INSTANCE
			    , new AndFilter(new MoFilter[]{
			    		new NotInMoFilter(CompositeStrategyRuleXmlType.ID, new Object[]{ruleXmlMo.get(CompositeStrategyRuleXmlType.ID)})
			    		, new MoFieldFilter(CompositeStrategyRuleXmlType.CODE, ruleXmlMo.get(CompositeStrategyRuleXmlType.CODE))})).getFirstOrNull();
		ManagedObject sameRuleName = ruleMoSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new AndFilter(new MoFilter[]{
				new NotInMoFilter(CompositeStrategyRuleXmlType.ID, new Object[]{ruleXmlMo.get(CompositeStrategyRuleXmlType.ID)})
			    , new MoFieldFilter(CompositeStrategyRuleXmlType.NAME, ruleXmlMo.get(CompositeStrategyRuleXmlType.NAME))})).getFirstOrNull();
		if (sameRuleCode != null){
			// The message names the other rule found, so the example above reports duplicateCode
			// with RULE_NAME Y.
			report.addMessage(ruleXmlMo.getKey(), CompositeStrategyRuleXmlType.CODE, Message.error(
					"msg.check.strategyRule.error.duplicateCode")
					.set("RULE_NAME", (Serializable) sameRuleCode.get(CompositeStrategyRuleXmlType.NAME)));
		}
		if (sameRuleName != null){
			report.addMessage(ruleXmlMo.getKey(), CompositeStrategyRuleXmlType.NAME, Message.error(
					"msg.check.strategyRule.error.duplicateName")
					.set("RULE_NAME", (Serializable) sameRuleName.get(CompositeStrategyRuleXmlType.NAME)));
		}
	}
}
