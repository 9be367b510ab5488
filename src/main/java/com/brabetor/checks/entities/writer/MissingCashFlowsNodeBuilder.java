/*
 * Writes one empty "missingCashFlows" tag for each missing-cash-flows inspection of an entity. The
 * constructor collects those records with an anonymous visitor that ignores every other inspection
 * kind. processNext only advances past the current record and adds no attributes or children. The
 * output therefore shows how many such records exist and nothing else from them.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds the missingCashFlows tag
 */
public class MissingCashFlowsNodeBuilder extends IteratorBasedXmlNodeBuilder {

    public MissingCashFlowsNodeBuilder(EntityInspectionDetail detail) {
        // Collection happens here, once, so the number of tags is fixed at construction.
        super("missingCashFlows", getMissingCashFlows(detail));
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        // Takes the item only to move the iteration forward; none of its contents are written.
        getNextItem();
        return new XmlNodeBuilder[0];
    }

    private static List getMissingCashFlows(EntityInspectionDetail detail) {
        // Declared final so the anonymous visitor can capture it; only visitMissingCashFlows adds
        // to it, in visit order.
        final List datas = new ArrayList<MissingCashFlowsData>();
        // Every visit method except visitMissingCashFlows is empty, so no other inspection kind
        // reaches the list.
        detail.visitInspections(new InspectionDataVisitor() {
            public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
            }

            public void visitMissingCharac(MissingCharacData missingCharacData) {
            }

            public void visitInvalidFieldValue(InvalidFieldValueData invalidFieldValueData) {
            }

            public void visitMissingCashFlows(MissingCashFlowsData missingCashFlows) {
                datas.add(missingCashFlows);
            }

            public void visitMissingIdxw(IdxwInspectionData idxwInspectionData) {
            }

            public void visitMissingQuote(QuoteInspectionData quoteInspectionData) {
            }

            public void visitTooFewInstruments(TooFewInstrumentsData tooFewInstrumentsData) {
            }

            public void visitThreshold(ThresholdInspectionData thresholdInspectionData) {
            }

            public void visitMissingPoint(PointInspectionData pointInspectionData) {
            }

            public void visitMessageInspection(MessageInspectionData messageInspectionData) {
            }

            public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
            }
        });
        return datas;
    }

}
