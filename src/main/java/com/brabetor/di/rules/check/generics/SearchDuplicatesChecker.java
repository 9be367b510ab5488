/*
 * Rejects a formatted-data line unless its key columns identify exactly one eligible row in the
 * current session, and remembers each verdict per key value combination. The constructor turns
 * every parameter whose name starts with "key" into a field of the stream's object type. check
 * builds a Key from the current DIS line and returns the remembered verdict when that key was seen
 * before; otherwise it queries the formatted data joined to its audit rows. When several rows
 * match, all of them are linked to the lowest id through DUPLICATED_LINE_ID.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchDuplicatesChecker implements CheckRule.SimpleMoCheckerWithStopOnError {
    /**
     * Verdict per key value combination: true when exactly one row matched, false otherwise;
     * filled by check and never cleared.
     */
    private final Map<Key, Boolean> alreadyCheckedKeys;
    private final ObjectType drimObjectType;
    private final RuleKey ruleKey;
    private final List<Field> keyFields;
    private final ObjectType formatedDataType;
    private final LongField idField;
    private final IntegerField sessionIdField;

    public SearchDuplicatesChecker(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream) {
        this.alreadyCheckedKeys = new HashMap();
        this.keyFields = new ArrayList();
        this.ruleKey = ruleKey;
        this.drimObjectType = ruleKey.getDrimObjectType();
        this.formatedDataType = dictionary.getObjectType(stream.getName());
        // Both fields are cast without a check, so the stream's object type must declare
        // FORMATED_DATA_ID as a LongField and SESSION_ID as an IntegerField, or a
        // ClassCastException is raised.
        this.idField = ((LongField) this.formatedDataType.getField("FORMATED_DATA_ID"));
        this.sessionIdField = ((IntegerField) this.formatedDataType.getField("SESSION_ID"));
        Rule.RuleParameter[] params = parameters;
        int paramCount = parameters.length;
        for (int i = 0; i < paramCount; ++i) {
            Rule.RuleParameter param = params[i];
            // Each parameter whose name starts with key adds one key field, in parameter order;
            // other parameters are ignored here.
            if (param.getName().startsWith("key")) {
                try {
                    Field keyField = this.formatedDataType.getFieldForColumn(param.getValue());
                    this.keyFields.add(keyField);
                } catch (InvalidCodeException e) {
                    // A column name the object type does not know is reported as an invalid
                    // parameter, naming the rule and the table.
                    throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", param.getName()).set("PARAM_VALUE", param.getValue()).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", this.formatedDataType.getTableName()));
                }
            }
        }

        // At least one key field is required; otherwise the error reports the parameter as key
        // with a placeholder value.
        if (this.keyFields.isEmpty()) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "key").set("PARAM_VALUE", " ? ").set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", this.formatedDataType.getTableName()));
        }
    }

    public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext, boolean stopOnError) {
        Db db = rulesContext.getDb();
        FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        FollowupHandler followupHandler = rulesContext.getFollowupHandler();
        // Throws when any key field of the current line is null, before the cache or the database
        // is used.
        Key key = new Key(currentDISLine, this.keyFields);
        // A key seen before reuses the cached verdict, and the failure message is added again only
        // when the cached verdict is a fail.
        if (this.alreadyCheckedKeys.containsKey(key)) {
            boolean cached = this.alreadyCheckedKeys.get(key);
            if (!cached) {
                followupHandler.addMessage(null, Message.errorOrWarning("msg.di.checkRuleFailed", stopOnError).set("RULE_NAME", this.ruleKey.getRuleName()).set("TABLE", this.drimObjectType), null);
            }
            return cached ? FunctionalError.NONE : FunctionalError.FATAL;
        } else {
            // Matches formatted rows joined to their audit row by id, in the current session, with
            // status STATUS_TRANSCOS_OK, STATUS_LOAD_OK or STATUS_LOAD_FAILED, and not yet marked
            // as duplicated or aggregated.
            Constraint constraint = Constraints.and(new Constraint[]{Constraints.equal(this.idField, DIAuditType.ID), Constraints.equal(this.sessionIdField, currentDISLine.getCurrentSessionId()), Constraints.or(new Constraint[]{Constraints.equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK), Constraints.equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_OK), Constraints.equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)}), Constraints.isNull(DIAuditType.DUPLICATED_LINE_ID), Constraints.isNull(DIAuditType.AGGREGATION_LINE_ID)});
            Iterator keyFieldIterator = this.keyFields.iterator();

            // Each key field adds an equality on the current line's value, so a row matches only
            // when all key columns agree.
            while (keyFieldIterator.hasNext()) {
                Field formatedDataField = (Field) keyFieldIterator.next();
                constraint = Constraints.and(constraint, Constraints.equal(formatedDataField, currentDISLine.getValue(formatedDataField)));
            }

            // Ids come back in ascending order, so the first element holds the smallest id of the
            // group.
            List<ManagedObject> mos = db.getQueryBuilder(this.formatedDataType, constraint).select(this.idField).orderBy(this.idField).getQuery().executeAsMoList();
            // Zero matches also fails; in that case there is no row to mark as duplicate.
            boolean result = IntegerUtils.getInt(mos.size()) == 1;
            // The verdict is stored before the update below, so later lines with the same key skip
            // the query.
            this.alreadyCheckedKeys.put(key, result);
            if (!result) {
                // Every matched row, the first one included, gets DUPLICATED_LINE_ID set to the
                // first id; for example ids 10, 12 and 15 all get 10.
                if (!mos.isEmpty()) {
                    Long firstAuditId = mos.get(0).get(this.idField);
                    List<Long> ids = MoUtils.getValues(mos, this.idField);
                    db.getUpdateBuilder(DIAuditType.INSTANCE, Constraints.in(DIAuditType.ID, ids)).update(DIAuditType.DUPLICATED_LINE_ID, firstAuditId).getUpdater().update();
                }
                // The message severity follows stopOnError through errorOrWarning, while the
                // returned error is FATAL either way.
                followupHandler.addMessage(null, Message.errorOrWarning("msg.di.checkRuleFailed", stopOnError).set("RULE_NAME", this.ruleKey.getRuleName()).set("TABLE", this.drimObjectType), null);
            }

            return result ? FunctionalError.NONE : FunctionalError.FATAL;
        }
    }

    /**
     * Tuple of the key field values of one line, compared element by element with Arrays.equals.
     */
    private class Key {
        private final Object[] key;

        private Key(FormatedDataValueProvider valueProvider, List<Field> keyFields) {
            this.key = new Object[keyFields.size()];

            for (int i = 0; i < keyFields.size(); ++i) {
                Field field = keyFields.get(i);
                Object value = valueProvider.getValue(field);
                // A null key value stops the check with a checkRuleFailed message naming that
                // field's table.
                if (value == null) {
                    throw new MessageException(Message.error("msg.di.checkRuleFailed").set("RULE_NAME", SearchDuplicatesChecker.this.ruleKey.getRuleName()).set("TABLE", field.getObjectType().getTableName()));
                }

                this.key[i] = value;
            }

        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                Key key1 = (Key) o;
                return Arrays.equals(this.key, key1.key);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return 0;
        }
    }
}
