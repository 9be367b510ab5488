/*
 * Builds two sorted arrays of value getters from the format's impacted stream fields and combines
 * the values they return into int hashes. The full array holds fields whose targets are any field
 * of the stream's main table. The key array holds fields whose targets are the functional key, the
 * custom unique key or the table key, picked in that order. Both arrays are fixed in the
 * constructor, and the same arrays drive computeHash, isComputedHash and getFieldsUsedForHash.
 * DuplicatedLinesSearch therefore compares the very values that went into each hash. Each getter
 * either reads the stored formatted value or evaluates the field's formula on the row.
 */
package com.brabetor.di.engine.load.duplicates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.ParametersProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds, per stream and format, the sorted field lists used for the full hash and the key hash,
 * and computes both.
 */
public class HashCalculator {
    private final Format format;
    private final Dictionary.Stream stream;
    private final ParametersProvider parametersProvider;

    /**
     * Getters for the full hash, sorted by column name; empty when no impacted field is a mapping
     * field or targets a main table field.
     */
    private final HashValueGetter[] groupByAllFields;
    /**
     * Getters for the key hash, in the same sorted order; an empty array makes computeKeyHash
     * return -1 and isComputedHash return false.
     */
    private final HashValueGetter[] groupByKeyFields;
    /**
     * When true, a non-empty functional key is used even if the stream has no auto-increment id.
     */
    private final boolean withOnlyFunctionalKey;


    /**
     * Public factory: here the functional key is used only when the stream has an auto-increment
     * id.
     */
    public static HashCalculator init(Format format,
                                      Dictionary.Stream stream, ParametersProvider parametersProvider) {
        return new HashCalculator(format, stream, parametersProvider, false);
    }

    /**
     * Package-level factory used by DuplicatedLinesSearch, so duplicate checks follow the
     * functional key whenever one is defined.
     */
    static HashCalculator initWithOnlyFunctionalKey(Format format,
                                                    Dictionary.Stream stream, ParametersProvider parametersProvider) {
        return new HashCalculator(format, stream, parametersProvider, true);
    }

    private HashCalculator(Format format,
                           Dictionary.Stream stream, ParametersProvider parametersProvider, boolean withOnlyFunctionalKey) {
        this.format = format;
        this.stream = stream;
        this.parametersProvider = parametersProvider;
        this.withOnlyFunctionalKey = withOnlyFunctionalKey;

        // These builders read format, stream, parametersProvider and withOnlyFunctionalKey, so the
        // fields must be assigned first.
        groupByAllFields = createGroupByAllFields();
        groupByKeyFields = createGroupByKeyFields();
    }

    private HashValueGetter[] createGroupByAllFields() {
        ObjectType mainDrimTableType = stream.getMainDrimType();
        // For the full hash the searched set is every field of the main table, so any impacted
        // field aimed at that table takes part.
        return getFormatedDataGroupByFields(format.getImpactedStreamFields(), mainDrimTableType.getFields());
    }

    private HashValueGetter[] createGroupByKeyFields() {
        ObjectType mainDrimTableType = stream.getMainDrimType();
        boolean autoIncrementId = stream.isAutoIncrementId();
        // An empty functional key falls back to the custom unique key or the table key.
        if ((autoIncrementId || this.withOnlyFunctionalKey)
                && stream.getAutoIncrementFunctionKey().length != 0) {
            return getFormatedDataGroupByFields(format.getImpactedStreamFields(),
                    Arrays.asList(stream.getAutoIncrementFunctionKey()));
        }

        Collection<Field> keyFields;
        // A custom unique key takes precedence over the table's own key fields.
        if (stream.hasCustomUniqueKey()) {
            keyFields = stream.getUniqueKeyFields();
        } else {
            keyFields = mainDrimTableType.getKeyFields();
        }
        return getFormatedDataGroupByFields(format.getImpactedStreamFields(), keyFields);
    }

