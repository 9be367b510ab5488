/*
 * Declares accessors for the metamodel fields this treatment adds to
 * MultiDatesFrequencyTreatement: two boolean fields, one string field for periods, and three link
 * fields.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public interface AttribTreatment extends MultiDatesFrequencyTreatement {

	BooleanField getOnlyElementaryField();

	StringField getPeriodsField();

    BooleanField getUsePeriodSettingField();

    LinkField getPeriodSettingField();

    LinkField getPeriodGroupField();
    
    LinkField getSaveModeField();

}
