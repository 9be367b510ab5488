/*
 * Records curve findings as inspection data on per-curve, per-category details. Variation,
 * instrument-count and duplicate findings are attached immediately. Missing points are buffered in
 * a MessageTree and turned into PointInspectionData entries in complete(), after the inherited
 * characteristic buffers are flushed. All routes share the base class's detail map, so findings
 * for the same curve and category accumulate on one detail.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.DuplicatedValueData;
import com.brabetor.checks.entities.data.PointInspectionData;
import com.brabetor.checks.entities.data.ThresholdInspectionData;
import com.brabetor.checks.entities.data.TooFewInstrumentsData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public class CurveInspectionImpl extends AbstractInspectionImpl implements CurveInspection {
    /**
     * Holds missing points until complete(), so callers must call complete() before reading the
     * details.
     */
    private final MissingPointStates missingPointStates = new MissingPointStates();

    public CurveInspectionImpl(final TechnicalMessageHandler messageHandler) {
        super(messageHandler);
    }

    /**
     * The super call runs first, so characteristic data precedes point data in each detail's
     * inspection list.
     */
    public void complete() {
        super.complete();
        missingPointStates.complete(this);
    }

    /**
     * Parameters are forwarded in a different order, with category first, to match
     * MissingPointStates.missingPoint.
     */
    public void missingPoint(final Integer curveId, final Double maturity, final Date date, final Field field, final Integer category) {
        missingPointStates.missingPoint(category, curveId, date, maturity, field);
    }

    /**
     * Attached directly. An entry equal to one already on the detail is not added twice.
     */
    public void invalidElementaryVariation(final Integer curveId, final DoubleField field, final Double maturity, final Double maxDelta,
                                           final double actualDelta, final Date previousDate, final Date date, final Integer category) {
        final EntityInspectionDetail detail = getOrCreateDetail(curveId, category);
        final ThresholdInspectionData data =
                new ThresholdInspectionData(maturity, previousDate, date, field, maxDelta, actualDelta);

        detail.addInspectionData(data);
    }

    @Override
    public void tooFewInstruments(final Integer curveId, final Integer indexId, final Integer segmentId,
                                  final Integer expectedCount, final Integer actualCount, final Date date,
                                  final Integer category, final int status) {
        // The nullable counts are unboxed here because TooFewInstrumentsData takes ints.
        final int expected = IntegerUtils.getInt(expectedCount);
        final int actual = IntegerUtils.getInt(actualCount);
        final EntityInspectionDetail detail = getOrCreateDetail(curveId, category);
        final TooFewInstrumentsData data =
                new TooFewInstrumentsData(date, indexId, segmentId, expected, actual, status);

        detail.addInspectionData(data);
    }

    public void duplicateValue(final Integer curveId, final Double maturity, final Date curveDate) {
        // The category is fixed, so a curve's duplicates all land on its YC_CONSTRUCTION detail.
        final EntityInspectionDetail detail = getOrCreateDetail(curveId, InspectionCategory.YC_CONSTRUCTION);
        final DuplicatedValueData data = new DuplicatedValueData(curveDate, maturity);

        detail.addInspectionData(data);
    }

    /**
     * Stamped on every detail this inspection creates through getOrCreateDetail.
     */
    int getEntityTypeId() {
        return 48;
    }

    /**
     * Tree levels are curve, category, date, maturity and field. Unlike the base buffers, the
     * curve id comes before the category.
     */
    static class MissingPointStates {
        private final MessageTree.RootNode rootNode = MessageTree.initRoot();

        void missingPoint(final Integer category, final Integer curveId, final Date date, final Double maturity,
                          final Field field) {
            // complete() reads the path in this same order: dn[0] curve, dn[1] category, dn[2]
            // date level, dn[3] maturity, dn[4] field.
            rootNode.add(curveId).add(category).add(date).add(maturity).add(field);
            rootNode.aggregate();
        }

        /**
         * Each leaf becomes a field on the PointInspectionData matching its period and maturity.
         * Fields for the same period and maturity accumulate on one entry.
         */
        void complete(final AbstractInspectionImpl inspection) {
            rootNode.processLeaves(new MessageTree.Functor() {
                public void run(MessageTree.Node[] dn) {
                    final Integer curveId = ((MessageTree.EntityNode) dn[0]).getEntityId();
                    final Integer category = ((MessageTree.EntityNode) dn[1]).getEntityId();
                    final EntityInspectionDetail detail = inspection.getOrCreateDetail(curveId, category);
                    // The date level is read back as a PeriodNode with a start and an end date.
                    final Date beginDate = ((MessageTree.PeriodNode) dn[2]).getStartDate();
                    final Date endDate = ((MessageTree.PeriodNode) dn[2]).getEndDate();
                    final Double maturity = ((MessageTree.DoubleNode) dn[3]).getValue();

                    // Acts only as a lookup reference: an existing equal entry on the detail is
                    // returned instead and receives the field.
                    final PointInspectionData ref = new PointInspectionData(beginDate, endDate, maturity);
                    final PointInspectionData inspectionData =
                            (PointInspectionData) detail.getOrCreateInspectionData(ref);
                    final Field field = ((MessageTree.FieldNode) dn[4]).getField();

                    inspectionData.addField(field);
                }
            });
        }
    }
}
