/*
 * Aggregates the current session's formatted-data rows into new rows. The constructor turns the
 * rule parameters into field lists, an optional row filter and per-field update formulas, and
 * rejects invalid ones with a MessageException. aggregate first clears the output of any earlier
 * aggregation of the session, then streams the eligible rows sorted by the group-by fields and
 * feeds each accepted row to five aggregators. When the group key changes, the aggregators compute
 * and load writes one new row and its audit line, evaluating formulas and transcoding on the way.
 * The aggregators, formulas and AggregationWrapper share valuesOfLinesAddedByField and the
 * wrapper's per-group state.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.accessors.FieldAccessorHolders;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.engine.transcos.providers.TranscodedValueProvider;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.engine.transfos.ExpressionFactory;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ExpertTypedFilter;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * Groups data by selected key fields.
 * Do aggregations on the formatedDataType table for fields specified in the 4 aggregation parameters:
 * {@value #SUM_FIELDS_PARAM}, {@value #AVERAGE_FIELDS_PARAM}, {@value #MIN_FIELDS_PARAM}, {@value #MAX_FIELDS_PARAM}
 *
 * Other fields are aggregated using a "copy first found value" strategy.
 * The aggregated lines are added to *_FORMATED_DATA_* table and associated to aggregated audit lines in a *_DI_AUDIT table.
 * They are then transcoded and loaded like lines of imported data.
 */
public class AggregationRule implements Rule {

    /**
     * Rule parameter defining the list of fields to group by (separated by comma).
     */
    public static final String GROUP_BY_FIELDS_PARAM = "groupByFields";
    /**
     * Rule parameter defining the list of fields should be summed (separated by comma).
     */
    public static final String SUM_FIELDS_PARAM = "sumFields";
    /**
     * Rule parameter defining the list of fields should be averaged (separated by comma).
     */
    public static final String AVERAGE_FIELDS_PARAM = "averageFields";
    /**
     * Rule parameter defining the list of fields for which minimum should be kept (separated by comma).
     */
    public static final String MIN_FIELDS_PARAM = "minFields";
    /**
     * Rule parameter defining the list of fields for which maximum should be kept (separated by comma).
     */
    public static final String MAX_FIELDS_PARAM = "maxFields";
    /**
     * Rule parameter. A boolean expression defining lines eligible for aggregation.
     */
    public static final String CONSTRAINT_PARAM = "constraint";

    /**
     * Rule parameter whose entries are keyed by formatted-data column names, each holding a
     * formula; parseFormula compiles them into formulasByFormatedDataField.
     */
    public static final String UPDATE_PARAM = "update";

    private final RuleKey ruleKey;
    private final Dictionary dictionary;
    /**
     * Host table of the loading; every column name in the rule parameters is resolved against it.
     */
    private final ObjectType formatedDataType;
    /**
     * Used to compile the filter and the formulas, and to map formula parameter names back to
     * formatted-data fields.
     */
    private final Dictionary.Stream stream;

    /**
     * Order matters: it is the sort order of the stream in initStream. Unlike the four lists
     * below, non-double fields are accepted here.
     */
    private final List<Field> groupByFields = new ArrayList<>();
    /**
     * The sum, average, min and max lists accept only DoubleField columns that do not feed a key
     * field of the stream's main DRIM type.
     */
    private final List<Field> sumFields = new ArrayList<>();
    private final List<Field> averageFields = new ArrayList<>();
    private final List<Field> minFields = new ArrayList<>();
    private final List<Field> maxFields = new ArrayList<>();
    /**
     * All fields except sumFields, averageFields, minFields, maxFields and key fields.
     */
    private Collection<Field> otherFields;


    /**
     * FORMATED_DATA_ID column. In initStream it is joined to the audit ID, so its value is the
     * audit id of a row; load gives each aggregated row a fresh audit id here.
     */
    private final Field<Long> formatedDataKeyField;

    /**
     * Stays null when the constraint parameter is empty, in which case every streamed row is
     * accepted.
     */
    private ExpertTypedFilter expertTypedFilter;

