/*
 * Action labelled and iconed as the all-user-accounts entry, with a tooltip and help text read
 * from resources. Firing it asks TaskActions to show the user list.
 */
package com.brabetor.framework.baas.client.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;

public class UserAccountsAction extends CustomAbstractAction {
    private final TaskActions taskActions;

    public UserAccountsAction(TaskActions taskActions) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getString("action.all_user_accounts.name"))
                .withTooltip(ATRResource.getString("action.all_user_accounts.shortDescription"))
                .withHelpDescription(ATRResource.getString("action.all_user_accounts.longDescription"))
                .withIcon(AASIcons.GROUP_ICON_16).get());
        this.taskActions = taskActions;
    }

    /**
     * Holds no state of its own, so the TaskActions implementation decides what is shown.
     */
    @Override
    public void actionPerformed() {
        taskActions.viewUsers();
    }
}
