/*
 * Builds and owns, for a set of stream fields, the providers that map values of an external drim
 * field to the single free key field of its table. initTranscos walks each stream field's main
 * operation with a visitor. Distant-table and self-table transcos get a CachedProvider or a
 * DirectProvider; rule-based ones get a RuleBasedTranscodedValueProvider. Each provider is
 * registered under the stream field's formatted data field, together with its stream field, drim
 * field and auto-create flag. Callers then query these maps by formatted data field, and close
 * releases the registered providers. initTranscos has to run first, otherwise every lookup sees
 * empty maps.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.providers.CachedProvider;
import com.brabetor.di.engine.transcos.providers.DirectProvider;
import com.brabetor.di.engine.transcos.providers.RuleBasedTranscodedValueProvider;
import com.brabetor.di.engine.transcos.providers.TranscodedValueProvider;
import com.brabetor.di.engine.transcos.rules.TranscoRule;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.InputOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TranscoValuesHolder implements AutoCloseable {

    /**
     * Providers keyed by formatted data field. This is the map getValues reads and close releases.
     */
    private final Map<Field, TranscodedValueProvider> transcosByStreamField = new HashMap<>();
    /**
     * Filled only for providers built with no inputs, so later no-input stream fields on the same
     * drim field reuse that provider.
     */
    private final Map<Field, TranscodedValueProvider> transcosByExternalDrimField = new HashMap<>();
    private final Map<Field, Dictionary.StreamField> streamFieldByField = new HashMap<>();
    private final Map<Field, Field> externalDrimFieldByField = new HashMap<>();
    private final Set<StringField> transcodedFormatedDataFields = new HashSet<>();
    /**
     * Formatted data fields whose transco operation has create-distant enabled.
     */
    private final Set<Field> fieldSupportingAutoCreate = new HashSet<>();

    private final FollowupHandler followupHandler;
    private final Db db;

    public TranscoValuesHolder(FollowupHandler followupHandler, Db db) {
        this.followupHandler = followupHandler;
        this.db = db;
    }

    /**
     * initializes (or resets) {@link #transcosByStreamField}
     *
     * @param impactedStreamFields stream fields whose operations define the transcos
     */
    public void initTranscos(Dictionary.StreamField[] impactedStreamFields) {
        // The auto-create set and the drim field map are cleared too, so no entries survive a
        // re-init.
        fieldSupportingAutoCreate.clear();
        externalDrimFieldByField.clear();
        transcosByStreamField.clear();
        transcosByExternalDrimField.clear();
        streamFieldByField.clear();
        transcodedFormatedDataFields.clear();
        // A stream field whose main operation is not a distant-table, self-table or rule-based
        // transco registers nothing.
        for (final Dictionary.StreamField streamField : impactedStreamFields) {
            FieldOperation operation = streamField.getMainOperation();
            operation.visit(new FieldOperation.Visitor() {
                public void acceptNoTransco(DirectAssignementOperation noTransco) {
                }

                @Override
                public void acceptDistantTableTransco(DistantTableTranscoOperation transco) {
                    prepareTranscodedPairs(transco.getExternalDrimField(), transco.getAllInputs(), null);
                    // The flag is recorded after prepareTranscodedPairs returns and does not
                    // depend on whether it registered a provider.
                    if (transco.isCreateDistantEnable()) {
                        fieldSupportingAutoCreate.add(streamField.getFormattedDataField());
                    }
                }

                @Override
                public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
                    prepareTranscodedPairs(transco.getExternalDrimField(), transco.getAllInputs(), null);
                    if (transco.isCreateDistantEnable()) {
                        fieldSupportingAutoCreate.add(streamField.getFormattedDataField());
                    }
                }

                @Override
                public void acceptExternalRule(RuleBasedTranscoOperation ruleBasedTranscoOperation) {
                    // A rule-based transco passes no inputs and a non-null rule, which sends
                    // prepareTranscodedPairs down the rule-based branch.
                    prepareTranscodedPairs((Field) ruleBasedTranscoOperation.getExternalDrimField(), new InputOperation[0], ruleBasedTranscoOperation.getTranscoRule());
                    if (ruleBasedTranscoOperation.isCreateDistantEnable()) {
                        fieldSupportingAutoCreate.add(streamField.getFormattedDataField());
                    }
                }

                @Override
                public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
                }

                @Override
                public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
                }

                @Override
                public void acceptDirectConstant(DirectConstantValue directConstantValue) {
                }

                @Override
                public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
                }

                @Override
                public void acceptDirectParameter(DirectParameterValue directParameterValue) {
                }

                @Override
                public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
                }

                @Override
                public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {
                }

                private void prepareTranscodedPairs(Field externalDrimField, InputOperation[] allInputs, TranscoRule transcoRule) {
                    // The stream field and drim field are recorded before the provider is built,
                    // so they stay queryable even when construction fails and no provider is
                    // registered.
                    streamFieldByField.put(streamField.getFormattedDataField(), streamField);
                    externalDrimFieldByField.put(streamField.getFormattedDataField(), externalDrimField);
                    TranscodedValueProvider transcos;
                    if (transcoRule == null) {
                        transcos = createTranscoValueProviderForSimpleCases(externalDrimField, allInputs, streamField);
                    } else {
                        transcos = createTranscoValueProviderForRuleBased(transcoRule, streamField);
                    }

                    // Only the simple path returns null, when the table does not end up with
                    // exactly one free key field. The error has already gone to the followup
                    // handler.
                    if (transcos == null) { // messages have already been communicated
                        return;
                    }

                    // Only providers with no inputs are shared by drim field, because inputs add
                    // constraints that belong to this stream field alone.
                    if (allInputs.length == 0) {
                        transcosByExternalDrimField.put(externalDrimField, transcos);
                    }

                    transcosByStreamField.put(streamField.getFormattedDataField(), transcos);
                    // The cast requires the formatted data field to be a StringField; any other
                    // type throws a ClassCastException here.
                    transcodedFormatedDataFields.add((StringField) streamField.getFormattedDataField());
                }
            });
        }
    }

    private TranscodedValueProvider createTranscoValueProviderForSimpleCases(Field externalDrimField, InputOperation[] allInputs, Dictionary.StreamField streamField) {
        // The key fields are copied into a new list, so the removals below leave the object type's
        // own list untouched.
        List<Field> keyFields = new ArrayList<>(externalDrimField.getObjectType().getKeyFields());
        List<InputOperation.ConstraintOperand> operands = new ArrayList<>();

        Constraint fixedKeyConstraint = null;
        // Each input fixes one key field of the target table. That field is removed from the
        // candidates, the input's constraint is ANDed into fixedKeyConstraint, and its operand is
        // kept unless it is NULL. For example, a table with two key fields and one input fixing
        // the first leaves the second as the id field.
        for (InputOperation input : allInputs) {
            keyFields.remove(input.getFixedKeyField());
            Constraint addConstraint = input.getFixedKeyConstraint(db, streamField, followupHandler);
            InputOperation.ConstraintOperand constraintOperand = input.getConstraintOperand();
            if (constraintOperand != InputOperation.ConstraintOperand.NULL) {
                operands.add(constraintOperand);
            }
            fixedKeyConstraint = Constraints.and(fixedKeyConstraint, addConstraint);
        }

        // Zero or several remaining key fields is a definition error. For example, three key
        // fields with one input leave two, so no provider is built.
        if (keyFields.size() != 1) {
            Message message = Message.error("msg.di.transcoDefinitionKeyError").set("TABLE", externalDrimField.getObjectType().getTableName());
            followupHandler.addMessage(streamField.getName(), message, null);
            return null;
        }

        Field idField = keyFields.get(0);

        // Reuses a provider already built for the same drim field, only when there are no inputs.
        TranscodedValueProvider transcos = allInputs.length == 0 ? transcosByExternalDrimField.get(externalDrimField) : null;
        if (transcos == null) {
            ObjectType transcoTable = externalDrimField.getObjectType();
            // Everything is preloaded into a CachedProvider when the table is a typology or the
            // stream field asks for preloading, but only if no input contributed an operand. The
            // query selects the drim and id fields under the fixed key constraint. In every other
            // case a DirectProvider receives the constraint and the operands.
            if ((transcoTable.isTypology() || streamField.isPreloadCacheIfPossible()) && operands.isEmpty()) {
                // preload all transcos in a Map
                List<ManagedObject> mos = db.getQueryBuilder(transcoTable, fixedKeyConstraint).select(externalDrimField).select(idField).getQuery().executeAsMoList();
                transcos = new CachedProvider(mos, externalDrimField, idField);
            } else {
                transcos = new DirectProvider(transcoTable, fixedKeyConstraint, externalDrimField, idField, db, operands);
            }
        }

        return transcos;
    }

    private TranscodedValueProvider createTranscoValueProviderForRuleBased(TranscoRule transcoRule, Dictionary.StreamField streamField) {
        return new RuleBasedTranscodedValueProvider(streamField, transcoRule, db, followupHandler);
    }


    /**
     * Only the provider map is cleared here; the other maps keep their entries until the next
     * initTranscos.
     */
    public void close() {
        for (TranscodedValueProvider valueProvider : transcosByStreamField.values()) {
            valueProvider.close();
        }
        transcosByStreamField.clear();
    }


    public boolean isCreateEnable(StringField streamField) {
        return fieldSupportingAutoCreate.contains(streamField);
    }

    public boolean hasTransco(Field formatedDataField) {
        return transcodedFormatedDataFields.contains(formatedDataField);
    }

    /**
     * The list is sorted by field name to give a stable order, since iteration order over a
     * HashSet is unspecified.
     */
    public List<StringField> getFormatedDataFields() {
        List<StringField> arrayList = new ArrayList<>(transcodedFormatedDataFields);
        arrayList.sort(Comparator.comparing(AbstractField::getName));
        return arrayList;
    }

    public Dictionary.StreamField getStreamField(StringField formatedDataField) {
        return streamFieldByField.get(formatedDataField);
    }

    public Field getExternalDrimField(StringField formatedDataField) {
        return externalDrimFieldByField.get(formatedDataField);
    }

    /**
     * Returns TranscodedValueProvider.NONE instead of null for a field with no registered
     * provider, including one whose provider could not be built.
     */
    public TranscodedValueProvider getValues(StringField formatedDataField) {
        TranscodedValueProvider values = transcosByStreamField.get(formatedDataField);
        return (values == null) ? TranscodedValueProvider.NONE : values;
    }


}
