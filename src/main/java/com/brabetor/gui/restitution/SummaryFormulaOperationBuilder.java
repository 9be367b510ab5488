/*
 * Builds one Operation as a running chain of sums and differences over double fields, starting
 * from a constant null. Each added field is chained with Ops.sum and each subtracted field with
 * Ops.diff. Either kind uses the accessor operation from TableModels when one exists, and
 * otherwise the field's plain value. For example, addFields(a, b) followed by substractFields(c)
 * gives diff(sum(sum(constant null, a), b), c). Every non-null field is also recorded, for
 * getPrecision and getField.
 */
package com.brabetor.gui.restitution;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

import java.util.ArrayList;
import java.util.List;

public class SummaryFormulaOperationBuilder {

    private final List<DoubleField> allFields = new ArrayList<DoubleField>();


    /**
     * -1 means "not yet computed". getPrecision fills the value in on its first call.
     */
    private int precision = -1;
    private Operation operation = Ops.constant((Double) null);

    public Operation getOperation() {
        return operation;
    }

    public int getPrecision() {
        // The result is cached after the first call, so fields added later do not change it. For
        // example, fields with precisions 2 and 4 give 2. With no fields, the result stays
        // Integer.MAX_VALUE.
        if( precision < 0 ) {
            precision = Integer.MAX_VALUE;
            for (DoubleField fieldToAggregate : allFields) {
                precision = Math.min(precision, fieldToAggregate.getPrecision());
            }
        }
        return precision;
    }

    /**
     * Returns the first recorded field, whether it was added or subtracted, or null when there is
     * none.
     */
    public DoubleField getField() {
        DoubleField field = null;
        if(!allFields.isEmpty()) {
            field = allFields.get(0);
        }
        return field;
    }

    public void addFields(DoubleField... fields) {
        for (DoubleField field : fields) {
            addField(field);
        }
    }

    private void addField(DoubleField field) {
        if (field != null) {
            allFields.add(field);
            // Uses the operation from the field's TableModels accessor when there is one, so a
            // field with an accessor contributes that operation instead of its plain value.
            TableModels.Accessor fieldAccessor = TableModels.getAccessor((Field) field);
            if (fieldAccessor == null) {
                operation = Ops.sum(operation, Ops.value((Field) field));
            } else {
                Operation fieldOperation = fieldAccessor.getOperation();
                operation = Ops.sum(operation, fieldOperation);
            }
        }
    }

    public void substractFields(DoubleField... fields) {
        for (DoubleField field : fields) {
            substractField(field);
        }
    }

    /**
     * Like addField, null fields are skipped.
     */
    private void substractField(DoubleField field) {
        if (field == null) {
            return;
        }
        // Subtracted fields are recorded like added ones, so they also count toward getPrecision
        // and can be returned by getField.
        allFields.add(field);
        TableModels.Accessor fieldAccessor = TableModels.getAccessor((Field) field);
        if (fieldAccessor == null) {
            operation = Ops.diff(operation, Ops.value((Field) field));
        } else {
            Operation fieldOperation = fieldAccessor.getOperation();
            operation = Ops.diff(operation, fieldOperation);
        }
    }
}
