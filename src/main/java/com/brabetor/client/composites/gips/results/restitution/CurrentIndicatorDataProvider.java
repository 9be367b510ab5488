package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.metamodel.DataType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.mo.ManagedObject;

/**
 * Helper interface used to provide current indicator to widgets.
 */
interface CurrentIndicatorDataProvider {
	/**
	 * @return the field corresponding to current indicator.
	 */
	Field getIndicatorField();

	/**
	 * @return the field corresponding to current benchmark indicator.
	 */
	Field getBmkIndicatorField();

	/**
	 * @return the indicator data type
	 */
	DataType getFieldDataType();

	/**
	 * @return the indicator DoubleFormat
	 */
	DoubleFormat getDoubleFormat();

	/**
	 * return the value of the managedObject field corresponding to the indicatorField or the
	 * BmkIndicatorField
	 * 
	 * @param mo
	 *            a managedObject that is part of the moSet built for the chart
	 * @return the value of the field getIndicatorField() or getBmkIndicatorField()
	 */
	Object getValue(ManagedObject mo);
}
