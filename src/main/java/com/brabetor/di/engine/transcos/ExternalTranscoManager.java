/*
 * Builds one transco for each impacted stream field whose format parameters name an external
 * transco, all at construction time, and then serves them by field. Construction loads every
 * transco definition into a map by name. It then picks a builder through a type visitor: static
 * transcos read association and input rows from the database, dynamic ones run a stored query and
 * map its result columns, composite ones assemble ordered child transcos, and unknown types get an
 * empty transco. A failed dynamic query is reported to the followup handler and leaves an empty
 * transco. A missing definition or an unmatched external column throws instead.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.MoOperationProcessLauncher;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.operation.DIQueryOperation;
import com.brabetor.di.engine.transcos.operation.DIQueryOperationContext;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIDynamicTranscoInputType;
import com.brabetor.metamodel.di.DIDynamicTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.TExternalTranscoTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class ExternalTranscoManager {
    private final Db db;
    private final ParametersProvider parametersProvider;
    private final int userId;
    private final FollowupHandler followupHandler;
    private final Dictionary.StreamField[] impactedStreamFields;

    /**
     * Filled only by initTranscos. Fields with no named transco get no entry, so
     * getTranscodedValue callers see null from getTranscodedValue and getTransco returns null for
     * them.
     */
    private final Map<Dictionary.StreamField, ExternalTransco> transcoByField = new HashMap<>();

    public ExternalTranscoManager(
            final Db db,
            final Dictionary.StreamField[] impactedStreamFields,
            final ParametersProvider parametersProvider,
            final int userId,
            final FollowupHandler followupHandler) {
        this.db = db;
        this.parametersProvider = parametersProvider;
        this.userId = userId;
        this.followupHandler = followupHandler;
        this.impactedStreamFields = impactedStreamFields;
        // Runs last so that db, parametersProvider, userId and followupHandler are already set.
        // Every database read and dynamic query therefore happens inside the constructor.
        initTranscos();
    }

    ExternalTranscoManager.ExternalTransco getTransco(final Dictionary.StreamField field) {
        return this.transcoByField.get(field);
    }

    private void initTranscos() {
        // All definitions are loaded once and indexed by name, so looking up each field does not
        // query again.
        final List<ManagedObject> transcoMos = this.db.getQueryBuilder(DIExternalTranscoType.INSTANCE).selectAll().getQuery().executeAsMoList();
        final Map<String, ManagedObject> transcoMoByName = new HashMap<>();
        for (final ManagedObject transcoMo : transcoMos)
        {
            // If two definitions share a name, the later one in the query result replaces the
            // earlier.
            transcoMoByName.put(transcoMo.get(DIExternalTranscoType.NAME), transcoMo);
        }

        for ( final Dictionary.StreamField streamField  : this.impactedStreamFields) {

            final ParametersProvider.FieldFormatParameters parameters = this.parametersProvider.getParameters(streamField);
            final String externalTransco = parameters.getExternalTransco();

            // Fields whose parameters name no transco (null or empty) are skipped and get no map
            // entry.
            if (!StringUtils.isEmptyString(externalTransco))
            {
                final TranscoInputsFields formatedDataInputFields = parameters.getTranscoInputFields();

                final ManagedObject transcoMo = transcoMoByName.get(externalTransco);
                // A name that matches no stored definition stops construction with an error
                // message carrying that name.
                if (transcoMo == null)
                {
                    throw new MessageException(Message.error("msg.di.transco.notFound").set("NAME", externalTransco));
                }

                // The anonymous visitor captures streamField, the transco name, its definition and
                // the field's input list. Each branch stores its built transco under the current
                // field.
                TExternalTranscoTypeType.TypeVisitor typeVisitor = new TExternalTranscoTypeType.TypeVisitor() {
                    @Override
                    public void visitStaticTransco() {
                        ExternalTranscoManager.this.transcoByField.put(streamField, retrieveStaticValuesForTransco(externalTransco, formatedDataInputFields));
                    }

                    @Override
                    public void visitDynamicTransco() {
                        ExternalTranscoManager.this.transcoByField.put(streamField, retrieveDynamicValuesForTransco(transcoMo, externalTransco, formatedDataInputFields));
                    }

                    @Override
                    public void visitCompositeTransco() {
                        ExternalTranscoManager.this.transcoByField.put(streamField, retrieveValuesForCompositeTransco(transcoMo, externalTransco, formatedDataInputFields));
                    }

                    @Override
                    public void visitUnknownTransco() {
                        ExternalTranscoManager.this.transcoByField.put(streamField, setEmptyTranscoValues(externalTransco));
                    }
                };

                final Integer type = transcoMo.get(DIExternalTranscoType.TYPE);

                // Dispatches on the stored type code to one of the four visitor methods above.
                TExternalTranscoTypeType.visit(typeVisitor,type);
            }
        }
    }

    /**
     * Reads the dynamic query definition linked to the transco and runs it through
     * DIQueryOperation. The serialized result is then turned into a lookup transco. If any step is
     * missing or fails, the result is an empty transco.
     */
    private ExternalTransco retrieveDynamicValuesForTransco(final ManagedObject transcoMo,
                                                            final String externalTransco,
                                                            final TranscoInputsFields formatedDataInputFields) {
        final ManagedObject queryMo = this.getQuery(transcoMo);

        // Stays null when the run or deserialization throws, and getExternalTransco then returns
        // empty.
        DIQueryOperationContext.ResultSet resultSet = null;
        try {
            final DIQueryOperation diQueryOperation = new DIQueryOperation(this.getQueryOperationContext(queryMo).getArguments());
            final byte[] bytes = diQueryOperation.run(this.db, this.userId, MoOperationProcessLauncher.NULL, ServicesRepository.NULL);
            resultSet = DIQueryOperationContext.deserialize(bytes);
        } catch (final Exception e) {
            // The error is only recorded, so one failing dynamic query does not stop the other
            // fields from being built.
            this.followupHandler.addMessage(null, Message.error("msg.technicalError").set("MSG", e.getMessage()), e);
        }

        final Optional<ExternalTransco> externalTransco1 = this.getExternalTransco(transcoMo, externalTransco, formatedDataInputFields, queryMo, resultSet);

        return externalTransco1.orElse(this.setEmptyTranscoValues(externalTransco));
    }

    /**
     * Returns empty when there is no result set, no columns, the internal column name is not among
     * the result columns, or the transco has no input definitions. Otherwise it returns a transco
     * built from every result row.
     */
    private Optional<ExternalTransco> getExternalTransco(final ManagedObject transcoMo,
                                                         final String externalTransco,
                                                         final TranscoInputsFields formatedDataInputFields,
                                                         final ManagedObject queryMo,
                                                         final DIQueryOperationContext.ResultSet resultSet) {
        final Optional<ExternalTransco> externalTransco1;
        Optional<ExternalTransco> externalTranscoOptional = Optional.empty();

        if ((resultSet != null) && !resultSet.getColumnNames().isEmpty())
        {
            final List<String> cols = resultSet.getColumnNames();

            // Matches the column name exactly, without trimming. External column names, by
            // contrast, are trimmed before their lookup.
            final int intColIndex = cols.indexOf(queryMo.get(DIDynamicTranscoType.INT_COLUMN));

            if (intColIndex != -1)
            {

                final List<ManagedObject> dynamicTranscoInputMos = this.getDynamicTranscoInputMos(transcoMo);

                if (!dynamicTranscoInputMos.isEmpty())
                {

                    final List<Integer> externalIndexes = this.getExternalIndexes(externalTransco, dynamicTranscoInputMos, cols);

                    externalTranscoOptional = Optional.of(this.getExternalTransco(externalTransco, formatedDataInputFields, resultSet, intColIndex, externalIndexes));
                }
            }
        }
        externalTransco1 = externalTranscoOptional;
        return externalTransco1;
    }

    private ManagedObject getQuery(final ManagedObject transcoMo) {
        return this.db.getQueryBuilder(DIDynamicTranscoType.INSTANCE,
                        Constraints.equal(DIDynamicTranscoType.EXTERNAL_TRANSCO_ID, transcoMo.get(DIExternalTranscoType.ID))).selectAll().getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    @NotNull
    private DIQueryOperationContext getQueryOperationContext(final ManagedObject queryMo) {
        return new DIQueryOperationContext(
                queryMo.get(DIDynamicTranscoType.QUERY),
                queryMo.get(DIDynamicTranscoType.URL),
                queryMo.get(DIDynamicTranscoType.USER_NAME),
                queryMo.get(DIDynamicTranscoType.USER_PASSWORD),
                MoOperationErrorCallback.NULL);
    }

    /**
     * Sorting by ORDER makes the external index list follow the field order of the incoming code.
     */
    private List<ManagedObject> getDynamicTranscoInputMos(final ManagedObject transcoMo) {
        return this.db.getQueryBuilder(DIDynamicTranscoInputType.INSTANCE,
                        and(equal(DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID, DIDynamicTranscoType.EXTERNAL_TRANSCO_ID)
                                , equal(DIDynamicTranscoType.EXTERNAL_TRANSCO_ID, transcoMo.get(DIExternalTranscoType.ID))))
                .orderBy(DIDynamicTranscoInputType.ORDER).selectAll().getQuery().executeAsMoList();
    }

    @NotNull
    private List<Integer> getExternalIndexes(final String externalTransco,
                                             final List<ManagedObject> dynamicTranscoInputMos,
                                             final List<String> cols) {

        final List<Integer> externalIndexes = new ArrayList<>();
        for (final ManagedObject dynamicTranscoInputMo : dynamicTranscoInputMos)
        {
            final String externalCode = StringUtils.trim(dynamicTranscoInputMo.get(DIDynamicTranscoInputType.EXT_COLUMN));
            final int index = cols.indexOf(externalCode);
            if (index == -1)
            {
                throw new InvalidDataException(
                        Message.error("msg.lookUpTransco.invalidExtCode").set("TRANSCO", externalTransco).set("EXT_CODE", externalCode));
            }

            externalIndexes.add(index);
        }
        return externalIndexes;
    }

    @NotNull
    private ExternalTransco getExternalTransco(final String externalTransco,
                                               final TranscoInputsFields formatedDataInputFields,
                                               final DIQueryOperationContext.ResultSet resultSet,
                                               final int intColIndex,
                                               final List<Integer> externalIndexes) {
        final Map<Integer, Object> transcoInternalCodesByAssocId = new HashMap<>();
        final Map<Integer, TranscoExternalCode> transcoExternalCodesByAssocId = new HashMap<>();
        int i = 0;
        for (final Object[] value : resultSet.getRows())
        {
            transcoInternalCodesByAssocId.put(i, value[intColIndex]);
            final TranscoExternalCode transcoExternalCode = this.getTranscoExternalCode(externalIndexes, value);
            transcoExternalCodesByAssocId.put(i, transcoExternalCode);
            i++;
        }
        return new MultipleKeyExternalTransco(formatedDataInputFields,externalTransco, transcoExternalCodesByAssocId,transcoInternalCodesByAssocId);
    }

    @NotNull
    private TranscoExternalCode getTranscoExternalCode(final List<Integer> externalIndexes, final Object[] value) {
        final TranscoExternalCode transcoExternalCode = new TranscoExternalCode();
        for (final Integer externalIndex : externalIndexes)
        {
            transcoExternalCode.addValue(value[externalIndex]);
        }
        return transcoExternalCode;
    }

    private ExternalTransco retrieveStaticValuesForTransco(final String externalTransco,
                                                           final TranscoInputsFields formatedDataInputFields) {
       // Delegates to the static variant with this manager's Db, which lets composite building
       // reuse the same code path.
       return retrieveStaticValuesForTransco(externalTransco,formatedDataInputFields,db);
    }

    private static ExternalTransco retrieveStaticValuesForTransco(final String externalTransco,
                                                           final TranscoInputsFields formatedDataInputFields, final Db db) {
        final List<ManagedObject> orderedValueMos = db.getQueryBuilder(DIExternalTranscoAssocType.INSTANCE,
                and(equal(DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID, DIExternalTranscoType.ID)
                        , equal(DIExternalTranscoType.NAME, externalTransco))).selectAll()
                .orderBy(DIExternalTranscoAssocType.ID).getQuery().executeAsMoList();
        final Map<Integer, Object> transcoInternalCodesByAssocId = new HashMap<>();
        for (final ManagedObject valueMo : orderedValueMos)
        {
            transcoInternalCodesByAssocId.put(valueMo.get(DIExternalTranscoAssocType.ID), valueMo.get(DIExternalTranscoAssocType.INTERNAL_CODE));
        }

        // Sorted by association id and then ORDER, so each association's values are added in input
        // order. For example, assoc 7 with inputs ordered 1 and 2 gives the code (first, second).
        final List<ManagedObject> orderedInputMos = db.getQueryBuilder(DIExternalTranscoInputType.INSTANCE,
                and(equal(DIExternalTranscoInputType.TRANSCO_ASSOC_ID, DIExternalTranscoAssocType.ID)
                        , equal(DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID, DIExternalTranscoType.ID)
                        , equal(DIExternalTranscoType.NAME, externalTransco))).orderBy(DIExternalTranscoInputType.TRANSCO_ASSOC_ID)
                .orderBy(DIExternalTranscoInputType.ORDER).selectAll().getQuery().executeAsMoList();

        final Map<Integer, TranscoExternalCode> transcoExternalCodesByAssocId = new HashMap<>();
        for (final ManagedObject inputMo : orderedInputMos)
        {
            final Integer assocId = inputMo.get(DIExternalTranscoInputType.TRANSCO_ASSOC_ID);
            // Creates the code the first time an association id is seen. An association with no
            // input rows gets no external code, so it can never be matched.
            final TranscoExternalCode transcoExternalCode = transcoExternalCodesByAssocId.computeIfAbsent(assocId, k -> new TranscoExternalCode());
            final String externalCode = inputMo.get(DIExternalTranscoInputType.EXTERNAL_CODE);
            transcoExternalCode.addValue(externalCode);
        }

        return new MultipleKeyExternalTransco(formatedDataInputFields,externalTransco, transcoExternalCodesByAssocId, transcoInternalCodesByAssocId);
    }

    private ExternalTransco retrieveValuesForCompositeTransco(final ManagedObject transcoMo,
                                                              final String externalTransco,
                                                              final TranscoInputsFields formatedDataInputFields) {
        final List<ManagedObject> childTranscoMos = this.db.getQueryBuilder(DIExternalTranscoType.INSTANCE,
                and(equal(DIExternalTranscoType.ID, DICompositeTranscoType.CHILD_TRANSCO_ID)
                        , equal(DICompositeTranscoType.COMPOSITE_TRANSCO_ID, transcoMo.get(DIExternalTranscoType.ID)))).selectAll()
                .orderBy(DICompositeTranscoType.ORDER).getQuery().executeAsMoList();

        final List<ExternalTransco> compositeTranscoChildren = new ArrayList<>();
        int counter = 0;
        for (final ManagedObject childTranscoMo : childTranscoMos) {
            final String childTranscoName = childTranscoMo.get(DIExternalTranscoType.NAME);
            final Integer inputCount = childTranscoMo.get(DIExternalTranscoType.INPUT_COUNT);

            // The anonymous visitor needs an effectively final copy of the offset, because counter
            // keeps changing.
            final int tmpCounter = counter;

            TExternalTranscoTypeType.TypeVisitor typeVisitor = new TExternalTranscoTypeType.TypeVisitor() {
                @Override
                public void visitStaticTransco() {
                    compositeTranscoChildren.add(retrieveStaticValuesForTransco(childTranscoName,
                            getNeededInputs(formatedDataInputFields, tmpCounter, inputCount, externalTransco)));
                }

                @Override
                public void visitDynamicTransco() {
                    compositeTranscoChildren.add(retrieveDynamicValuesForTransco(childTranscoMo, childTranscoName,
                            getNeededInputs(formatedDataInputFields, tmpCounter, inputCount, externalTransco)));
                }

                @Override
                public void visitCompositeTransco() {
                    // A composite child inside a composite aborts construction.
                    throw new InvalidCodeException("No composite transco allowed into composition");
                }

                @Override
                public void visitUnknownTransco() {
                    compositeTranscoChildren.add(setEmptyTranscoValues(childTranscoName));
                }
            };
            TExternalTranscoTypeType.visit(typeVisitor,childTranscoMo.get(DIExternalTranscoType.TYPE));
            // The offset grows by the child's declared input count, whatever type the child is.
            // This keeps it in step with the slicing done in CompositeTransco.
            counter+= inputCount;
        }
        // Cache synchronization is on only when the stored flag is exactly TRUE; null or false
        // turns it off.
        return new CompositeTransco(formatedDataInputFields, externalTransco, compositeTranscoChildren, Boolean.TRUE.equals(transcoMo.get(DIExternalTranscoType.SYNCHRONIZE_CACHE)));
    }

    private TranscoInputsFields getNeededInputs(final TranscoInputsFields formatedDataInputFields,
                                                final int counter,
                                                final Integer inputCount,
                                                final String transcoName) {
        return new TranscoInputsFields(formatedDataInputFields, counter, inputCount, transcoName);
    }

    private ExternalTransco setEmptyTranscoValues(final String externalTransco) {
        return new EmptyExternalTransco(externalTransco);
    }


    /**
     * Implementations shown return null when a code has no match, and CompositeTransco relies on
     * that null to try its next child. setAssociation records a value that later lookups may
     * return.
     */
    public interface ExternalTransco
    {
        Object getTranscodedValue(final TranscoExternalCode externalCode);

        String getName();

        TranscoInputsFields getInputFields();

        void setAssociation(final TranscoExternalCode externalCode, final Object transcodedValue);
    }
}