    /**
     * Associates a formula expression to a formated data field.
     */
    private final Map<Field, Expression> formulasByFormatedDataField = new HashMap<>();

    /**
     * Any invalid parameter makes the constructor throw a MessageException, so a rule object
     * always has parsed, validated settings.
     */
    public AggregationRule(RuleKey ruleKey, RuleParameter[] params, Dictionary dictionary, ObjectType formatedDataType, Dictionary.Stream stream) {
        this.ruleKey = ruleKey;
        this.dictionary = dictionary;
        this.formatedDataType = formatedDataType;
        this.stream = stream;
        this.formatedDataKeyField = formatedDataType.getFieldForColumn("FORMATED_DATA_ID");
        groupByFields.addAll(getFieldsFromParam(params, GROUP_BY_FIELDS_PARAM, false));
        sumFields.addAll(getFieldsFromParam(params, SUM_FIELDS_PARAM, true));
        averageFields.addAll(getFieldsFromParam(params, AVERAGE_FIELDS_PARAM, true));
        minFields.addAll(getFieldsFromParam(params, MIN_FIELDS_PARAM, true));
        maxFields.addAll(getFieldsFromParam(params, MAX_FIELDS_PARAM, true));
        // Must come after the four aggregation lists are filled, because it subtracts them from
        // all fields.
        initOtherFields(formatedDataType);

        parseFilter(stream, RulesRepository.getParamValue(CONSTRAINT_PARAM, params));
        parseFormula(stream, params, formulasByFormatedDataField);
    }

    @Override
    public void visitRule(RuleVisitor visitor) {
        visitor.visitAggregation(this);
    }

    @Override
    public RuleKey getRuleKey() {
        return ruleKey;
    }

