/*
 * Describes a filter as an operation name and its operands. It also carries optional strings for a
 * selected condition, a threshold, a check date and a ratio, which stay null until the
 * package-private setters fill them.
 */
package com.brabetor.functionaltools.util.xmlFilter;

/**
 * Operands are stored in array but are not always used as there can be only one operand or as much as the user wants
 *
 * @param <T> the operand type
 */

public class OperandsByOperation<T> {
    private final String operation;
    /**
     * Holds the varargs array as given: one operand gives length one, and none gives an empty
     * array.
     */
    private final T[] operand;
    private String conditionSelected;
    private String threshold;
    private String checkDateSelected;
    private String ratioSelected;

    @SafeVarargs
    public OperandsByOperation(final String operation, final T... t) {
        this.operation = operation;
        this.operand = t;
    }

    /**
     * Copies only the operation and the operand array reference, so both objects share one array;
     * the four optional strings start as null.
     */
    public OperandsByOperation(final OperandsByOperation<T> operandsByOperation) {
        this.operation = operandsByOperation.getOperation();
        this.operand = operandsByOperation.getOperand();
    }

    public String getConditionSelected() {
        return conditionSelected;
    }

    void setConditionSelected(final String conditionSelected) {
        this.conditionSelected = conditionSelected;
    }

    void setThreshold(final String threshold) {
        this.threshold = threshold;
    }

    public String getOperation() {
        return operation;
    }

    public T[] getOperand() {
        return operand;
    }

    public String getCheckDateSelected() {
        return checkDateSelected;
    }

    public String getThreshold() {
        return threshold;
    }

    void setCheckDateSelected(final String checkDateSelected) {
        this.checkDateSelected = checkDateSelected;
    }

    public String getRatioSelected() {
        return ratioSelected;
    }

    void setRatioSelected(final String ratio) {
        this.ratioSelected = ratio;
    }
}
