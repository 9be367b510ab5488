package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Describes the object type and fields that implement the
 * language table for the
 * fields having their description translated.
 */
public interface DescriptionLg {

    ObjectType getObjectType();

    /**
     * Returns the field that receives the ISO code
     * 
     * @return the ISO code field
     */
    StringField getIsoCodeField();

    StringField getPlainTextDescriptionField();

    StringField getHtmlDescriptionField();
}
