/*
 * Reports a rule whose filter is equivalent to that of another rule with the same category, rule
 * type, period and change type. Only rules that are new or updated in the checked set are
 * examined, but candidates are searched in the rules set given at construction. Each equivalent
 * candidate adds its own error on the filter field, naming that candidate.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;

import java.util.Date;

/**
 * Check qui vérifie qu'il n'y ait pas de règles similaires pour un même type de contrôle de saisie
 */
class DuplicateRuleMoCheck extends AbstractMoCheck {
    private final ReadOnlyMoSet rulesMoSet;

    DuplicateRuleMoCheck(final ReadOnlyMoSet rulesMoSet) {
        super(InstrumentCheckRuleXmlType.INSTANCE);
        this.rulesMoSet = rulesMoSet;
    }

    @Override
    public void process(final ManagedObject ruleXmlMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory, final MoReport report) {

        // New or updated status is read from the moSet argument; rules unchanged there are skipped
        // entirely.
        final MoFilter onlyModifiedMoFilter = mo -> moSet.isNew(mo.getKey()) || moSet.isUpdated(mo.getKey());
        if (onlyModifiedMoFilter.accept(ruleXmlMo)) {

            // The rule itself is excluded by id, and the other four fields must match exactly;
            // only these candidates reach the filter comparison.
            final MoList sameRuleXmlMos = rulesMoSet.getAll(InstrumentCheckRuleXmlType.INSTANCE,
                    new AndFilter(
                            new NotInMoFilter(InstrumentCheckRuleXmlType.ID, new Object[]{ruleXmlMo.get(InstrumentCheckRuleXmlType.ID)}),
                            new MoFieldFilter(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID, ruleXmlMo.get(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID)),
                            new MoFieldFilter(InstrumentCheckRuleXmlType.RULE_TYPE_ID, ruleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID)),
                            new MoFieldFilter(InstrumentCheckRuleXmlType.PERIOD_ID, ruleXmlMo.get(InstrumentCheckRuleXmlType.PERIOD_ID)),
                            new MoFieldFilter(InstrumentCheckRuleXmlType.CHANGE_TYPE_ID, ruleXmlMo.get(InstrumentCheckRuleXmlType.CHANGE_TYPE_ID))
                    ));

            final String filter = ruleXmlMo.get(InstrumentCheckRuleXmlType.FILTER);
            for (final ManagedObject sameRuleXmlMo : sameRuleXmlMos) {
                final String sameRuleFilter = sameRuleXmlMo.get(InstrumentCheckRuleXmlType.FILTER);
                // Filters are compared as XML rather than as plain strings, and every equivalent
                // candidate adds its own message, so two matches give two errors.
                if (StringUtils.isXmlEquivalent(filter, sameRuleFilter)) {
                    // If both rules of a pair were modified, each is processed and each gets a
                    // message naming the other.
                    report.addMessage(ruleXmlMo.getKey(), InstrumentCheckRuleXmlType.FILTER,
                            Message.error("msg.checks.instrument.rule.duplicate")
                                    .set("RULE_NAME", sameRuleXmlMo.get(InstrumentCheckRuleXmlType.NAME)));
                }
            }
        }
    }
}
