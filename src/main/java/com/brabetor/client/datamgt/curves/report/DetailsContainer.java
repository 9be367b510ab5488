/*
 * Turns stored inspection-result records into grouped lists for a curve report. The constructor
 * parses each record's XML into an EntityInspectionDetail and then runs one visitor over every
 * inspection data of every detail. The visitor files each datum into a bucket based on three
 * things: its concrete kind, its entity type id, and the category of the detail it came from. That
 * category is shared through an accessor that visitDetail updates before each detail is walked.
 * All public getters only read the visitor's buckets, so everything is fixed once construction
 * ends, and data matching no routing rule ends up in the unknown list.
 */
package com.brabetor.client.datamgt.curves.report;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.EntityInspectionXml;
import com.brabetor.checks.entities.InspectionCategory;
import com.brabetor.checks.entities.InspectionDataException;
import com.brabetor.checks.entities.data.DuplicatedValueData;
import com.brabetor.checks.entities.data.IdxwInspectionData;
import com.brabetor.checks.entities.data.InspectionData;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.checks.InspectionResultDetailType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All results are computed eagerly in the constructor; the getters do no further parsing or
 * visiting.
 */
class DetailsContainer {
    private static final Log LOG = LogFactory.getLog(DetailsContainer.class);

    /**
     * Holds one detail per input record, in input order, including records whose XML failed to
     * parse.
     */
    private final List<EntityInspectionDetail> details = new ArrayList<>();
    /**
     * Assigned by visitDetail during construction, so it is non-null in every getter.
     */
    private PreLoadInspectionDataVisitor visitor;

    /**
     * An empty list still creates the visitor, so the list getters return empty lists and
     * getTreatmentInspectionData returns null.
     */
    public DetailsContainer(List<ManagedObject> detailMos) {
        for (ManagedObject detailMo : detailMos) {
            Integer entityTypeId = (Integer) detailMo.get((Field) InspectionResultDetailType.ENTITY_TYPE_ID);
            Integer entityId = (Integer) detailMo.get((Field) InspectionResultDetailType.ENTITY_ID);
            // The detail is added before parsing, so a record with bad XML is still visited with
            // whatever inspections it ends up holding.
            EntityInspectionDetail detail = new EntityInspectionDetail(entityTypeId, entityId);
            details.add(detail);
            // A parse failure is only logged, so one bad record does not stop the remaining
            // records from loading.
            try {
                EntityInspectionXml.parse((String) detailMo.get((Field) InspectionResultDetailType.XML_RESULT), detail);
            } catch (InspectionDataException e) {
                LOG.error(e);
            }
        }

        // Must run after every detail is parsed, because the visitor is built and filled in a
        // single pass.
        visitDetail();
    }

    /**
     * Returns a map from instrument entity id to its data for the filtering or construction
     * category. Any other category value, including null, gives null.
     */
    public Map<Integer, List<InspectionData>> getInstrumentInspectionDatas(Integer category) {
        return visitor.getInstrInspection(category);
    }

    /**
     * Raw list of TooFewInstrumentsData, sorted in place on each call; the caller gets the
     * visitor's own list, not a copy.
     */
    public List getCurveFilteredTooFewInstrDatas() {
        return visitor.getFilteredTooFewInstrDatas();
    }

    public List getCurveConstructionTooFewInstrDatas() {
        return visitor.getConstructionTooFewInstrDatas();
    }

    /**
     * Contains duplicated-value data from every category and entity type, because
     * visitDuplicatedData applies no filter.
     */
    public List getCurveConstructionDuplicatedValueDatas() {
        return visitor.getDuplicatedValueDatas();
    }

    public List<QuoteInspectionData> getIndexCurveConstructionInspectionDatas() {
        return visitor.getIndexQuoteDatas();
    }

    public List<IdxwInspectionData> getSourceIndexCurveConstructionInspectionDatas() {
        return visitor.getIndexWeightingsDatas();
    }

    public List<ThresholdInspectionData> getCurveResultsControl() {
        return visitor.getThresholdDatas();
    }

    /**
     * Comes from the last threshold datum accepted by visitThreshold, so when several are present
     * the last one visited wins.
     */
    public double getThreshold() {
        return visitor.getThreshold();
    }

    public List<PointInspectionData> getMissingPointValues() {
        return visitor.getPointInspectionDatas();
    }

    /**
     * Collects every datum rejected by the visitor's routing rules, so nothing visited is silently
     * dropped.
     */
    public List<InspectionData> getUnknownMessages() {
        return visitor.getUnknownDatas();
    }

    /**
     * Null when no treatment datum was visited; when there were several, only the last one is
     * kept.
     */
    public TreatmentInspectionData getTreatmentInspectionData() {
        return visitor.getTreatmentInspectionData();
    }

