/*
 * Holds an operand's name and data type; FilterTypeImpl derives the operand's field names from the
 * name and its field type and XML formatting from the type.
 */
package com.brabetor.interfaces.dataextract.model.filters.impl;

import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;

public class OperandTypeImpl implements OperandType {

    private final String operandName;
    private final DataType type;

    public OperandTypeImpl(String operandName, DataType type) {
        this.operandName = operandName;
        this.type = type;
    }

    @Override
    public String getOperandName() {
        return operandName;
    }

    @Override
    public DataType getType() {
        return type;
    }

}
