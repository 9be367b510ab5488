/*
 * Action labelled and iconed as the entity data entry, with a tooltip and help text read from
 * resources. Firing it asks TaskActions to show the entity data view.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class EntityDataAction extends CustomAbstractAction {
    private final TaskActions taskActions;

    public EntityDataAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("action.entity_data.name"))
                .withTooltip(ATRResource.getString("action.entity_data.shortDescription"))
                .withHelpDescription(ATRResource.getString("action.entity_data.longDescription"))
                .withIcon(AASIcons.ENTITY_DATA_ICON).get());
        this.taskActions = taskActions;
    }

    /**
     * Holds no state of its own, so the TaskActions implementation decides what is shown.
     */
    @Override
    public void actionPerformed() {
        taskActions.viewEntitiesData();
    }
}
