/*
 * Groups a detail's threshold inspection data by maturity and field, and writes one threshold
 * element per group. Each element carries the maturity, a maxDelta value and the field's column
 * name, and its only child is an InvalidDeltaNodeBuilder over the group's data. The constructor
 * runs a visitor that ignores every other inspection kind, so the groups are built once, before
 * the base class is constructed. Group order follows HashMap iteration.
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
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

public class ThresholdNodeBuilder extends IteratorBasedXmlNodeBuilder{

    public ThresholdNodeBuilder(final EntityInspectionDetail detail) {
        super("threshold", getThresholds(detail));
    }

    @Override
    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        // Each item is a Threshold built by the visitor, and maxDelta comes from its getMax, so
        // its value depends on the order in which data was added to the group.
        Threshold threshold = (Threshold)getNextItem();
        tag.addAttribute("maturity", DoubleUtils.toString(threshold.getMaturity()));
        tag.addAttribute("maxDelta", DoubleUtils.toString(threshold.getMax()));
        tag.addAttribute("field", threshold.getField().getColumnName());
        return new XmlNodeBuilder[] {
                new InvalidDeltaNodeBuilder(threshold.getDatas())
        };
    }

    private static Collection getThresholds(final EntityInspectionDetail detail) {
        ThresholdInspectionDataVisitor visitor = new ThresholdInspectionDataVisitor();
        detail.visitInspections(visitor);
        return visitor.getThresholds();
    }

    private static class ThresholdInspectionDataVisitor implements InspectionDataVisitor {
        /**
         * Key is (maturity, field), so one maturity on two different fields makes two groups; e.g.
         * maturity 1.0 on fields A and B gives two threshold elements. Grouping relies on KeyPair,
         * Double and Field equality.
         */
        private final Map<KeyPair<Double, Field>, Threshold> thresholdsByMaturity =
                new HashMap<KeyPair<Double, Field>, Threshold>();

        Collection getThresholds() {
            return thresholdsByMaturity.values();
        }

        public void visitThreshold(final ThresholdInspectionData thresholdInspectionData) {
            KeyPair<Double, Field> maturityField = new KeyPair<Double, Field>(
                    thresholdInspectionData.getMaturity(),
                    thresholdInspectionData.getField()
            );
            getOrCreateThreshold(maturityField).add(thresholdInspectionData);
        }

        /**
         * Creates a missing group from the key's two parts, so a new Threshold's maturity and
         * field are exactly those of the first data that reached it.
         */
        private Threshold getOrCreateThreshold(final KeyPair<Double, Field> maturityField) {
            if (thresholdsByMaturity.containsKey(maturityField)) {
                return thresholdsByMaturity.get(maturityField);
            }
            Threshold threshold = new Threshold(maturityField.getFirst(), maturityField.getSecond());
            thresholdsByMaturity.put(maturityField, threshold);
            return threshold;
        }

        /**
         * The remaining visit methods are empty, so only threshold data is grouped.
         */
        public void visitMissingIdxw(final IdxwInspectionData idxwInspectionData) {
        }

        public void visitInvalidFieldValue(final InvalidFieldValueData invalidFieldValueData) {
        }

        public void visitMissingQuote(final QuoteInspectionData quoteInspectionData) {
        }

        public void visitTooFewInstruments(TooFewInstrumentsData tooFewInstrumentsData) {
        }

        public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
        }

        public void visitMissingPoint(final PointInspectionData pointInspectionData) {
        }

        public void visitMissingCharac(final MissingCharacData missingCharacData) {
        }

        public void visitMissingCashFlows(final MissingCashFlowsData missingCashFlows) {
        }

        public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
        }

		public void visitMessageInspection(MessageInspectionData messageInspectionData) {
		}
    }

    /**
     * One group of threshold data: maturity and field are fixed, while max stays null until the
     * first add, and every group the visitor creates receives at least one add.
     */
    private static class Threshold {
        private final List<ThresholdInspectionData> datas = new ArrayList<ThresholdInspectionData>();
        private final Double maturity;
        private final Field field;
        private Double max;

        public Threshold(final Double maturity, final Field field) {
            this.maturity = maturity;
            this.field = field;
        }

        /**
         * Each add overwrites max with this data's threshold, so max holds the last value added;
         * e.g. adding thresholds 0.5 then 0.3 leaves max at 0.3.
         */
        void add(final ThresholdInspectionData thresholdInspectionData) {
            this.max = thresholdInspectionData.getThreshold();
            this.datas.add(thresholdInspectionData);
        }

        /**
         * Returns the internal list, which is handed directly to InvalidDeltaNodeBuilder.
         */
        public List getDatas() {
            return datas;
        }

        public Double getMaturity() {
            return maturity;
        }

        public Double getMax() {
            return max;
        }

        public Field getField() {
            return field;
        }
    }
}