    public List<MessageInspectionData> getZcCalculationErrors() {
        return visitor.getZcCalculationErrors();
    }

    public List<MessageInspectionData> getYieldCalculationErrors() {
        return visitor.getYieldCalculationErrors();
    }

    /**
     * The accessor holder wraps an updatable accessor that this method keeps a direct reference
     * to, so it can change the value the visitor reads. The value must be set before a detail's
     * inspections are visited; otherwise they would be filed under the previous detail's category.
     */
    private void visitDetail() {
        GenericAccessorHolder<Integer> categoryAccessor = new GenericAccessorHolder();
        UpdatableGenericAccessor<Integer> updatableIntegerAccessor = new UpdatableGenericAccessor<>();
        categoryAccessor.setAccessor(updatableIntegerAccessor);
        visitor = new PreLoadInspectionDataVisitor(categoryAccessor);

        // The visitor reads the current detail's category through the shared accessor
        for (EntityInspectionDetail detail : details) {
            updatableIntegerAccessor.setValue(detail.getCategory());
            List<InspectionData> results = detail.getInspections();
            for (InspectionData data : results) {
                data.visit(visitor);
            }
        }
    }

    /**
     * Routes each inspection datum to exactly one bucket, using its entity type id and the current
     * category read from categoryAccessor.
     */
    private static class PreLoadInspectionDataVisitor implements InspectionDataVisitor {
        /**
         * These constants are compared with equals against each datum's entity type id, so a null
         * id never matches and falls through to the unknown list.
         */
        private static final Integer INSTRUMENT_ENTITY = 3;
        private static final Integer INDEX_ENTITY = 4;
        private static final Integer YIELD_CURVE_ENTITY = 48;

        /**
         * Shared with DetailsContainer, which updates the underlying value between details.
         */
        private final GenericAccessorHolder<Integer> categoryAccessor;

        /**
         * Both maps are keyed by entity id, and each value list holds no two entries that are
         * equal to each other (see addToInstrMap).
         */
        private final Map<Integer, List<InspectionData>> instrInspectionDatasByIdFiltering
                = new HashMap<Integer, List<InspectionData>>();
        private final Map<Integer, List<InspectionData>> instrInspectionDatasByIdConstruction
                = new HashMap<Integer, List<InspectionData>>();
        private final List<TooFewInstrumentsData> filteredTooFewInstrDatas
                = new ArrayList<TooFewInstrumentsData>();
        private final List<TooFewInstrumentsData> constructionTooFewInstrDatas
                = new ArrayList<TooFewInstrumentsData>();
        private final List<DuplicatedValueData> duplicatedValueDatas
                = new ArrayList<DuplicatedValueData>();
        private final List<PointInspectionData> pointInspectionDatas
                = new ArrayList<PointInspectionData>();
        private final List<QuoteInspectionData> indexQuoteDatas
                = new ArrayList<QuoteInspectionData>();
        private final List<IdxwInspectionData> indexWeightingsDatas
                = new ArrayList<IdxwInspectionData>();
        private final List<ThresholdInspectionData> thresholdDatas
                = new ArrayList<ThresholdInspectionData>();
        /**
         * Stays null until visitThreshold accepts a datum.
         */
        private Double threshold = null;
        private final List<MessageInspectionData> yieldCalculationErrors
                = new ArrayList<MessageInspectionData>();
        private final List<MessageInspectionData> zcCalculationErrors
                = new ArrayList<MessageInspectionData>();
        private final List<InspectionData> unknownDatas
                = new ArrayList<InspectionData>();
        /**
         * Overwritten by every treatment datum visited.
         */
        private TreatmentInspectionData treatmentInspectionData = null;

        public PreLoadInspectionDataVisitor(GenericAccessorHolder<Integer> categoryAccessor) {
            this.categoryAccessor = categoryAccessor;
        }

        /**
         * The constants are used as the receiver of equals, so a null category safely falls
         * through to the null return.
         */
        public Map<Integer, List<InspectionData>> getInstrInspection(Integer category) {
            if (InspectionCategory.YC_FILTERING_PROCESS.equals(category)) {
                return this.instrInspectionDatasByIdFiltering;
            } else if (InspectionCategory.YC_CONSTRUCTION.equals(category)) {
                return this.instrInspectionDatasByIdConstruction;
            }
            return null;
        }

        public List getFilteredTooFewInstrDatas() {
            // The comparator's arguments are swapped, so the sort is descending: a later begin
            // date is placed before an earlier one.
            filteredTooFewInstrDatas.sort(new AbstractComparator<TooFewInstrumentsData>() {
                @Override
                protected int safeCompare(TooFewInstrumentsData data1, TooFewInstrumentsData data2) {
                    return DateUtils.compare(data2.getBeginDate(), data1.getBeginDate());
                }
            });
            return filteredTooFewInstrDatas;
        }

