/*
 * Maps each PortfolioAssoc role onto the portfolio manager association fields, so generic code
 * such as OverlappingFinder can check manager-to-portfolio links. The associated object is the
 * portfolio manager. Its display field is the manager's CODE, not a name, and is taken from
 * PortfolioManagerType rather than the association type.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerType;

public class PortfolioManagerPortfolioAssoc implements PortfolioAssoc {

    @Override
    public Field getAssocIdField() {
        return PortfolioManagerAssocType.ID;
    }

    @Override
    public Field getAssociatedIdField() {
        return PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID;
    }

    @Override
    public StringField getAssociatedNameField() {
        // Code, not name, is the value shown for a manager.
        return PortfolioManagerType.CODE;
    }

    @Override
    public Field getPortfolioIdField() {
        return PortfolioManagerAssocType.PORTFOLIO_ID;
    }

    @Override
    public DateField getBeginDateField() {
        return PortfolioManagerAssocType.BEGIN_DATE;
    }

    @Override
    public DateField getEndDateField() {
        return PortfolioManagerAssocType.END_DATE;
    }

    @Override
    public ObjectType getAssociatedObjectType() {
        return PortfolioManagerType.INSTANCE;
    }

}