    private HashValueGetter[] getFormatedDataGroupByFields(Dictionary.StreamField[] impactedStreamFields,
                                                           Collection<Field> fields) {
        // Keyed by formatted data field, so a field aimed at several searched targets still
        // appears only once. HashMap order does not matter because the list is sorted below.
        Map<Field, HashValueGetter> formatedDataFields = new HashMap<>();
        for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
            addFieldIfNeeded(fields, impactedStreamField, formatedDataFields);
        }
        // Sorted by column name so the hash does not depend on field order in the format.
        List<HashValueGetter> sortedFormatedDataFields = new ArrayList<>(formatedDataFields.values());
        sortedFormatedDataFields.sort(Comparator.comparing(o -> o.getField().getColumnName()));
        return sortedFormatedDataFields.toArray(new HashValueGetter[0]);
    }

    private void addFieldIfNeeded(
            Collection<Field> searchedFields,
            Dictionary.StreamField impactedStreamField,
            Map<Field, HashValueGetter> outputFields) {
        Field formatedDataField = impactedStreamField.getFormattedDataField();
        // Mapping fields always take part, in both hashes.
        if (impactedStreamField.isMappingField()) {
            // A mapping field skips the target check, so it is added even when none of its targets
            // is in the searched set.
            outputFields.put(formatedDataField, new FieldValueGetter(formatedDataField));
            return;
        }
        // Text string fields are left out of the hash unless they are mapping fields.
        if (formatedDataField instanceof StringField && ((StringField) formatedDataField).isText()) {
            return;
        }
        final Field[] targetedDrimFields = impactedStreamField.getTargetedDrimFields();
        for (Field targetedDrimField : targetedDrimFields) {
            // The parameters depend only on the stream field, so every target of one field sees
            // the same formula.
            ParametersProvider.FieldFormatParameters parameters = parametersProvider.getParameters(impactedStreamField);
            Expression formula = parameters.getExpression();
            // A field with a formula is kept only when its target is in the searched set; the
            // later put for the same field wins.
            if (formula != null && searchedFields.contains(targetedDrimField)) {
                // The hash then uses the formula's result rather than the raw stored value.
                outputFields.put(formatedDataField, new FormulaValueGetter(formatedDataField, formula, stream));
            } else if (searchedFields.contains(targetedDrimField)) {
                outputFields.put(formatedDataField, new FieldValueGetter(formatedDataField));
            }
        }
    }

    public int computeKeyHash(ManagedObject mo) {
        return computeHash(mo, groupByKeyFields);
    }

    public int computeFullHash(ManagedObject mo) {
        return computeHash(mo, groupByAllFields);
    }

    /**
     * Any field whose column is not FULL_HASH is treated as the key hash.
     */
    boolean isComputedHash(Field hashField) {
        // The test is on the column name, the same one getFieldsUsedForHash uses, so both methods
        // pick the same array for a given field.
        if (hashField.getColumnName().equals("FULL_HASH")) {
            return groupByAllFields.length != 0;
        } else {
            return groupByKeyFields.length != 0;
        }
    }

    /**
     * Returns the internal array itself, in the same order computeHash walks, so value-by-value
     * comparisons line up with the hash.
     */
    HashValueGetter[] getFieldsUsedForHash(Field hashField) {
        if (hashField.getColumnName().equals("FULL_HASH")) {
            return groupByAllFields;
        } else {
            return groupByKeyFields;
        }
    }

    private int computeHash(ManagedObject mo, HashValueGetter[] fields) {
        // -1 marks "no fields"; an all-null row hashes to 0, not -1.
        if (fields.length == 0) {
            return -1;
        }

        // The int arithmetic wraps on overflow, so distinct rows can share a hash;
        // DuplicatedLinesSearch rechecks the real values for that reason.
        int hash = 0;
        for (HashValueGetter groupByKeyField : fields) {
            Object value = groupByKeyField.getValue(mo);
            // Same scheme as List.hashCode, e.g. values 1 then 2 give 31*1+2 = 33.
            hash = 31 * hash + (value != null ? value.hashCode() : 0);
        }
        return hash;
    }

    /**
     * Hashes the value already stored in the formatted data column.
     */
    private static class FieldValueGetter implements HashValueGetter {
        private final Field formatedDataField;

        private FieldValueGetter(Field formatedDataField) {
            this.formatedDataField = formatedDataField;
        }

        @Override
        public Field getField() {
            return formatedDataField;
        }

        @Override
        public Object getValue(ManagedObject disMo) {
            return disMo.get(formatedDataField);
        }
    }

    /**
     * Hashes a value recomputed from other formatted fields of the same row through the stream
     * field's formula.
     */
    private static class FormulaValueGetter implements HashValueGetter {
        private final Field formatedDataField;
        private final Expression formula;
        private final Dictionary.Stream stream;

        private FormulaValueGetter(Field formatedDataField, Expression formula, Dictionary.Stream stream) {
            this.formatedDataField = formatedDataField;
            this.formula = formula;
            this.stream = stream;
        }

        @Override
        public Field getField() {
            return formatedDataField;
        }

        @Override
        public Object getValue(ManagedObject disMo) {
            // Parameters are set on the shared formula object, so calls must not overlap.
            String[] params = formula.getParams();
            for (String param : params) {
                // Each formula parameter is the name of a stream field, and its formatted data
                // column supplies the argument value.
                Dictionary.StreamField paramField = stream.getField(param);
                Field varField = paramField.getFormattedDataField();
                formula.setParam(param, disMo.get(varField));
            }

            // falls back to the stored value when the formula cannot be evaluated
            try {
                return formula.evaluate(FollowupHandler.NULL);
            } catch (Exception e) {
                // Any exception thrown by the evaluation ends here, so the row is still hashed,
                // using its stored value.
                return disMo.get(formatedDataField);
            }
        }
    }
}
