/*
 * Adds the begin-date, frequency, multi-dates and remake-calculation field accessors that a
 * multi-date launch of a configured treatment reads.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;

public interface MultiDatesFrequencyTreatement extends TreatmentWithConfiguration {

    public DateField getBeginDateField();

    public LinkField getFrequencyField();

    public BooleanField getForMultiDatesField();

    BooleanField getRemakeCalculationField();

}
