/*
 * Chooses the table row style for a typology description. It looks up the description's
 * segmentable by typology id in a ClassificationDefinition built once from the constructor's set,
 * then runs a fresh InvalidSegmentableVisitor over it. Rows whose segmentable is an instrument
 * segmentable with an instrument field that differs from its attrib instrument field get
 * DeletedTableStyle; every other row gets Style.NULL.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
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
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

public class TypoDescrRendererParameters implements RendererParameters {

    private final ClassificationDefinition classificationDefinition;

    public TypoDescrRendererParameters(MoSet moSet) {
        classificationDefinition = ClassificationDefinition.create(moSet);
    }

    @Override
    public Style getStyle(ManagedObject typoDescrMo) {
        Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
        Segmentable segmentable = classificationDefinition.findSegmentable(typoDescrId);
        // Ids unknown to the definition get no styling.
        if (segmentable == null) {
            return Style.NULL;
        }
        // A new visitor for each call keeps one row's flag from carrying over to the next.
        InvalidSegmentableVisitor segmentableVisitor = new InvalidSegmentableVisitor();
        segmentable.visitSegmentable(segmentableVisitor);
        if (segmentableVisitor.isOnlyInInstrument()) {
            return DeletedTableStyle.STYLE;
        }
        return Style.NULL;
    }

    /**
     * Only visitInstrument changes the flag. Every other visit method leaves it false, so those
     * kinds of segmentable never render with the deleted style.
     */
    private static class InvalidSegmentableVisitor implements Segmentable.SegmentableVisitor {
        private boolean isOnlyInInstrument = false;

        boolean isOnlyInInstrument() {
            return isOnlyInInstrument;
        }

        @Override
        public void visitInstrument(InstrSegmentable instrSegmentable) {
            Field instrumentField = instrSegmentable.getInstrumentField();
            // The flag records whether the two fields differ; equals is called on the result of
            // getInstrumentField.
            isOnlyInInstrument = !instrumentField.equals(instrSegmentable.getAttribInstrumentField());
        }

        @Override
        public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {}

        @Override
        public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {}

        @Override
        public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {}

        @Override
        public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {}

        @Override
        public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {}

        @Override
        public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {}

        @Override
        public void visitPortfolio(PtfSegmentable ptfSegmentable) {}

        @Override
        public void visitShare(ShareSegmentable shareSegmentable) {}

        @Override
        public void visitFreeTypo(FreeSegmentable freeSegmentable) {}
    }
}