    /**
     * Aggregates lines of formatedDataType eligible for aggregation of current loading.
     * This method contains the main logic of the rule.
     *
     * @param transcoValuesHolder used to transco loaded aggregated lines.
     * @return true if an exception occurred during aggregation.
     */
    public boolean aggregate(Db db, FollowupHandler followupHandler, Integer sessionId, TranscoValuesHolder transcoValuesHolder, RulesManager.AutoCreation autoCreation, int commitFrequency) {

        // Created before the try block so the catch can read its audit list and the finally can
        // apply and close it.
        AggregationWrapper aggregationWrapper = new AggregationWrapper(formatedDataType, commitFrequency, sessionId, db);

        FieldAccessorHolders fieldAccessorHolders = FieldAccessorHolders.init();
        // The same map is handed to all five aggregators, and loadAddedLine later reads formula
        // inputs from it.
        Map<Field, Object> valuesOfLinesAddedByField = new HashMap<>();

        final FieldAggregator otherFieldsAggregator = new CopyFirstFound(aggregationWrapper, valuesOfLinesAddedByField);
        final FieldAggregator maxFieldsAggregator = new MaxAggregator(aggregationWrapper, valuesOfLinesAddedByField);
        final FieldAggregator minFieldsAggregator = new MinAggregator(aggregationWrapper, valuesOfLinesAddedByField);
        final FieldAggregator averageFieldsAggregator = new AverageAggregator(aggregationWrapper, valuesOfLinesAddedByField);
        final FieldAggregator sumFieldsAggregator = new SumAggregator(aggregationWrapper, valuesOfLinesAddedByField);

        // Runs, and commits, before the try block: a failure here propagates to the caller without
        // rollback, logging or applyAndClose.
        AggregationDeleter.clearPreviouslyAggregatedLines(db, sessionId, formatedDataType);

        // try-with-resources closes the stream before the catch and finally blocks run.
        try (MoStream moStream = initStream(db, formatedDataType, fieldAccessorHolders, sessionId)) {

            AggregationKey previousKey = null;

            // Lets the filter read values of the current row through the registered accessors.
            final AccessorProvider accessorProvider = fieldAccessorHolders::getValue;

            while (moStream.next()) {
                // Rows rejected by the filter are skipped entirely: they join no group and do not
                // change previousKey.
                if (!isNotAcceptedByFilter(accessorProvider, followupHandler)) {
                    Long auditId = fieldAccessorHolders.getValue(formatedDataKeyField);
                    AggregationKey currentKey = getCurrentKey(fieldAccessorHolders);

                    // The stream is sorted by the group-by fields, so a key change means the
                    // previous group is complete. For keys A, A, B, the third row first flushes
                    // the A group, then starts B. With no group-by fields every key is an empty
                    // map, so all accepted rows form a single group.
                    if (previousKey != null && !previousKey.equals(currentKey)) {
                        computeAggregations(otherFieldsAggregator, maxFieldsAggregator, minFieldsAggregator, averageFieldsAggregator, sumFieldsAggregator);
                        load(db, followupHandler, valuesOfLinesAddedByField, transcoValuesHolder, autoCreation, aggregationWrapper);
                    }
                    // The source row's audit id is recorded in the wrapper as part of the current
                    // group before its values are aggregated.
                    aggregationWrapper.addAggregatedAudits(auditId);

                    doAggregations(fieldAccessorHolders, otherFieldsAggregator, maxFieldsAggregator, minFieldsAggregator, averageFieldsAggregator, sumFieldsAggregator);

                    previousKey = currentKey;
                }
            }

            // Flushes the last group, which has no following key change to trigger it.
            computeAggregations(otherFieldsAggregator, maxFieldsAggregator, minFieldsAggregator, averageFieldsAggregator, sumFieldsAggregator);
            load(db, followupHandler, valuesOfLinesAddedByField, transcoValuesHolder, autoCreation, aggregationWrapper);
            return false;
        }catch (Exception e){
            // Undoes uncommitted work, then marks each recorded audit line as failed. If no audit
            // was recorded yet, logException throws instead, so aggregate ends with an exception
            // rather than returning true.
            db.rollback();
            logException(followupHandler, aggregationWrapper.toBeUpdatedAudits, e);
            return true;
        }
        finally {
            // Runs on success and on failure alike.
            aggregationWrapper.applyAndClose();
        }
    }

    /**
     * Called once per completed group, just before load writes the aggregated row.
     */
    private void computeAggregations(FieldAggregator otherFieldsAggregator, FieldAggregator maxFieldsAggregator, FieldAggregator minFieldsAggregator, FieldAggregator averageFieldsAggregator, FieldAggregator sumFieldsAggregator) {
        sumFieldsAggregator.compute();
        averageFieldsAggregator.compute();
        minFieldsAggregator.compute();
        maxFieldsAggregator.compute();
        otherFieldsAggregator.compute();
    }

    /**
     * Called once per accepted row; each aggregator receives only its own field list.
     */
    private void doAggregations(FieldAccessorHolders fieldAccessorHolders, FieldAggregator otherFieldsAggregator, FieldAggregator maxFieldsAggregator, FieldAggregator minFieldsAggregator, FieldAggregator averageFieldsAggregator, FieldAggregator sumFieldsAggregator) {
        process(sumFieldsAggregator, fieldAccessorHolders, sumFields);
        process(averageFieldsAggregator, fieldAccessorHolders, averageFields);
        process(minFieldsAggregator, fieldAccessorHolders, minFields);
        process(maxFieldsAggregator, fieldAccessorHolders, maxFields);
        process(otherFieldsAggregator, fieldAccessorHolders, otherFields);
    }

    /**
     * Other fields are the fields not in the sum, average, min or max params, and not key fields.
     * <p>
     * Init this field after sumFields, averageFields, maxFields and minFields have been set.
     */
    private void initOtherFields(ObjectType formatedDataType) {
        // Group-by fields are not removed, so they go through otherFieldsAggregator; all rows of a
        // group share their values.
        otherFields = new ArrayList<>(formatedDataType.getFields());
        // removeAll relies on Field equality, so only fields resolved from this same
        // formatedDataType are subtracted.
        otherFields.removeAll(sumFields);
        otherFields.removeAll(averageFields);
        otherFields.removeAll(minFields);
        otherFields.removeAll(maxFields);
        otherFields.removeAll(formatedDataType.getKeyFields());
    }

