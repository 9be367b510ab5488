/*
 * Adapts a blocked-task row for table rendering, producing an icon and a display string. The icon
 * comes from IconRepository, looked up from the row's entity type id and entity id with the
 * supplied MoSet as lookup context. The string is the entity name already stored on the row.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.workflow.operations.tasklist.BlockedTaskType;

import javax.swing.ImageIcon;

class BlockedTaskEntityIconConverter implements IconConverter {
    private final MoStringifier entityStringifier;

    private final MoSet moSet;

    BlockedTaskEntityIconConverter(MoSet moSet) {
        super();
        this.moSet = moSet;
        // The stringifier ignores the set it is given and returns ENTITY_NAME straight from the
        // blocked-task row.
        entityStringifier = new MoStringifier() {
            public String toString(ManagedObject blockedTaskMo, ReadOnlyMoSet moSet) {
                return blockedTaskMo.get(BlockedTaskType.ENTITY_NAME);
            }
        };
    }

    public ImageIcon toIcon(ManagedObject blockedTaskMo) {
        return IconRepository.findIcon(blockedTaskMo.get(BlockedTaskType.ENTITY_TYPE_ID), blockedTaskMo.get(BlockedTaskType.ENTITY_ID), moSet);
    }

    public MoStringifier getStringifier() {
        return entityStringifier;
    }

}
