/*
 * Maps the classification roles onto the portfolio classification type: node and leaf objects are
 * PortfolioClassification rows linked to a segment, a group, a portfolio and a parent. No name or
 * code fields are declared, so EntityClassificationResult writes neither. The entity id is read
 * from the portfolio id on the stream.
 */
package com.brabetor.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;

public class PortfolioEntityClassification implements EntityClassificationResult.EntityClassification {
    @Override
    public ObjectType getObjectType() {
        return PortfolioClassificationType.INSTANCE;
    }
    @Override
    public IntegerField getIdField() {
        return PortfolioClassificationType.ID;
    }
    @Override
    public StringField getNameField() {
        // Null makes EntityClassificationResult skip both group names and leaf names.
        return null;
    }
    @Override
    public LinkField getUdSegmentField() {
        return PortfolioClassificationType.UD_SEGMENT_ID;
    }
    @Override
    public LinkField getUdGroupField() {
        return PortfolioClassificationType.UD_GROUP_ID;
    }
    /**
     * Leaf objects store the portfolio id in this link, while node objects leave it null.
     */
    @Override
    public LinkField getEntityField() {
        return PortfolioClassificationType.PORTFOLIO_ID;
    }
    @Override
    public LinkField getParentField() {
        return PortfolioClassificationType.PARENT_ID;
    }
    /**
     * Leaf objects take their portfolio link from this field on the stream's current row.
     */
    @Override
    public Field getEntityIdField() {
        return PortfolioType.ID;
    }
    @Override
    public StringField getEntityCodeField() {
        return null;
    }
    @Override
    public StringField getCodeField() {
        return null;
    }
    @Override
    public Field getEntityNameField() {
        return null;
    }
}