    /**
     * Sets expertTypedFilter.
     * @param stream MO type getter
     * @param filter the string expression in BRABETOR format.
     */
    private void parseFilter(Dictionary.Stream stream, String filter) {
        try {
            // An empty or absent constraint leaves expertTypedFilter null, meaning no filtering.
            if (StringUtils.isEmptyString(filter)) {
                return;
            }
            expertTypedFilter = ExpressionFactory.compileFilter(filter, stream, DIMessageHandler.EXCEPTION);
            String[] params = expertTypedFilter.getParams();
            for (String param : params){
                //Fails if the param is not a column of the formated data type.
                formatedDataType.getFieldForColumn(param);
            }
        } catch (Exception e) {
            // Any failure, from compilation or from an unknown column, is reported as an invalid
            // constraint parameter quoting the whole filter text.
            throw new MessageException(Message.error("msg.di.invalidRuleParam")
                    .set("PARAM_NAME", CONSTRAINT_PARAM)
                    .set("PARAM_VALUE", filter)
                    .set("RULE_NAME", ruleKey.getRuleName())
                    .set("TABLE", ruleKey.getDrimObjectType().getTableName()));
        }
    }

    /**
     * Compiles the update formulas of the rule by formated data field.
     * @param stream MO type getter
     */
    private void parseFormula(Dictionary.Stream stream, RuleParameter[] params, Map<Field, Expression> formulasByFormatedDataField) {
        // message is the generic error; it is replaced by a more specific one when a column is
        // unknown.
        String paramName = UPDATE_PARAM;
        Message message = Message.error("msg.di.invalidRuleParam")
                .set("PARAM_NAME", paramName)
                .set("RULE_NAME", ruleKey.getRuleName())
                .set("TABLE", ruleKey.getDrimObjectType().getTableName());
        // Tracks the formula being compiled, so the generic error reports the value that failed.
        String formula = "";
        try {
            List<String> fields = RulesRepository.getParamFields(paramName, params);
            for (String field : fields) {
                formula = RulesRepository.getParamValue(paramName, field, params);
                // findFieldForColumn returns null for an unknown column, unlike getFieldForColumn
                // used elsewhere.
                Field outFormatedDataField = formatedDataType.findFieldForColumn(field.trim());
                if (outFormatedDataField == null) {
                    message = Message.error("msg.di.aggregationRule.invalidField")
                            .set("RULE_NAME", ruleKey.getRuleName())
                            .set("TABLE_NAME", formatedDataType.getTableName())
                            .set("COLUMN_NAME", field.trim());
                    throw new MessageException(message);
                }
                Dictionary.StreamField streamField = dictionary.getStreamField(outFormatedDataField);
                Expression expression = ExpressionFactory.compileExpression(formula, streamField, stream, DIMessageHandler.EXCEPTION);
                // A column listed twice keeps only its last compiled formula.
                formulasByFormatedDataField.put(outFormatedDataField, expression);
            }
        } catch (MessageException e) {
            // Lets the specific unknown-column error, and any MessageException from compilation,
            // through unchanged.
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped in the generic message with the formula that was being
            // compiled.
            throw new MessageException(message.set("PARAM_VALUE", formula));
        }

    }

    //Rejects stream fields targeting a key field of the main DRIM type.
    private void checkStreamField(Dictionary.StreamField streamField, Dictionary.Stream stream, Message message) {

        // Throws the caller's message as soon as one targeted DRIM field is a key field of the
        // stream's main type.
        Field[] targetedDrimFields = streamField.getTargetedDrimFields();

        final List<Field> keyFields = stream.getMainDrimType().getKeyFields();

        for (Field field : targetedDrimFields) {
            if (keyFields.contains(field)) {
                throw new MessageException(message);
            }
        }
    }

