/*
 * Holds the ordered list of formatted data fields whose per-row values together form the key of an
 * external transco. The Builder orders the declared parameter fields by their position, or falls
 * back to the stream field's own formatted data field. The slicing constructor carves one
 * transco's window out of a longer shared list. getTranscoExternalCode then reads each field's
 * current row value through its MutableAccessorHolder and packs the values, in field order, into a
 * TranscoExternalCode.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class TranscoInputsFields {
    /**
     * A shared instance with no fields, so length() is zero.
     */
    public static final TranscoInputsFields NULL = new TranscoInputsFields();

    private final List<Field> fields;

    private TranscoInputsFields() {
        this.fields = Collections.emptyList();
    }

    public TranscoInputsFields(List<Field> fields) {
        this.fields = fields;
    }

    /**
     * Takes inputCount fields starting at index counter. With five fields, counter 2 and
     * inputCount 3 give end 5, which is allowed and yields fields 2 to 4. inputCount 4 would give
     * end 6 and raise the error. subList is a view backed by the source list, not a copy.
     */
    public TranscoInputsFields(TranscoInputsFields formatedDataInputFields, int counter, Integer inputCount, String transcoName) {
        int end = counter + inputCount;
        if (end > formatedDataInputFields.length()) {
            throw new MessageException(Message.error("msg.di.badTranscoInputs").set("NAME", transcoName));
        }
        this.fields = formatedDataInputFields.fields.subList(counter, end);
    }

    @NotNull
    TranscoExternalCode getTranscoExternalCode(FollowupHandler followupHandler, Map<Field, MutableAccessorHolder> readAccessorsByField, Dictionary.StreamField streamField, ExternalTranscoManager.ExternalTransco transco) {
        TranscoExternalCode externalCode = new TranscoExternalCode();

        for (Field field : fields) {
            // Every field needs an entry in the map; a missing entry gives a null holder, and the
            // next line then throws a NullPointerException.
            MutableAccessorHolder accessorHolder = readAccessorsByField.get(field);
            Object value = accessorHolder.getAccessor().get();
            // A null value only adds a warning for the stream field. It is still added to the
            // code, so the code's isNull reports it afterwards.
            if (value == null) {
                followupHandler.addMessage(streamField.getName(), Message.warning("msg.di.externalTranscoFailedNullValue")
                        .set("TRANSCO", transco.getName())
                        .set("FIELD", field.getColumnName())
                        .set("TABLE", field.getObjectType().getTableName()), null);
            }
            externalCode.addValue(value);
        }

        return externalCode;
    }

    public int length() {
        return fields.size();
    }

    @Override
    public String toString() {
        StringBuilder fieldNames = new StringBuilder();
        for (Field field : fields) {
            fieldNames.append(field.getName()).append("\n");
        }
        return fieldNames.toString();
    }

    public static class Builder {
        /**
         * The TreeMap is keyed by parameter order, so values() comes back in ascending order
         * whatever the call order. A repeated order replaces the field stored earlier.
         */
        private final TreeMap<Integer, Field> externalInputFieldByOrder = new TreeMap<>();
        private final Dictionary.Stream stream;
        private final Field formatedDataField;

        public Builder(Dictionary.Stream stream, Field formatedDataField) {
            this.stream = stream;
            this.formatedDataField = formatedDataField;
        }

        public void addExternalTranscoParam(String paramField, Integer order) {
            // A parameter naming a field the stream does not know is skipped without any message.
            Dictionary.StreamField field = stream.getField(paramField);
            if (field != null) {
                externalInputFieldByOrder.put(order, field.getFormattedDataField());
            }
        }

        public TranscoInputsFields get() {
            // With no parameters, the transco is keyed on the stream field's own formatted data
            // field alone.
            if (externalInputFieldByOrder.isEmpty()) {
                return new TranscoInputsFields(Collections.singletonList(formatedDataField));
            }
            return new TranscoInputsFields(new ArrayList<>(externalInputFieldByOrder.values()));
        }
    }



}
