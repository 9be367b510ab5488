/*
 * Labels a portfolio-to-result-type association by the name of its result type. The result type id
 * is passed to TResultCursorType.visitResultType with a visitor, and the name held by the visitor
 * is returned.
 */
package com.brabetor.client.impact.impacttrigger.portfolio;

import com.brabetor.client.impact.impacttrigger.ResultTriggerStringifierVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.impact.TResultCursorType;

class PtfResultTypeTriggerStringifier implements MoStringifier {

    /**
     * One visitor, built with the object set given at construction, is shared by all calls.
     * toString reads its name straight after each visit.
     */
    private final ResultTriggerStringifierVisitor resultTypeVisitor;

    PtfResultTypeTriggerStringifier(MoSet moSet, MoDescriptionHandler descriptionHandler) {
        resultTypeVisitor = new ResultTriggerStringifierVisitor(descriptionHandler, moSet);
    }

    @Override
    public String toString(ManagedObject ptfToResultTypeMo, ReadOnlyMoSet moSet) {
        Integer resultTypeId = ptfToResultTypeMo.get(PortfolioTriggerToResultTypeAssocType.RESULT_TYPE_ID);
        TResultCursorType.visitResultType(resultTypeId, resultTypeVisitor);
        return resultTypeVisitor.getName();
    }
}
