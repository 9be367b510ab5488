/*
 * Reads one source into formatted-data objects for a single dictionary stream, using a per-field
 * column mapping, per-field parameters, activated rules and named additional processes. The
 * constructor fills in stream fields the mapping omits, taking them from a mapped default field or
 * a default value. It then drops additions that would leave an otherwise untouched object type
 * without all its key fields, and only after that builds the hash calculator. read loops over the
 * source rows and filters each line through column filters and the expert filter. For each
 * accepted line it runs one parsing operation per field, sets key and full hashes, hands the
 * object to the destination and applies the destination every commit-frequency accepted lines. It
 * reports statuses and messages to the followup handler and closes the source in all cases.
 */
package com.brabetor.di.formats;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.Dictionary.Stream;
import com.brabetor.di.dictionaries.Dictionary.StreamField;
import com.brabetor.di.engine.extractor.FormatedDataContainer;
import com.brabetor.di.engine.extractor.FormatedDataContainer.StopExtractingException;
import com.brabetor.di.engine.load.duplicates.HashCalculator;
import com.brabetor.di.engine.transcos.TranscoInputsFields;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider.FieldFormatParameters;
import com.brabetor.di.parsers.Parser;
import com.brabetor.di.parsers.ParserFactory;
import com.brabetor.di.rules.Rule.RuleParameter;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.Source.InvalidColumnException;
import com.brabetor.di.sources.factories.transposed.TransposedValues;

