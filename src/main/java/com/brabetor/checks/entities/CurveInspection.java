/*
 * Defines the curve-specific findings an inspection accepts on top of the generic ones: missing
 * points, out-of-threshold variations, too few instruments and duplicate values. DEFAULT is a
 * do-nothing implementation. Its reporting methods discard everything, while getHandler and
 * getMessageInspectionDataBuilder return the DEFAULT instances of their own types, so callers can
 * report unconditionally without null checks.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public interface CurveInspection extends GenericInspection {
    /**
     * Every method except getHandler and getMessageInspectionDataBuilder has an empty body, so
     * nothing reported through it is kept.
     */
    CurveInspection DEFAULT = new CurveInspection() {

        public TechnicalMessageHandler getHandler() {
            return TechnicalMessageHandler.DEFAULT;
        }

        public void complete() {
        }

        public void missingPoint(final Integer curveId, final Double maturity, final Date date, final Field field, final Integer category) {
        }

        public void invalidElementaryVariation(final Integer curveId, final DoubleField field, final Double maturity, final Double maxDelta,
                                               final double actualDelta, final Date previousDate, final Date date, final Integer category) {
        }

        public void tooFewInstruments(final Integer curveId, final Integer indexId, final Integer segmentId, final Integer expectedCount,
                                      final Integer actualCount, final Date date, final Integer category, final int status) {
        }

        public void duplicateValue(final Integer curveId, final Double maturity, final Date curveDate) {
        }

        public void missingCharac(final Integer entityId, final Field field, final Integer category) {
        }

        public void invalidFieldValue(final Integer curveId, final Field field, final Object actualValue, final Object expectedValue, final Integer category) {
        }

        // Returns the builder's own DEFAULT rather than null, so callers can keep chaining calls
        // on the result.
        public MessageInspectionDataBuilder getMessageInspectionDataBuilder(final Integer entityId, final String tag, final Integer category) {
            return MessageInspectionDataBuilder.DEFAULT;
        }

        public void endTreatment(final Integer entityId, final Integer treatmentId, final Long execId, final Date endDate, final Double elapseTime,
                                 final Integer userId, final Integer category) {
        }
    };

    /**
     * In CurveInspectionImpl this is buffered and grouped by curve, category, date and maturity
     * until complete() runs.
     */
    void missingPoint(Integer curveId, Double maturity, Date date, Field field, Integer category);

    /**
     * actualDelta is a primitive double, while maxDelta is a nullable Double.
     */
    void invalidElementaryVariation(Integer curveId, DoubleField field, Double maturity, Double maxDelta, double actualDelta, Date previousDate,
                                    Date date, Integer category);

    /**
     * status is a primitive int, while the counts are nullable Integers.
     */
    void tooFewInstruments(Integer curveId, Integer indexId, Integer segmentId, Integer expectedCount, Integer actualCount, Date date, Integer category,
                           final int status);

    /**
     * Takes no category. CurveInspectionImpl files these findings under
     * InspectionCategory.YC_CONSTRUCTION.
     */
    void duplicateValue(Integer curveId, Double maturity, Date curveDate);
}
