/*
 * Declares what the engine asks a format for: its run settings, either as a whole FormatParameters
 * object or one by one, and per stream field how a value is produced and whether an existing value
 * may be replaced. FieldFormatParameters.NULL stands for a field with no settings at all, so
 * callers can query any field without a null check.
 */
package com.brabetor.di.formats;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.TranscoInputsFields;
import com.brabetor.di.engine.transfos.Expression;

/**
 * Gives the engine the run settings of a format and the parameters of each of its stream fields.
 */
public interface ParametersProvider
{
    /**
     * The whole set of format settings. The getParameters(field) overload below gives a single
     * field's settings.
     */
    FormatParameters getParameters();

    boolean shouldFailOnTrueDoubles();

    int getCommitFrequency();

    boolean isBestEffort();

    boolean isDebugMode();

    Integer getImpactAnalysisMode();

    /**
     * Never null: fields without parameters get {@link FieldFormatParameters#NULL}.
     */
    FieldFormatParameters getParameters(Dictionary.StreamField field);

    /**
     * How one stream field is valued (default value, transco, formula, expressions) and when an
     * existing value may be overwritten.
     */
    interface FieldFormatParameters
    {
        /**
         * No default value, transco, formula or expression, and no overwrite restriction.
         */
        FieldFormatParameters NULL = new FieldFormatParameters()
        {
            // Each value getter of NULL returns null and each overwrite flag returns false, so a
            // field using it has no value source and may always be overwritten.
            @Override
            public Object getDefaultValue()
            {
                return null;
            }

            @Override
            public String getExternalTransco()
            {
                return null;
            }

            @Override
            public SourceFormula getSourceFormula()
            {
                return null;
            }

            @Override
            public Expression getExpression()
            {
                return null;
            }

            @Override
            public Expression getCodeFormulaExpression()
            {
                return null;
            }

            @Override
            public boolean isNeverOverwriteMode()
            {
                return false;
            }

            @Override
            public boolean isOverwriteIfOldValueIsNull()
            {
                return false;
            }

            @Override
            public boolean isDoNotOverwriteManualChangesMode()
            {
                return false;
            }

            @Override
            public boolean isDoNotOverwriteWithNullValuesMode()
            {
                return false;
            }

            @Override
            public boolean isDoNotOverwriteWithNullValuesOrManualChangesMode()
            {
                return false;
            }

            // The only member of NULL that returns an object instead of null. It hands back
            // TranscoInputsFields.NULL, so callers can read transco inputs without checking for
            // null.
            @Override
            public TranscoInputsFields getTranscoInputFields()
            {
                return TranscoInputsFields.NULL;
            }
        };

        Object getDefaultValue();

        String getExternalTransco();

        SourceFormula getSourceFormula();

        Expression getExpression();

        Expression getCodeFormulaExpression();

        /**
         * Five overwrite modes, each a separate flag. In NULL all five are false.
         */
        boolean isNeverOverwriteMode();

        boolean isOverwriteIfOldValueIsNull();

        boolean isDoNotOverwriteManualChangesMode();

        boolean isDoNotOverwriteWithNullValuesMode();

        boolean isDoNotOverwriteWithNullValuesOrManualChangesMode();

        TranscoInputsFields getTranscoInputFields();
    }
}
