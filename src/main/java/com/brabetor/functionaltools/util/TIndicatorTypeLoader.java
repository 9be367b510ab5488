/*
 * Contract for reading indicator fields and maximum lags per indicator object type (key rate,
 * quote, instrument, free instrument), and for mapping a field back to its indicator type id.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;

import java.util.List;

public interface TIndicatorTypeLoader {

	public List<DoubleField> getKeyRateFields();

	public List<DoubleField> getQuoteFields();

	public List<DoubleField> getInstrumentIndicatorFields();

	public Integer getMaxLagForQuoteIndicator();

	public Integer getMaxLagForInstrumentIndicator();

	public Integer getMaxLagForFreeInstrumentIndicator();

	public Integer getMaxLagForKeyRateIndicator();

	public Integer getIndicatorTypeId(Field field);

}
