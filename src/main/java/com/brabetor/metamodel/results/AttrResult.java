/*
 * Describes attribution results that can be segmented, with accessors for their date range,
 * frequency, class currency, sampling frequency and vintage flag.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;

public interface AttrResult extends SegmentableResult {
	/**
	 * Reuses the inherited ROOT_ID as this interface's key. Interface fields are implicitly
	 * public, static and final.
	 */
	KeyInfo<AttrResult> ID = ROOT_ID;

	DateField getBeginDateField();

	DateField getEndDateField();

	LinkField getFrequencyField();

	LinkField getClassCurrencyField();

	Field getSamplingFrequencyField();

	BooleanField isVintageField();
}
