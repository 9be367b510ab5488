/*
 * Share category segmentable over one link field, matched only by the share classification type.
 * Like PtfSegmentable, it derives the value type, language type, single key and id field from the
 * field's target on each call, and it resolves names through SegmentableUtils. The isPortfolioTypo
 * flag is only stored and exposed; no method here branches on it.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TSegmentTypeType;

/**
 * Share as shared category in TSegment.
 *
 */
public class ShareSegmentable implements Segmentable {
    /**
     * interne id.
     */
    private final Integer typoDescrId;
    /**
     * introduced category field.
     */
    private final LinkField shareField;
    /**
     * indicator is portfo typo.
     */
    private final boolean isPortfolioTypo;

    /**
     *
     * Constructor.
     *
     * @param typoDescrId interne id
     * @param shareField share category field
     * @param isPortfolioTypo portfolio typo or instrument typo
     */
    public ShareSegmentable(final Integer typoDescrId, final LinkField shareField, final boolean isPortfolioTypo) {
        this.typoDescrId = typoDescrId;
        this.shareField = shareField;
        this.isPortfolioTypo = isPortfolioTypo;
    }

    @Override
    public boolean matchClassificationType(final Integer classificationType) {
        // No other classification type matches, whatever isPortfolioTypo says.
        return TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(classificationType);
    }

    @Override
    public Integer getTypoDescrId() {
        return typoDescrId;
    }

    /**
     * @return if shareType is a ptf typo or a instrument typo
     */
    public boolean isPortfolioTypo() {
        // This flag has no effect on key building or name lookup in this class; only callers can
        // act on it.
        return isPortfolioTypo;
    }

    @Override
    public ObjectType getValueType() {
        // A null shareField makes this and every method derived from the value type fail.
        return shareField.getTargetType();
    }

    @Override
    public ObjectType getValueLgType() {
        return TypeStringifiers.getLgType(getValueType());
    }

    @Override
    public Key createKey(final Integer typoId, final ReadOnlyMoSet moSet) {
        // For example, typoId 9 gives a key of the share field's target type whose single key
        // field is 9.
        return KeyBuilder.createSingle(getValueType(), typoId);
    }

    @Override
    public String getLgValue(final Key key, final String isocode, final ReadOnlyMoSet moSet) {
        // The language row is keyed by the value id plus isocode. When that row is absent, the
        // value object's own naming field is returned. When the type has no naming field, the
        // result is an empty string.
        return SegmentableUtils.getLgValueForUniqueKeyValueType(getValueType(), getValueLgType(), key, isocode, moSet);
    }

    @Override
    public Field getValueIdField() {
        return getValueType().getSingleKey();
    }

    @Override
    public void visitSegmentable(final SegmentableVisitor visitor) {
        visitor.visitShare(this);
    }

    /**
     * @return sharefield
     */
    public LinkField getShareField() {
        return shareField;
    }
}
