package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

/**
 * Interface de construction de referentiel liee a une entite pour les typologie
 * (segment).
 *
 *
 */
public interface Segmentable {
    /**
     * Test the classification type compatibility.
     * @param classificationType int
     * @return check the match between TSegmentType for TSegment and TSegmentype for
     * attribute/ptf..
     */
    boolean matchClassificationType(Integer classificationType);

    /**
     * @return the typo descr id
     */
    Integer getTypoDescrId();

    /**
     *
     * @return the type of the entity for the values of table.
     */
    ObjectType getValueType();

    /**
     *
     * @return the language type of the entity for the values of table.
     */
    ObjectType getValueLgType();

    /**
     * @param moSet MoSet
     * @param typoId int
     * @return the typo key for unicite
     */
    Key createKey(Integer typoId, final ReadOnlyMoSet moSet);

    /**
     * @param typoKey Key of typo
     * @param isocode language iso
     * @param moSet MoSet
     * @return the language value of a field for a specific key from a language
     * iso.
     */
    String getLgValue(final Key typoKey, String isocode, final ReadOnlyMoSet moSet);

    /**
     * @return the id field of the {@link #getValueType()}.
     */
    Field getValueIdField();

    /**
     * Accept Segmentable visitor
     * @param visitor SegmentableVisitor
     */
    void visitSegmentable(SegmentableVisitor visitor);

    /**
     * Segmentable visitor.
     */
    interface SegmentableVisitor {
        /**
         * One method per concrete segmentable; adding a segmentable kind means adding a method
         * here and in every visitor.
         */
        void visitInstrument(InstrSegmentable segmentable);

        void visitInstrUserDefined(InstrUdSegmentable segmentable);

        void visitFreeTypo(FreeSegmentable segmentable);

        void visitFreeSharedSegmentable(InstrFreeSharedSegmentable segmentable);

        void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable segmentable);

        void visitPortfolio(PtfSegmentable segmentable);

        void visitShare(ShareSegmentable segmentable);

        void visitExtInstrument(ExtendedInstrSegmentable segmentable);

        void visitExtPortfolio(ExtendedPortfSegmentable segmentable);

        void visitExtShare(ExtendedShareSegmentable segmentable);
    }
}
