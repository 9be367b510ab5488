/*
 * Validates instrument check rule XML objects. For rules of the static conditional type, it splits
 * the stored filter on the word "criteria" and reports an error on the filter field unless exactly
 * three pieces result. Other rule types, and rules without a filter, produce no message.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;

import java.util.Date;

public class StaticConditionRuleMoCheck extends AbstractMoCheck {
	
	StaticConditionRuleMoCheck() {
		super(InstrumentCheckRuleXmlType.INSTANCE);
	}
	
	@Override
	public void process(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		
		int ruleTypeId = (int) ruleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID);
		// only static condition rules are checked here
		if (TInstrumentCheckRuleTypeType.STATIC_CONDITIONAL_RULE != ruleTypeId) {
			return;
		}
		
		String filter = ruleXmlMo.get(InstrumentCheckRuleXmlType.FILTER);
		if (filter == null) {
			return;
		}
		// String.split drops trailing empty strings, so "x criteria y criteria z" gives three
		// pieces, while "x criteria y criteria" gives two and is reported.
		String[] criteria = filter.split("criteria");
		if (criteria.length != 3) {
			report.addMessage(ruleXmlMo.getKey(), InstrumentCheckRuleXmlType.FILTER, Message.error("msg.checks.instrument.condition.mandatory"));
		}
	}
}
