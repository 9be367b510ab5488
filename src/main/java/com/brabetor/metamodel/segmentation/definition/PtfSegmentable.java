/*
 * Segmentable for a portfolio category reached through one link field. Its value type is whatever
 * that field targets, and keys, the id field and the language type are derived from it on each
 * call. Only the portfolio classification type matches. Names come from SegmentableUtils, which
 * prefers the language row and otherwise falls back to the value object's naming field.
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
 * Portefolio as ref of sementable.
 *
 */
public class PtfSegmentable implements Segmentable {
    /**
     * interne id.
     */
    private final Integer typoDescrId;
    /**
     * introduced category field.
     */
    private final LinkField portfField;

    /**
     *
     * Constructor.
     *
     * @param typoDescrId interne id
     * @param portfField portfolio category field
     */
    public PtfSegmentable(final Integer typoDescrId, final LinkField portfField) {
        this.typoDescrId = typoDescrId;
        this.portfField = portfField;
    }

    @Override
    public boolean matchClassificationType(final Integer classificationType) {
        // The instrument-side segmentables accept instrument, group and filtering-axis ids; this
        // one accepts only the portfolio classification id.
        return TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(classificationType);
    }

    @Override
    public Integer getTypoDescrId() {
        return typoDescrId;
    }

    @Override
    public Key createKey(final Integer typoId, final ReadOnlyMoSet moSet) {
        // The key holds typoId as the target type's only key field. moSet is not consulted.
        return KeyBuilder.createSingle(getValueType(), typoId);
    }

    @Override
    public String getLgValue(final Key key, final String isocode, final ReadOnlyMoSet moSet) {
        return SegmentableUtils.getLgValueForUniqueKeyValueType(getValueType(), getValueLgType(), key, isocode, moSet);
    }

    @Override
    public ObjectType getValueType() {
        // The target is re-read on every call, so a null portfField fails here and in every method
        // built on the value type.
        return portfField.getTargetType();
    }

    @Override
    public ObjectType getValueLgType() {
        return TypeStringifiers.getLgType(getValueType());
    }

    @Override
    public Field getValueIdField() {
        return getValueType().getSingleKey();
    }

    @Override
    public void visitSegmentable(final SegmentableVisitor visitor) {
        visitor.visitPortfolio(this);
    }

    /**
     * @return portfolioField
     */
    public LinkField getPortfolioField() {
        return portfField;
    }
}
