/*
 * Lets callers read the fields a treatment uses for portfolio, calculation date, configuration
 * link and workflow flag without knowing the concrete type.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;

public interface TreatmentWithConfiguration {

    Field getPortfolioField();

    DateField getCalculDateField();

    LinkField getConfigField();
    BooleanField getFromWorkflowField();
}
