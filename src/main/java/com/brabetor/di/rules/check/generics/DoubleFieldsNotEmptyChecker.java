/*
 * Passes an object as long as at least one of a configured list of double fields holds a value
 * that is not null, NaN or zero, and returns BY_PASS when every one of them is empty. The
 * constructor parses the comma-separated "fields" parameter, trims each column name and resolves
 * it to a field. It rejects the rule with a MessageException if the parameter is empty or if any
 * column does not resolve to a double field.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;

import java.util.ArrayList;
import java.util.List;

public class DoubleFieldsNotEmptyChecker implements CheckRule.SimpleMoChecker{

    /**
     * Filled once in the constructor in parameter order; every entry is a DoubleField, which makes
     * the cast in check hold.
     */
    private final List<Field> moFields = new ArrayList<>();

    public DoubleFieldsNotEmptyChecker(RuleKey ruleKey, Rule.RuleParameter[] params) {
        final ObjectType drimObjectType = ruleKey.getDrimObjectType();
        final String fieldsParam = RulesRepository.getParamValue("fields", params);

        // An empty parameter would otherwise leave the list empty, and check would then return
        // BY_PASS for every object.
        if(StringUtils.isEmptyString(fieldsParam)) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", fieldsParam).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));

        }

        // Trimming lets the parameter carry spaces: "amount, price " becomes the columns "amount"
        // and "price".
        String[] fields = fieldsParam.split(",");
        for(int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();

        }

        for(String field : fields) {
            final Field moField = drimObjectType.getFieldForColumn(field);
            // instanceof is also false for null, so a column that resolves to no field is rejected
            // the same way as a non-double one.
            if(!(moField instanceof DoubleField)) {
                throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
            }

            moFields.add(moField);
        }

    }

    @Override
    public FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext) {
        // Stops at the first filled field: values null, 0.0, 3.5 give NONE on the third field,
        // while null, NaN, 0.0 fall through to BY_PASS.
        for(Field field : moFields) {
            final DoubleField doubleField = (DoubleField) field;
            final Double value = mo.get(doubleField);
            if(!DoubleUtils.isNaNOrNullOrZero(value)) {
                return FunctionalError.NONE;
            }
        }

        return FunctionalError.BY_PASS;
    }
    
}
