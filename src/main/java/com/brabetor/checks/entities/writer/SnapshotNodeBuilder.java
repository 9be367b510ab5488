/*
 * Groups a detail's missing-idxw, missing-quote, too-few-instruments, duplicated-value and
 * missing-point inspection data by their begin/end date pair, and writes one snapshot element per
 * pair. The constructor runs a filtering visitor over the detail before the base class is built,
 * so the set of snapshots is fixed at construction. processNext then tags each snapshot with its
 * two formatted dates and passes its five lists to child builders. Other inspection kinds are
 * dropped, and snapshot order follows HashMap iteration rather than visit order.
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
import com.brabetor.core.util.KeyPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

public class SnapshotNodeBuilder extends IteratorBasedXmlNodeBuilder {
    public SnapshotNodeBuilder(final EntityInspectionDetail detail) {
        // getSnapshots is static because it runs inside the super call, where instance methods
        // cannot yet be used.
        super("snapshot", getSnapshots(detail));
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        Snapshot snapshot = (Snapshot) getNextItem();
        tag.addAttribute("beginDate", DateUtils.format(snapshot.getBeginDate()));
        tag.addAttribute("endDate", DateUtils.format(snapshot.getEndDate()));
        // The child builders are listed in a fixed order (compo, quote, too-few-instruments,
        // duplicated-value, point), and each gets the snapshot's own list, which is empty when
        // that date pair had no data of that kind.
        return new XmlNodeBuilder[]{new MissingCompoNodeBuilder(snapshot.getIdxwDatas()), new MissingQuoteNodeBuilder(
                snapshot.getQuoteDatas()), new TooFewInstrumentsNodeBuilder(snapshot.getTooFewInstrDatas()), new DuplicatedValueNodeBuilder(
                snapshot.getDuplicatedValueDatas()), new MissingPointNodeBuilder(snapshot.getPointDatas())};
    }

    /**
     * Visits the detail's inspections once and returns the values view of the visitor's map; the
     * visitor is local, so that map is not changed after this returns.
     */
    private static Collection getSnapshots(final EntityInspectionDetail detail) {
        SnaphshotFilterInspectionDataVisitor visitor = new SnaphshotFilterInspectionDataVisitor();
        detail.visitInspections(visitor);
        return visitor.getSnaphshots();
    }

    private static class SnaphshotFilterInspectionDataVisitor implements InspectionDataVisitor {
        /**
         * Keyed by (begin, end), so data sharing both dates lands in one Snapshot; grouping
         * depends on KeyPair equality.
         */
        private final Map<KeyPair<Date, Date>, Snapshot> snaphShotByDate = new HashMap<KeyPair<Date, Date>, Snapshot>();

        public Collection getSnaphshots() {
            return snaphShotByDate.values();
        }

        /**
         * Empty visit methods like this one drop inspection kinds that snapshots do not report.
         */
        public void visitMissingCharac(final MissingCharacData missingCharacData) {
        }

        public void visitInvalidFieldValue(final InvalidFieldValueData invalidFieldValueData) {
        }

        /**
         * Each grouping visit files the data under its own date pair; e.g. two quote data with the
         * same begin and end go into one Snapshot's quote list, while a third with a different end
         * date starts a second Snapshot.
         */
        public void visitMissingIdxw(final IdxwInspectionData idxwInspectionData) {
            getOrCreateSnapshot(idxwInspectionData.getBeginDate(), idxwInspectionData.getEndDate()).add(
                    idxwInspectionData);
        }

        public void visitMissingQuote(final QuoteInspectionData quoteInspectionData) {
            getOrCreateSnapshot(quoteInspectionData.getBeginDate(), quoteInspectionData.getEndDate()).add(
                    quoteInspectionData);
        }

        public void visitTooFewInstruments(TooFewInstrumentsData tooFewInstrumentsData) {
            getOrCreateSnapshot(tooFewInstrumentsData.getBeginDate(), tooFewInstrumentsData.getEndDate()).add(
                    tooFewInstrumentsData);
        }

        public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
            getOrCreateSnapshot(duplicatedValueData.getBeginDate(), duplicatedValueData.getEndDate()).add(
                    duplicatedValueData);
        }

        public void visitMissingCashFlows(final MissingCashFlowsData missingCashFlows) {
        }

        public void visitMissingPoint(PointInspectionData pointInspectionData) {
            getOrCreateSnapshot(pointInspectionData.getBeginDate(), pointInspectionData.getEndDate()).add(
                    pointInspectionData);
        }

        /**
         * A fresh KeyPair is built on every call, so lookup works only if KeyPair compares by
         * value; the first data seen for a pair fixes the new Snapshot's dates.
         */
        private Snapshot getOrCreateSnapshot(final Date beginDate, final Date endDate) {
            KeyPair<Date, Date> keyPair = new KeyPair<Date, Date>(beginDate, endDate);
            if (snaphShotByDate.containsKey(keyPair)) {
                return snaphShotByDate.get(keyPair);
            }

            Snapshot snapshot = new Snapshot(beginDate, endDate);
            snaphShotByDate.put(keyPair, snapshot);
            return snapshot;
        }

        public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
        }

        public void visitMessageInspection(MessageInspectionData messageInspectionData) {
        }

        public void visitThreshold(ThresholdInspectionData thresholdInspectionData) {
        }
    }

    /**
     * Holder for one date pair: the dates are fixed at creation, and the five lists only grow
     * through the add overloads, chosen by the data's static type.
     */
    private static class Snapshot {
        private final Date beginDate;
        private final Date endDate;
        private final List<IdxwInspectionData> idxwDatas = new ArrayList<IdxwInspectionData>();
        private final List<QuoteInspectionData> quoteDatas = new ArrayList<QuoteInspectionData>();
        private final List<TooFewInstrumentsData> tooFewInstrDatas = new ArrayList<TooFewInstrumentsData>();
        private final List<DuplicatedValueData> duplicatedValueDatas = new ArrayList<DuplicatedValueData>();
        private final List<PointInspectionData> pointDatas = new ArrayList<PointInspectionData>();

        /**
         * Parameters are begin then end, matching the call in getOrCreateSnapshot.
         */
        public Snapshot(final Date date, final Date endDate) {
            this.endDate = endDate;
            this.beginDate = date;
        }

        void add(final IdxwInspectionData idxwInspectionData) {
            this.idxwDatas.add(idxwInspectionData);
        }

        void add(final QuoteInspectionData quoteInspectionData) {
            this.quoteDatas.add(quoteInspectionData);
        }

        void add(TooFewInstrumentsData tooFewInstrumentsData) {
            this.tooFewInstrDatas.add(tooFewInstrumentsData);
        }

        void add(DuplicatedValueData duplicatedValueData) { this.duplicatedValueDatas.add(duplicatedValueData); }

        void add(PointInspectionData pointInspectionData) { this.pointDatas.add(pointInspectionData); }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        /**
         * The getters return the internal lists themselves, and these are passed straight to the
         * child builders.
         */
        public List getIdxwDatas() {
            return idxwDatas;
        }

        public List getQuoteDatas() {
            return quoteDatas;
        }

        public List getTooFewInstrDatas() {
            return tooFewInstrDatas;
        }

        public List getDuplicatedValueDatas() {
            return duplicatedValueDatas;
        }

        public List getPointDatas() {
            return pointDatas;
        }

        /**
         * Equality uses only the two dates, not the lists; both dates must be non-null because
         * they are dereferenced.
         */
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Snapshot snapshot = (Snapshot) o;

            if (!beginDate.equals(snapshot.beginDate)) return false;
            return endDate.equals(snapshot.endDate);
        }

        public int hashCode() {
            int result = beginDate.hashCode();
            // Combines the two date hashes with multiplier 29; e.g. hashes 10 and 3 give 29*10+3 =
            // 293.
            result = 29 * result + endDate.hashCode();
            return result;
        }
    }
}
