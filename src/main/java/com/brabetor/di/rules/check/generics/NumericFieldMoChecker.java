/*
 * Range check for one double column of a rule's target object type, configured from rule
 * parameters. The constructor resolves the column and the optional min and max once. It throws a
 * MessageException when the column parameter is missing or does not name a double column. check
 * compares each record's value with the bounds and reports a breach as an error or a warning,
 * depending on stopOnError.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;

public class NumericFieldMoChecker implements CheckRule.SimpleMoCheckerWithStopOnError {

    private final Field moField;

    private final Double minValue;
    private final Double maxValue;
    private final RuleKey ruleKey;
    private final String errorKey;

    public NumericFieldMoChecker(RuleKey ruleKey, Rule.RuleParameter[] params) {
        this.ruleKey = ruleKey;

        String field = RulesRepository.getParamValue("field", params);
        String minParam = RulesRepository.getParamValue("min", params);
        // new Double parses the text and throws NumberFormatException on non-numeric input, so
        // malformed bounds fail at construction.
        minValue = minParam != null ? new Double(minParam) : null;
        String maxParam = RulesRepository.getParamValue("max", params);
        maxValue = maxParam != null ? new Double(maxParam) : null;


        String errorKeyTemp = RulesRepository.getParamValue("errorKey", params);
        // Without an errorKey parameter, the generic rule-failed message key is used.
        this.errorKey = errorKeyTemp != null ? errorKeyTemp : "msg.di.checkRuleFailed";

        ObjectType drimObjectType = ruleKey.getDrimObjectType();

        if (field == null) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
        }
        moField = drimObjectType.getFieldForColumn(field);
        // Only double columns are accepted, since check casts the field to DoubleField.
        if (!(moField instanceof DoubleField)) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
        }
    }

    @Override
    public FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, boolean stopOnError) {
        DoubleField doubleField = (DoubleField) this.moField;
        Double value = mo.get(doubleField);
        // An empty value passes, whatever the bounds.
        if (value == null) return FunctionalError.NONE;

        // Bounds are inclusive: with min 0.0 and max 100.0, 100.0 passes and 100.5 fails; a NaN
        // value makes both comparisons false and so passes.
        if ((minValue != null && minValue > value) || (maxValue != null && maxValue < value)) {
            rulesContext.getFollowupHandler().addMessage(moField.getColumnName(), Message.errorOrWarning(errorKey, stopOnError).
                    set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", ruleKey.getDrimObjectType()), null);
            return FunctionalError.FATAL;
        }
        return FunctionalError.NONE;
    }
}
