/*
 * Adapts share classifications to the generic entity-classification contract, so shared code can
 * read a share classification's id, segment, group, parent and entity links without knowing its
 * object type. Link columns come from the classification type itself, while the entity id column
 * comes from the portfolio share class type. No name or code columns are exposed, so callers must
 * handle null for those.
 */
package com.brabetor.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.segmentation.ShareClassificationType;

public class ShareEntityClassification implements EntityClassificationResult.EntityClassification {

    @Override
    public ObjectType getObjectType() {
        return ShareClassificationType.INSTANCE;
    }

    @Override
    public IntegerField getIdField() {
        return ShareClassificationType.ID;
    }

    @Override
    public StringField getNameField() {
        // This getter and the three code and entity-name getters below return null, so generic
        // callers must not assume a share classification has a name or a code column.
        return null;
    }

    @Override
    public LinkField getUdSegmentField() {
        return ShareClassificationType.UD_SEGMENT_ID;
    }

    @Override
    public LinkField getUdGroupField() {
        return ShareClassificationType.UD_GROUP_ID;
    }

    @Override
    public LinkField getEntityField() {
        return ShareClassificationType.PORTF_SHARE_ID;
    }

    @Override
    public LinkField getParentField() {
        return ShareClassificationType.PARENT_ID;
    }

    @Override
    public Field getEntityIdField() {
        // getEntityField is the link column on the classification row, while this is the matching
        // id column on the portfolio share class type.
        return PortfolioShareClassType.PORTF_SHARE_ID;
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
