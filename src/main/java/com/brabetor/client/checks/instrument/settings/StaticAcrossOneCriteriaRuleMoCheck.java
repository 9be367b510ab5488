package com.brabetor.client.checks.instrument.settings;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;

import java.util.Date;

class StaticAcrossOneCriteriaRuleMoCheck extends AbstractMoCheck {
	StaticAcrossOneCriteriaRuleMoCheck() {
		super(InstrumentCheckRuleXmlType.INSTANCE);
	}

	@Override
	public void process(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		// Only rule type 2 is checked; unboxing throws if RULE_TYPE_ID is null.
		if (2 != ruleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID)) {
			return;
		}
		// Il doit toujours y avoir l'attribut groupBy="true" dans une règle de
		// type : vérification de la même valeur entre les données statiques sur
		// tous les paliers possibles d'une qualifiante pour une même
		// caractéristique
		String filter = ruleXmlMo.get(InstrumentCheckRuleXmlType.FILTER);
		// Both quote styles of the XML attribute are accepted; a null filter produces no error.
		if (filter != null && !filter.contains("groupBy='true'") && !filter.contains("groupBy=\"true\"")) {
			report.addMessage(ruleXmlMo.getKey(), InstrumentCheckRuleXmlType.FILTER, Message.error("msg.checks.instrument.groupby.mandatory"));
		}

	}
}
