/*
 * Validation check on effect override rules that reports an error when a rule has no scope. The
 * scope counts as missing only when the fixed income category, instrument type and instrument are
 * all null.
 */
package com.brabetor.client.fia.effectoverride.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

import java.util.Date;

public class RuleScopeShouldBeSpecified extends AbstractMoCheck {

	public RuleScopeShouldBeSpecified() {
		super(EffectOverrideRuleType.INSTANCE);
	}

	@Override
	public void process(ManagedObject effectOverrideMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		// Setting any one of the three fields is enough to pass; the error is attached to the
		// rule's key with no specific field.
		if (
				effectOverrideMo.get(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID) == null
						&& effectOverrideMo.get(EffectOverrideRuleType.INSTR_TYPE_ID) == null
						&& effectOverrideMo.get(EffectOverrideRuleType.INSTR_ID) == null
		) {
			report.addMessage(effectOverrideMo.getKey(), null, Message.error("message.effectOverrideRule.missingScope"));
		}
	}
}
