/*
 * Holds the formatting settings for one target field: default value, expressions, source formula,
 * external transco name, overwrite mode and the transco input fields. Transco parameters are
 * collected through a builder and turned into TranscoInputsFields on first request.
 */
package com.brabetor.di.formats;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.TranscoInputsFields;
import com.brabetor.di.engine.transfos.Expression;

class FieldParam implements ParametersProvider.FieldFormatParameters {

    private final Object defaultValue;
    private final Expression expression;
    private final SourceFormula sourceFormula;
    private final String externalTransco;
    private final Expression codeFormulaExpression;
    /**
     * Overwrite code parsed from text with fallback 0 passed to IntegerUtils.get: 1 never, 2 keep
     * manual changes, 4 no null values, 5 both of those, 6 only when the old value is null. Any
     * other code enables none of these modes.
     */
    private final int overwrite;
    private final TranscoInputsFields.Builder transcoImputFieldsBuilder;
    private TranscoInputsFields transcoImputFields;

    FieldParam(Dictionary.Stream stream, Field formatedDataField, 
            Object defaultValue, Expression expression, SourceFormula sourceFormula,
            String externalTransco, String overwrite, Expression codeFormulaExpression) {
        this.transcoImputFieldsBuilder = new TranscoInputsFields.Builder(stream, formatedDataField);
        this.defaultValue = defaultValue;
        this.expression = expression;
        this.sourceFormula = sourceFormula;
        this.externalTransco = externalTransco;
        this.codeFormulaExpression = codeFormulaExpression;
        this.overwrite = IntegerUtils.get( overwrite,0);
    }
    
    public Object getDefaultValue()  {
        return defaultValue;
    }
    
    @Override
    public String getExternalTransco() {
        return externalTransco;
    }

    public SourceFormula getSourceFormula() {
        return sourceFormula;
    }

    @Override
    public Expression getExpression() {
        return expression;
    }

    @Override
    public Expression getCodeFormulaExpression() {
        return codeFormulaExpression;
    }

    public boolean isNeverOverwriteMode() {
        return 1 == this.overwrite;
    }

    @Override
    public boolean isOverwriteIfOldValueIsNull() {
        return 6 == this.overwrite;
    }

    @Override
    public boolean isDoNotOverwriteManualChangesMode() {
        return 2 == this.overwrite;
    }

    @Override
    public boolean isDoNotOverwriteWithNullValuesMode() {
        return 4 == this.overwrite;
    }

    @Override
    public boolean isDoNotOverwriteWithNullValuesOrManualChangesMode() {
                return 5 == this.overwrite;
    }

    /**
     * Built from the builder on the first call and cached; later calls return the same instance
     * without consulting the builder again.
     */
    @Override
    public TranscoInputsFields getTranscoInputFields() {
        if(this.transcoImputFields==null) {
            this.transcoImputFields=transcoImputFieldsBuilder.get();
        }
        return this.transcoImputFields;
    }

    /**
     * Adds a parameter to the builder, so it must be called before the first getTranscoInputFields
     * call, which builds and caches the result.
     */
    void addExternalTranscoParam(String paramField, Integer order) {
        transcoImputFieldsBuilder.addExternalTranscoParam(paramField, order);
    }
  
}
