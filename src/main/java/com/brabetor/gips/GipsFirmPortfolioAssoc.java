/*
 * Maps each PortfolioAssoc role onto the GIPS firm association fields, so generic code such as
 * OverlappingFinder can check firm-to-portfolio links. The associated object is the firm itself.
 * Its display field, unlike the others, comes from GipsFirmType rather than GipsFirmAssocType,
 * because the name lives on the firm.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;

public class GipsFirmPortfolioAssoc implements PortfolioAssoc {

    @Override
    public Field getAssocIdField() {
        return GipsFirmAssocType.ID;
    }

    @Override
    public Field getAssociatedIdField() {
        return GipsFirmAssocType.FIRM_ID;
    }

    @Override
    public StringField getAssociatedNameField() {
        return GipsFirmType.NAME;
    }

    @Override
    public Field getPortfolioIdField() {
        return GipsFirmAssocType.PORTFOLIO_ID;
    }

    @Override
    public DateField getBeginDateField() {
        return GipsFirmAssocType.BEGIN_DATE;
    }

    @Override
    public DateField getEndDateField() {
        return GipsFirmAssocType.END_DATE;
    }

    @Override
    public ObjectType getAssociatedObjectType() {
        return GipsFirmType.INSTANCE;
    }
}
