/*
 * Mutable holder for one parsed rule: the two operands as metamodel fields or raw values, the ids
 * naming typo, source, indicator and external-code operands, the operation name, the date pair,
 * change type, check date and ratio. The constructor seeds several first-operand ids and the
 * second indicator id with -1, while the remaining ids and every other field start null, so an
 * unset id reads as -1 or null depending on which one it is. Id setters are package-private, so
 * only code in this package fills them, for instance from colon-separated operand strings; the
 * other properties have public setters.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.core.metamodel.Field;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * All xml rule data stored in this class.
 */
public class InstrumentCheckRuleXmlData {

    /* Operand properties */
    private Field firstOperand;
    /**
     * Set when the second operand refers to another field; stays null when the operand is a plain
     * value.
     */
    private Field secondOperand;
    /**
     * Stored and returned as the same array, with no copy, so later changes to it are seen by
     * every holder of the reference.
     */
    private Object[] secondOperandValues;
    private Integer firstOperandTypogenId;
    /**
     * Starts null, unlike the first-operand typo id; filled from the second colon-separated
     * segment of an operand, so "X:12:3" gives 12 here and 3 as the second source id.
     */
    private Integer secondOperandTypogenId;
    private Integer firstOperandExternalCodeId;
    /**
     * Starts null; filled from the second colon-separated segment of an operand, so "X:7" gives 7.
     */
    private Integer secondOperandExternalCodeTypeId;
    private Integer firstOperandIndicatorId;
    private Integer firstOperandSourceId;
    /**
     * Defaults to an immutable one-element list holding -1, so it is never empty until replaced
     * and cannot be added to.
     */
    private List<Integer> firstOperandSourceIds;

    /* Properties concerning second operand */
    private Integer secondOperandIndicatorId;
    /**
     * Starts null like the second typo id and is set with it from the third segment.
     */
    private Integer secondOperandSourceId;

    /* Operation properties */
    private String operation;
    private Integer ruleId;
    private Date currentDate;
    private Date oldDate;
    private Integer changeType;

    private String checkDate;

    private Double ratio;

    /**
     * Package-private, so instances are created only inside this package; -1 marks ids that were
     * not supplied.
     */
    InstrumentCheckRuleXmlData() {
        firstOperandSourceId = -1;
        firstOperandTypogenId = -1;
        firstOperandIndicatorId = -1;
        secondOperandIndicatorId = -1;
        firstOperandExternalCodeId = -1;
        firstOperandSourceIds = Collections.singletonList(-1);
    }

    /**
     * @return the currentDate
     */
    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public Date getOldDate() {
        return oldDate;
    }

    public void setOldDate(Date oldDate) {
        this.oldDate = oldDate;
    }

    /**
     * Returns the stored array itself, so callers that mutate it change this rule's values.
     */
    public Object[] getSecondOperandValues() {
        return secondOperandValues;
    }

    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    void setSecondOperandValues(Object[] secondOperandValues) {
        this.secondOperandValues = secondOperandValues;
    }

    /**
     * @return the firstOperandSourceId
     */
    public Integer getFirstOperandSourceId() {
        return firstOperandSourceId;
    }

    /**
     * @param firstOperandSourceId the firstOperandSourceId to set
     */
    void setFirstOperandSourceId(Integer firstOperandSourceId) {
        this.firstOperandSourceId = firstOperandSourceId;
    }

    /**
     * @return the firstOperandSourceIds
     */
    public List<Integer> getFirstOperandSourceIds() {
        return firstOperandSourceIds;
    }

    /**
     * @param firstOperandSourceIds the firstOperandSourceIds to set
     */
    void setFirstOperandSourceIds(List<Integer> firstOperandSourceIds) {
        this.firstOperandSourceIds = firstOperandSourceIds;
    }

    public Field getFirstOperand() {
        return firstOperand;
    }

    public void setFirstOperand(Field firstOperand) {
        this.firstOperand = firstOperand;
    }

    public Field getSecondOperand() {
        return secondOperand;
    }

    public void setSecondOperand(Field secondOperand) {
        this.secondOperand = secondOperand;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * @return the firstOperandTypogenId
     */
    public Integer getFirstOperandTypogenId() {
        return firstOperandTypogenId;
    }

    /**
     * @param firstOperandTypogenId the firstOperandTypogenId to set
     */
    void setFirstOperandTypogenId(Integer firstOperandTypogenId) {
        this.firstOperandTypogenId = firstOperandTypogenId;
    }

    /**
     * @return the secondOperandTypogenId
     */
    public Integer getSecondOperandTypogenId() {
        return secondOperandTypogenId;
    }

    /**
     * @param secondOperandTypogenId the secondOperandTypogenId to set
     */
    void setSecondOperandTypogenId(Integer secondOperandTypogenId) {
        this.secondOperandTypogenId = secondOperandTypogenId;
    }

    /**
     * @return the secondOperandSourceId
     */
    public Integer getSecondOperandSourceId() {
        return secondOperandSourceId;
    }

    /**
     * @param secondOperandSourceId the secondOperandSourceId to set
     */
    void setSecondOperandSourceId(Integer secondOperandSourceId) {
        this.secondOperandSourceId = secondOperandSourceId;
    }

    public Integer getChangeType() {
        return changeType;
    }

    public void setChangeType(Integer changeType) {
        this.changeType = changeType;
    }

    /**
     * @return the firstOperandIndicatorId
     */
    public Integer getFirstOperandIndicatorId() {
        return firstOperandIndicatorId;
    }

    /**
     * @param firstOperandIndicatorId the firstOperandIndicatorId to set
     */
    void setFirstOperandIndicatorId(Integer firstOperandIndicatorId) {
        this.firstOperandIndicatorId = firstOperandIndicatorId;
    }

    /**
     * @return the secondOperandIndicatorId
     */
    public Integer getSecondOperandIndicatorId() {
        return secondOperandIndicatorId;
    }

    /**
     * @param secondOperandIndicatorId the secondOperandIndicatorId to set
     */
    void setSecondOperandIndicatorId(Integer secondOperandIndicatorId) {
        this.secondOperandIndicatorId = secondOperandIndicatorId;
    }

    /**
     * @param firstOperandExternalCodeId the externalCode id.
     */
    void setFirstOperandExternalCodeId(Integer firstOperandExternalCodeId) {
        this.firstOperandExternalCodeId = firstOperandExternalCodeId;
    }

    /**
     * @return the external code firstOperandExternalCodeId
     */
    public Integer getFirstOperandExternalCodeId() {
        return firstOperandExternalCodeId;
    }

    /**
     * @param secondOperandExternalCodeTypeId the second operand external code type id.
     */
    void setSecondOperandExternalCodeTypeId(int secondOperandExternalCodeTypeId) {
        // Takes a primitive int, so null cannot be stored through it; once set, the field is never
        // null again.
        this.secondOperandExternalCodeTypeId = secondOperandExternalCodeTypeId;
    }

    /**
     * @return the external code secondOperandExternalCodeTypeId
     */
    public Integer getSecondOperandExternalCodeTypeId() {
        return secondOperandExternalCodeTypeId;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }
}
