/*
 * Action labelled and iconed as the all-entities entry, with a tooltip and help text read from
 * resources. Firing it asks TaskActions to show the entities list.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class EntitiesAction extends CustomAbstractAction {
    private final TaskActions taskActions;

    public EntitiesAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("action.all_entities.name"))
                .withTooltip(ATRResource.getString("action.all_entities.shortDescription"))
                .withHelpDescription(ATRResource.getString("action.all_entities.longDescription"))
                .withIcon(AASIcons.ENTITIES_ICON).get());
        this.taskActions = taskActions;
    }

    /**
     * Holds no state of its own, so the TaskActions implementation decides what is shown.
     */
    @Override
    public void actionPerformed() {
        taskActions.viewEntities();
    }
}
