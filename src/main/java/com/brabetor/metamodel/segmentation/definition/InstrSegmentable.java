/*
 * Segmentable for an instrument attribute whose values are rows of a single-key type, reached
 * through a link field on the attribute side, a link field on the instrument, or both. The
 * constructor resolves that value type from the link targets before calling the superclass. Keys,
 * the id field and the language type are all derived from it, and names are read through
 * SegmentableUtils.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * ONLY used by attributes issuing from an attribute on an instrument. CANNOT
 * associate to other compata for another usage
 *
 */
public class InstrSegmentable extends AbstractInstrumentSegmentable {
    /**
     * Constructor.
     *
     * @param attrInstrumentField linkfield
     * @param instrumentField direct intstrument field
     * @param typoDescrId interne id
     */
    public InstrSegmentable(final Integer typoDescrId, final LinkField attrInstrumentField,
            final LinkField instrumentField) {
        // getCategoryType is static because it must finish before super runs. A mismatch between
        // the two targets throws InvalidCodeException and aborts construction.
        super(typoDescrId, attrInstrumentField, instrumentField,
                getCategoryType(attrInstrumentField, instrumentField));
    }

    @Override
    public Key createKey(final Integer typoId, final ReadOnlyMoSet moSet) {
        // The key holds typoId as the value type's only key field, so no moSet lookup is needed.
        return KeyBuilder.createSingle(getValueType(), typoId);
    }

    @Override
    public String getLgValue(final Key typoKey, final String isocode, final ReadOnlyMoSet moSet) {
        return SegmentableUtils.getLgValueForUniqueKeyValueType(getValueType(), getValueLgType(), typoKey, isocode,
                moSet);
    }

    /**
     * @param typoValueMo mo of the type of unique key tpye.
     * @return the id from the Mo
     */
    public Integer getTypologyValueId(final ManagedObject typoValueMo) {
        // Reads the single-key id of a value object, the counterpart of createKey.
        return MoUtils.getKey(typoValueMo);
    }

    @Override
    public Field getValueIdField() {
        return getValueType().getSingleKey();
    }

    @Override
    public ObjectType getValueLgType() {
        return TypeStringifiers.getLgType(getValueType());
    }

    private static ObjectType getCategoryType(final LinkField attrInstrumentField, final LinkField instrumentField) {
        // The two targets are compared by reference and only when both fields are given. If only
        // one field is non-null, its target is used without any check.
        if (attrInstrumentField != null && instrumentField != null
                && attrInstrumentField.getTargetType() != instrumentField.getTargetType()) {
            throw new InvalidCodeException("Error in registration " + attrInstrumentField.getTargetType().getName()
                    + "." + attrInstrumentField.getName() + " associated to " + //
                    instrumentField.getTargetType().getName() + "." + instrumentField.getName());
        }
        // When both fields are given and agree, the attribute field's target is returned, which is
        // the same type either way. If both are null, the final line throws NullPointerException.
        if (attrInstrumentField != null) {
            return attrInstrumentField.getTargetType();
        }
        return instrumentField.getTargetType();
    }

    @Override
    public void visitSegmentable(final SegmentableVisitor visitor) {
        visitor.visitInstrument(this);
    }
}
