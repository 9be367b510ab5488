package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;

import java.util.Collection;

/**
 * Builds a filter from criteria; the and-methods add conditions to the current filter, and
 * createOrCondition/leaveOr open and close an OR sub-filter around them.
 */
public interface ExpertFilterBuilder {

	/**
	 * create subFilter and add it to the final filter ; the other conditions are added in sub criterias.
	 */
	void createOrCondition();

	
	void andSimpleCriteria(Field field, String operator, boolean shouldReverseOperator, OperandsByOperation operandsByOperation);

	void andReferenceCriteria(Field field, String operator, OperandsByOperation operandsByOperation);

	void andTypogenCriteria(Integer characId, String operator, Collection<Field> fields, boolean shouldReverseOperator, OperandsByOperation operandsByOperation);

	void andExternalCodesCriteria(Integer characId, Collection<Field> fields, boolean shouldReverseOperator, OperandsByOperation operandsByOperation);
	
	/**
	 * add a subCriteria like :<br/>
	 * (carcatId = [characId] AND carVal = [value])
	 * 
	 * @param fields (containing carVal field)
	 */
	void andInstrFreeCriteria(Integer characId, String operator, Collection<Field> fields, OperandsByOperation operandsByOperation, boolean shouldReverseOperator);
	
	/**
	 * used for fields operands. for example for operation = [operandsByTmpAlias].[operandByField] 
	 */
	void addOperandCriteria(String tmpAlias, Field field, Integer subCriteriaIdx);
	
	/**
	 * used for constants operands. for example for operation = [operandsByTmpAlias].[aConstant] 
	 * @param operand : can be null to have "null" in operand
	 */
	void addOperandCriteria(Integer operand, Integer subCriteriaIdx);

	/**
	 * leave last condition subFilter with OR.
	 */
	void leaveOr();

	Field getReferenceFieldFromField(Field field);

	Collection<Field> getFieldsForType(ObjectType objectType);
	
	/**
	 * The default returns the value unchanged; implementations may override it to wrap or
	 * translate the characteristic operand.
	 */
	default String buildCharacteristicOperand(String value) {
		return value;
	}
	
	/**
	 * The default ignores tmpObjectTypeName and returns the field operand as is.
	 */
	default String buildIndicatorOperand(String fieldOperand, String tmpObjectTypeName) {
		return fieldOperand;
	}
	
}
