/*
 * Decides whether one field value satisfies a single rule operation against its operand values,
 * and reports the verdict through isAccept. Each visit method picks the checks for its field kind:
 * date, integer, string and link fields first try the list membership operations, strings then try
 * substring matching, and every kind ends in the shared comparison switch. The verdict is one
 * mutable flag that starts false and is overwritten only by a branch that matches, so an
 * unrecognised operation name leaves it false.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.StringUtils;

import java.util.List;
import java.util.Objects;

/**
 * Visitor to accept or not ruleSet.
 */
public class InstrumentCheckRuleAcceptanceVisitor implements FieldVisitor {

    /**
     * Compared against fixed names such as "in", "like", "between" or "change"; the comparison
     * switch throws NullPointerException if it is null.
     */
    private final String operation;
    /**
     * Index 0 is the value compared against, and must be a List for in and notIn; index 1 is read
     * only as the upper bound of between.
     */
    private final Object[] operandValue;
    private final Object fieldValue;
    /**
     * Read only by change: "equals" selects an equality test, any other value a strictly-lower
     * test.
     */
    private final String characOperation;
    private boolean accept = false;

    /**
     * Constructor.
     *
     * @param operation      operation to test
     * @param fieldValue     field value
     * @param operandValue   operation constraint value
     * @param characOperation characteristic operation
     */
    public InstrumentCheckRuleAcceptanceVisitor(String operation, Object fieldValue, Object[] operandValue, String characOperation) {
        this.operation = operation;
        this.operandValue = operandValue;
        this.fieldValue = fieldValue;
        this.characOperation = characOperation;
    }

    /**
     * @return if field accepted.
     */
    public boolean isAccept() {
        return accept;
    }

    @Override
    public void visitDate(DateField field) {
        if (createInNotInConstraint()) return;
        createOtherConstraints();
    }

    @Override
    public void visitBoolean(BooleanField field) {
        createOtherConstraints();
    }

    @Override
    public void visitInteger(IntegerField field) {
        if (createInNotInConstraint()) return;
        createOtherConstraints();
    }

    /**
     * Short, boolean, float, double, long and long-link visits skip in and notIn, so those
     * operations leave accept false for these kinds.
     */
    @Override
    public void visitShort(ShortField field) {
        createOtherConstraints();
    }

    /**
     * For like and notLike the comparison switch that follows has no matching case, so the
     * substring verdict stands.
     */
    @Override
    public void visitString(StringField field) {
        if (createInNotInConstraint()) return;
        createStringConstraint();
        createOtherConstraints();
    }

    @Override
    public void visitFloat(FloatField field) {
        createOtherConstraints();
    }

    @Override
    public void visitDouble(DoubleField field) {
        createOtherConstraints();
    }

    @Override
    public void visitLink(LinkField field) {
        if (createInNotInConstraint()) return;
        createOtherConstraints();
    }

    @Override
    public void visitLong(LongField field) {
        createOtherConstraints();
    }

    @Override
    public void visitLongLink(LongLinkField field) {
        createOtherConstraints();
    }

    /**
     * Returns true when it handled the operation so the caller stops there. Membership uses
     * List.contains and so equals, meaning an Integer field never matches a Long entry; field 3
     * with list [1, 3] accepts in and rejects notIn.
     */
    private boolean createInNotInConstraint() {
        if (StringUtils.equals(operation, "in")) {
            List values = (List) operandValue[0];
            accept = values.contains(fieldValue);
            return true;
        } else if (StringUtils.equals(operation, "notIn")) {
            List values = (List) operandValue[0];
            accept = !values.contains(fieldValue);
            return true;
        }
        return false;
    }

    private void createStringConstraint() {
        // Plain substring test, not a pattern: field "ABCD" with operand "BC" matches like. A null
        // field value fails both like and notLike.
        if (StringUtils.equals(operation, "like")) {
            accept = fieldValue != null && fieldValue.toString().contains(operandValue[0].toString());
        }
        if (StringUtils.equals(operation, "notLike")) {
            accept = fieldValue != null && !fieldValue.toString().contains(operandValue[0].toString());
        }
    }

    /**
     * Values are ordered with compareTo, so field and operand must be mutually comparable, and any
     * null makes the ordering operations false. greater and lesser include equality: field 5 with
     * operand 5 passes greater but not strictlyGreater.
     */
    private <T extends Comparable> void createOtherConstraints() {
        T fieldNumber = (T) fieldValue;
        T operandNumber = (T) operandValue[0];
        switch (operation) {
            case "dateIs":
                accept = Objects.equals(operandNumber, fieldNumber);
                break;
            case "equals":
                manageEqualsConstraint();
                break;
            case "notEquals":
                manageNotEqualsConstraint();
                break;
            case "greater":
                accept = fieldNumber != null && operandNumber != null && fieldNumber.compareTo(operandNumber) >= 0;
                break;
            case "strictlyGreater":
                accept = fieldNumber != null && operandNumber != null && fieldNumber.compareTo(operandNumber) > 0;
                break;
            case "lesser":
                accept = fieldNumber != null && operandNumber != null && fieldNumber.compareTo(operandNumber) <= 0;
                break;
            case "strictlyLesser":
                accept = fieldNumber != null && operandNumber != null && fieldNumber.compareTo(operandNumber) < 0;
                break;
            case "between":
                // Both bounds are inclusive: operands [1, 10] accept 1, 5 and 10 but not 11.
                accept = fieldNumber != null && operandNumber != null && fieldNumber.compareTo(operandNumber) >= 0 && fieldNumber.compareTo(operandValue[1]) <= 0;
                break;
            case "change":
                manageThresholdConstraint(fieldNumber, operandNumber);
                break;
        }
    }

    private <T extends Comparable> void manageThresholdConstraint(T fieldNumber, T operandNumber) {
        if ("equals".equals(characOperation)) {
            manageEqualsConstraint();
        } else {
            // Field 4 against threshold 5 is accepted; 5 against 5 is not.
            accept = fieldNumber != null && operandNumber != null && fieldNumber.compareTo(operandNumber) < 0;
        }
    }

    private void manageNotEqualsConstraint() {
        if (operandValue[0] == null) {
            accept = fieldValue != null;
        } else {
            accept = !Objects.equals(fieldValue, operandValue[0]);
        }
    }

    private void manageEqualsConstraint() {
        // A null operand accepts only a null field value, and in manageNotEqualsConstraint only a
        // present one.
        if (operandValue[0] == null) {
            accept = fieldValue == null;
        } else {
            accept = Objects.equals(fieldValue, operandValue[0]);
        }
    }
}