    /**
     * Parses a comma-separated list of column names, trimming each. For example, "AMOUNT, QTY"
     * yields two fields; an empty value yields an empty list. A repeated name adds the field
     * twice, so it is processed twice per row.
     */
    private List<Field> getFieldsFromParam(RuleParameter[] params, String paramName, boolean onlyDoubleFieldsAndNoKeyFields) {
        String fields = RulesRepository.getParamValue(paramName, params);
        List<Field> fieldList = new ArrayList<>();
        if (!StringUtils.isEmptyString(fields)) {
            try {
                StringTokenizer fieldsTokenizer = new java.util.StringTokenizer(fields, ",");
                while (fieldsTokenizer.hasMoreElements()) {
                    Field dataField = formatedDataType.getFieldForColumn(fieldsTokenizer.nextToken().trim());
                    Message message = Message.error("msg.di.invalidRuleParam")
                            .set("PARAM_NAME", paramName)
                            .set("PARAM_VALUE", dataField.getColumnName())
                            .set("RULE_NAME", ruleKey.getRuleName())
                            .set("TABLE", ruleKey.getDrimObjectType().getTableName());
                    // Only applied to the sum, average, min and max lists; group-by fields may be
                    // of any type.
                    if (onlyDoubleFieldsAndNoKeyFields && !(dataField instanceof DoubleField)) {//summable fields should be double fields
                        throw new MessageException(message);
                    }
                    if(onlyDoubleFieldsAndNoKeyFields) {
                        Dictionary.StreamField streamField = dictionary.getStreamField(dataField);
                        checkStreamField(streamField, stream, message);
                    }
                    fieldList.add(dataField);
                }
            } catch (Exception e) {
                // Any failure inside the loop, including the MessageException thrown above, is
                // replaced by this message quoting the full parameter value.
                throw new MessageException(Message.error("msg.di.invalidRuleParam")
                        .set("PARAM_NAME", paramName)
                        .set("PARAM_VALUE", fields)
                        .set("RULE_NAME", ruleKey.getRuleName())
                        .set("TABLE", ruleKey.getDrimObjectType().getTableName()));
            }
        }
        return fieldList;
    }

    /**
     * Returns true when the row must be skipped. Each filter parameter is a formatted-data column
     * name, filled from the current row before accept is called.
     */
    private boolean isNotAcceptedByFilter(AccessorProvider accessorProvider, FollowupHandler followupHandler) {
        if (expertTypedFilter == null) {
            return false;
        }
        String[] params = expertTypedFilter.getParams();
        for (String param : params) {
            Object value = accessorProvider.getValue(formatedDataType.getFieldForColumn(param));
            expertTypedFilter.setParam(param, value);
        }
        return !expertTypedFilter.accept(followupHandler);
    }

    private void logException(FollowupHandler followupHandler, List<Long> toBeUpdatedAudits, Exception e) {
        Message message = Message.error("msg.di.aggregationError");
        // With no audit line to attach the error to, it is thrown to the caller instead.
        if(toBeUpdatedAudits.isEmpty()){
            throw new MessageException(message, e);
        }
        Iterator<Long> iterator = toBeUpdatedAudits.iterator();
        while(iterator.hasNext()){
            Long auditId = iterator.next();
            followupHandler.enterLineLoads(auditId);
            followupHandler.addMessage(null, message, e);
            // Each recorded audit line gets the error and the STATUS_LOAD_FAILED status; the
            // second argument is true only for the last one.
            followupHandler.leaveLineLoads(TIntegrationStatusType.STATUS_LOAD_FAILED, !iterator.hasNext());
        }
    }

