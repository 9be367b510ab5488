/*
 * Declares the database-backed FavoriteTypologyDescription object type, whose single field links
 * to a typology description and also serves as its key, so each description can appear at most
 * once.
 */
package com.brabetor.client.classification.mo.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

public class FavoriteTypologyDescriptionType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FavoriteTypologyDescription").setTableName("FavoriteTypologyDescription");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TYPO_DESCR_ID = FieldFactory.init(builder,"typoDescrId", "TYPO_DESCR_ID").asLink(TypologyDescriptionType.INSTANCE);

    static{
        // Runs after the static field initialisers above, so TYPO_DESCR_ID already exists when it
        // is registered as the key.
        builder.addKey(TYPO_DESCR_ID);
    }
}
