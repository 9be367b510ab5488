/*
 * Renders an impact-result object as one display line that names its change type and result type,
 * followed by the modification and calculation dates. The date stringifiers and a
 * ResultStringifierVisitor are built once in the constructor. Each toString call gives the result
 * type id to the visitor and then reads the visitor's name.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.impact.TResultCursorType;

public class ImpactWithoutSettingStringifier implements MoStringifier {
    private final MoStringifier calculDateStringifier;
    private final MoStringifier modifDateStringifier;
    private final ResultStringifierVisitor resultStringifier;

    public ImpactWithoutSettingStringifier(MoDescriptionHandler descriptionHandler, MoSet moSet) {
        calculDateStringifier = descriptionHandler.getStringifier(ImpactResultType.CALCUL_DATE);
        modifDateStringifier = descriptionHandler.getStringifier(ImpactResultType.MODIFICATION_DATE);
        // The visitor is bound to the moSet passed to the constructor, not to the moSet later
        // passed to toString.
        resultStringifier = new ResultStringifierVisitor(descriptionHandler, moSet);
    }

    @Override
    public String toString(ManagedObject impactResultMo, ReadOnlyMoSet moSet) {
        String date = calculDateStringifier.toString(impactResultMo, moSet);
        String modifDate = modifDateStringifier.toString(impactResultMo, moSet);
        Integer resultTypeId = impactResultMo.get(ImpactResultType.RESULT_TYPE_ID);
        // This must run before getName is read below, because the name comes from this visit of
        // the visitor held in a field.
        TResultCursorType.visitResultType(resultTypeId, resultStringifier);
        String changeTypeName = impactResultMo.get(ImpactResultType.CHANGE_TYPE);
        // An empty change type name gives no prefix. Any other value must match a ChangeType
        // constant exactly, or Enum.valueOf throws IllegalArgumentException.
        ChangeType changeType = StringUtils.isEmptyString(changeTypeName) ? null : ChangeType.valueOf(changeTypeName);
        String changeName = changeType == null ? "" : "(" + changeType.toString() + ") ";
        return changeName
                + resultStringifier.getName()
                + " - [ "
                + ATRResource.getString("ResultImpactDialog.modificationDate")
                + " "
                + modifDate
                + " - "
                + ATRResource.getString("ResultImpactDialog.lastResultDate")
                + " "
                + date
                + " ]";
    }
}
