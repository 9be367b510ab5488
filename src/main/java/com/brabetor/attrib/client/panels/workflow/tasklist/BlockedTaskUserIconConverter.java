/*
 * Renders the owner column of a blocked-task row. Both the icon and the text first follow the
 * row's TASK_EXEC_ID link to a task execution in the local MoSet. The text then follows that
 * execution's DEFAULT_USER_ID link to a user and describes it. The icon instead searches the
 * UserTaskType objects of that execution and chooses by the first one's backup flag and user id.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.workflow.operations.tasklist.BlockedTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

class BlockedTaskUserIconConverter implements IconConverter {

    private final MoStringifier ownerStringifier;
    private final MoSet localMoSet;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;

    BlockedTaskUserIconConverter(MoSet localMoSet, MoAccess moAccess, MoDescriptionHandler descriptionHandler) {
        super();
        this.localMoSet = localMoSet;
        this.moAccess = moAccess;
        this.descriptionHandler = descriptionHandler;
        ownerStringifier = new MoStringifier() {
            public String toString(ManagedObject blockedTaskMo, ReadOnlyMoSet moSet) {

                // Both lookups resolve in localMoSet, the set captured at construction, not in the
                // moSet argument passed to toString.
                ManagedObject taskExecMo = MoLinkUtils.findTargetMo(blockedTaskMo, BlockedTaskType.TASK_EXEC_ID, localMoSet);
                ManagedObject userMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.DEFAULT_USER_ID, localMoSet);
                // A missing default user yields an empty string rather than null.
                if (userMo == null) {
                    return "";
                }
                return BlockedTaskUserIconConverter.this.descriptionHandler.getStringifier(TechUserType.INSTANCE).toString(userMo, localMoSet);
            }
        };
    }

    public ImageIcon toIcon(ManagedObject blockedTaskMo) {

        ManagedObject taskExecMo = MoLinkUtils.findTargetMo(blockedTaskMo, BlockedTaskType.TASK_EXEC_ID, localMoSet);
        // Only the first matching user task is used; when several exist, which one comes first
        // depends on the order getAll returns them in.
        MoList all = localMoSet.getAll(UserTaskType.INSTANCE, new MoFieldFilter(UserTaskType.TASK_EXEC_ID, taskExecMo.get(WFTaskExecType.ID)));
        ManagedObject userTaskMo = all.getFirstOrNull();
        if (userTaskMo == null) {
            return IconRepository.EMPTY_ICON;
        }
        Integer userTaskId = userTaskMo.get(UserTaskType.USER_ID);
        Boolean isBackUp = userTaskMo.get(UserTaskType.IS_BACKUP);

        // The backup check comes before the current-user check, so a backup task held by the
        // current user still gets the "user" icon; Boolean.TRUE.equals treats a null flag as
        // false.
        if (Boolean.TRUE.equals(isBackUp)) {
            return IconsResource.getImageIcon("user");
        }
        // Boxing the current user id and calling equals avoids unboxing a null USER_ID; a null id
        // falls through to the "personal" icon.
        if (Integer.valueOf(moAccess.getUserId()).equals(userTaskId)) {
            return IconsResource.getImageIcon("manager");
        }
        return IconsResource.getImageIcon("personal");
    }

    public MoStringifier getStringifier() {
        return ownerStringifier;
    }
}
