/*
 * A combo entry for a characteristic field that is compared against another field. Its label comes
 * from the name provider registered for the field's object type. Its name gets a second-source
 * suffix when the field belongs to the typogenTmpType object type.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;

import java.util.Map;

public class CharacteristicFieldItem {

    private final Field comparedField;
    private final Field field;
    private final Map<ObjectType, FieldNameProvider> nameProviderByType;
    private final SourceProvider sourceProvider;

    public CharacteristicFieldItem(Field comparedField, Field field, Map<ObjectType,
            FieldNameProvider> nameProviderByType,
            SourceProvider sourceProvider) {
        this.comparedField = comparedField;
        this.field = field;
        this.nameProviderByType = nameProviderByType;
        this.sourceProvider = sourceProvider;
    }

    @Override
    public String toString() {
        // The map must hold a provider for the field's object type. Newlines in the localized name
        // are turned into spaces so the label fits on one line.
        FieldNameProvider fieldNameProvider = nameProviderByType.get(field.getObjectType());
        return fieldNameProvider.getLocalizedName(field, true).replaceAll("\n"," ");
    }

    public boolean isTypogen() {
        return "typogenTmpType".equals(field.getObjectType().getName());
    }

    public String getFieldName() {
        // A field x of the typogen type whose compared field has second source S2 gives "x:S2"; a
        // field of any other type gives just "x".
        return field.getName() + (isTypogen() ? ":" + sourceProvider.getSecondSourceId(comparedField) : "");
    }
}