        public List getConstructionTooFewInstrDatas() {
            // Uses the same descending begin-date order as the filtered list.
            constructionTooFewInstrDatas.sort(new AbstractComparator<TooFewInstrumentsData>() {
                @Override
                protected int safeCompare(TooFewInstrumentsData data1, TooFewInstrumentsData data2) {
                    return DateUtils.compare(data2.getBeginDate(), data1.getBeginDate());
                }
            });
            return constructionTooFewInstrDatas;
        }

        public List getDuplicatedValueDatas() {
            // Sorted newest begin date first, like the too-few-instruments lists.
            duplicatedValueDatas.sort(new AbstractComparator<DuplicatedValueData>() {
                @Override
                protected int safeCompare(DuplicatedValueData data1, DuplicatedValueData data2) {
                    return DateUtils.compare(data2.getBeginDate(), data1.getBeginDate());
                }
            });
            return duplicatedValueDatas;
        }

        public List<QuoteInspectionData> getIndexQuoteDatas() {
            return indexQuoteDatas;
        }

        public List<IdxwInspectionData> getIndexWeightingsDatas() {
            return indexWeightingsDatas;
        }

        public List<ThresholdInspectionData> getThresholdDatas() {
            return thresholdDatas;
        }

        /**
         * Converts the possibly null stored Double through DoubleUtils.
         */
        public double getThreshold() {
            return DoubleUtils.getDouble(threshold);
        }

        public List<PointInspectionData> getPointInspectionDatas() {
            return pointInspectionDatas;
        }

        public List<InspectionData> getUnknownDatas() {
            return unknownDatas;
        }

        public TreatmentInspectionData getTreatmentInspectionData() {
            return treatmentInspectionData;
        }

        public List<MessageInspectionData> getYieldCalculationErrors() {
            return yieldCalculationErrors;
        }

        public List<MessageInspectionData> getZcCalculationErrors() {
            return zcCalculationErrors;
        }

        @Override
        public void visitMissingCharac(final MissingCharacData missingCharacData) {
            // Instrument-level data is filed per instrument by category; data about any other
            // entity type goes to the unknown list.
            if (INSTRUMENT_ENTITY.equals(missingCharacData.getEntityTypeId())) {
                addToInstrMap(missingCharacData);
            } else {
                unknownDatas.add(missingCharacData);
            }
        }

        @Override
        public void visitInvalidFieldValue(final InvalidFieldValueData invalidFieldValueData) {
            // Uses the same rule as visitMissingCharac.
            if (INSTRUMENT_ENTITY.equals(invalidFieldValueData.getEntityTypeId())) {
                addToInstrMap(invalidFieldValueData);
            } else {
                unknownDatas.add(invalidFieldValueData);
            }
        }

        @Override
        public void visitMissingCashFlows(final MissingCashFlowsData missingCashFlows) {
            // Uses the same rule as visitMissingCharac.
            if (INSTRUMENT_ENTITY.equals(missingCashFlows.getEntityTypeId())) {
                addToInstrMap(missingCashFlows);
            } else {
                unknownDatas.add(missingCashFlows);
            }
        }

        @Override
        public void visitMissingIdxw(IdxwInspectionData idxwInspectionData) {
            // Index weighting data is kept only when it belongs to an index entity during
            // construction; in filtering or results control it becomes unknown.
            if (InspectionCategory.YC_CONSTRUCTION.equals(getCategory())
                    && INDEX_ENTITY.equals(idxwInspectionData.getEntityTypeId())) {
                indexWeightingsDatas.add(idxwInspectionData);
            } else {
                ((List) unknownDatas).add(idxwInspectionData);
            }
        }

        @Override
        public void visitMissingQuote(QuoteInspectionData quoteInspectionData) {
            // Uses the same construction-plus-index rule as visitMissingIdxw, but fills the quote
            // list.
            if (InspectionCategory.YC_CONSTRUCTION.equals(getCategory())
                    && INDEX_ENTITY.equals(quoteInspectionData.getEntityTypeId())) {
                indexQuoteDatas.add(quoteInspectionData);
            } else {
                ((List) unknownDatas).add(quoteInspectionData);
            }
        }

        @Override
        public void visitTooFewInstruments(TooFewInstrumentsData tooFewInstrumentsData) {
            // Read once into a local, so both category checks below see the same value.
            Integer category = getCategory();
            Integer entityTypeId = tooFewInstrumentsData.getEntityTypeId();
            // A yield-curve datum in the results-control category matches neither branch and
            // reaches the unknown list, as does any other entity type.
            if (YIELD_CURVE_ENTITY.equals(entityTypeId)) {
                if (InspectionCategory.YC_FILTERING_PROCESS.equals(category)) {
                    this.filteredTooFewInstrDatas.add(tooFewInstrumentsData);
                    return;
                } else if (InspectionCategory.YC_CONSTRUCTION.equals(category)) {
                    this.constructionTooFewInstrDatas.add(tooFewInstrumentsData);
                    return;
                }
            }
            ((List) unknownDatas).add(tooFewInstrumentsData);
        }

