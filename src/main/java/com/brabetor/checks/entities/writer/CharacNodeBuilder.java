/*
 * Writes one "charac" tag per release found among an entity's inspection results. The constructor
 * walks the detail with a visitor that keeps only missing-characteristic and invalid-field-value
 * data, grouping them into one Charac per release. Each processNext then writes that group's
 * release attribute and returns two child builders, one for the missing fields and one for the
 * invalid values. Tags follow the HashMap iteration order of the releases, not the order in which
 * inspections were visited.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.AbstractInspectionImpl;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds the "charac" XML tag.
 */
public class CharacNodeBuilder extends IteratorBasedXmlNodeBuilder {

    /**
     * Grouping runs once here, before any tag is written, so the set of charac tags is fixed at
     * construction.
     */
    public CharacNodeBuilder(EntityInspectionDetail detail) {
        super("charac", getCharacInspectionData(detail));
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        Charac charac = (Charac) getNextItem();
        Integer release = charac.getRelease();
        // The attribute is left out when the release is null or equals
        // AbstractInspectionImpl.DEFAULT_RELEASE, so such groups write a charac tag with no
        // release.
        if (release != null && !AbstractInspectionImpl.DEFAULT_RELEASE.equals(release)) {
            tag.addAttribute("release", release);
        }

        // Both child builders are returned for every group, even when one of its two lists is
        // empty.
        return new XmlNodeBuilder[] {
                new MissingFieldNodeBuilder(charac.getMissingCharacs()),
                new InvalidFieldValueNodeBuilder(charac.getInvalidValues())
        };
    }

    /**
     * Runs the filtering visitor over the detail's inspections and returns the values view of its
     * release map.
     */
    private static Collection getCharacInspectionData(EntityInspectionDetail detail) {
        CharacFilterInspectionDataVisitor visitor = new CharacFilterInspectionDataVisitor();
        detail.visitInspections(visitor);
        return visitor.getCharacs();
    }

    /**
     * Collects only missing-characteristic and invalid-value data; every other visit method is
     * empty, so those inspection kinds never appear under charac.
     */
    private static class CharacFilterInspectionDataVisitor implements InspectionDataVisitor {
        /**
         * Keyed by release; a null release is a legal HashMap key and forms its own group.
         */
        private final Map<Integer, Charac> characByRelease = new HashMap<Integer, Charac>();

        public Collection getCharacs() {
            return this.characByRelease.values();
        }

        public void visitMissingCharac(MissingCharacData missingCharacData) {
            getOrCreateCharac(missingCharacData.getRelease()).add(missingCharacData);
        }

        public void visitInvalidFieldValue(InvalidFieldValueData invalidFieldValueData) {
            getOrCreateCharac(invalidFieldValueData.getRelease()).add(invalidFieldValueData);
        }

        /**
         * Example: missing data for release 2, then invalid data for release 2, then missing data
         * for null gives two buckets. The one for 2 holds one entry in each list; the one for null
         * holds one missing entry.
         */
        private Charac getOrCreateCharac(Integer release) {
            if (this.characByRelease.containsKey(release)) {
                return this.characByRelease.get(release);
            } else {
                Charac charac = new Charac(release);
                this.characByRelease.put(release, charac);
                return charac;
            }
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
        public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
        }
        public void visitMessageInspection(MessageInspectionData messageInspectionData) {
        }
        public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
        }
    }

    /**
     * Per-release bucket whose lists keep visit order. equals and hashCode compare only the
     * release, so two buckets with the same release are equal whatever they contain.
     */
    private static class Charac {
        private final Integer release;
        private final List<MissingCharacData> missingCharacs = new ArrayList<MissingCharacData>();
        private final List<InvalidFieldValueData> invalidValues = new ArrayList<InvalidFieldValueData>();

        Charac(Integer release) {
            this.release = release;
        }

        void add(MissingCharacData missingCharacData) {
            this.missingCharacs.add(missingCharacData);
        }

        void add(InvalidFieldValueData invalidFieldValueData) {
            this.invalidValues.add(invalidFieldValueData);
        }

        public Integer getRelease() {
            return release;
        }

        /**
         * Returns the bucket's own list, so the child builder iterates exactly what the visitor
         * added.
         */
        public List getMissingCharacs() {
            return missingCharacs;
        }

        public List getInvalidValues() {
            return invalidValues;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Charac charac = (Charac) o;

            return !(release != null ? !release.equals(charac.release) : charac.release != null);
        }

        public int hashCode() {
            return (release != null ? release.hashCode() : 0);
        }
    }

}
