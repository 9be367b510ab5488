/*
 * Instrument-attribute segmentable whose values are user-defined entries in the generic typology
 * value type, scoped by the id of a supplied typology-type object. The superclass is given the
 * generic value type directly. createKey and getLgValue build composite keys from the type id and
 * the value id, as InstrFreeSharedSegmentable does. The type id is read from typoGenTypeMo on each
 * call rather than stored.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * ONLY used by attributes issuing from an attribute on an instrument. CANNOT
 * associate to other compata for another usage
 *
 */
public class InstrUdSegmentable extends AbstractInstrumentSegmentable {
    /** typo gen type mo. */
    private final MoTTypoType typoGenTypeMo;

    /**
     * Constructor.
     *
     * @param typoDescrId interne id
     * @param attrTypoField attribute on instrument
     * @param typoField instrument
     * @param typoGenTypeMo specific static typo id
     */
    public InstrUdSegmentable(final Integer typoDescrId, final IntegerField attrTypoField,
            final IntegerField typoField, final MoTTypoType typoGenTypeMo) {
        // The fields are integer fields, so no target types are compared; the value type is always
        // the generic typology value type.
        super(typoDescrId, attrTypoField, typoField, TTypogenValueType.INSTANCE);
        this.typoGenTypeMo = typoGenTypeMo;
    }

    @Override
    public Key createKey(final Integer typoId, final ReadOnlyMoSet moSet) {
        // For example, a typoGenTypeMo with id 3 and typoId 40 give a key with TYPOGEN_TYPE_ID 3
        // and ID 40.
        return KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.TYPOGEN_TYPE_ID, getTypogenTypeId()) //
                .set(TTypogenValueType.ID, typoId) //
                .getKey();
    }

    @Override
    public String getLgValue(final Key key, final String isocode, final ReadOnlyMoSet moSet) {
        // Both parts of the value key are copied into the language key. A key built without
        // TYPOGEN_TYPE_ID therefore cannot find its translation.
        final Key lgKey = KeyBuilder.init(getValueLgType()) //
                .set(TTypogenValueLgType.TYPOGEN_VALUE_ID, key.getValue(TTypogenValueType.ID)) //
                .set(TTypogenValueLgType.TYPOGEN_TYPE_ID, key.getValue(TTypogenValueType.TYPOGEN_TYPE_ID)) //
                .set(TTypogenValueLgType.LANGUAGE_ISO_CODE, isocode) //
                .getKey();
        final ManagedObject lgMo = moSet.findMo(lgKey);
        if (lgMo == null) {
            // A missing translation yields an empty string, with no fallback to another language.
            return "";
        }
        return lgMo.get(TTypogenValueLgType.NAME);
    }

    @Override
    public ObjectType getValueLgType() {
        return TTypogenValueLgType.INSTANCE;
    }

    @Override
    public Field getValueIdField() {
        return TTypogenValueType.ID;
    }

    /**
     * @return get the typoId.
     */
    public Integer getTypogenTypeId() {
        // The id is read from the object on every call, so typoGenTypeMo must be non-null before
        // any key is created.
        return typoGenTypeMo.getId();
    }

    @Override
    public void visitSegmentable(final SegmentableVisitor visitor) {
        visitor.visitInstrUserDefined(this);
    }
}