        @Override
        public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
            // No category or entity check is applied, unlike the other visit methods.
            this.duplicatedValueDatas.add(duplicatedValueData);
        }

        @Override
        public void visitThreshold(ThresholdInspectionData thresholdInspectionData) {
            // Both conditions must hold: a yield-curve threshold in the construction category is
            // treated as unknown.
            if (InspectionCategory.YC_RESULTS_CONTROL.equals(getCategory()) && YIELD_CURVE_ENTITY.equals(
                    thresholdInspectionData.getEntityTypeId())) {
                this.thresholdDatas.add(thresholdInspectionData);
                // Each accepted datum replaces the stored threshold, while thresholdDatas keeps
                // every accepted datum.
                this.threshold = thresholdInspectionData.getThreshold();
            } else {
                ((List) unknownDatas).add(thresholdInspectionData);
            }
        }

        @Override
        public void visitMissingPoint(PointInspectionData pointInspectionData) {
            // A missing point is accepted for a yield curve in either construction or results
            // control, but not in filtering.
            if (YIELD_CURVE_ENTITY.equals(pointInspectionData.getEntityTypeId())
                    && (InspectionCategory.YC_CONSTRUCTION.equals(getCategory())
                    || InspectionCategory.YC_RESULTS_CONTROL.equals(getCategory()))) {
                this.pointInspectionDatas.add(pointInspectionData);
            } else {
                ((List) unknownDatas).add(pointInspectionData);
            }
        }

        @Override
        public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
            this.treatmentInspectionData = treatmentInspectionData;
        }

        @Override
        public void visitMessageInspection(MessageInspectionData messageInspectionData) {
            if (InspectionCategory.YC_CONSTRUCTION.equals(getCategory())) {
                // The tag is the receiver argument of equals, so a null tag goes to the unknown
                // list. Messages in categories other than construction go there regardless of tag.
                if ("msg.curve.yieldCalculationError".equals(messageInspectionData.getTag())) {
                    yieldCalculationErrors.add(messageInspectionData);
                    return;
                } else if ("msg.curve.zero.coupon.error".equals(messageInspectionData.getTag())) {
                    zcCalculationErrors.add(messageInspectionData);
                    return;
                }
            }
            ((List) unknownDatas).add(messageInspectionData);
        }

        /**
         * Dispatches on the current category. Filtering and construction go to their per-entity
         * map; results control and unknown categories go to the unknown list without any duplicate
         * check.
         */
        private void addToInstrMap(final InspectionData data) {
            InspectionCategory.visit(getCategory(), new InspectionCategory.InspectionCategoryVisitor() {
                @Override
                public void visitYCFilteringProcess() {
                    List<InspectionData> datas;
                    // Creates the entity's list on first use. For example, two different data for
                    // entity id 7 share one list, while an equal datum seen a second time is
                    // skipped by the contains check.
                    if (instrInspectionDatasByIdFiltering.containsKey(data.getEntityId())) {
                        datas = instrInspectionDatasByIdFiltering.get(data.getEntityId());
                    } else {
                        datas = new ArrayList<InspectionData>();
                        instrInspectionDatasByIdFiltering.put(data.getEntityId(), datas);
                    }
                    // The duplicate check relies on the data's equals and scans the whole list, so
                    // its cost grows with the number of data per entity.
                    if (!datas.contains(data)) {
                        datas.add(data);
                    }
                }

                @Override
                public void visitYCConstruction() {
                    List<InspectionData> datas;
                    // Mirrors the filtering branch, but uses the construction map.
                    if (instrInspectionDatasByIdConstruction.containsKey(data.getEntityId())) {
                        datas = instrInspectionDatasByIdConstruction.get(data.getEntityId());
                    } else {
                        datas = new ArrayList<InspectionData>();
                        instrInspectionDatasByIdConstruction.put(data.getEntityId(), datas);
                    }
                    if (!datas.contains(data)) {
                        datas.add(data);
                    }
                }

                @Override
                public void visitYCResultsControl() {
                    unknownDatas.add(data);
                }

                @Override
                public void visitUnknown() {
                    unknownDatas.add(data);
                }
            });
        }

        /**
         * Returns whatever value visitDetail last set, meaning the category of the detail
         * currently being visited.
         */
        private Integer getCategory() {
            return this.categoryAccessor.getAccessor().get();
        }
    }
}
