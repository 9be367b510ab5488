/*
 * Describes one kind of filter: its operator, the object type of the filter objects it produces,
 * and the fields each operand uses. Those are the static value, the prompt name, the referenced
 * field name, and the Mode that says which of the three applies. toXml turns a filter object back
 * into text.
 */
package com.brabetor.interfaces.dataextract.model.filters;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.dataextract.model.DataType;

import java.io.Serializable;
import java.util.List;

public interface FilterType extends Serializable {

    Operator getOperator();

    ObjectType getFilterObjectType();

    Field getOperandField(OperandType operand);

    BlobField<Mode> getModeField(OperandType operand);

    StringField getPromptField(OperandType operand);

    StringField getFieldField(OperandType operand);

    BlobField<DataType> getDataTypeField();

    BlobField<FilterType> getFilterTypeField();

    List<OperandType> getOperandTypes();

    ManagedObject createEmptyMo();

    String toXml(ManagedObject valuatedFilter);
}
