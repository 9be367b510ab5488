/*
 * Checks that a numeric weight column sums to 1, within a tolerance, over a set of formatted-data
 * lines. The constructor reads the "threshold", "field" and "key" rule parameters and resolves
 * them against the stream's object type. It then passes the sum column and the grouping fields to
 * the inherited init. checkScopedLines receives a constraint that selects the lines and runs one
 * SUM query over them.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;

import java.util.ArrayList;
import java.util.List;

public class WeightSumEqualsOneChecker extends MultipleLinesConsistencyChecker {
    private final DoubleField sumField;
    /**
     * The allowed absolute gap between the sum and 1; 0.01 is passed to DoubleUtils.getDouble as
     * the fallback for the threshold parameter.
     */
    private final double threshold;
    private final ObjectType formatedDataType;

    WeightSumEqualsOneChecker(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream) {
        String thresholdParam = RulesRepository.getParamValue("threshold", parameters);
        this.threshold = DoubleUtils.getDouble(thresholdParam, 0.01);
        this.formatedDataType = getFormatedDataType(dictionary, stream);
        this.sumField = (DoubleField)computeSumField(parameters, ruleKey, this.formatedDataType);
        List<Field> groupingFields = computeGroupingFields(parameters, ruleKey, this.formatedDataType);
        // Every value passed to init is resolved first, so a bad parameter throws before init
        // runs.
        this.init(ruleKey, this.sumField.getColumnName(), this.formatedDataType, groupingFields);
    }

    protected boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler, RulesManager.RulesContext rulesContext, Db db) {
        // Sums sumField over only the lines matched by scopedLinesConstraint.
        Double value = db.getAggregateBuilder(this.formatedDataType, scopedLinesConstraint).getSumQuery(this.sumField).getUniqueValue();
        double sum = DoubleUtils.getDouble(value);
        double delta = Math.abs(1.0D - sum);
        // The bound is the threshold plus BASE_PRECISION; for example, with threshold 0.01,
        // weights 0.5, 0.3 and 0.195 sum to 0.995, giving delta 0.005 and a pass, while a sum of
        // 0.98 gives delta 0.02 and a fail.
        return delta <= this.threshold + DoubleUtils.BASE_PRECISION;
    }

    private static Field computeSumField(Rule.RuleParameter[] parameters, RuleKey ruleKey, ObjectType formatedDataType) {
        String field = RulesRepository.getParamValue("field", parameters);
        // A missing field parameter is reported with a null value and the table of the rule key's
        // object type.
        if (field == null) {
            ObjectType drimObjectType = ruleKey.getDrimObjectType();
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", (String)null).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
        } else {
            Field tmpField = formatedDataType.getFieldForColumn(field);
            // Only a DoubleField can be summed; a column of any other type is rejected with the
            // formatted table's name.
            if (!(tmpField instanceof DoubleField)) {
                throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", formatedDataType.getTableName()));
            } else {
                return tmpField;
            }
        }
    }

    private static List<Field> computeGroupingFields(Rule.RuleParameter[] parameters, RuleKey ruleKey, ObjectType formatedDataType) {
        List<Field> groupingFields = new ArrayList();
        Rule.RuleParameter[] params = parameters;
        int paramCount = parameters.length;

        for(int i = 0; i < paramCount; ++i) {
            Rule.RuleParameter param = params[i];
            // Each parameter whose name starts with key adds one grouping field, in parameter
            // order.
            if (param.getName().startsWith("key")) {
                try {
                    Field keyField = formatedDataType.getFieldForColumn(param.getValue());
                    groupingFields.add(keyField);
                } catch (InvalidCodeException e) {
                    throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", param.getName()).set("PARAM_VALUE", param.getValue()).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", formatedDataType.getTableName()));
                }
            }
        }

        // An empty grouping is rejected, so every check is scoped by at least one column.
        if (groupingFields.isEmpty()) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "key").set("PARAM_VALUE", " ? ").set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", formatedDataType.getTableName()));
        } else {
            return groupingFields;
        }
    }

    private static ObjectType getFormatedDataType(Dictionary dictionary, Dictionary.Stream stream) {
        return dictionary.getObjectType(stream.getName());
    }
}
