/*
 * Names the fields that describe a portfolio association: its own id, the portfolio and associated
 * ids, the associated object's type and display field, and the validity dates.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;

public interface PortfolioAssoc {

    Field getAssocIdField();

    Field getAssociatedIdField();

    StringField getAssociatedNameField();

    Field getPortfolioIdField();

    DateField getBeginDateField();

    DateField getEndDateField();

    ObjectType getAssociatedObjectType();
}
