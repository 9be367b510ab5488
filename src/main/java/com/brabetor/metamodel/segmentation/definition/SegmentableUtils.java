package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.List;

/**
 * Utils for segmentable terms.
 *
 */
public class SegmentableUtils {
    /**
     * @param valueType ObjectType
     * @param valueLgType ObjectType
     * @param key Key
     * @param isocode String
     * @param moSet ReadOnlyMoSet
     * @return retrieve the language value with single key.
     */
    @SuppressWarnings("unchecked")
    public static String getLgValueForUniqueKeyValueType(final ObjectType valueType, final ObjectType valueLgType, //
            final Key key, final String isocode, final ReadOnlyMoSet moSet) {
        // Only the first key field is used as the id, so the value type must have a single key.
        final List<Field> keyFields = valueType.getKeyFields();
        StringField namingField = TypeStringifiers.getNamingField(valueType);
        // A type without a naming field has no displayable value; an empty string is returned.
        if (namingField == null) {
            return "";
        }
        final Field idField = keyFields.get(0);
        // probablement a changer si on a une clef complexe.
        if (valueLgType == null) {
            namingField = TypeStringifiers.getNamingField(valueType);
            final ManagedObject mo = moSet.findMo(key);
            return mo.get(namingField);
        }
        final List<Field> lgKeyFields = valueLgType.getKeyFields();
        final KeyBuilder keyBuilder = KeyBuilder.init(valueLgType);
        for (final Field lgField : lgKeyFields) {
            // The lg key field linking back to the value type gets the id; any other key field is
            // taken to be the language and gets the iso code.
            if (lgField instanceof LinkField && ((LinkField) lgField).getTargetType() == valueType) {
                keyBuilder.set(lgField, key.getValue(idField));
            } else {
                keyBuilder.set(lgField, isocode); // il y a que la langue a ajouter.
            }
        }
        final StringField lgNamingField = TypeStringifiers.getLgField(namingField);
        final ManagedObject lgMo = moSet.findMo(keyBuilder.getKey());
        // Without a translation the plain name of the value mo is used as fallback, which throws
        // if the value mo is also absent.
        if (lgMo == null) {
            final ManagedObject typoMo = moSet.findMo(key);
            return typoMo.get(namingField);
        }
        return lgMo.get(lgNamingField);
    }
}
