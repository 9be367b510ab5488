/*
 * Reports an error on the FILTER field of a check-rule XML object whose rule type id is 3 when its
 * non-null filter lacks a sourceId attribute quoting a comma-separated list of integer ids; other
 * rule types and null filters pass with no message.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticAcrossSourcesRuleMoCheck extends AbstractMoCheck {
	StaticAcrossSourcesRuleMoCheck() {
		super(InstrumentCheckRuleXmlType.INSTANCE);
	}

	@Override
	public void process(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		// Only rule type 3 is checked; every other type returns without adding to the report.
		if (3 != ruleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID)) {
			return;
		}
		// Il doit toujours y avoir l'attribut sourceId renseigné avec plusieurs
		// sources dans une règle de ce type
		String filter = ruleXmlMo.get(InstrumentCheckRuleXmlType.FILTER);
		// A missing filter is not reported by this check.
		if (filter == null) {
			return;
		} else {
			// The pattern needs at least one comma inside the quotes, so sourceId='4,-7' matches
			// while sourceId='4' fails.
			Pattern pattern = Pattern.compile("(sourceId=['|\"])(-?\\d*,)+-?\\d*['|\"]");
			Matcher matcher = pattern.matcher(filter);
			// find() accepts a match anywhere in the filter string.
			if (!matcher.find()) {
				report.addMessage(ruleXmlMo.getKey(), InstrumentCheckRuleXmlType.FILTER, Message.error("msg.checks.instrument.sources.mandatory"));
			}
		}

	}
}
