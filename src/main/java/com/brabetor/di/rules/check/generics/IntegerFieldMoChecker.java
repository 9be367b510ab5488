/*
 * Range check for one integer or link column of a rule's target object type, configured from rule
 * parameters. The constructor resolves the column and the bounds once. It throws a
 * MessageException when the column parameter is absent or names a column of another kind. check
 * then compares each record's value against the optional bounds and reports a failure as an error
 * or a warning, depending on stopOnError.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;

public class IntegerFieldMoChecker implements CheckRule.SimpleMoCheckerWithStopOnError {

    private final Field moField;

    private final Integer minValue;
    private final Integer maxValue;
    private final RuleKey ruleKey;
    private final String errorKey;

    public IntegerFieldMoChecker(RuleKey ruleKey, Rule.RuleParameter[] params) {
        this.ruleKey = ruleKey;

        String field = RulesRepository.getParamValue("field", params);
        String minParam = RulesRepository.getParamValue("min", params);
        // Bounds are optional; Integer.valueOf throws NumberFormatException for text that is not
        // an integer, so a malformed min or max fails at construction.
        minValue = minParam != null ? Integer.valueOf(minParam) : null;
        String maxParam = RulesRepository.getParamValue("max", params);
        maxValue = maxParam != null ? Integer.valueOf(maxParam) : null;

        String errorKeyTemp = RulesRepository.getParamValue("errorKey", params);
        // Falls back to the generic rule-failed message key when no errorKey parameter is given.
        this.errorKey = errorKeyTemp != null ? errorKeyTemp : "msg.di.checkRuleFailed";

        ObjectType drimObjectType = ruleKey.getDrimObjectType();

        if (field == null) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
        }
        moField = drimObjectType.getFieldForColumn(field);
        // Only link and integer columns are accepted, since check casts the value to Integer.
        if (!(moField instanceof LinkField) && !(moField instanceof IntegerField)) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
        }
    }

    @Override
    public FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, boolean stopOnError) {
        Integer value = (Integer) mo.get(moField);
        // An empty value passes, whatever the bounds.
        if (value == null) return FunctionalError.NONE;

        // Both bounds are inclusive: with min 1 and max 10, values 1 and 10 pass while 0 and 11
        // fail; a bound that was not given is not checked.
        if ((minValue != null && minValue > value) || (maxValue != null && maxValue < value)) {
            rulesContext.getFollowupHandler().addMessage(moField.getColumnName(), Message.errorOrWarning(errorKey, stopOnError).
                    set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", ruleKey.getDrimObjectType()), null);
            return FunctionalError.FATAL;
        }
        return FunctionalError.NONE;
    }
}
