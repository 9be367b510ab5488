/*
 * Builds a snapshot of a ParametersProvider for a parallel run. Run-wide values (commit frequency,
 * best-effort, impact analysis mode) are read once. For each given stream field, that field's
 * parameters are read and stored in an immutable holder keyed by field name. The resulting
 * ParametersProvidersForParallelRun answers later lookups from this map without calling the
 * original provider again. Expressions are copied per holder through copyForParallelRuns, while
 * the default value, transco inputs and source formula are kept as the same references.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.TranscoInputsFields;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.formats.SourceFormula;

import java.util.HashMap;
import java.util.Map;

class ParametersProvidersForParallelRunFactory {

    /**
     * Only the fields passed in are captured; any other field later resolves to the NULL
     * parameters of the built provider.
     */
    static ParametersProvider create(Dictionary.StreamField[] streamFields, ParametersProvider formatParameters) {
        return new ParametersProvidersForParallelRun(
                formatParameters.getCommitFrequency(),
                formatParameters.isBestEffort(),
                formatParameters.getImpactAnalysisMode(),
                createMap(streamFields, formatParameters));
    }

    private static Map<String, ParametersProvider.FieldFormatParameters> createMap(Dictionary.StreamField[] streamFields, ParametersProvider formatParameters) {
        // Keyed by field name, so if two stream fields share a name, the later one in the array
        // replaces the earlier.
        Map<String, ParametersProvider.FieldFormatParameters> formatParametersMap = new HashMap<>();
        for (Dictionary.StreamField streamField : streamFields) {
            // Called once per field here, so the source provider must be able to answer for every
            // field at creation time.
            ParametersProvider.FieldFormatParameters parameters = formatParameters.getParameters(streamField);
            // The first five arguments are booleans passed by position, so their order must match
            // the constructor's exactly; a swap would still compile but would exchange overwrite
            // modes.
            formatParametersMap.put(streamField.getName(), new FieldFormatParametersForParallelRun(
                    parameters.isDoNotOverwriteManualChangesMode(),
                    parameters.isNeverOverwriteMode(),
                    parameters.isDoNotOverwriteWithNullValuesMode(),
                    parameters.isDoNotOverwriteWithNullValuesOrManualChangesMode(),
                    parameters.isOverwriteIfOldValueIsNull(),
                    parameters.getDefaultValue(),
                    parameters.getExternalTransco(),
                    parameters.getTranscoInputFields(),
                    parameters.getSourceFormula(),
                    parameters.getExpression(),
                    parameters.getCodeFormulaExpression()));
        }
        return formatParametersMap;
    }

    /**
     * Immutable per-field holder; each getter returns the value captured at construction, and each
     * instance owns its own expression copies.
     */
    private static class FieldFormatParametersForParallelRun implements ParametersProvider.FieldFormatParameters {

        /**
         * Backs isOverwriteIfOldValueIsNull; it is the same flag under a different name.
         */
        private final boolean isOverwriteIfTargetValueIsNull;
        private final boolean isNeverOverwriteMode;
        private final boolean isDoNotOverwriteManualChangesMode;
        private final boolean isDoNotOverwriteWithNullValuesMode;
        private final boolean isDoNotOverwriteWithNullValuesOrManualChangesMode;
        private final Object defaultValue;
        private final String externalTransco;
        private final TranscoInputsFields transcoInputFields;
        private final Expression expression ;
        private final Expression codeFormulaExpression ;
        private final SourceFormula sourceFormula;

        private FieldFormatParametersForParallelRun(
                boolean isDoNotOverwriteManualChangesMode,
                boolean isNeverOverwriteMode,
                boolean isDoNotOverwriteWithNullValuesMode,
                boolean isDoNotOverwriteWithNullValuesOrManualChangesMode,
                boolean isOverwriteIfTargetValueIsNull,
                Object defaultValue,
                String externalTransco,
                TranscoInputsFields transcoInputFields,
                SourceFormula sourceFormula,
                Expression expression,
                Expression codeFormulaExpression) {
            this.isOverwriteIfTargetValueIsNull = isOverwriteIfTargetValueIsNull;
            this.isDoNotOverwriteManualChangesMode = isDoNotOverwriteManualChangesMode;
            this.isNeverOverwriteMode = isNeverOverwriteMode;
            this.isDoNotOverwriteWithNullValuesMode = isDoNotOverwriteWithNullValuesMode;
            this.isDoNotOverwriteWithNullValuesOrManualChangesMode = isDoNotOverwriteWithNullValuesOrManualChangesMode;
            this.defaultValue = defaultValue;
            this.externalTransco = externalTransco;
            this.transcoInputFields = transcoInputFields;
            // The source formula and transco inputs are shared references, unlike the expressions,
            // which are copied.
            this.sourceFormula= sourceFormula ;
            // Each parallel run gets its own copy of the expressions
            this.expression = expression == null ? null : expression.copyForParallelRuns();
            // The same null guard applies here, so a field with no code formula keeps null and no
            // copy is attempted.
            this.codeFormulaExpression = codeFormulaExpression == null ? null : codeFormulaExpression.copyForParallelRuns();
        }

        @Override
        public Object getDefaultValue() {
            return defaultValue;
        }

        public String getExternalTransco() {
            return externalTransco;
        }

        public SourceFormula getSourceFormula() {
            return sourceFormula;
        }

        public Expression getExpression() {
            return expression;
        }

        @Override
        public Expression getCodeFormulaExpression() {
            return codeFormulaExpression;
        }

        public boolean isOverwriteIfOldValueIsNull() {
            return isOverwriteIfTargetValueIsNull;
        }

        public boolean isNeverOverwriteMode() {
            return isNeverOverwriteMode;
        }

        public boolean isDoNotOverwriteManualChangesMode() {
            return isDoNotOverwriteManualChangesMode;
        }

        public boolean isDoNotOverwriteWithNullValuesMode() {
            return isDoNotOverwriteWithNullValuesMode;
        }

        public boolean isDoNotOverwriteWithNullValuesOrManualChangesMode() {
            return isDoNotOverwriteWithNullValuesOrManualChangesMode;
        }

        @Override
        public TranscoInputsFields getTranscoInputFields() {
            return transcoInputFields;
        }

       }

}
