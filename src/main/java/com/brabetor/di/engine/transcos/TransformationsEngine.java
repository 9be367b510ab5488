/*
 * Runs the per-row modification pass of an integration session. For each row of the context's
 * MoStream it evaluates field formulas, then external transcos, format default values and internal
 * transcos that turn codes into object ids, and finally records the row. Read holders (the values
 * later steps read) and UpdatableObjectAccessor write accessors (the values to be stored) are
 * shared through TransformationsContext and are re-seeded at the start of every row. Each row's
 * outcome is reported to the FollowupHandler, and pending updates are applied and committed every
 * commitFrequency rows. A formula failure skips the transco steps, and a transco failure rolls the
 * row's written values back to what was imported.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.NextIdOptimizedDelegatingDb;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.Dictionary.Stream;
import com.brabetor.di.dictionaries.Dictionary.StreamField;
import com.brabetor.di.engine.transcos.ExternalTranscoManager.ExternalTransco;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.engine.transcos.providers.TranscodedValueProvider;
import com.brabetor.di.engine.transcos.transposition.TranspositionContainer;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.formats.ParametersProvider.FieldFormatParameters;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

public class TransformationsEngine {
    private static final Log LOG = LogFactory.getLog(TransformationsEngine.class);
    /**
     * Number of rows between two progress log lines in logEndOfLine.
     */
    private static final int END_OF_LINE_LOG_THRESHOLD = 10000;
    private final Db db;
    private final RulesManager rulesManager;
    private final FollowupHandler followupHandler;
    private final ExternalTranscoManager externalTranscoManager;
    private final TransformationsContext transformationsContext;
    /**
     * Dictionary stream of the session being run; it is set at the start of
     * applyAllTransformations and read by applyFormulas and impliedTranscos, so those only work
     * during a run.
     */
    private Stream stream;

    public TransformationsEngine(Db db, RulesManager rulesManager, ExternalTranscoManager externalTranscoManager, Dictionary dictionary, FollowupHandler followupHandler) {
        // Commits and id allocation in this class go through this wrapper, while the context built
        // below receives the Db exactly as passed in.
        this.db = new NextIdOptimizedDelegatingDb(db);
        this.rulesManager = rulesManager;
        this.followupHandler = followupHandler;
        this.externalTranscoManager = externalTranscoManager;
        transformationsContext = new TransformationsContext(followupHandler, db, dictionary, externalTranscoManager);
    }

    /**
     * Drives one session: it initialises the context, processes rows one by one until the MoStream
     * is exhausted, then applies the updates still pending since the last commit point. The
     * context is closed even when a row throws, but leaveTranscos is reached only on success. It
     * returns the context's internal transco holder, which by then also holds any ids created
     * during the run.
     */
    public TranscoValuesHolder applyAllTransformations(Integer sessionId, String streamName, StreamField[] impactedStreamFields, ParametersProvider parametersProvider, Integer blockId) {
        LOG.info("Transformations, transcos, default values start\nApplying Modifications on sessionId:" + sessionId + "\nInitialization of Modifications Engine");
        int commitFrequency = parametersProvider.getCommitFrequency();
        followupHandler.enterTranscos();
        transformationsContext.init(impactedStreamFields, parametersProvider, streamName, sessionId, blockId);
        stream = transformationsContext.getDictionaryStream();
        LOG.info("Applying Modifications");
        long currentTime = System.currentTimeMillis();
        try {
            // The MoStream is closed before the final applyAll, because the try-with-resources
            // block ends with the loop.
            try (MoStream moStream = transformationsContext.getMoStream()) {
                int count = 0;
                while (moStream.next()) {
                    // count is the number of rows finished so far; it comes back one higher per
                    // row and drives both the commit and the logging cadence.
                    count = applyTransformations(impactedStreamFields, parametersProvider, commitFrequency, count);
                    currentTime = logEndOfLine(count, currentTime);
                }
            }
            // Flushes the rows processed after the last commit point; with a frequency of 500 and
            // 1234 rows, rows 1001 to 1234 are applied only here.
            transformationsContext.applyAll();
            LOG.info("End of Modifications");
            followupHandler.leaveTranscos();
        } finally {
            transformationsContext.close();
        }
        return transformationsContext.getInternalTranscoValuesHolder();
    }

    /**
     * Processes the current MoStream row and returns count plus one. A fresh
     * TranspositionContainer is made per row, so no transposition state crosses rows.
     */
    private int applyTransformations(StreamField[] impactedStreamFields, ParametersProvider parametersProvider, int commitFrequency, int count) {
        TranspositionContainer transpositionContainer = new TranspositionContainer(impactedStreamFields, followupHandler);
        AccessorHolder<Long> idAccessor = transformationsContext.getIdAccessor();
        // Read holders are cleared before the write accessors are seeded, because
        // clearUpdatableAccessors reads each holder's value as the row's imported value.
        resetReadAccessors();
        clearUpdatableAccessors();
        Long auditId = idAccessor.getAccessor().get();
        followupHandler.enterLineTranscodifications(auditId);
        // Exposes the row's audit id as an operand to the expressions evaluated for this row.
        transformationsContext.getFormatedDataIdOperand().setValue(auditId);
        Integer status;
        // Only a row whose formulas all evaluated goes on to transcos, default values and the row
        // update; otherwise it is counted with STATUS_TRANSFORMATIONS_FAILED and update is not
        // called for it.
        if (applyFormulas(stream, transpositionContainer)) {
            status = processTranscos(impactedStreamFields, parametersProvider, transpositionContainer);
            // The line is closed before default values and update run, with the same count that
            // updateMo then tests, so the followup's commit flag and the actual commit agree.
            count = leaveLineTranscodifications(commitFrequency, count, status);
            transpositionContainer.processDefaultValues(transformationsContext);
            updateMo(commitFrequency, count);
        } else {
            count = leaveLineTranscodifications(commitFrequency, count, TIntegrationStatusType.STATUS_TRANSFORMATIONS_FAILED);
            // Failed rows still advance the commit schedule, so earlier rows get applied and
            // committed on time.
            if (isCommitPlanned(count, commitFrequency)) {
                transformationsContext.applyAll();
                db.commit();
            }
        }
        return count;
    }

    /**
     * The status stays STATUS_TRANSCOS_OK unless impliedTranscos fails, either on its own lookup
     * or on a field left erroneous by externalTranscos; in that case every write accessor is
     * rolled back.
     */
    private Integer processTranscos(StreamField[] impactedStreamFields, ParametersProvider parametersProvider, TranspositionContainer transpositionContainer) {
        Integer status = TIntegrationStatusType.STATUS_TRANSCOS_OK;
        Set<Field> erroneousFields = externalTranscos(impactedStreamFields, parametersProvider, transpositionContainer);
        if (!impliedTranscos(erroneousFields, transpositionContainer)) {
            status = TIntegrationStatusType.STATUS_TRANSCOS_FAILED;
            resetDataModifiedByExternalTransco(transformationsContext.getModifiedValuesAccessorsByField(), transpositionContainer);
        }
        return status;
    }

    /**
     * Records the current row through the context, then applies and commits all pending work when
     * count is a multiple of commitFrequency.
     */
    private void updateMo(int commitFrequency, int count) {
        transformationsContext.update();
        if (isCommitPlanned(count, commitFrequency)) {
            transformationsContext.applyAll();
            db.commit();
        }
    }

    /**
     * Increments first so the commit test is 1-based: with a frequency of 100, the 100th row, not
     * the 101st, is reported as followed by a commit.
     */
    private int leaveLineTranscodifications(int commitFrequency, int count, Integer status) {
        count++;
        followupHandler.leaveLineTranscodifications(status, isCommitPlanned(count, commitFrequency));
        return count;
    }

    /**
     * Rolls back every write accessor, including those set by formulas, not only those touched by
     * external transcos, and empties the transposition container.
     */
    private void resetDataModifiedByExternalTransco(Map<Field, UpdatableObjectAccessor> modifiedValuesAccessorsByField, TranspositionContainer transpositionContainer) {
        Set<Field> fields = modifiedValuesAccessorsByField.keySet();
        for (Field field : fields) {
            UpdatableObjectAccessor accessor = modifiedValuesAccessorsByField.get(field);
            accessor.rollbackToDatabaseValue();
            transpositionContainer.clear();
        }
    }


    /**
     * Evaluates every formula of the context for the current row and returns false if any
     * evaluation threw. Results that did evaluate are still written even when another formula
     * failed.
     */
    private boolean applyFormulas(Stream stream, TranspositionContainer transpositionContainer) {
        boolean hasError = false;
        Map<Field, Object> toBeModifiedValues = new HashMap<Field, Object>();
        for (Entry<Field, Expression> entry : transformationsContext.getFormulasByField().entrySet()) {
            Field formattedDataField = entry.getKey();
            String targetFieldName = transformationsContext.getTargetTranspositionFieldColumnName();
            StreamField streamField = stream.getField(targetFieldName);
            // A formula runs when no transposition target column is set, when that column is not a
            // transposed output, or when the formula's own field is that column. An empty name
            // short-circuits before streamField is used.
            if ((targetFieldName.isEmpty() || !streamField.isTransposedOutput() || targetFieldName.equals(formattedDataField.getName()))) {
                Expression expression = entry.getValue();
                String[] params = expression.getParams();
                // Each parameter that names a stream field gets that field's current stream value;
                // names that match no field keep whatever the expression already holds.
                for (String param : params) {
                    StreamField field = stream.getField(param);
                    if (field != null) {
                        expression.setParam(param, transformationsContext.getStreamValue(field.getFormattedDataField()));
                    }
                }
                try {
                    Object modifiedValue = expression.evaluate(followupHandler);
                    toBeModifiedValues.put(formattedDataField, modifiedValue);
                } catch (Exception e) {
                    hasError = true;
                }
            }
        }
        // Results are written only after all formulas have been evaluated, so no result enters the
        // accessors while other formulas are still being evaluated.
        for (Entry<Field, Object> entry : toBeModifiedValues.entrySet()) {
            Field formatedDataField = entry.getKey();
            MutableAccessorHolder accessorHolder = transformationsContext.getReadAccessorsByField().get(formatedDataField);
            Object modifiedValue = entry.getValue();
            accessorHolder.setModifiedValue(modifiedValue);
            UpdatableObjectAccessor writeAccessor = transformationsContext.getModifiedValuesAccessorsByField().get(formatedDataField);
            // A null result becomes the write accessor's default value here.
            writeAccessor.setCurrentValue(modifiedValue);
            transpositionContainer.toggleInputCodeUpdated(transformationsContext.getTransposedInputCode());
        }
        return !hasError;
    }

    /**
     * Looks up each impacted field's external transco code and writes the transcoded value,
     * falling back to the field's code formula when the lookup gives null. It returns the fields
     * that ended with neither a value nor a format default.
     */
    private Set<Field> externalTranscos(StreamField[] impactedStreamFields, ParametersProvider parametersProvider, TranspositionContainer transpositionContainer) {
        Set<Field> erroneousFields = new HashSet<Field>();
        Map<Field, Object> toBeModifiedValues = new HashMap<Field, Object>();
        for (StreamField streamField : impactedStreamFields) {
            Field formatedDataField = streamField.getFormattedDataField();
            ExternalTransco transco = externalTranscoManager.getTransco(streamField);
            // Transposed output fields are transcoded only when the context reports a transcodable
            // typogen; fields without an external transco are skipped.
            if ((!streamField.isTransposedOutput() || transformationsContext.isTranscodableTypogen()) && transco != null) {
                TranscoInputsFields transcoInputFields = transco.getInputFields();
                TranscoExternalCode externalCode = transcoInputFields.getTranscoExternalCode(followupHandler, transformationsContext.getReadAccessorsByField(), streamField, transco);
                Object transcodedValue = transco.getTranscodedValue(externalCode);
                if (transcodedValue == null) {
                    FieldFormatParameters parameters = parametersProvider.getParameters(streamField);
                    Expression expression = parameters.getCodeFormulaExpression();
                    // Without a code formula, the lookup failure becomes a warning and the field
                    // is flagged erroneous. With one, its parameters are filled by stream value
                    // name and its result is used, and any throw flags the field.
                    if (expression == null) {
                        followupHandler.addMessage(
                                streamField.getName(),
                                Message.warning("msg.di.externalTranscoFailed").set("VALUE", externalCode.stringifyValues()).set("TRANSCO", transco.getName()).set(
                                        "FIELD", formatedDataField.getColumnName()), null);
                        erroneousFields.add(formatedDataField);
                    } else {
                        try {
                            String[] params = expression.getParams();
                            for (String param : params) {
                                Object value = transformationsContext.getStreamValue(param);
                                expression.setParam(param, value);
                            }
                            transcodedValue = expression.evaluate(followupHandler);
                        } catch (Exception e) {
                            erroneousFields.add(formatedDataField);
                        }
                    }
                }
                // The value is stored and associated with the code even when it is still null, so
                // a failed field is written as its accessor's default.
                toBeModifiedValues.put(formatedDataField, transcodedValue);
                transco.setAssociation(externalCode, transcodedValue);
            }
        }
        // As in applyFormulas, writes happen after all lookups and update both the write accessor
        // and the read holder that later steps read.
        for (Entry<Field, Object> entry : toBeModifiedValues.entrySet()) {
            Field toBeModifiedField = entry.getKey();
            Object value = entry.getValue();
            UpdatableObjectAccessor writeAccessor = transformationsContext.getModifiedValuesAccessorsByField().get(toBeModifiedField);
            writeAccessor.setCurrentValue(value);
            transpositionContainer.toggleInputCodeUpdated(transformationsContext.getTransposedInputCode());
            MutableAccessorHolder accessorHolder = transformationsContext.getReadAccessorsByField().get(toBeModifiedField);
            accessorHolder.setModifiedValue(value);
        }
        // Default values may take erroneous fields off the set, so a field whose transco failed
        // but that has a format default does not fail the row.
        applyDefaultValues(transpositionContainer, erroneousFields);
        return erroneousFields;
    }

    /**
     * For each written field whose read holder yields null while a format default exists, it puts
     * the default into the read holder, reports it as info and clears the field's error.
     */
    private void applyDefaultValues(TranspositionContainer transpositionContainer, Set<Field> erroneousFields) {
        for (Entry<Field, UpdatableObjectAccessor> entry : transformationsContext.getModifiedValuesAccessorsByField().entrySet()) {
            Field formatedDataField = entry.getKey();
            MutableAccessorHolder accessorHolder = transformationsContext.getReadAccessorsByField().get(formatedDataField);
            Object databaseValue = accessorHolder.getAccessor().get();
            boolean isTransposedField = isTransposedField(transpositionContainer, formatedDataField);
            Object formatDefaultValue = transpositionContainer.getDefaultValue(formatedDataField, transformationsContext, !isTransposedField);
            if (databaseValue == null && formatDefaultValue != null) {
                accessorHolder.setModifiedValue(formatDefaultValue);
                String formatedDataFieldName = formatedDataField.getName();
                String transposedInputCode = transformationsContext.getTransposedInputCode();
                // The transposed input code is shown in parentheses, e.g. " (X1)", only for a
                // field that takes part in the transposition; otherwise that part of the message
                // is empty.
                followupHandler.addMessage(
                        formatedDataFieldName,
                        Message.info("msg.di.transco.applyDefaultValue").set("VALUE", stringify(formatDefaultValue)).set("FIELD", formatedDataFieldName).set("TRANSPOSED_INPUT_CODE",
                                transposedInputCode != null && isTransposedField ? " (" + transposedInputCode + ")" : "").set("TABLE", formatedDataField.getObjectType().getTableName()), null);
                erroneousFields.remove(formatedDataField);
            }
        }
    }

    /**
     * True when the stream has a transposition and the matching impacted stream field is one of
     * its input or output fields.
     */
    private boolean isTransposedField(TranspositionContainer transpositionContainer, Field formatedDataField) {
        if (transformationsContext.getDictionaryStream().getTransposition() == null) {
            return false;
        }
        StreamField streamField = getStreamField(transpositionContainer, formatedDataField);
        return transformationsContext.getDictionaryStream().getTransposition().getInputFields().contains(streamField)
                || transformationsContext.getDictionaryStream().getTransposition().getOutputFields().contains(streamField);
    }

    /**
     * Finds the impacted stream field whose name equals the field's column name. The scan does not
     * stop at a match, so the last match wins, and null is returned when none matches.
     */
    @Nullable
    private StreamField getStreamField(TranspositionContainer transpositionContainer, Field formatedDataField) {
        StreamField streamField = null;
        for (StreamField impactedStreamField : transpositionContainer.getImpactedStreamFields()) {
            if (impactedStreamField.getName().equals(formatedDataField.getColumnName())) {
                streamField = impactedStreamField;
            }
        }
        return streamField;
    }

    /**
     * Dates are formatted with DateUtils.format, and other values with StringUtils.toString.
     */
    private String stringify(Object formatDefaultValue) {
        if (formatDefaultValue instanceof Date) {
            return DateUtils.format((Date) formatDefaultValue);
        }
        return StringUtils.toString(formatDefaultValue);
    }

    /**
     * Resolves every internal transco field's value to an object id, stores it in the field's
     * transcoded-id accessor, and returns false if any field failed. All fields are processed even
     * after a failure, so each one gets its message.
     */
    private boolean impliedTranscos(Set<Field> erroneousFields, TranspositionContainer transpositionContainer) {
        boolean hasError = false;
        Map<Field, UpdatableGenericAccessor<Integer>> updateAccessorsByField = transformationsContext.getTranscodedIdsAccessorsByField();
        Map<Field, UpdatableObjectAccessor> modifiedValuesAccessorsByField = transformationsContext.getModifiedValuesAccessorsByField();
        TranscoValuesHolder internalTranscoValuesHolder = transformationsContext.getInternalTranscoValuesHolder();
        for (StringField formatedDataField : internalTranscoValuesHolder.getFormatedDataFields()) {
            UpdatableGenericAccessor<Integer> updateAccessor = updateAccessorsByField.get(formatedDataField);
            // Cleared first so that a field that fails or has no value stores null rather than the
            // previous row's id.
            updateAccessor.setValue(null);
            if (erroneousFields.contains(formatedDataField)) {
                hasError = true;
            } else {
                StreamField streamField = internalTranscoValuesHolder.getStreamField(formatedDataField);
                TranscodedValueProvider valueProvider = internalTranscoValuesHolder.getValues(formatedDataField);
                AccessorHolder accessorHolder = transformationsContext.getReadAccessorsByField().get(formatedDataField);
                Object value = accessorHolder.getAccessor().get();
                Field externalDrimField = internalTranscoValuesHolder.getExternalDrimField(formatedDataField);
                // A null value is not an error: the id stays null, and a warning is added only
                // when the field has an externalDrimField.
                if (value == null) {
                    if (externalDrimField != null) {
                        followupHandler
                                .addMessage(
                                        streamField.getName(),
                                        Message.warning("msg.di.transcoFailedNullValue").set("FIELD", formatedDataField.getColumnName()).set("TABLE", formatedDataField.getObjectType().getTableName()),
                                        null);
                    }
                } else {
                    // The provider reads other operands through the stream and the current row's
                    // read holders.
                    valueProvider.setOperands(new TranscoOperandsAccessorImpl(stream, transformationsContext.getReadAccessorsByField()), db, streamField, followupHandler);
                    Integer transcodedValue = (Integer) valueProvider.getTranscodedValue(value);
                    if (transcodedValue == null) {
                        // When no id exists, auto-creation is on for the target type and creation
                        // is enabled for the field, a new id is drawn from db and put in the
                        // provider, so later rows with the same value reuse it instead of drawing
                        // another.
                        if (rulesManager.isAutoCreateActivated(externalDrimField.getObjectType()) && internalTranscoValuesHolder.isCreateEnable(formatedDataField)) {
                            Integer nextId = db.getNextId(externalDrimField.getObjectType(), 1);
                            transcodedValue = nextId;
                            valueProvider.put(value, nextId);
                        } else {
                            // Otherwise the field's write accessor returns to its imported value,
                            // its transposed input code is dropped and the row is marked failed.
                            UpdatableObjectAccessor accessor = modifiedValuesAccessorsByField.get(formatedDataField);
                            if (accessor != null) {
                                accessor.rollbackToDatabaseValue();
                                transpositionContainer.remove(transformationsContext.getTransposedInputCode());
                            }
                            followupHandler.addMessage(
                                    streamField.getName(),
                                    Message.error("msg.di.transcoFailed").set("VALUE", value.toString()).set("FIELD", externalDrimField.getColumnName()).set(
                                            "TABLE", valueProvider.getTranscodedObjectType(externalDrimField.getObjectType(), db).getTableName()), null);
                            hasError = true;
                        }
                    }
                    // For the MAIN_SECURITY_CODE field, the code-to-id mapping is passed to the
                    // default value handler, where the id may be null.
                    if ("MAIN_SECURITY_CODE".equals(streamField.getName())) {
                        followupHandler.getDefaultValueHandler().mapInstrumentIdToCode((String) value, transcodedValue);
                    }
                    updateAccessor.setValue(transcodedValue);
                }
            }

        }
        return !hasError;
    }

    /**
     * Every 10000th row logs the milliseconds since the previous log and returns the new
     * timestamp; other rows return current unchanged. For example, at count 20000 with the
     * previous log 3500 ms earlier, it logs "Transcoded : 20000 ==> 3500".
     */
    private long logEndOfLine(int count, long current) {
        long returnValue = current;
        if (count % END_OF_LINE_LOG_THRESHOLD == 0) {
            long frozenCurrentTime = System.currentTimeMillis();
            LOG.info("Transcoded : " + count + " ==> " + (frozenCurrentTime - current));
            returnValue = frozenCurrentTime;
        }
        return returnValue;
    }

    /**
     * commitFrequency must not be zero, because % by zero throws ArithmeticException; with a
     * frequency of 500, counts 500, 1000 and so on are commit points.
     */
    private boolean isCommitPlanned(int count, int commitFrequency) {
        return count % commitFrequency == 0;
    }

    private void resetReadAccessors() {
        for (MutableAccessorHolder accessorHolder : transformationsContext.getReadAccessorsByField().values()) {
            accessorHolder.clear();
        }
    }

    /**
     * Seeds each write accessor with its read holder's value as the row's imported value. This may
     * bring in the accessor's default, and it also sets the value that rollbackToDatabaseValue
     * returns to.
     */
    private void clearUpdatableAccessors() {
        for (Entry<Field, UpdatableObjectAccessor> entry : transformationsContext.getModifiedValuesAccessorsByField().entrySet()) {
            MutableAccessorHolder valueFromDISTable = transformationsContext.getReadAccessorsByField().get(entry.getKey());
            entry.getValue().setImportedValue(valueFromDISTable.getAccessor().get(), transformationsContext);
        }
    }

    /**
     * Passed to internal transco value providers so they can read the stream and the current row's
     * read holders; getValueFromDISTable returns the holder for a formatted data field.
     */
    static class TranscoOperandsAccessorImpl implements TranscoOperandsAccessor {
        private final Stream stream;
        private final Map<Field, MutableAccessorHolder> readAccessorsByField;

        TranscoOperandsAccessorImpl(Stream stream, Map<Field, MutableAccessorHolder> readAccessorsByField) {
            this.stream = stream;
            this.readAccessorsByField = readAccessorsByField;
        }

        @Override
        public Stream getStream() {
            return stream;
        }

        @Override
        public AccessorHolder getValueFromDISTable(Field formatedDataField) {
            return readAccessorsByField.get(formatedDataField);
        }
    }


}