    /**
     * Loads and transco loaded fields.
     */
    private void load(Db db, FollowupHandler followupHandler, Map<Field, Object> valuesOfLinesAddedByField, TranscoValuesHolder transcoValuesHolder,  RulesManager.AutoCreation autoCreation, AggregationWrapper aggregationWrapper) {
        // Nothing is written for an empty group, for instance when the stream returned no accepted
        // row.
        if (aggregationWrapper.containsAggregatedLines()) {
            // The new aggregated row's FORMATED_DATA_ID takes an id from the audit sequence, which
            // is then used for its audit line, linking the two as for imported rows.
            Long newAuditId = db.getNextIdLong(DIAuditType.INSTANCE, 1L);
            aggregationWrapper.setAggregatedFieldValue(formatedDataKeyField, newAuditId);
            // Formulas and transcoding run before the audit line is created and the changes are
            // applied.
            loadAddedLine(aggregationWrapper, valuesOfLinesAddedByField, followupHandler, transcoValuesHolder, autoCreation, db);
            aggregationWrapper.createAuditForAggregatedLine(newAuditId);
            aggregationWrapper.applyIfNeeded();
        }
        // Always resets the wrapper for the next group, even when nothing was written.
        aggregationWrapper.startNewAggregatedLine();
    }

    /**
     * Loads the aggregated line.
     * Evaluates the update formulas on the aggregated values, sets their results with
     * {@link AggregationWrapper#setAggregatedFieldValue(Field, Object)} and transcodes them.
     */
    private void loadAddedLine(AggregationWrapper aggregationWrapper, Map<Field, Object> valuesOfLinesAddedByField, FollowupHandler followupHandler, TranscoValuesHolder transcoValuesHolder,  RulesManager.AutoCreation autoCreation, Db db) {
        // Only fields that have an update formula are set and transcoded here.
        for(Map.Entry<Field, Expression> entry : formulasByFormatedDataField.entrySet()){
            Expression expression = entry.getValue();
            String[] params = expression.getParams();
            for(String param : params){
                // Formula parameters are stream field names; each is mapped to its formatted-data
                // field, whose aggregated value is read from the shared map, or null if absent.
                Dictionary.StreamField streamField = stream.getField(param);
                expression.setParam(param, valuesOfLinesAddedByField.get(streamField.getFormattedDataField()));
            }
            Object formulaResult  = expression.evaluate(followupHandler);
            Field formatedDataField = entry.getKey();
            aggregationWrapper.setAggregatedFieldValue(formatedDataField, formulaResult);
            transcode(db, aggregationWrapper, formatedDataField, followupHandler, transcoValuesHolder, autoCreation);
        }
    }

    /**
     * Transcodes formatedDataField if transco exists for it and sets AGGREGATED value.
     */
    private void transcode(Db db, AggregationWrapper aggregationWrapper, Field formatedDataField, FollowupHandler followupHandler, TranscoValuesHolder internalTranscoValuesHolder,  RulesManager.AutoCreation autoCreation) {
        // Fields without a transco are left as set by the formula.
        if(!internalTranscoValuesHolder.hasTransco(formatedDataField)){
            return;
        }
        Field externalDrimField = internalTranscoValuesHolder.getExternalDrimField((StringField)formatedDataField);
        Dictionary.StreamField streamField = dictionary.getStreamField(formatedDataField);
        Object value = aggregationWrapper.getAggregatedFieldValue(formatedDataField);
        // A null value is not transcoded; a warning is logged only when the field has an external
        // DRIM target.
        if(value == null){
            if(externalDrimField != null){
                followupHandler.addMessage(streamField.getName(),
                        Message.warning("msg.di.transcoFailedNullValue")
                                .set("FIELD", formatedDataField.getColumnName())
                                .set("TABLE", formatedDataField.getObjectType().getTableName()), null);
            }
            return;
        }

        TranscodedValueProvider valueProvider = internalTranscoValuesHolder.getValues((StringField)formatedDataField);
        valueProvider.setOperands(TranscoOperandsAccessor.NULL, db, streamField, followupHandler);
        // The value provider returns null when no transcoded value is known for this value.
        Integer transcodedValue = (Integer) valueProvider.getTranscodedValue(value);

        if (transcodedValue == null) {
            // Without auto-creation for the target type an error is logged and null is kept;
            // otherwise a new id is allocated and cached with put, so a later row with the same
            // value reuses it.
            if (!autoCreation.isActivated(externalDrimField.getObjectType())) {
                followupHandler.addMessage(streamField.getName(),
                        Message.error("msg.di.transcoFailed")
                                .set("VALUE", value.toString())
                                .set("FIELD", externalDrimField.getColumnName())
                                .set("TABLE", valueProvider.getTranscodedObjectType(externalDrimField.getObjectType(), db).getTableName()), null);
            } else {
                transcodedValue = db.getNextId(externalDrimField.getObjectType(), 1);
                valueProvider.put(value, transcodedValue);
            }
        }
        // The result, possibly null, is written to the field's transcoded counterpart.
        aggregationWrapper.setAggregatedFieldValue((Field<Integer>)streamField.getTranscodedField(), transcodedValue);
    }


