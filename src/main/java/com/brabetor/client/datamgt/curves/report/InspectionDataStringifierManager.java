/*
 * Gathers inspection results of many kinds and groups them so a report writer can later ask what
 * was found and walk it in a fixed order. Each add overload first folds the item's status into a
 * running status and bumps a counter, then routes the item. Missing-characteristic and
 * invalid-value items become text messages on a per-instrument record, with translated field
 * names. Quotes go to a per-index record, thresholds and points go into two nested-map containers,
 * and other items go into plain lists. Readers use the has* checks, the getters, and the two
 * process methods, which call back a functor in sorted order.
 */
package com.brabetor.client.datamgt.curves.report;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.entities.AbstractInspectionImpl;
import com.brabetor.checks.entities.data.AbstractEntityInspectionData;
import com.brabetor.checks.entities.data.DuplicatedValueData;
import com.brabetor.checks.entities.data.IdxwInspectionData;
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
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class InspectionDataStringifierManager {

    private static final Log LOG = LogFactory.getLog(InspectionDataStringifierManager.class);

    private final MoSet moSet;
    private final ModelDescResource resource;

    /**
     * Built from the object set in the constructor and filled by the index-weighting add overload;
     * hasCompo reports whether it holds anything.
     */
    private final StringifierInspectionDataVisitor.IndexWeightingsInfo indexWeightingsInfo;
    /**
     * Keyed by instrument id; items with a null entity id share the ALL_INSTRUMENTS key (see
     * getOrCreateInstrInfos), so one record may stand for every instrument.
     */
    private final Map<Integer, StringifierInspectionDataVisitor.InstrumentInfos> instrInfosByInstrId = new HashMap<Integer, StringifierInspectionDataVisitor.InstrumentInfos>();
    private final Map<Integer, StringifierInspectionDataVisitor.IndexQuoteInfo> indexInfosByIndexId = new HashMap<Integer, StringifierInspectionDataVisitor.IndexQuoteInfo>();
    private final List<TooFewInstrumentsData> tooFewInstrumentsDatas = new ArrayList<TooFewInstrumentsData>();
    private final List<DuplicatedValueData> duplicatedValueDatas = new ArrayList<DuplicatedValueData>();
    private final ThresholdContainer thresholdContainer = new ThresholdContainer();
    private final PointContainer pointContainer = new PointContainer();
    private final List<TreatmentInspectionData> treatmentInspectionDatas = new ArrayList<TreatmentInspectionData>();
    private final List<MessageInspectionData> messageInspectionDatas = new ArrayList<MessageInspectionData>();

    /**
     * Running status kept by updateStatus; starts at 0 and is not cleared by reset.
     */
    private int status;
    private int inspectionCount = 0;
    private final MoStringifier typogenTypeStringifier;

    /**
     * Returns the largest expected count among recorded too-few-instruments items, for example 5
     * when items expect 3 and 5, and 0 when none are recorded.
     */
    public int getMinimumNumberOfInstrument() {
        int max = 0;
        for (final TooFewInstrumentsData tooFewInstrumentsData : tooFewInstrumentsDatas) {
            max = Math.max(max, tooFewInstrumentsData.getExpected());
        }
        return max;
    }

    InspectionDataStringifierManager(MoSet moSet, MoDescriptionHandler descriptionHandler, ModelDescResource resource) {
        this.moSet = moSet;
        this.resource = resource;
        // Used only by getFieldTranslation to name fields whose column name is a typogen type id.
        this.typogenTypeStringifier = descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE);
        this.indexWeightingsInfo = new StringifierInspectionDataVisitor.IndexWeightingsInfo(moSet);
    }

    /**
     * Clears the grouped data for a new run; the treatment and message lists, the status and the
     * inspection count are left as they are.
     */
    void reset() {
        indexWeightingsInfo.clear();
        thresholdContainer.clear();
        pointContainer.clear();
        instrInfosByInstrId.clear();
        indexInfosByIndexId.clear();
        tooFewInstrumentsDatas.clear();
        duplicatedValueDatas.clear();
    }

    boolean hasInstr() {
        return !instrInfosByInstrId.isEmpty();
    }

    boolean hasCompo() {
        return !indexWeightingsInfo.isEmpty();
    }

    boolean hasIdxq() {
        return !indexInfosByIndexId.isEmpty();
    }

    boolean hasThreshold() {
        return thresholdContainer.hasThreshold();
    }

    boolean hasPointInfo() {
        return pointContainer.hasPoint();
    }

    boolean hasTooFewInstr() {
        return !tooFewInstrumentsDatas.isEmpty();
    }

    boolean hasDuplicatedValues() {
        return !duplicatedValueDatas.isEmpty();
    }

    boolean hasTreatment() {
        return !treatmentInspectionDatas.isEmpty();
    }

    boolean hasMessages() {
        return !messageInspectionDatas.isEmpty();
    }

    /**
     * Adds one message per missing field, each made of a resource prefix and the quoted field
     * translation, to the instrument and release of the item.
     */
    void add(final MissingCharacData missingCharacData) {
        updateStatus(missingCharacData);
        for (final Field field : missingCharacData.getMissingFields()) {
            final String message = ATRResource.getString("yield.report.no") + getFieldTranslation(field);
            addReleaseToInstrMessage(missingCharacData.getEntityId(), missingCharacData.getRelease(), message);
        }
    }

    /**
     * Builds one message per invalid content entry and attaches it to the item's instrument and
     * release.
     */
    void add(final InvalidFieldValueData invalidFieldValueData) {
        updateStatus(invalidFieldValueData);
        for (final InvalidFieldValueData.Content content : invalidFieldValueData.getInvalidFieldValues()) {
            final StringBuilder buffer = new StringBuilder();
            // Without a field only the generic invalid-value text is used; no expected or actual
            // value is shown.
            if (content.getField() == null) {
                buffer.append(ATRResource.getString("yield.report.invalid.value"));
            } else {
                buffer.append(ATRResource.getString("yield.report.invalid.value.for"))
                        .append(getFieldTranslation(content.getField()))
                        .append(" : ");
                // The expected part is left out when it is null or the literal text "null", so the
                // message then starts directly with the actual value.
                if (content.getExpectedValue() != null && !StringUtils.equals("null", content.getExpectedValue())) {
                    buffer.append(ATRResource.getString("yield.report.value.expected"))
                            .append(" ")
                            .append(content.getExpectedValue())
                            .append(", ");
                }
                buffer.append(ATRResource.getString("yield.report.value.actual"))
                        .append(" ")
                        .append(content.getActualValue() == null ? ATRResource.getString("yield.report.value.empty") : content.getActualValue());
            }
            addReleaseToInstrMessage(invalidFieldValueData.getEntityId(), invalidFieldValueData.getRelease(), buffer.toString());
        }
    }

    void add(final MissingCashFlowsData missingCashFlows) {
        updateStatus(missingCashFlows);
        missingCashFlowForInstrument(missingCashFlows.getEntityId());
    }

    void add(final IdxwInspectionData idxwInspectionData) {
        updateStatus(idxwInspectionData);
        indexWeightingsInfo.add(idxwInspectionData);
    }

    void add(final QuoteInspectionData quoteInspectionData) {
        updateStatus(quoteInspectionData);
        final Integer indexId = quoteInspectionData.getEntityId();
        final StringifierInspectionDataVisitor.IndexQuoteInfo indexQuoteInfo;
        // The index object is looked up once per index id; later quotes for the same index reuse
        // the stored record.
        if (indexInfosByIndexId.containsKey(indexId)) {
            indexQuoteInfo = indexInfosByIndexId.get(indexId);
        } else {
            final ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, indexId));
            indexQuoteInfo = new StringifierInspectionDataVisitor.IndexQuoteInfo(indexMo);
            indexInfosByIndexId.put(indexId, indexQuoteInfo);
        }
        indexQuoteInfo.add(quoteInspectionData);
    }

    void add(final TooFewInstrumentsData tooFewInstrumentsData) {
        updateStatus(tooFewInstrumentsData);
        tooFewInstrumentsDatas.add(tooFewInstrumentsData);
    }

    public void add(final DuplicatedValueData duplicatedValueData) {
        updateStatus(duplicatedValueData);
        duplicatedValueDatas.add(duplicatedValueData);
    }

    void add(final ThresholdInspectionData thresholdInspectionData) {
        updateStatus(thresholdInspectionData);
        thresholdContainer.add(thresholdInspectionData);
    }

    void add(final PointInspectionData pointInspectionData) {
        updateStatus(pointInspectionData);
        pointContainer.add(pointInspectionData);
    }

    void add(final TreatmentInspectionData treatmentInspectionData) {
        updateStatus(treatmentInspectionData);
        treatmentInspectionDatas.add(treatmentInspectionData);
    }

    void add(final MessageInspectionData messageInspectionData) {
        updateStatus(messageInspectionData);
        messageInspectionDatas.add(messageInspectionData);
    }

    int getStatus() {
        return status;
    }

    int getInspectionCount() {
        return inspectionCount;
    }

    /**
     * Returns a new list, so callers may change it freely; its order follows the hash map and is
     * not defined.
     */
    List<StringifierInspectionDataVisitor.InstrumentInfos> getInstrInfos() {
        return new ArrayList<StringifierInspectionDataVisitor.InstrumentInfos>(instrInfosByInstrId.values());
    }

    StringifierInspectionDataVisitor.IndexWeightingsInfo getIdxwInfo() {
        return indexWeightingsInfo;
    }

    void processThresholdsDatas(final Field field, final ThresholdFunctor functor) {
        thresholdContainer.processThresholdsDatas(field, functor);
    }

    void processPointDatas(PointFunctor functor) {
        pointContainer.processPointsDatas(functor);
    }

    List<StringifierInspectionDataVisitor.IndexQuoteInfo> getIndexInfos() {
        return new ArrayList<StringifierInspectionDataVisitor.IndexQuoteInfo>(indexInfosByIndexId.values());
    }

    /**
     * Returns the live list, so changes by the caller change what the manager holds; the same
     * holds for the next two getters.
     */
    List<TooFewInstrumentsData> getTooFewInstrDatas() {
        return tooFewInstrumentsDatas;
    }

    List<DuplicatedValueData> getDuplicatedValueDatas() {
        return duplicatedValueDatas;
    }

    List<TreatmentInspectionData> getTreatmentInspectionDatas() {
        return treatmentInspectionDatas;
    }

    /**
     * Sorts the stored list in place by tag on every call and returns it without a copy.
     */
    List getMessageInspectionDatas() {
        Collections.sort(messageInspectionDatas, new AbstractComparator<MessageInspectionData>() {
            @Override
            protected int safeCompare(final MessageInspectionData msg1, final MessageInspectionData msg2) {
                return Utils.compare(msg1.getTag(), msg2.getTag());
            }
        });
        return messageInspectionDatas;
    }

    private void addReleaseToInstrMessage(final Integer entityId, final Integer release, final String message) {
        final StringifierInspectionDataVisitor.InstrumentInfos instrInfo = getOrCreateInstrInfos(entityId);
        instrInfo.addReleaseToMessage(release, message);
    }

    private void missingCashFlowForInstrument(final Integer entityId) {
        final StringifierInspectionDataVisitor.InstrumentInfos instrInfo = getOrCreateInstrInfos(entityId);
        instrInfo.setMissingCashFlows();
    }

    /**
     * Looks up a display name for a field and returns it quoted with a leading space, for example
     * " 'X'". When the resource gives back the bare field name, the column name is read as an
     * integer typogen type id and the matching object is stringified instead. Any exception there
     * is logged, and the bare name is kept.
     */
    private String getFieldTranslation(final Field field) {
        String value = resource.translate(field);
        if (value.equals(field.getName())) {
            try {
                AbstractInspectionImpl.TypogenFieldContainer.getOrAddField(field.getColumnName());
                final ManagedObject typogenMo = moSet.findMo(
                        KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, IntegerUtils.getInteger(field.getColumnName())));
                value = typogenTypeStringifier.toString(typogenMo, moSet);
            } catch (Exception e) {
                LOG.error(e.getLocalizedMessage());
            }
        }
        return " '" + value + "'";
    }

    private StringifierInspectionDataVisitor.InstrumentInfos getOrCreateInstrInfos(final Integer entityId) {
        final StringifierInspectionDataVisitor.InstrumentInfos instrInfo;
        // A null entity id maps to ALL_INSTRUMENTS, and the object lookup is made with that key.
        final Integer instrId = entityId == null ? StringifierInspectionDataVisitor.InstrumentInfos.ALL_INSTRUMENTS : entityId;
        if (instrInfosByInstrId.containsKey(instrId)) {
            instrInfo = instrInfosByInstrId.get(instrId);
        } else {
            final ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrId));
            instrInfo = new StringifierInspectionDataVisitor.InstrumentInfos(instrMo, instrId);
            instrInfosByInstrId.put(instrId, instrInfo);
        }
        return instrInfo;
    }

    /**
     * Keeps the running status and counts every item. Trace: from 0, item 1 gives 1, item 2 gives
     * 2, item 1 leaves 2, item 3 gives 3, item 2 leaves 3. Once 3 is reached nothing changes it.
     */
    private void updateStatus(final AbstractEntityInspectionData inspectionData) {
        final int status = inspectionData.getStatus();
        // un statut 2 ne cède la place qu'à un statut 3 ; tout autre statut est remplacé
        if (this.status == 2 && status == 3) {
            this.status = status;
        }
        // Any status other than 2 or 3 is overwritten by the next item, even by a lower value.
        if ((this.status != 2) && (this.status != 3)) {
            this.status = status;
        }
        inspectionCount++;
    }

    /**
     * Groups point items by begin/end date pair, then by missing field, collecting maturities in a
     * set so repeated maturities appear once.
     */
    private static class PointContainer {
        private final Map<KeyPair<Date, Date>, Map<Field, Set<Double>>> pointsByDates = new HashMap<KeyPair<Date, Date>, Map<Field, Set<Double>>>();

        public void add(PointInspectionData pointInspectionData) {
            final Date beginDate = pointInspectionData.getBeginDate();
            final Date endDate = pointInspectionData.getEndDate();
            final KeyPair<Date, Date> key = new KeyPair<Date, Date>(beginDate, endDate);
            final Map<Field, Set<Double>> maturitiesByField;
            if (pointsByDates.containsKey(key)) {
                maturitiesByField = pointsByDates.get(key);
            } else {
                maturitiesByField = new HashMap<Field, Set<Double>>();
                pointsByDates.put(key, maturitiesByField);
            }
            // A field entry is created even when the maturity is null, so such a field is later
            // processed with an empty list.
            for (final Field field : pointInspectionData.getMissingFields()) {
                final Set<Double> maturities;
                if (maturitiesByField.containsKey(field)) {
                    maturities = maturitiesByField.get(field);
                } else {
                    maturities = new HashSet<Double>();
                    maturitiesByField.put(field, maturities);
                }
                final Double maturity = pointInspectionData.getMaturity();
                if (maturity != null) {
                    maturities.add(maturity);
                }
            }
        }

        /**
         * Walks date ranges by begin date, newest first, calling enter, then process once per
         * field, then leave for each range. Only the begin date is compared, so ranges sharing a
         * begin date keep the hash-map order among themselves.
         */
        public void processPointsDatas(final PointFunctor functor) {
            List<KeyPair<Date, Date>> keys = new ArrayList<KeyPair<Date, Date>>(pointsByDates.keySet());
            Collections.sort(keys, new AbstractComparator<KeyPair>() {
                @Override
                protected int safeCompare(KeyPair o1, KeyPair o2) {
                    final Date date1 = (Date) o1.getFirst();
                    final Date date2 = (Date) o2.getFirst();
                    return DateUtils.compare(date2, date1);
                }
            });
            for (final KeyPair<Date, Date> key : keys) {
                functor.enter(key.getFirst(), key.getSecond());
                final Map<Field, Set<Double>> maturitiesByField = pointsByDates.get(key);
                processFields(maturitiesByField, functor);
                functor.leave();
            }
        }

        private void processFields(final Map<Field, Set<Double>> maturitiesByField, final PointFunctor functor) {
            List<Field> keys = new ArrayList<Field>(maturitiesByField.keySet());
            Collections.sort(keys, new AbstractComparator<Field>() {
                @Override
                protected int safeCompare(final Field field1, final Field field2) {
                    // Orders fields by ascending position; the subtraction assumes positions are
                    // small enough not to overflow.
                    return field1.getPos() - field2.getPos();
                }
            });
            for (final Field field : keys) {
                final List<Double> maturities = new ArrayList<Double>(maturitiesByField.get(field));
                // Maturities reach the functor sorted in ascending order, as a fresh list built
                // from the set.
                Collections.sort(maturities);
                functor.process(field, maturities);
            }
        }

        public void clear() {
            pointsByDates.clear();
        }

        public boolean hasPoint() {
            return !pointsByDates.isEmpty();
        }
    }

    /**
     * Groups threshold items by field, then by date pair; lists keep every item, including
     * repeats.
     */
    private static class ThresholdContainer {
        private final Map<Field, Map<KeyPair<Date, Date>, List<ThresholdInspectionData>>> thresholdsByField
                = new HashMap<Field, Map<KeyPair<Date, Date>, List<ThresholdInspectionData>>>();

        public void add(final ThresholdInspectionData thresholdInspectionData) {
            final Field field = thresholdInspectionData.getField();
            final Map<KeyPair<Date, Date>, List<ThresholdInspectionData>> thresholdDataByDates;
            if (thresholdsByField.containsKey(field)) {
                thresholdDataByDates = thresholdsByField.get(field);
            } else {
                thresholdDataByDates = new HashMap<KeyPair<Date, Date>, List<ThresholdInspectionData>>();
                thresholdsByField.put(field, thresholdDataByDates);
            }
            final KeyPair<Date, Date> keyPair = new KeyPair<Date, Date>(thresholdInspectionData.getDate1(), thresholdInspectionData.getDate2());
            final List<ThresholdInspectionData> datas;
            if (thresholdDataByDates.containsKey(keyPair)) {
                datas = thresholdDataByDates.get(keyPair);
            } else {
                datas = new ArrayList<ThresholdInspectionData>();
                thresholdDataByDates.put(keyPair, datas);
            }
            datas.add(thresholdInspectionData);
        }

        /**
         * Handles only the requested field and does nothing if it has no data. Ranges come newest
         * begin date first. Each stored list is sorted in place by maturity before the functor
         * receives it, so the stored order changes.
         */
        public void processThresholdsDatas(final Field field, final ThresholdFunctor functor) {
            if (!thresholdsByField.containsKey(field)) {
                return;
            }
            final Map<KeyPair<Date, Date>, List<ThresholdInspectionData>> thresholdDataByDates = thresholdsByField.get(field);
            List<KeyPair<Date, Date>> keys = new ArrayList<KeyPair<Date, Date>>(thresholdDataByDates.keySet());
            Collections.sort(keys, new AbstractComparator<KeyPair>() {
                @Override
                protected int safeCompare(KeyPair o1, KeyPair o2) {
                    final Date date1 = (Date) o1.getFirst();
                    final Date date2 = (Date) o2.getFirst();
                    return DateUtils.compare(date2, date1);
                }
            });
            for (final KeyPair<Date, Date> keyPair : keys) {
                final List<ThresholdInspectionData> thresholdDatas = thresholdDataByDates.get(keyPair);
                Collections.sort(thresholdDatas, new AbstractComparator<ThresholdInspectionData>() {
                    @Override
                    protected int safeCompare(final ThresholdInspectionData data1, final ThresholdInspectionData data2) {
                        return Utils.compare(data1.getMaturity(), data2.getMaturity());
                    }
                });
                functor.process(keyPair.getFirst(), keyPair.getSecond(), thresholdDatas);
            }
        }

        public void clear() {
            thresholdsByField.clear();
        }

        public boolean hasThreshold() {
            return !thresholdsByField.isEmpty();
        }
    }

    /**
     * Receives one call per date range of a field, with that range's items sorted by maturity.
     */
    interface ThresholdFunctor {
        void process(Date beginDate, Date endDate, List el);
    }

    /**
     * Receives enter and leave around each date range, with one process call per field in between.
     */
    interface PointFunctor {
        void enter(Date beginDate, Date endDate);

        void process(Field field, List maturities);

        void leave();
    }
}
