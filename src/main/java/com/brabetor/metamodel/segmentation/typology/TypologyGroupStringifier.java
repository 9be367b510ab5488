/*
 * Formats a typology group record by the typology record it points to. The two fields passed to
 * the constructor say where the description id and the typology id sit, so one class serves both
 * group types. toString turns that pair into a key through a ClassificationDefinition built from
 * the set. It then loads that record and formats it with the value stringifier the definition
 * holds for the description id.
 */
package com.brabetor.metamodel.segmentation.typology;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;

class TypologyGroupStringifier implements MoStringifier {

    private final LinkField typologyDescrIdField;
    private final IntegerField typologyIdField;

    protected ClassificationDefinition classificationDefinition;

    TypologyGroupStringifier(LinkField typologyDescrIdField, IntegerField typologyIdField) {
        this.typologyDescrIdField = typologyDescrIdField;
        this.typologyIdField = typologyIdField;

    }

    @Override
    public String toString(ManagedObject typoGroupMo, ReadOnlyMoSet moSet) {
        if (typoGroupMo == null) {
            return "";
        }

        final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);

        // The description id drives both building the key and choosing the value stringifier, so
        // it is read once and reused.
        Integer typoDescrId = typoGroupMo.get(typologyDescrIdField);
        final Key key
                = classificationDefinition.createKey(typoDescrId,
                        typoGroupMo.get(typologyIdField), moSet);
        // A null key, or a record the set does not hold, gives an empty label instead of a
        // failure.
        if (key == null) {
            return "";
        }

        ManagedObject typoMo = moSet.findMo(key);
        if (typoMo == null) {
            return "";
        }
        return classificationDefinition.getValueStringifier(typoDescrId).toString(typoMo, moSet);
    }

}
