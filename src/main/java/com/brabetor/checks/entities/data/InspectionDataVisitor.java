/*
 * Each data class's visit method calls the one method here that matches its type. An
 * implementation therefore handles every finding kind without casts or instanceof checks, and a
 * new kind needs a new method here.
 */
package com.brabetor.checks.entities.data;

public interface InspectionDataVisitor {

    void visitMissingCharac(MissingCharacData missingCharacData);

    void visitInvalidFieldValue(InvalidFieldValueData invalidFieldValueData);

    void visitMissingCashFlows(MissingCashFlowsData missingCashFlowsData);

    void visitMissingIdxw(IdxwInspectionData idxwInspectionData);

    void visitMissingQuote(QuoteInspectionData quoteInspectionData);

    void visitTooFewInstruments(TooFewInstrumentsData data);

    void visitThreshold(ThresholdInspectionData data);

    void visitMissingPoint(PointInspectionData data);

    void visitTreatmentInspection(TreatmentInspectionData data);

    void visitMessageInspection(MessageInspectionData data);

    void visitDuplicatedData(DuplicatedValueData data);
}
