/*
 * Names one operand of a filter and gives the data type its value is parsed as.
 */
package com.brabetor.interfaces.dataextract.model.filters;

import com.brabetor.interfaces.dataextract.model.DataType;

import java.io.Serializable;

public interface OperandType extends Serializable {

    String getOperandName();

    DataType getType();
}