    /**
     * Builds the group key from the current row's group-by values; two keys are equal when their
     * field-to-value maps are equal.
     */
    private AggregationKey getCurrentKey(FieldAccessorHolders fieldAccessorHolders) {
        AggregationKey aggregationKey = new AggregationKey();
        for (Field field : groupByFields) {
            aggregationKey.set(field, fieldAccessorHolders.getValue(field));
        }
        return aggregationKey;
    }


    /**
     * Feeds the current row's value of each field to the aggregator.
     */
    private void process(FieldAggregator fieldsAggregator, FieldAccessorHolders fieldAccessorHolders, Collection<Field> fields) {
        for (Field field : fields) {
            fieldsAggregator.add(field, fieldAccessorHolders.getValue(field));
        }

    }

    /**
     * Joins each formatted-data row to its audit line by FORMATED_DATA_ID, limits both sides to
     * the session, and keeps statuses TRANSCOS_OK or LOAD_FAILED that are not duplicates. Rows
     * reset to TRANSCOS_OK by AggregationDeleter are therefore eligible again.
     */
    private MoStream initStream(Db db, ObjectType formatedDataType, FieldAccessorHolders fieldAccessorHolders, Integer sessionId) {
        Constraint statusConstraint = and(
                equal(formatedDataType.getFieldForColumn("SESSION_ID"), sessionId),
                equal(formatedDataKeyField, DIAuditType.ID),
                equal(DIAuditType.SESSION_ID, sessionId),
                or(
                        equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK),
                        equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)
                ),
                isNull(DIAuditType.DUPLICATED_LINE_ID));
        QueryBuilder queryBuilder = db.getQueryBuilder(formatedDataType, statusConstraint);
        // Every column is registered, so any field can later be read by the filter, the key or the
        // aggregators.
        for (Field field : formatedDataType.getFields()) {
            fieldAccessorHolders.register(field, queryBuilder.retrieve(field));
        }
        for (Field field : groupByFields) {
            queryBuilder.orderBy(field);
        }
        // Ordering by group-by fields keeps each group contiguous; the final key order fixes the
        // row order within a group.
        queryBuilder.orderBy(formatedDataKeyField);
        return queryBuilder.getQuery().executeAsStream();
    }


    /**
     * Value of the group-by fields of one row, compared with the previous row's key to detect
     * group boundaries.
     */
    private static class AggregationKey {
        private final Map<Field, Object> valuesByField = new HashMap<>();

        /**
         * @param field value for this field will be considered as part of the key. Setting an already set field replaces its value.
         * @param value a low level value for the field.
         */
        private void set(Field field, Object value) {
            valuesByField.put(field, value);
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AggregationKey that = (AggregationKey) o;

            return valuesByField.equals(that.valuesByField);
        }

        public int hashCode() {
            return valuesByField.hashCode();
        }
    }

    /**
     * Narrow read access to the current row, implemented by the method reference on
     * FieldAccessorHolders.
     */
    private interface AccessorProvider{
        <T> T getValue(Field<T> f);
    }
}
