/*
 * Maps the roles of a total-return result to concrete fields, so code can read results of
 * different object types through one set of accessors. Implementations are attached to an
 * ObjectType as additional data under ID.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

/**
 * Common interface of all results of a TotalReturnSetting
 */
public interface TotalReturnResult  {
	
	/**
	 * Lookup key for the implementation registered on a result ObjectType, as
	 * TotalReturnElementaryResultType does with ElementaryResult.
	 */
	public static final KeyInfo<TotalReturnResult> ID = TypeKeyInfoGenerator.createKey();
	
	ObjectType getObjectType();

	IntegerField getEntityIdField();
	LinkField getEntityTypeIdField();

	DateField getBeginDateField();
	DateField getEndDateField();

	/**
	 * May be null
	 */
	DateField getCalculDateField();

	LinkField getRefEntityTypeField();
	IntegerField getRefField();

	/**
	 * May be null
	 */
	LinkField getFrequencyField();
	
	/**
	 * Unlike getFrequencyField, callers can expect a field here.
	 */
	LinkField getPerfFrequencyField();

	LinkField getPerfCurrencyField();

	LinkField getNavPriceAssocField();
	
	LinkField getNavTypeField();
	
	LinkField getSourceHoldingField();

	/**
	 * May be null
	 */
	BooleanField getToBeCalculatedField();

	/**
	 * May be null
	 */
    LongField getImpactIdField();

	BooleanField getBackfillUsedField();
	
	BooleanField getBToAUsedField();

	LinkField getValuationTypeField();
}
