/*
 * Builds a one-line label for an impact trigger result that has no setting part: the result-type
 * name, then the modification and last-result dates in brackets. The result-type id is dispatched
 * to a shared visitor, and its name is read straight after that dispatch.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.impact.TResultCursorType;

public class ImpactTriggerWithoutSettingStringifier
    implements MoStringifier {

    private final MoStringifier calculDateStringifier;
    private final MoStringifier modifDateStringifier;
    /**
     * Created once with the set passed to the constructor; the set given to toString is used only
     * for the two dates and is never passed to this visitor.
     */
    private final ResultTriggerStringifierVisitor resultStringifier;

    public ImpactTriggerWithoutSettingStringifier(MoDescriptionHandler descriptionHandler, MoSet moSet) {
        calculDateStringifier = descriptionHandler.getStringifier(ImpactTriggerResultType.CALCUL_DATE);
        modifDateStringifier = descriptionHandler.getStringifier(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE);

        resultStringifier = new ResultTriggerStringifierVisitor(descriptionHandler, moSet);
    }

    public String toString(ManagedObject impactResultMo, ReadOnlyMoSet moSet) {

        String date = calculDateStringifier.toString(impactResultMo, moSet);
        String modifDate = modifDateStringifier.toString(impactResultMo, moSet);
        Integer resultTypeId = impactResultMo.get(ImpactTriggerResultType.RESULT_TYPE_ID);
        // Must run before getName below, because the name comes from the visit for this row's
        // result type; the same visitor serves every row.
        TResultCursorType.visitResultType(resultTypeId, resultStringifier);

        return resultStringifier.getName() + " - [ " + ATRResource.getString("ResultImpactDialog.modificationDate") + " " + modifDate + " - " +
                ATRResource.getString("ResultImpactDialog.lastResultDate") + " " + date + " ]";
    }
}
