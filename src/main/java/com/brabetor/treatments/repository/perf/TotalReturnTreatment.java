/*
 * Declares accessors for a total-return treatment's calculation and begin dates, frequency link,
 * and valuation-date and store-series flags.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;

public interface TotalReturnTreatment {

    DateField getCalculDateField();

    DateField getBeginDateField();

    LinkField getFrequencyField();

    BooleanField getValuationDateField();

    BooleanField getStoreSerieField();

}
