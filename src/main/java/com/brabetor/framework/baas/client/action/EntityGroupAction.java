/*
 * Action for the entity group entry, set up with only a label and an icon, with no tooltip or help
 * text.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class EntityGroupAction extends CustomAbstractAction {
    private final TaskActions taskActions;

    public EntityGroupAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("entity.group.action.name"))
                .withIcon(AASIcons.ENTITY_GROUP_ICON).get());
        this.taskActions = taskActions;
    }

    /**
     * Forwards to TaskActions, which decides which panel to show.
     */
    @Override
    public void actionPerformed() {
        taskActions.viewEntityGroup();
    }
}
