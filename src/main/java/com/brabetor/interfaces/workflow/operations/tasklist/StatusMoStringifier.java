/*
 * Renders a task execution status as text, substituting the workflow.waiting.mgt.comment message
 * for tasks whose treatment is CHECK_MGT_COMMENT when their status is ERROR or WARNING. All other
 * cases fall back to the standard stringifier for the status field.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Locale;

class StatusMoStringifier implements MoStringifier {

    private final MoStringifier moStringifier;
    private final LinkField taskExecStatusField;
    private final LinkField taskIdField;

    StatusMoStringifier(LinkField taskExecStatusField, LinkField taskIdField) {
        this.taskExecStatusField = taskExecStatusField;
        this.taskIdField = taskIdField;
        // The fallback stringifier is resolved once, for the default locale at construction time,
        // so a later change of default locale is not picked up by this instance.
        MoDescriptionHandler descriptionHandler =
                BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());

        this.moStringifier = descriptionHandler.getStringifier(taskExecStatusField);
    }

    @Override
    public String toString(ManagedObject userTaskMo, ReadOnlyMoSet moSet) {
        // Without the object, or without its linked task in the MoSet, the treatment cannot be
        // checked, so an empty string is returned.
        if (userTaskMo == null) {
            return "";
        }
        ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, taskIdField, moSet);
        if (taskMo == null) {
            return "";
        }
        Integer statusId = userTaskMo.get(taskExecStatusField);
        // Tasks with treatment 416 in status 5 or 4 show the waiting-for-comment message
        if (Utils.equals(Integer.valueOf(TreatmentDefinitionType.CHECK_MGT_COMMENT),
                taskMo.get(WFTaskType.TREATMENT_ID))) {
            // Boxing the constants lets them be compared with the Integer status read from the
            // object, which may be null.
            if (Utils.equals(Integer.valueOf(TUserTaskExecStatusType.ERROR), statusId) ||
                    Utils.equals(Integer.valueOf(TUserTaskExecStatusType.WARNING), statusId)) {
                return ATRResource.getString("workflow.waiting.mgt.comment");
            }
        }
        return moStringifier.toString(userTaskMo, moSet);
    }
}
