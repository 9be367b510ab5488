/*
 * Exposes the value link object type, the fields linking type, value and charac type, and a lookup
 * from a value object type to an Integer. ID is the KeyInfo for storing an instance as additional
 * data.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public interface TypogenLinkValueKey {

    static final KeyInfo<TypogenLinkValueKey> ID = TypeKeyInfoGenerator.createKey();

    public ObjectType getTypogenValueLinkObjectType();

    public boolean isExternalTypogenValueObjectType(ObjectType type);

    public LinkField getTypogenTypeIdField();

    public IntegerField getTypogenValueIdField();

    public LinkField getTypogenCharacTypeIdField();

    public Integer getTypogenCharacTypeIdFromValueObjectType(ObjectType valueObjectType);
}
