/*
 * Action labelled and iconed as the new user account entry, with a tooltip and help text read from
 * resources. Firing it asks TaskActions to start account creation.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class NewUserAccountAction extends CustomAbstractAction {

    private final TaskActions taskActions;

    public NewUserAccountAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("action.new_user_account.name"))
                .withTooltip(ATRResource.getString("action.new_user_account.shortDescription"))
                .withHelpDescription(ATRResource.getString("action.new_user_account.longDescription"))
                .withIcon(AASIcons.USER_ICON_16).get());
        this.taskActions = taskActions;
    }

    /**
     * Only forwards, so building and showing the wizard is left to TaskActions.
     */
    @Override
    public void actionPerformed() {
        taskActions.newUser();
    }
}
