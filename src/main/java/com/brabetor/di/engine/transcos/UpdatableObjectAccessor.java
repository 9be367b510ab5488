/*
 * Holds the value to be written for one field of the current row. setImportedValue seeds both the
 * imported and the current value at the start of each row, setCurrentValue replaces the current
 * value, and rollbackToDatabaseValue puts the imported value back. A null current value falls back
 * to defaultValue. When a row brings no value, a default exists and the stream field's main
 * operation targets InstrumentTypogenType.LINK_VALUE, the typogen type id and the instrument code
 * are recorded in the default value handler.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.di.dictionaries.Dictionary.Stream;
import com.brabetor.di.dictionaries.Dictionary.StreamField;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;

/**
 * Special accessor for updated values. The value may be changed by:
 * <ul>
 * <li>prior updates in DI,</li>
 * <li>the transposition,</li>
 * <li>the default values,</li>
 * <li>the transcodification to update ids.</li>
 * </ul>
 * When no value was imported, the default value is used instead. The imported value is kept so that the
 * current value can be rolled back to it.
 */

public class UpdatableObjectAccessor implements Accessor {

    private Object currentValue;
    private final Object defaultValue;
    private final FollowupHandler followupHandler;
    private final StreamField streamField;
    private final Stream dictionaryStream;
    private Object importedValue;

    /**
     * With no default and no stream field, null values stay null and nothing is ever recorded.
     */
    public UpdatableObjectAccessor() {
        defaultValue = null;
        followupHandler = FollowupHandler.NULL;
        streamField = null;
        dictionaryStream = null;
    }

    UpdatableObjectAccessor(Object defaultValue, FollowupHandler followupHandler, StreamField streamField, Stream dictionaryStream) {
        this.defaultValue = defaultValue;
        this.followupHandler = followupHandler;
        this.streamField = streamField;
        this.dictionaryStream = dictionaryStream;
    }

    /**
     * For example, an imported null with a default of 0 gives a current value of 0 but keeps the
     * imported value null.
     */
    void setImportedValue(Object importedValue, TransformationsContext transformationsContext) {
        if (importedValue == null && defaultValue != null && streamField != null) {
            addTransformationDefaultValueFields(transformationsContext);
        }
        this.importedValue = importedValue;
        this.currentValue = importedValue == null ? defaultValue : importedValue;
    }

    private void addTransformationDefaultValueFields(TransformationsContext transformationsContext) {
        Field mainTargetedField = streamField.getMainOperation().getTargetedField();
        if (mainTargetedField == null) {
            return;
        }
        if (InstrumentTypogenType.LINK_VALUE.equals(mainTargetedField)) {
            addMigratedInstrumentField(mainTargetedField, transformationsContext);
        }
    }

    /**
     * Only DirectConstantValue operations that target TYPOGEN_TYPE_ID are recorded, with their
     * constant parsed as an Integer; a non-numeric constant or any other exception in this step is
     * swallowed.
     */
    private void addMigratedInstrumentField(Field mainTargetedField, TransformationsContext transformationsContext) {

        FieldOperation[] fieldOperations = streamField.getOperations();
        for (FieldOperation fieldOperation : fieldOperations) {
            if (fieldOperation instanceof DirectConstantValue) {
                DirectConstantValue directConstantValue = (DirectConstantValue) fieldOperation;
                if (InstrumentTypogenType.TYPOGEN_TYPE_ID.equals(directConstantValue.getTargetedField())) {
                    try {
                        Integer typogenTypeId = Integer.valueOf(directConstantValue.getConstantValue());
                        String instrumentCode = getInstrumentCode(transformationsContext);
                        followupHandler.getDefaultValueHandler().addTransformationDefaultValueUsedFields(typogenTypeId, mainTargetedField, instrumentCode);
                    } catch (Exception e) {
                        // the field is simply not recorded
                    }
                }
            }
        }
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue == null ? defaultValue : currentValue;
    }

    @Override
    public Object get() {
        return currentValue;
    }

    /**
     * Reads the row's MAIN_SECURITY_CODE value from the context's read holders.
     */
    private String getInstrumentCode(TransformationsContext transformationsContext) {
        StreamField securityCodeStreamField = dictionaryStream.getField("MAIN_SECURITY_CODE");
        Field securityCodeFormattedDataField = securityCodeStreamField.getFormattedDataField();
        return (String) transformationsContext.getReadAccessorsByField().get(securityCodeFormattedDataField).getAccessor().get();
    }

    /**
     * Restores the imported value as it is, not the default: with an imported null and a default
     * of 0, the current value goes from 0 back to null.
     */
    void rollbackToDatabaseValue() {
        currentValue = importedValue;
    }


}
