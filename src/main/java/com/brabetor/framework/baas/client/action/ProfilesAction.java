/*
 * Action labelled and iconed as the all-profiles entry, with a tooltip and help text read from
 * resources. Firing it asks TaskActions to show the profile list.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class ProfilesAction extends CustomAbstractAction {
    private final TaskActions taskActions;

    public ProfilesAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("action.all_profiles.name"))
                .withTooltip(ATRResource.getString("action.all_profiles.shortDescription"))
                .withHelpDescription(ATRResource.getString("action.all_profiles.longDescription"))
                .withIcon(AASIcons.PROFILES_ICON).get());
        this.taskActions = taskActions;
    }

    /**
     * Holds no state of its own, so the TaskActions implementation decides what is shown.
     */
    @Override
    public void actionPerformed() {
        taskActions.viewProfiles();
    }
}
