/*
 * Provides the dynamic typology value for a shared typology description by reading it from a
 * portfolio or an index object. The constructor builds a classification definition, rejects a
 * description that is not shared and keeps the matching segmentable. getTypoId picks the portfolio
 * when one is given, otherwise the index. The private visitor stores that object, clears the other
 * one and its last result, then lets the segmentable dispatch back to it. Only the two
 * shared-segmentable visits read a field, and every other segmentable kind leaves the result null.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.model.segmentation.Segmentable;

import java.util.Date;

public class SharedDynamicTypologyAccessor implements DynamicTypologyAccessor {
    /**
     * Typology description id, also returned in text form as the column name, e.g. 42 gives "42".
     */
    private final Integer typoDescrId;
    /**
     * Built once per accessor; its constructor throws InvalidCodeException for a description that
     * is not shared, so no accessor is ever created for one.
     */
    private final SharedFieldSegmentableVisitor sharedFieldSegmentableVisitor;

    public SharedDynamicTypologyAccessor(Integer typoDescrId) {
        this.typoDescrId = typoDescrId;
        this.sharedFieldSegmentableVisitor = new SharedFieldSegmentableVisitor(typoDescrId);
    }

    @Override
    public String getColumnName() {
        return typoDescrId.toString();
    }

    /**
     * The portfolio takes precedence: when both ptfMo and indexMo are given, only the portfolio is
     * read. The date, instrument, config and typogen manager arguments are not used here.
     */
    @Override
    public Integer getTypoId(Date productionDate, ManagedObject attrAddTypedAttrInstrumentMo, ManagedObject ptfMo, Integer configId, ManagedObject indexMo, InstrumentTypogenManager instrumentTypogenManager) {
        if (ptfMo != null) {
            return sharedFieldSegmentableVisitor.getPtfValue(ptfMo);
        } else if (indexMo != null) {
            return sharedFieldSegmentableVisitor.getIndexValue(indexMo);
        }
        // With neither a portfolio nor an index there is nothing to read, so no value is returned.
        return null;
    }

    @Override
    public void apply(Segmentable segmentable, Date productionDate) {

    }

    @Override
    public boolean check(ManagedObject attrInstrument, Date beginDate, Integer typogenDurationClassId, Integer typogenMaturityClassId) {
        return false;
    }

    @Override
    public Field[] getRequestedFields(ObjectType ptfType) {
        return new Field[0];
    }

    @Override
    public boolean isCoherent() {
        return false;
    }

    /**
     * Keeps per-call state in mutable fields, so one instance serves one lookup at a time.
     */
    private static class SharedFieldSegmentableVisitor implements com.brabetor.metamodel.segmentation.definition.Segmentable.SegmentableVisitor {

        private final com.brabetor.metamodel.segmentation.definition.Segmentable segmentable;
        private ManagedObject ptfMo;
        private ManagedObject indexMo;
        /**
         * Result of the last visit; it is reset to null before each visit, so a segmentable kind
         * that reads nothing yields null.
         */
        private Integer typoValue;

        SharedFieldSegmentableVisitor(final Integer typoDescrId) {
            // The classification is read from the MO set given by MoSetBuilder.init(), and the
            // shared check runs before the segmentable is looked up.
            final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(MoSetBuilder.init().getMoSet());
            if (!classificationDefinition.isSharedCategory(typoDescrId)) {
                throw new InvalidCodeException("Typology Description " + typoDescrId + " is not shared and cannot be Dynamic");
            }
            // May be null, in which case every lookup returns null without visiting.
            this.segmentable = classificationDefinition.findSegmentable(typoDescrId);
        }

        public Integer getPtfValue(final ManagedObject ptfMo) {
            this.ptfMo = ptfMo;
            // Clearing indexMo matters because the visit methods test both fields, and an index
            // left over from an earlier call would overwrite the portfolio value.
            this.indexMo = null;
            typoValue = null;
            if (segmentable != null) {
                segmentable.visitSegmentable(this);
            }
            return typoValue;
        }

        public Integer getIndexValue(final ManagedObject indexMo) {
            this.indexMo = indexMo;
            // Same reset as getPtfValue, mirrored, so only the index-side field is read.
            this.ptfMo = null;
            typoValue = null;
            if (segmentable != null) {
                segmentable.visitSegmentable(this);
            }
            return typoValue;
        }

        /**
         * Non-shared segmentable kinds do nothing, which leaves typoValue null.
         */
        @Override
        public void visitInstrument(InstrSegmentable instrSegmentable) {

        }

        @Override
        public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {

        }

        @Override
        public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {

        }

        @Override
        public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {

        }

        @Override
        public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {

        }

        @Override
        public void visitFreeTypo(FreeSegmentable freeSegmentable) {

        }

        /**
         * Reads the portfolio-side or index-side shared field from whichever object is set; both
         * getters clear the other object first, so only one of the two branches runs.
         */
        @Override
        public void visitFreeSharedSegmentable(final InstrFreeSharedSegmentable instrSharedSegmentable) {
            if (ptfMo != null) {
                typoValue = ptfMo.get(instrSharedSegmentable.getPtfSharedField());
            }
            if (indexMo != null) {
                typoValue = indexMo.get(instrSharedSegmentable.getIndexSharedField());
            }
        }

        /**
         * Same logic as the free shared case, using this segmentable's own pair of portfolio and
         * index fields.
         */
        @Override
        public void visitSimpleSharedSegmentable(final InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
            if (ptfMo != null) {
                typoValue = ptfMo.get(instrSimpleSharedSegmentable.getPtfSharedField());
            }
            if (indexMo != null) {
                typoValue = indexMo.get(instrSimpleSharedSegmentable.getIndexSharedField());
            }
        }

        @Override
        public void visitPortfolio(PtfSegmentable ptfSegmentable) {

        }

        @Override
        public void visitShare(ShareSegmentable shareSegmentable) {

        }
    }
}
