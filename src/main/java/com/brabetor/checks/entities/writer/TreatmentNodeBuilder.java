/*
 * Collects a detail's treatment inspection data in visit order and writes one childless treatment
 * element per entry, with id, execution id, formatted end time, delay and user attributes. The
 * constructor gathers the list through a visitor that ignores every other inspection kind, before
 * the base class is built.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.DuplicatedValueData;
import com.brabetor.checks.entities.data.IdxwInspectionData;
import com.brabetor.checks.entities.data.InspectionDataVisitor;
import com.brabetor.checks.entities.data.InvalidFieldValueData;
import com.brabetor.checks.entities.data.MessageInspectionData;
import com.brabetor.checks.entities.data.MissingCashFlowsData;
import com.brabetor.checks.entities.data.MissingCharacData;
import com.brabetor.checks.entities.data.PointInspectionData;
import com.brabetor.checks.entities.data.QuoteInspectionData;
import com.brabetor.checks.entities.data.ThresholdInspectionData;
import com.brabetor.checks.entities.data.TooFewInstrumentsData;
import com.brabetor.checks.entities.data.TreatmentInspectionData;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

public class TreatmentNodeBuilder extends IteratorBasedXmlNodeBuilder {
    public TreatmentNodeBuilder(final EntityInspectionDetail detail) {
        // getTreatments is static because it runs inside the super call, before instance members
        // can be used.
        super("treatment", getTreatments(detail));
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        TreatmentInspectionData treatment = (TreatmentInspectionData) getNextItem();
        tag.addAttribute("id", treatment.getTreatmentId());
        tag.addAttribute("execId", treatment.getExecId());
        // The end date is formatted with DateUtils.formatTime, unlike the snapshot dates, which
        // use DateUtils.format.
        tag.addAttribute("endDate", DateUtils.formatTime(treatment.getEndDate()));
        tag.addAttribute("delay", DoubleUtils.toString(treatment.getElapseTime()));
        tag.addAttribute("userId", treatment.getUserId());
        // An empty array gives the treatment element no child builders.
        return new XmlNodeBuilder[0];
    }

    private static Collection getTreatments(EntityInspectionDetail detail) {
        TreatmentInspectionDataVisitor visitor = new TreatmentInspectionDataVisitor();
        detail.visitInspections(visitor);
        return visitor.getTreatments();
    }

    private static class TreatmentInspectionDataVisitor implements InspectionDataVisitor {
        /**
         * A list rather than a map, so duplicates are kept and output follows the order in which
         * visitInspections delivers treatments; e.g. the same treatment visited twice yields two
         * elements.
         */
        private final List<TreatmentInspectionData> treatments = new ArrayList<TreatmentInspectionData>();

        public List getTreatments() {
            return treatments;
        }

        /**
         * This is the only visit method that records anything; the others are empty.
         */
        public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
            treatments.add(treatmentInspectionData);
        }

        public void visitMissingCharac(MissingCharacData missingCharacData) {
        }

        public void visitInvalidFieldValue(InvalidFieldValueData invalidFieldValueData) {
        }

        public void visitMissingIdxw(IdxwInspectionData idxwInspectionData) {
        }

        public void visitMissingQuote(QuoteInspectionData quoteInspectionData) {
        }

        public void visitTooFewInstruments(TooFewInstrumentsData tooFewInstrumentsData) {
        }

        public void visitMissingPoint(PointInspectionData pointInspectionData) {
        }

        public void visitMissingCashFlows(MissingCashFlowsData missingCashFlows) {
        }

        public void visitThreshold(ThresholdInspectionData thresholdInspectionData) {
        }

		public void visitMessageInspection(MessageInspectionData messageInspectionData) {
		}

        public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
        }
    }
}
