/*
 * Describes a user-defined typology that a portfolio integer field and an index integer field
 * share. Its values live in the generic typology value type, keyed by the pair of typology type id
 * and value id. createKey fills the stored typogenTypeId and the given value id. getLgValue copies
 * both parts of such a key, with an ISO code, into a language key and reads that row's name. All
 * state is set in the constructor, and visitSegmentable dispatches to the visitor's free-shared
 * branch.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * User defined typology shared between a portfolio field and an index field.
 *
 */
public class InstrFreeSharedSegmentable implements Segmentable {
    /**
     * interne id.
     */
    private final Integer typoDescrId;
    /**
     * introduced category field.
     */
    private final IntegerField ptfSharedField;
    /**
     * introduced category field.
     */
    private final IntegerField indexSharedField;
    /** typo id for user defined. */
    private final Integer typogenTypeId;

    /**
     * Constructor.
     *
     * @param ptfSharedField category field
     * @param indexSharedField category field
     * @param typogenTypeId typo id user defined
     * @param typoDescrId id
     */
    public InstrFreeSharedSegmentable(final Integer typoDescrId, final Integer typogenTypeId,
            final IntegerField ptfSharedField, final IntegerField indexSharedField) {
        // The constructor takes typoDescrId and typogenTypeId first, then the two fields, which is
        // not the order the fields are declared in.
        this.typoDescrId = typoDescrId;
        this.ptfSharedField = ptfSharedField;
        this.indexSharedField = indexSharedField;
        this.typogenTypeId = typogenTypeId;
    }

    @Override
    public Integer getTypoDescrId() {
        return typoDescrId;
    }

    @Override
    public boolean matchClassificationType(final Integer classificationType) {
        // Instrument classification, group and filtering-axis ids are accepted, but not the
        // portfolio classification id that PtfSegmentable matches.
        return TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(classificationType)
                || TSegmentTypeType.GROUP_ID.equals(classificationType)
                || TSegmentTypeType.FILTERING_AXIS_ID.equals(classificationType);
    }

    @Override
    public ObjectType getValueLgType() {
        return TTypogenValueLgType.INSTANCE;
    }

    @Override
    public ObjectType getValueType() {
        return TTypogenValueType.INSTANCE;
    }

    @Override
    public Field getValueIdField() {
        return TTypogenValueType.ID;
    }

    @Override
    public Key createKey(final Integer typoId, final ReadOnlyMoSet moSet) {
        // The key is composite, so the stored type id scopes every value. For example, with
        // typogenTypeId 7 and typoId 12 the key holds TYPOGEN_TYPE_ID 7 and ID 12, and moSet is
        // not consulted.
        return KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId) //
                .set(TTypogenValueType.ID, typoId) //
                .getKey();
    }

    @Override
    public String getLgValue(final Key key, final String isoCode, final ReadOnlyMoSet moSet) {
        // The key must carry both ID and TYPOGEN_TYPE_ID, as keys from createKey do. For example,
        // a 7/12 key with isoCode "en" looks up the language row for value 12, type 7, language
        // "en".
        final Key lgKey = KeyBuilder.init(getValueLgType()) //
                .set(TTypogenValueLgType.TYPOGEN_VALUE_ID, key.getValue(TTypogenValueType.ID)) //
                .set(TTypogenValueLgType.TYPOGEN_TYPE_ID, key.getValue(TTypogenValueType.TYPOGEN_TYPE_ID)) //
                .set(TTypogenValueLgType.LANGUAGE_ISO_CODE, isoCode) //
                .getKey();
        final ManagedObject lgMo = moSet.findMo(lgKey);
        // With no row for that language, the result is an empty string rather than null, and there
        // is no fallback to another name.
        if (lgMo == null) {
            return "";
        }
        return lgMo.get(TTypogenValueLgType.NAME);
    }

    @Override
    public void visitSegmentable(final SegmentableVisitor visitor) {
        visitor.visitFreeSharedSegmentable(this);
    }

    /**
     * @return get the typoId.
     */
    public Integer getTypogenTypeId() {
        // This is the type id written into every key that createKey builds.
        return typogenTypeId;
    }

    /**
     * @return the indexSharedField
     */
    public IntegerField getIndexSharedField() {
        return indexSharedField;
    }

    /**
     * @return the ptfSharedField
     */
    public IntegerField getPtfSharedField() {
        return ptfSharedField;
    }
}
