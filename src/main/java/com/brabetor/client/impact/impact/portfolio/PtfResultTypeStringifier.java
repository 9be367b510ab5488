/*
 * Labels a portfolio-to-result-type association with the name of its result type. It passes the
 * association's RESULT_TYPE_ID to TResultCursorType.visitResultType with a visitor built from the
 * description handler and the MoSet, then reads the name the visitor now holds.
 */
package com.brabetor.client.impact.impact.portfolio;

import com.brabetor.client.impact.impact.ResultStringifierVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.impact.TResultCursorType;

class PtfResultTypeStringifier implements MoStringifier {

    /**
     * One visitor is reused for every call, and getName reads what the latest visit left in it, so
     * a visit and its read must not interleave with another call.
     */
    private final ResultStringifierVisitor resultTypeVisitor;

    PtfResultTypeStringifier(MoSet moSet, MoDescriptionHandler descriptionHandler) {
        this.resultTypeVisitor = new ResultStringifierVisitor(descriptionHandler, moSet);
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        Integer resultTypeId = mo.get(PtfToResultTypeAssocType.RESULT_TYPE_ID);
        // The visit must finish before getName is read on the next line.
        TResultCursorType.visitResultType(resultTypeId, resultTypeVisitor);
        return resultTypeVisitor.getName();
    }
}
