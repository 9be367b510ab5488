/*
 * Maps operation names from OperandsByOperation onto FilterOperation values. The
 * OperandsByOperation overload checks the condition, check-date and ratio selections in that
 * order. The first one that is non-null wraps the mapped operation in the matching wrapper type.
 * When none is set, it returns the bare mapping. Both string overloads use the same name table,
 * and any unknown name maps to null.
 */
package com.brabetor.client.panels.condition;

import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gui.mo.filter.filteroperation.CheckDateFilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.ConditionFilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.RatioFilterOperation;

import org.jetbrains.annotations.Nullable;

public class FilterOperationUtils {

	public static FilterOperation getOperation(OperandsByOperation operandsByOperation) {
		String operation = operandsByOperation.getOperation();
		Object[] operands = operandsByOperation.getOperand();
		String conditionSelected = operandsByOperation.getConditionSelected();
		// The order of these checks decides the wrapper when several selections are set: a
		// condition selection wins over check-date and ratio.
		if (conditionSelected != null) {
			ConditionFilterOperation conditionFilterOperation = new ConditionFilterOperation();
			// The condition wrapper uses the operand-aware mapping, so operation "equals" with
			// operands {null} yields a ConditionFilterOperation holding IS_NULL.
			conditionFilterOperation.setOperation(getOperation(operation, operands));
			return conditionFilterOperation;
		}
		String checkDateSelected = operandsByOperation.getCheckDateSelected();
		if (checkDateSelected != null) {
			CheckDateFilterOperation checkDateFilterOperation = new CheckDateFilterOperation();
			// The check-date and ratio wrappers ignore the operands, so "equals" stays EQUALS here
			// even when the first operand is null.
			checkDateFilterOperation.setOperation(getOperation(operation));
			return checkDateFilterOperation;
		}
		String ratioSelected = operandsByOperation.getRatioSelected();
		if (ratioSelected != null) {
			RatioFilterOperation ratioFilterOperation = new RatioFilterOperation();
			ratioFilterOperation.setOperation(getOperation(operation));
			return ratioFilterOperation;
		}
		// With no selection set, the result is the plain operation, which is null for an unknown
		// name.
		return getOperation(operation, operands);
	}

	/**
	 * Reads operands[0] only for "equals" and "notEquals", so those names need a non-empty array;
	 * a null operation matches nothing and returns null.
	 */
	@Nullable
	public static FilterOperation getOperation(String operation, Object[] operands) {
		if ("equals".equals(operation)) {
			// A null first operand turns equality into a null test, for example {null} gives
			// IS_NULL instead of EQUALS.
			if (operands[0] == null) {
				return FilterOperation.IS_NULL;
			}
			return FilterOperation.EQUALS;
		}

		if ("notEquals".equals(operation)) {
			if (operands[0] == null) {
				return FilterOperation.IS_NOT_NULL;
			}
			return FilterOperation.NOT_EQUALS;
		}
		if ("greater".equals(operation)) {
			return FilterOperation.GREATER;
		}
		if ("strictlyGreater".equals(operation)) {
			return FilterOperation.STRICTLY_GREATER;
		}
		if ("lesser".equals(operation)) {
			return FilterOperation.LESSER;
		}
		if ("strictlyLesser".equals(operation)) {
			return FilterOperation.STRICTLY_LESSER;
		}
		if ("like".equals(operation)) {
			return FilterOperation.LIKE;
		}
		if ("notLike".equals(operation)) {
			return FilterOperation.NOT_LIKE;
		}
		if ("between".equals(operation)) {
			return FilterOperation.BETWEEN;
		}
		if ("dateIs".equals(operation)) {
			return FilterOperation.DATE_IS;
		}
		if ("inAggregated".equals(operation)) {
			return FilterOperation.IN_AGGREAGATED;
		}
		if ("in".equals(operation)) {
			return FilterOperation.IN;
		}
		if ("notIn".equals(operation)) {
			return FilterOperation.NOT_IN;
		}
		if ("change".equals(operation)) {
			return FilterOperation.CHANGE;
		}
		if ("groupBy".equals(operation)) {
			return FilterOperation.GROUP_BY;
		}
		// Reached for a null or unrecognised name, which is why the method is marked Nullable.
		return null;
	}

	/**
	 * Same table as the two-argument overload, but without the null-operand check, so "equals"
	 * always gives EQUALS and "notEquals" always gives NOT_EQUALS.
	 */
	@Nullable
	public static FilterOperation getOperation(String operation) {
		if ("equals".equals(operation)) {
			return FilterOperation.EQUALS;
		}
		if ("notEquals".equals(operation)) {
			return FilterOperation.NOT_EQUALS;
		}
		if ("greater".equals(operation)) {
			return FilterOperation.GREATER;
		}
		if ("strictlyGreater".equals(operation)) {
			return FilterOperation.STRICTLY_GREATER;
		}
		if ("lesser".equals(operation)) {
			return FilterOperation.LESSER;
		}
		if ("strictlyLesser".equals(operation)) {
			return FilterOperation.STRICTLY_LESSER;
		}
		if ("like".equals(operation)) {
			return FilterOperation.LIKE;
		}
		if ("notLike".equals(operation)) {
			return FilterOperation.NOT_LIKE;
		}
		if ("between".equals(operation)) {
			return FilterOperation.BETWEEN;
		}
		if ("dateIs".equals(operation)) {
			return FilterOperation.DATE_IS;
		}
		if ("inAggregated".equals(operation)) {
			return FilterOperation.IN_AGGREAGATED;
		}
		if ("in".equals(operation)) {
			return FilterOperation.IN;
		}
		if ("notIn".equals(operation)) {
			return FilterOperation.NOT_IN;
		}
		if ("change".equals(operation)) {
			return FilterOperation.CHANGE;
		}
		if ("groupBy".equals(operation)) {
			return FilterOperation.GROUP_BY;
		}
		return null;
	}
}