import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_EXTRACTION_FAILED;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_EXTRACTION_OK;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FormatImpl implements Format {

    private static final Log log = LogFactory.getLog(FormatImpl.class);

    private final String formatName;
    private final String streamName;
    private final Dictionary dictionary;

    /**
     * Stream field to source column. The constructor adds entries for defaulted fields and removes
     * pruned ones, so the map passed in is changed in place. Its keys drive both the column reads
     * and the per-column line filters.
     */
    private final Map<Dictionary.StreamField, FieldColumn> mappingByField;
    /**
     * Per-field parameters, also changed in place by the constructor. An entry whose source
     * formula is set produces a formula-based parsing operation.
     */
    private final Map<Dictionary.StreamField, FieldFormatParameters> paramsByField;
    /**
     * Multi-valued: one rule key can carry several parameters, which getRuleParameters returns
     * together.
     */
    private final MultiValuesHashMap<RuleKey, RuleParameter> activatedRules;
    private final FormatParameters parameters;
    /**
     * Looked up by the fixed names used in the getters below; a name with no entry yields null.
     */
    private final Map<String, AdditionnalProcess> additionnalProcessByName;
    /**
     * Either null or ExpertFilter.NULL means every line passes this filter. The same instance is
     * reused for every line, so its parameters are overwritten line by line.
     */
    private final ExpertFilter expertFilter;

    private final boolean allowEmptySource;

    private final HashCalculator hashCalculator;

    FormatImpl(String formatName, String stream, Dictionary dictionary, Map<Dictionary.StreamField, FieldColumn> mappingByField, Map<Dictionary.StreamField, FieldFormatParameters> paramsByField, MultiValuesHashMap<RuleKey, RuleParameter> activatedRules,
               FormatParameters parameters, Map<String, AdditionnalProcess> additionnalProcessByName, ExpertFilter expertFilter, boolean allowEmptySource) {
        this.expertFilter = expertFilter;
        this.formatName = formatName;
        this.streamName = stream;
        this.dictionary = dictionary;
        this.mappingByField = mappingByField;
        this.paramsByField = paramsByField;
        this.activatedRules = activatedRules;
        this.parameters = parameters;
        this.additionnalProcessByName = additionnalProcessByName;
        this.allowEmptySource = allowEmptySource;

        // Runs before the hash calculator is created, so any query that creation makes on this
        // format already sees the defaulted fields and the pruning.
        addDefaultFieldsForOmittedFields(dictionary);

        hashCalculator = HashCalculator.init(this, dictionary.getStream(stream), this);
    }

    @Override
    public String getName() {
        return formatName;
    }

    @Override
    public String getStreamName() {
        return streamName;
    }

    @Override
    public FormatParameters getParameters() {
        return parameters;
    }

    @Override
    public boolean shouldFailOnTrueDoubles() {
        return parameters.shouldFailOnTrueDoubles();
    }

    @Override
    public int getCommitFrequency() {
        return parameters.getCommitFrequency();
    }

    @Override
    public boolean isBestEffort() {
        return parameters.isBestEffort();
    }

    @Override
    public boolean isDebugMode() {
        return parameters.isDebugMode();
    }

    @Override
    public Integer getImpactAnalysisMode() {
        return parameters.getImpactAnalysisMode();
    }

    @Override
    public FieldFormatParameters getParameters(Dictionary.StreamField field) {
        // A field with no parameters gets FieldFormatParameters.NULL rather than null, so callers
        // need no null check.
        final FieldFormatParameters params = paramsByField.get(field);
        return params == null ? FieldFormatParameters.NULL : params;
    }

    @Override
    public RuleKey[] getActivatedRules() {
        // Each key appears once, however many parameters it carries.
        final Set<RuleKey> set = activatedRules.keySet();
        return set.toArray(new RuleKey[0]);
    }

    @Override
    public List<RuleParameter> getRuleParameters(RuleKey ruleKey) {
        return activatedRules.get(ruleKey);
    }

    @Override
    public Dictionary.StreamField[] getImpactedStreamFields() {
        // Union of mapped and parameterized fields, so a field present in both maps is listed
        // once. Called from the constructor before any defaults are added, it returns only the
        // explicitly configured fields.
        final Set<Dictionary.StreamField> all = new HashSet<Dictionary.StreamField>(
                mappingByField.keySet());
        all.addAll(paramsByField.keySet());
        return all.toArray(new Dictionary.StreamField[0]);
    }

    @Override
    public boolean hasColumnPosition(Dictionary.StreamField field) {
        return mappingByField.get(field) != null;
    }

    @Override
    public int getColumnPosition(Dictionary.StreamField field) {
        // Throws NullPointerException for an unmapped field; check hasColumnPosition first.
        return mappingByField.get(field).position;
    }

    @Override
    public AdditionnalProcess getPreExtractAdditionnalProcess() {
        return additionnalProcessByName.get("preExtractProcess");
    }

    @Override
    public AdditionnalProcess getPreTranscoAdditionnalProcess() {
        return additionnalProcessByName.get("preTranscoProcess");
    }

    @Override
    public AdditionnalProcess getPreLoadAdditionnalProcess() {
        return additionnalProcessByName.get("preLoadProcess");
    }

    @Override
    public AdditionnalProcess getEndAdditionnalProcess() {
        return additionnalProcessByName.get("endProcess");
    }

    @Override
    public AdditionnalProcess getAfterCommitAdditionnalProcess() {
        return additionnalProcessByName.get("afterCommitProcess");
    }

    @Override
    public int read(Source source, FormatedDataContainer destination, FollowupHandler followupHandler) throws StopExtractingException {
        try {
            // Paired with leaveSource in the finally block, so the handler's source context is
            // closed even when reading fails.
            followupHandler.enterSource(source.getName());

            final ObjectType formatedDataObjectType = dictionary
                    .getObjectType(streamName);

            final Dictionary.Stream stream = dictionary.getStream(streamName);

            // Built once per read, keyed by formatted-data field; a field with a source formula
            // gets the formula operation instead of a column read.
            Map<Field, Operation> parsingOperations = createParsingOperations(stream);

            final Dictionary.StreamField[] streamFields = stream.getFields();
            // Reverse lookup from formatted-data field to stream field, used for message field
            // names and for the transposed-output check.
            final Map<Field, Dictionary.StreamField> streamFieldsByField = new HashMap<Field, Dictionary.StreamField>();
            for (final Dictionary.StreamField streamField : streamFields) {
                streamFieldsByField.put(streamField.getFormattedDataField(),
                        streamField);
            }

            // count counts only accepted lines and drives commits and progress logs, while
            // rowCount counts every row read, including rejected ones.
            int count = 0;
            int srcColumnCount = 0;
            // Timestamp of the last progress log, carried forward by logEndOfLine.
            long current = System.currentTimeMillis();
            int rowCount = 0;
            while (source.next()) {
                rowCount++;
                srcColumnCount = source.getColumnCount();

                // A rejected line produces no object and does not advance count, so commit points
                // fall on multiples of the frequency counted in accepted lines.
                if (!acceptLine(source, stream, followupHandler)) {
                    continue;
                }

                final Integer status = extractLine(formatedDataObjectType, followupHandler, streamFieldsByField, parsingOperations, source, destination);
                count++;
                // The handler is told whether this line is a commit point. With a frequency of
                // 500, the 1000th accepted line passes true.
                followupHandler.completeFormatedDataCreation(status, isCommitPlanned(count));

                // Uses the same test as the line above, so the handler and the destination agree
                // on commit points. Lines after the last multiple of the frequency are not applied
                // inside this loop.
                if (isCommitPlanned(count)) {
                    destination.apply();
                }

                current = logEndOfLine(count, current);
            }

            // Returns rows read, not lines extracted: 10 rows with 3 filtered out returns 10.
            return rowCount;
        } finally {
            followupHandler.leaveSource();
            // Runs after leaveSource even when extraction throws StopExtractingException or a
            // runtime error.
            source.close();
        }
    }

    @Override
    public boolean allowsParallelRuns() {
        Stream stream = dictionary.getStream(streamName);
        // Decided by the stream's block settings, not by the format parameters.
        return stream.getBlocksSettings().allowsParallelRuns();
    }

    @Override
    public boolean shouldFailOnEmptySource() {
        return !allowEmptySource;
    }

    /**
     * For each stream field absent from the explicit configuration, it looks at the field's
     * default field. If that field is configured, the omitted field shares its column mapping and
     * wraps its parameters. Otherwise, if the field has a default value, it receives parameters
     * carrying only that value. For example, B with default field A, where A reads column 3 and B
     * is unmapped, ends up also reading column 3. Additions that fail the key check in
     * getFieldsToRemove are then removed from both maps.
     */
    private void addDefaultFieldsForOmittedFields(Dictionary dictionary) {
        // Snapshot taken before either map is modified, so it holds only the explicitly configured
        // fields.
        Collection<Dictionary.StreamField> impactedStreamFields = Arrays.asList(getImpactedStreamFields());
        Stream stream = dictionary.getStream(streamName);
        Dictionary.StreamField[] allFields = stream.getFields();
        Set<Field> impactedFields = new HashSet<Field>();
        Set<ObjectType> impactedObjectTypes = new HashSet<ObjectType>();
        // Object types and fields reached by the explicit configuration. Key fields reached this
        // way count as covered during pruning.
        for (Dictionary.StreamField streamField : impactedStreamFields) {
            Field[] targetedDrimFields = streamField.getTargetedDrimFields();
            for (Field targetedDrimField : targetedDrimFields) {
                impactedObjectTypes.add(targetedDrimField.getObjectType());
                impactedFields.add(targetedDrimField);
            }
        }

        Set<Dictionary.StreamField> addedStreamFields = new HashSet<Dictionary.StreamField>();
        for (Dictionary.StreamField field : allFields) {
            String defaultFieldName = field.getDefaultField();
            Dictionary.StreamField defaultAssociatedField = getStreamField(
                    stream, defaultFieldName);
            // Being impacted means being in at least one of the two maps, so at least one of the
            // two copies below applies. When this branch is taken, the field's own default value
            // is ignored.
            if (!impactedStreamFields.contains(field)
                    && impactedStreamFields.contains(defaultAssociatedField)) {
                if (mappingByField.keySet().contains(defaultAssociatedField)) {
                    // The FieldColumn instance is shared, not copied, so both fields use the same
                    // filter and extraction formula objects.
                    mappingByField.put(field,
                            mappingByField.get(defaultAssociatedField));
                    addedStreamFields.add(field);
                }

                if (paramsByField.keySet().contains(defaultAssociatedField)) {
                    FieldFormatParameters param = paramsByField.get(defaultAssociatedField);
                    // The wrapper forces never-overwrite mode unless the field declares its
                    // default field is used on update.
                    paramsByField.put(field, new DefaultMappedFormatParameters(param, field.isDefaultFieldUsedOnUpdate()));
                    addedStreamFields.add(field);
                }
            } else if (!impactedStreamFields.contains(field)
                    && field.getDefaultValue() != null) {
                // A field with neither a usable default field nor a default value gets nothing and
                // stays out of both maps.
                paramsByField.put(field, new DefaultValueFieldFormatParameters(field.getDefaultValue()));
                addedStreamFields.add(field);
            }
        }

        Set<Dictionary.StreamField> fieldsToRemove = getFieldsToRemove(addedStreamFields, impactedObjectTypes, impactedFields);
        for (Dictionary.StreamField streamField : fieldsToRemove) {
            // Removes the field from both maps, whichever of the two it was added to.
            mappingByField.remove(streamField);
            paramsByField.remove(streamField);
        }
    }

    /**
     * Returns the added fields to drop. A field is dropped when it targets an object type not
     * impacted by the explicit mapping and some key field of that type is not covered. Only
     * addedStreamFields is modified. The method recurses after each removal
     * because dropping fields can leave other types without a key. It stops when a pass removes
     * nothing, which is guaranteed because addedStreamFields shrinks on every recursion.
     */
    private Set<Dictionary.StreamField> getFieldsToRemove(Set<Dictionary.StreamField> addedStreamFields, Set<ObjectType> impactedObjectTypes, Set<Field> impactedFields) {
        Map<ObjectType, Set<Dictionary.StreamField>> fieldsByObjectType = new HashMap<ObjectType, Set<Dictionary.StreamField>>();
        // Seeded with the fields the explicit configuration targets, so a key field reached by an
        // explicit mapping counts as covered.
        Set<Field> coveredFields = new HashSet<Field>(impactedFields);
        for (Dictionary.StreamField streamField : addedStreamFields) {
            Field[] targetedDrimFields = streamField.getTargetedDrimFields();
            for (Field targetedDrimField : targetedDrimFields) {
                ObjectType addedObjectType = targetedDrimField.getObjectType();
                // Only object types untouched by the explicit configuration are checked. An added
                // field that also targets such a type is grouped under it and can be removed,
                // mapping and all.
                if (!impactedObjectTypes.contains(addedObjectType)) {
                    addFieldToMap(addedObjectType, streamField, fieldsByObjectType);
                    coveredFields.add(targetedDrimField);
                }
            }
        }

        Set<Dictionary.StreamField> fieldsToRemove = new HashSet<Dictionary.StreamField>();
        // One uncovered key field drops the whole group. If type T has key fields K1 and K2 and
        // the added fields cover only K1, every added field targeting T is removed.
        for (ObjectType addedObjectType : fieldsByObjectType.keySet()) {
            List<Field> keyFields = addedObjectType.getKeyFields();
            for (Field keyField : keyFields) {
                if (!coveredFields.contains(keyField)) {
                    fieldsToRemove.addAll(fieldsByObjectType.get(addedObjectType));
                    break;
                }
            }
        }
        if (fieldsToRemove.isEmpty()) {
            return fieldsToRemove;
        }
        addedStreamFields.removeAll(fieldsToRemove);
        fieldsToRemove.addAll(getFieldsToRemove(addedStreamFields, impactedObjectTypes, impactedFields));
        return fieldsToRemove;
    }

    /**
     * Get-or-create of the per-type set; the put is redundant when the set already existed, but
     * harmless.
     */
    private void addFieldToMap(ObjectType addedObjectType, Dictionary.StreamField streamField, Map<ObjectType, Set<Dictionary.StreamField>> fieldsByObjectType) {
        Set<Dictionary.StreamField> streamFields = new HashSet<Dictionary.StreamField>();
        if (fieldsByObjectType.containsKey(addedObjectType)) {
            streamFields = fieldsByObjectType.get(addedObjectType);
        }

        streamFields.add(streamField);
        fieldsByObjectType.put(addedObjectType, streamFields);
    }

    private Dictionary.StreamField getStreamField(Stream stream, String defaultFieldName) {
        return stream.getField(defaultFieldName);
    }

    /**
     * Builds one formatted-data object for the current line. It registers the line with the
     * handler to get an id, then stamps the id and the session id. Each filtered operation is then
     * run, and a failure on one field records a message and moves on to the next. The object is
     * hashed and added to the destination even when some fields failed, and the returned status
     * tells the handler whether any did.
     */
    private Integer extractLine(ObjectType formatedDataObjectType, FollowupHandler followupHandler, Map<Field, Dictionary.StreamField> streamFieldsByField, Map<Field, Operation> parsingOperations, Source source, FormatedDataContainer destination) throws StopExtractingException {
        final Long formatedDataId = followupHandler.initFormatedDataCreation(
                source.getCurrentLineNumber(),
                source.getCurrentLine());

        final ManagedObjectBuilder builder = ManagedObjectBuilder
                .init(formatedDataObjectType);
        builder.set(
                builder.getObjectType().getField("FORMATED_DATA_ID"),
                formatedDataId);

        builder.set(
                builder.getObjectType().getField("SESSION_ID"),
                followupHandler.getCurrentSessionId());

        final Collection<Field> fields = parsingOperations.keySet();

        // Drops transposed-output fields the current line does not declare, so those fields stay
        // unset on this object.
        List<Field> filteredFields = filterUnusedTransposedOutputs(fields, streamFieldsByField, source);

        // Starts OK and only ever switches to failed; a later successful field does not restore
        // it.
        Integer status = STATUS_EXTRACTION_OK;
        for (Field field : filteredFields) {
            final StreamField streamField = streamFieldsByField.get(field);

            final Operation parsingOperation = parsingOperations.get(field);
            try {
                parsingOperation.run(builder, source, followupHandler);
            } catch (Source.InvalidColumnException e) {
                status = STATUS_EXTRACTION_FAILED;
                // Reported at info level, with the column, the source's maximum column count and
                // the line.
                followupHandler.addMessage(e.getColumn(), streamField.getName(), Message.info("msg.di.sourceParsing.NotEnoughColumns").set("NAME", source.getName()).set("MAX", e.getMaxColumns()).set("LINE", e.getLine()), e);
            } catch (Parser.InvalidValueException e) {
                status = STATUS_EXTRACTION_FAILED;
                followupHandler
                        .addMessage(
                                IntegerUtils.getInt(parsingOperation.getColumnPosition(), -1),
                                streamField.getName(),
                                Message.error("msg.di.sourceParsing.InvalidValue").set("VALUE",
                                        e.getWrongValue()).set("FORMAT",
                                        e.getExpectedFormat()),
                                e);
            } catch (InvalidFormatException e) {
                // Raised by ReadSourceOperation for a mandatory field whose column lies in the
                // optional range. This message carries no column position.
                status = STATUS_EXTRACTION_FAILED;
                followupHandler.addMessage(streamField.getName(), Message
                        .error("msg.di.optionalAndMandatoryColumn").set("FIELD",
                                field.getName()), e);
            } catch (Exception e) {
                // Catch-all, so an unexpected error in one field never stops the read loop; it is
                // reported as a generic parsing error.
                status = STATUS_EXTRACTION_FAILED;
                followupHandler
                        .addMessage(
                                IntegerUtils.getInt(parsingOperation.getColumnPosition()),
                                streamField.getName(),
                                Message.error("msg.di.sourceParsingError")
                                , e);
            }
        }

        // Computed after every operation has run, so the hashes reflect the parsed values,
        // including fields left unset by failures.
        builder.set((IntegerField) builder.getObjectType().getField("KEY_HASH"),
                hashCalculator.computeKeyHash(builder.getMo()));
        builder.set((IntegerField) builder.getObjectType().getField("FULL_HASH"),
                hashCalculator.computeFullHash(builder.getMo()));

        // Added whatever the status; the failure is reported to the handler through the returned
        // value.
        destination.add(builder.getMo());
        return status;
    }

    private List<Field> filterUnusedTransposedOutputs(Collection<Field> fields, Map<Field, StreamField> streamFieldsByField, Source source) {
        // Keeps every field that is not a transposed output. A transposed output is kept only when
        // the current line's transposed values name it, so with no transposed values on the line,
        // all such fields are skipped.
        return fields.stream().filter(field ->
                !streamFieldsByField.get(field).isTransposedOutput() || isOutputTranspositionField(field, source)).
                collect(Collectors.toList());
    }

    private boolean isOutputTranspositionField(Field field, Source source) {
        TransposedValues currentTransposedValues = source.getCurrentTransposedValues();
        // A source with no current transposed values returns null here, which counts as not a
        // transposed field.
        return currentTransposedValues != null && currentTransposedValues.isTransposedField(field);
    }

    /**
     * Each mapped column with a non-empty filter must accept its value, and the first rejection
     * ends the check; the expert filter is consulted only afterwards. A missing column or a number
     * format error rejects the line silently, with no followup message. Columns are read as
     * non-optional here.
     */
    private boolean acceptLine(Source source, Stream stream, FollowupHandler followupHandler) {
        try {
            for (final FieldColumn fieldColumn : mappingByField.values()) {
                if (StringUtils.isEmptyString(fieldColumn.filter)) {
                    continue;
                }
                String columnValue;
                if (source.isHeaderBased())
                    columnValue = source.getColumnValue(fieldColumn.headerValue, fieldColumn.position, false);
                else
                    columnValue = source.getColumnValue(Integer.valueOf(fieldColumn.position), false);
                if (!fieldColumn.compiledFilter.accept(columnValue)) {
                    return false;
                }
            }

            return acceptExpertFilter(source, stream, followupHandler);
        } catch (NumberFormatException | InvalidColumnException e) {
            return false;
        }
    }

    private boolean acceptExpertFilter(Source source, Stream stream, FollowupHandler followupHandler) throws NumberFormatException, InvalidColumnException {
        // No expert filter configured means every line passes.
        if (expertFilter == null || expertFilter == ExpertFilter.NULL) return true;

        String[] params = expertFilter.getParams();
        // Fills each filter parameter for this line. A name that is a mapped stream field takes
        // that field's column. A stream field with no mapping leaves the parameter untouched. A
        // name that is not a stream field is read by position only when the filter declares it a
        // column variable.
        for (String param : params) {
            StreamField field = stream.getField(param);
            if (field != null) {
                FieldColumn mapping = mappingByField.get(field);
                if (mapping != null) {
                    if (source.isHeaderBased())
                        expertFilter.setParam(param, source.getColumnValue(mapping.headerValue, mapping.position, false));
                    else
                        expertFilter.setParam(param, source.getColumnValue(mapping.position, false));
                }
            }
            else if (expertFilter.isColumnVariable(param)) {
                Integer position = expertFilter.getColumnPosition(param);
                expertFilter.setParam(param, source.getColumnValue(position, false));
            }
        }
        return expertFilter.accept(followupHandler);
    }

    private long logEndOfLine(int count, long current) {
        if ((count % 10000 == 0)) {
            final long tmp = System.currentTimeMillis();
            log.info("Extracted : " + count + " ==> " + (tmp - current));
            current = tmp;
        }
        return current;
    }

    private boolean isCommitPlanned(int count) {
        // A frequency of 1 commits every line; a frequency of 0 throws ArithmeticException from
        // the integer modulo.
        return (count % parameters.getCommitFrequency()) == 0;
    }

    private Map<Field, Operation> createParsingOperations(Stream stream) {
        Map<Field, Operation> operationsByField = new HashMap<>();

        // One column read per mapped field.
        for (Entry<StreamField, FieldColumn> entry : mappingByField.entrySet()) {
            StreamField streamField = entry.getKey();
            Field formatedDataField = streamField.getFormattedDataField();

            ReadSourceOperation operation = new ReadSourceOperation(formatedDataField, entry.getValue(), stream);
            operationsByField.put(formatedDataField, operation);
        }

        // Runs second, so for a field that is both mapped and given a source formula, put replaces
        // the column read with the formula. A parameterized field with no formula and no mapping
        // gets no operation and is never set by extraction.
        for (Entry<StreamField, FieldFormatParameters> entry : paramsByField.entrySet()) {
            StreamField streamField = entry.getKey();
            Field formatedDataField = streamField.getFormattedDataField();
            FieldFormatParameters fieldFormatParameters = entry.getValue();
            SourceFormula sourceFormula = fieldFormatParameters.getSourceFormula();
            if (sourceFormula != null) {
                operationsByField.put(formatedDataField, new ReadFormulaSourceOperation(sourceFormula, formatedDataField));
            }
        }

        return operationsByField;
    }

    /**
     * One per formatted-data field. getColumnPosition supplies the position used in extractLine's
     * error messages.
     */
    private interface Operation {
        void run(ManagedObjectBuilder builder, Source source, FollowupHandler followupHandler) throws Source.InvalidColumnException, Parser.InvalidValueException, InvalidFormatException;

        Integer getColumnPosition();
    }

    /**
     * Reads one mapped column, runs the column's extraction formula on it, parses the result and
     * stores it in the builder. The parser is created once per operation, so once per read call,
     * from the parser factory attached to the field and the format parameters.
     */
    private class ReadSourceOperation implements Operation {

        private final Field field;
        private final FieldColumn column;
        private final Stream stream;
        private final Parser parser;

        private ReadSourceOperation(Field field, FieldColumn column, Stream stream) {

            this.field = field;
            this.column = column;
            this.stream = stream;

            ParserFactory parserFactory = Parser.PARSER.getAdditionalData(field);
            parser = parserFactory.create(parameters);
        }

        @Override
        public Integer getColumnPosition() {
            return column.position;
        }

        @Override
        public void run(ManagedObjectBuilder builder, Source source, FollowupHandler followupHandler) throws Source.InvalidColumnException, Parser.InvalidValueException, InvalidFormatException {
            // A column is optional when its position is at or beyond the format's first optional
            // column position.
            boolean isOptionalColumn = isCurrentOptionalColumn();

            Dictionary.StreamField streamField = stream.getField(field.getName());
            boolean mandatory = streamField.isMandatory();
            // A mandatory field cannot sit in the optional range; this is reported by extractLine
            // as an optional-and-mandatory column error.
            if (mandatory && isOptionalColumn){
                throw new InvalidFormatException();
            }

            String columnValue;

            if (source.isHeaderBased()) {
                columnValue = source.getColumnValue(column.headerValue, column.position, isOptionalColumn);
            } else {
                columnValue = source.getColumnValue(column.position, isOptionalColumn);
            }

            // The formula sees the raw text before parsing. It returns null without transforming
            // when a column it depends on cannot be read.
            columnValue = applyExtractionFormula(source, columnValue, followupHandler);

            // An empty value is not parsed and leaves the field unset, with a warning only for
            // non-optional columns. A MessageException from parsing is reported and the field
            // stays unset, while Parser.InvalidValueException propagates to extractLine.
            if (!StringUtils.isEmptyString(columnValue)) {
                try {
                    builder.set(field, parser.parse(columnValue));
                } catch (MessageException e) {
                    followupHandler.addMessage(column.position, field.getName(), e.getFunctionalMessage(), null);
                }
            } else if(!isOptionalColumn){
                followupHandler.addMessage(column.position, field.getName(), Message.warning("msg.di.emptyColumn"), null);
            }
        }

        /**
         * A null first optional position means no column is optional. With a value of 5, positions
         * 5 and above are optional and 4 is not.
         */
        private boolean isCurrentOptionalColumn() {
            Integer firstOptionalColumnPosition = parameters.getFirstOptionalColumnPosition();
            if(firstOptionalColumnPosition == null){
                return false;
            } else {
                return column.position >= firstOptionalColumnPosition;
            }
        }

        /**
         * Before transforming, it sets the formula's parameters from other columns of the same
         * line. Mapped stream fields use their own column, and declared column variables use their
         * position. The formula object lives in the shared FieldColumn, so these parameters are
         * rewritten on every call. A mapped read catches only InvalidColumnException, while a
         * column-variable read catches any exception; both give up and return null.
         */
        private String applyExtractionFormula(Source source, String columnValue, FollowupHandler followupHandler) {
            String[] params = column.extractionFormula.getParams();
            for (String param : params) {
                StreamField fieldForParam = stream.getField(param);
                if (fieldForParam != null) {
                    FieldColumn mapping = mappingByField.get(fieldForParam);
                    if (mapping != null) {
                        try {
                            if (source.isHeaderBased())
                                column.extractionFormula.setParam(param, source.getColumnValue(mapping.headerValue, mapping.position, false));
                            else
                                column.extractionFormula.setParam(param, source.getColumnValue(mapping.position, false));
                        } catch (InvalidColumnException e) {
                            return null;
                        }
                    }
                }
                else if (column.extractionFormula.isColumnVariable(param)) {
                    try {
                        Integer position = column.extractionFormula.getColumnPosition(param);
                        column.extractionFormula.setParam(param, source.getColumnValue(position, false));
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return column.extractionFormula.transform(columnValue, followupHandler);
        }
    }

    /**
     * Gets its value from the source through a source formula rather than a column. It reports at
     * position -1 because it has no column, and it has no optional-column notion, so an empty
     * value always produces a warning.
     */
    private class ReadFormulaSourceOperation implements Operation {

        private final SourceFormula sourceFormula;
        private final Field field;
        private final Parser parser;

        private ReadFormulaSourceOperation(SourceFormula sourceFormula, Field field) {
            this.sourceFormula = sourceFormula;
            this.field = field;
            ParserFactory parserFactory = Parser.PARSER.getAdditionalData(field);
            parser = parserFactory.create(parameters);
        }

        @Override
        public Integer getColumnPosition() {
            return -1;
        }

        @Override
        public void run(ManagedObjectBuilder builder, Source source, FollowupHandler followupHandler) throws Parser.InvalidValueException {
            String formulaValue = source.getValue(sourceFormula);

            if (!StringUtils.isEmptyString(formulaValue)) {
                try {
                    builder.set(field, parser.parse(formulaValue));
                } catch (MessageException e) {
                    followupHandler.addMessage(-1, field.getName(), e.getFunctionalMessage(), null);
                }
            } else {
                followupHandler.addMessage(-1, field.getName(), Message.warning("msg.di.emptyColumn"), null);
            }
        }
    }

    /**
     * Parameters for a field defaulted from another field. Every method delegates to the default
     * field's parameters except never-overwrite mode, which is forced to true unless the field's
     * default field is used on update.
     */
    private static class DefaultMappedFormatParameters implements FieldFormatParameters {
        private final FieldFormatParameters param;
        private final boolean defaultFieldUsedOnUpdate;

        private DefaultMappedFormatParameters(FieldFormatParameters param, boolean defaultFieldUsedOnUpdate) {
            this.param = param;
            this.defaultFieldUsedOnUpdate = defaultFieldUsedOnUpdate;
        }

        @Override
        public Object getDefaultValue() {
            return param.getDefaultValue();
        }

        @Override
        public String getExternalTransco() {
            return param.getExternalTransco();
        }

        @Override
        public SourceFormula getSourceFormula() {
            return param.getSourceFormula();
        }

        @Override
        public Expression getExpression() {
            return param.getExpression();
        }

        @Override
        public Expression getCodeFormulaExpression() {
            return param.getCodeFormulaExpression();
        }

        @Override
        public boolean isNeverOverwriteMode() {
            // Only when the default field is used on update does the underlying never-overwrite
            // setting apply; otherwise this is always true.
            if(defaultFieldUsedOnUpdate){
                return param.isNeverOverwriteMode();
            }

            return true;
        }

        @Override
        public boolean isOverwriteIfOldValueIsNull() {
            return param.isOverwriteIfOldValueIsNull();
        }

        @Override
        public boolean isDoNotOverwriteManualChangesMode() {
            return param.isDoNotOverwriteManualChangesMode();
        }

        @Override
        public boolean isDoNotOverwriteWithNullValuesMode() {
            return param.isDoNotOverwriteWithNullValuesMode();
        }

        @Override
        public boolean isDoNotOverwriteWithNullValuesOrManualChangesMode() {
            return param.isDoNotOverwriteWithNullValuesOrManualChangesMode();
        }

        @Override
        public TranscoInputsFields getTranscoInputFields() {
            return param.getTranscoInputFields();
        }
    }

    /**
     * Parameters for a field filled only from its dictionary default value. It has no transco,
     * source formula or expressions, never-overwrite is on, every other overwrite mode is off, and
     * the transco inputs are TranscoInputsFields.NULL.
     */
    private static class DefaultValueFieldFormatParameters implements FieldFormatParameters {
        private final Object defaultValue;

        private DefaultValueFieldFormatParameters(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Object getDefaultValue() {
            return defaultValue;
        }

        @Override
        public String getExternalTransco() {
            return null;
        }

        @Override
        public SourceFormula getSourceFormula() {
            // Returning null means createParsingOperations creates no formula operation, so such a
            // field is never read from the source.
            return null;
        }

        @Override
        public Expression getExpression() {
            return null;
        }

        @Override
        public Expression getCodeFormulaExpression() {
            return null;
        }

        @Override
        public boolean isNeverOverwriteMode() {
            return true;
        }

        @Override
        public boolean isOverwriteIfOldValueIsNull() {
            return false;
        }

        @Override
        public boolean isDoNotOverwriteManualChangesMode() {
            return false;
        }

        @Override
        public boolean isDoNotOverwriteWithNullValuesMode() {
            return false;
        }

        @Override
        public boolean isDoNotOverwriteWithNullValuesOrManualChangesMode() {
            return false;
        }

        @Override
        public TranscoInputsFields getTranscoInputFields() {
            return TranscoInputsFields.NULL;
        }
    }
}
