/*
 * Writes one "msg" tag per message-type inspection of an entity. The constructor runs a visitor
 * over the detail that collects only MessageInspectionData, in visit order. Each processNext
 * writes the message's tag attribute and hands the message to a MessageParamNodeBuilder, which
 * writes its key/value pairs as children. Every other inspection kind is ignored.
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
import java.util.Collection;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds the msg tag
 */
public class MessageNodeBuilder extends IteratorBasedXmlNodeBuilder {

    public MessageNodeBuilder(EntityInspectionDetail detail) {
        // Messages are gathered once here; inspections added to the detail afterwards are not
        // picked up by this builder.
        super("msg", getMessages(detail));
    }

    private static Collection getMessages(EntityInspectionDetail detail) {
        MessageInspectionDataVisitor visitor = new MessageInspectionDataVisitor();
        detail.visitInspections(visitor);
        return visitor.getMessages();
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        MessageInspectionData message = (MessageInspectionData) getNextItem();
        tag.addAttribute("tag", message.getTag());
        // One param child builder per message, which in turn writes one tag per key/value pair.
        return new XmlNodeBuilder[]{
                new MessageParamNodeBuilder(message)
        };
    }

    /**
     * Only visitMessageInspection adds anything. The ArrayList keeps visit order and keeps
     * duplicates if the same message is visited twice.
     */
    private static class MessageInspectionDataVisitor implements InspectionDataVisitor {
        private final List<MessageInspectionData> messages = new ArrayList<MessageInspectionData>();

        public List getMessages() {
            return messages;
        }

        /**
         * Empty on purpose: treatment inspections are not written as msg tags.
         */
        public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {

        }

        /**
         * This and the remaining empty visit methods skip every inspection kind other than
         * messages.
         */
        public void visitMissingCharac(MissingCharacData missingCharacData) {
        }

        public void visitInvalidFieldValue(InvalidFieldValueData invalidFieldValueData) {
        }

        public void visitMissingCashFlows(MissingCashFlowsData missingCashFlows) {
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
            this.messages.add(messageInspectionData);
        }

        public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
        }
    }

}
