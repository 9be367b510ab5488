/*
 * Reports an error when the code of a rule is changed while at least one template still uses the
 * rule. For each rule object processed, it compares the code's initial value in the rules set with
 * the current code, then counts the association rows in that same set that point at the rule's id.
 * The error is attached to the code field and carries the number of templates.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;

import java.util.Date;

/**
 * Check qui vérifie que le code d'une règle n'a pas été changé pour une
 * règle associée à un template.
 */
public class CodeRuleChangeMoCheck extends AbstractMoCheck {

    private final ReadOnlyMoSet rulesMoSet;

    /**
     * Constructeur du check
     *
     * @param rulesMoSet le MoSet des règles.
     */
    CodeRuleChangeMoCheck(final ReadOnlyMoSet rulesMoSet) {
        super(InstrumentCheckRuleXmlType.INSTANCE);
        this.rulesMoSet = rulesMoSet;
    }

    @Override
    public void process(final ManagedObject ruleXmlMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory, final MoReport report) {

        final Key key = ruleXmlMo.getKey();

        // The initial value comes from the rules set given at construction, not from the moSet
        // argument.
        final String initialValue = rulesMoSet.getInitialValue(key, InstrumentCheckRuleXmlType.CODE);

        boolean isCodeUpdated = false;

        // A null initial value never counts as a change, so a rule with no recorded code is not
        // reported.
        if (initialValue != null && !initialValue.equals(ruleXmlMo.get(InstrumentCheckRuleXmlType.CODE))) {
            isCodeUpdated = true;
        }

        // The count is taken even when the code is unchanged. For example, a changed code on a
        // rule linked from 3 templates yields one error with NB_TEMPLATES set to 3.
        final int nbTemplate = rulesMoSet.find(
                InstrumentCheckTemplateRuleAssocXmlType.INSTANCE,
                InstrumentCheckTemplateRuleAssocXmlType.RULE,
                ruleXmlMo.get(InstrumentCheckRuleXmlType.ID)).size();

        if (isCodeUpdated && nbTemplate > 0) {
            final Message message = Message.error("msg.checks.instrument.error.rule.used")
                    .set("NB_TEMPLATES", nbTemplate);
            report.addMessage(key, InstrumentCheckRuleXmlType.CODE, message);
        }
    }
}
