/*
 * Base for rules that judge a group of input lines together: the lines of the current session that
 * share the current line's grouping-field values. check builds a key from those values and narrows
 * the audit table to that group's lines that are in transcoding OK, load OK or load failed status
 * and are neither duplicates nor aggregated. It hands the resulting constraint to the subclass's
 * checkScopedLines. The verdict is cached, so consecutive lines of the same group reuse it without
 * another call. Subclasses must call init before the first check.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * Used to implement rules which test multiples lines for consistency. The class is given the set of lines to test
 */
@SuppressWarnings("ALL")
public abstract class MultipleLinesConsistencyChecker implements CheckRule.SimpleMoCheckerWithStopOnError {
    private RuleKey ruleKey;
    protected String columnNameToCheck;

    private LongField idField;
    private ObjectType drimObjectType;
    private IntegerField sessionIdField;
    private List<Field> groupingFields;

    /**
     * Key of the previous line checked; a line with a different key clears the cache, so
     * alreadyCheckedKeys never holds more than one entry.
     */
    private Key lastCheckedKey;
    private final Map<Key, Boolean> alreadyCheckedKeys = new HashMap<>();
    /**
     * When true, every line of a failing group gets a message; when false, only the line that
     * triggered the group evaluation gets one from this class.
     */
    private boolean oneMessagePerLine = true;
    
    /**
     * Looks up the formatted-data type's FORMATED_DATA_ID and SESSION_ID fields by name and
     * expects them to be a long field and an integer field.
     */
    protected void init(RuleKey ruleKey, String columnNameToCheck, ObjectType formatedDataType, List<Field> groupingFields) {
        this.ruleKey = ruleKey;
        this.columnNameToCheck = columnNameToCheck;
        this.idField = (LongField) formatedDataType.getField("FORMATED_DATA_ID");
        this.sessionIdField = (IntegerField)formatedDataType.getField("SESSION_ID");
        this.groupingFields = groupingFields;
        drimObjectType = ruleKey.getDrimObjectType();
    }

    @Override
    public final FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, boolean stopOnError) {
        Db db = rulesContext.getDb();
        FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        FollowupHandler followupHandler = rulesContext.getFollowupHandler();

        Key key = new Key(currentDISLine, groupingFields);

        // Results are reused only within runs of lines that share a key: for lines A, A, B, A the
        // group for A is evaluated twice.
        if (!key.equals(lastCheckedKey)) {
            alreadyCheckedKeys.clear();
        }
        lastCheckedKey = key;

        if (alreadyCheckedKeys.containsKey(key)) {
            boolean result = alreadyCheckedKeys.get(key);
            // A cached failure is reported again for this line only when oneMessagePerLine is set;
            // FATAL is returned either way.
            if (!result && oneMessagePerLine) {
                logErrorOrWarning(currentDISLine, stopOnError, followupHandler);
            }

            return result ? FunctionalError.NONE : FunctionalError.FATAL;
        }

        // Joins formatted-data lines to their audit rows by ID and keeps this session's lines in
        // one of three statuses, excluding lines marked as duplicates or aggregated into another
        // line.
        Constraint scopedLinesConstraint = and(equal(idField, DIAuditType.ID), equal(sessionIdField, currentDISLine.getCurrentSessionId()),
                or(equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK), equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_OK), equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)), isNull(DIAuditType.DUPLICATED_LINE_ID), isNull(DIAuditType.AGGREGATION_LINE_ID));

        // Each grouping field adds an equality on the current line's value, so the subclass sees
        // only this group's lines.
        for (Field field : groupingFields) {
            scopedLinesConstraint = and(scopedLinesConstraint, equal(field, currentDISLine.getValue(field)));
        }

        // The verdict is cached before any message is logged, and the message goes on the line
        // that triggered the evaluation.
        boolean result = checkScopedLines(scopedLinesConstraint, followupHandler, rulesContext, db);
        alreadyCheckedKeys.put(key, result);
        if (!result) {
            logErrorOrWarning(currentDISLine, stopOnError, followupHandler);
        }

        return result ? FunctionalError.NONE : FunctionalError.FATAL;
    }

    protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, boolean stopOnError, FollowupHandler followupHandler) {
        followupHandler.addMessage(columnNameToCheck, Message.errorOrWarning("msg.di.checkRuleFailed", stopOnError).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType), null);
    }

    protected void setOneMessagePerLine(boolean oneMessagePerLine) {
        this.oneMessagePerLine = oneMessagePerLine;
    }

    /**
     * Returns true when the group passes; it receives the followup handler so it can post its own
     * messages.
     */
    protected abstract boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler, RulesManager.RulesContext rulesContext, Db db);

    /**
     * Inner class, so that its constructor can use the rule name when a grouping value is missing.
     */
    private class Key {
        private final Object[] key;

        private Key(FormatedDataValueProvider valueProvider, List<Field> keyFields) {
            this.key = new Object[keyFields.size()];
            for (int i = 0; i < keyFields.size(); ++i) {
                Field field = keyFields.get(i);
                Object value = valueProvider.getValue(field);
                // A null grouping value throws instead of forming a key, so lines with empty
                // grouping values are never grouped.
                if (value == null) {
                    throw new MessageException(Message.error("msg.di.checkRuleFailed").set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", field.getObjectType().getTableName()));
                }
                key[i] = value;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key key1 = (Key) o;
            // Compares values element by element, in grouping-field order, using each value's own
            // equals.
            return Arrays.equals(key, key1.key);
        }

        @Override
        public int hashCode() {
            // Every key hashes to 0, which leaves map lookups to equals alone.
            return 0;
        }
    }
}
