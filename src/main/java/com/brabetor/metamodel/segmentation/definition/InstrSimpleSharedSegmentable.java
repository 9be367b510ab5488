/*
 * Category that a portfolio link field and an index link field share; it is valid only when both
 * point to the same target type, which becomes the value type. The constructor stores both fields,
 * then derives and caches valueType. Every other method reads that cached type to build single
 * keys, find the language type and id field, and resolve names through SegmentableUtils. It
 * matches the instrument, group and filtering-axis classification types and dispatches to the
 * visitor's simple-shared branch.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TSegmentTypeType;

/**
 * Category shared between a portfolio field and an index field targeting the
 * same type.
 *
 */
public class InstrSimpleSharedSegmentable implements Segmentable {
    /**
     * interne id.
     */
    private final Integer typoDescrId;
    /**
     * introduced category field.
     */
    private final LinkField ptfSharedField;
    /**
     * introduced category field.
     */
    private final LinkField indexSharedField;
    /**
     * ptf or index type.
     */
    private final ObjectType valueType;

    /**
     * Constructor.
     *
     * @param ptfSharedField category field
     * @param indexSharedField category field
     * @param typoDescrId id
     */
    public InstrSimpleSharedSegmentable(final Integer typoDescrId, final LinkField ptfSharedField,
            final LinkField indexSharedField) {
        this.typoDescrId = typoDescrId;
        this.ptfSharedField = ptfSharedField;
        this.indexSharedField = indexSharedField;
        // This must come after the assignments because getCategoryType reads both fields and
        // typoDescrId. A constructed instance therefore always has both fields set and targeting
        // equal types.
        valueType = getCategoryType();
    }

    @Override
    public Integer getTypoDescrId() {
        return typoDescrId;
    }

    @Override
    public boolean matchClassificationType(final Integer classificationType) {
        return TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(classificationType)
                || TSegmentTypeType.GROUP_ID.equals(classificationType)
                || TSegmentTypeType.FILTERING_AXIS_ID.equals(classificationType);
    }

    @Override
    public ObjectType getValueType() {
        return valueType;
    }

    @Override
    public ObjectType getValueLgType() {
        // The language type is looked up again on each call from the cached valueType.
        return TypeStringifiers.getLgType(valueType);
    }

    @Override
    public Field getValueIdField() {
        return valueType.getSingleKey();
    }

    @Override
    public Key createKey(final Integer typoId, final ReadOnlyMoSet moSet) {
        // For example, typoId 5 gives a key of valueType whose single key field is 5, and moSet is
        // not consulted.
        return KeyBuilder.createSingle(valueType, typoId);
    }

    @Override
    public String getLgValue(final Key typoKey, final String isocode, final ReadOnlyMoSet moSet) {
        // If no language row exists for isocode, SegmentableUtils falls back to the value object's
        // own naming field. It returns an empty string when the type has no naming field.
        return SegmentableUtils.getLgValueForUniqueKeyValueType(valueType, getValueLgType(), typoKey, isocode, moSet);
    }

    @Override
    public void visitSegmentable(final SegmentableVisitor visitor) {
        visitor.visitSimpleSharedSegmentable(this);
    }

    /**
     * @return the indexSharedField
     */
    public LinkField getIndexSharedField() {
        return indexSharedField;
    }

    /**
     * @return the ptfSharedField
     */
    public LinkField getPtfSharedField() {
        return ptfSharedField;
    }

    private ObjectType getCategoryType() {
        // Unlike InstrSegmentable, both fields are required here, and the targets are compared
        // with equals rather than by reference.
        if (ptfSharedField != null && indexSharedField != null) {
            if (ptfSharedField.getTargetType().equals(indexSharedField.getTargetType())) {
                return ptfSharedField.getTargetType();
            } else {
                // The message names both type.field pairs, so the bad registration can be found.
                throw new InvalidCodeException("Error in registration " + ptfSharedField.getTargetType().getName()
                        + "." + ptfSharedField.getName() + " associated to " + //
                        indexSharedField.getTargetType().getName() + "." + indexSharedField.getName());
            }
        } else {
            // A single null field is enough to reject the registration, and the message carries
            // typoDescrId.
            throw new InvalidCodeException("No null field allowed for share category: " + typoDescrId);
        }
    }
}
