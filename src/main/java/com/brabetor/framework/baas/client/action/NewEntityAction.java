/*
 * Action labelled and iconed as the new entity entry, with a tooltip and help text read from
 * resources. Firing it asks TaskActions to open a creation form.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class NewEntityAction extends CustomAbstractAction {

    private final TaskActions taskActions;

    public NewEntityAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("action.new_entity.name"))
                .withTooltip(ATRResource.getString("action.new_entity.shortDescription"))
                .withHelpDescription(ATRResource.getString("action.new_entity.longDescription"))
                .withIcon(AASIcons.ENTITY_ICON_16).get());
        this.taskActions = taskActions;
    }

    /**
     * Only forwards, so building and showing the form is left to TaskActions.
     */
    @Override
    public void actionPerformed() {
        taskActions.newEntity();
    }
}
