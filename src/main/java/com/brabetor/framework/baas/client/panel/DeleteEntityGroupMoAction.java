/*
 * Deletes the entity group last selected in the shared selection handler in three stages: a yes/no
 * confirmation, a local check that no association object in moSet still carries the group's id,
 * and a server-side deletion check run through moAccess. The group leaves the local MoSet only
 * after all three pass. Enablement combines the access level given to MoAction with
 * specificallyEnabled, which requires a selected group.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.rights.Access;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Deletes the selected entity group after confirmation, refusing while any association still
 * points to it.
 */
class DeleteEntityGroupMoAction extends MoAction {

    /**
     * Supplies the description handler for the deletion check and runs that check as an operation.
     */
    private final MoAccess moAccess;
    private final MoSet moSet;
    /**
     * Parent for every confirmation, error and message dialog this action opens.
     */
    private final Component parentComponent;

    DeleteEntityGroupMoAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, Component parentComponent,
            boolean isRightReadOnly) {
        // Read-only rights give no access, so the action can never become enabled.
        super (EntityGroupType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.parentComponent = parentComponent;
        putValue(SMALL_ICON, AASIcons.DELETE_ICON_16);
        putValue(SHORT_DESCRIPTION, ATRResource.getString("entity.group.creation.deletePortfolioSet"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("entity.group.creation.deletePortfolioSet"));
        // Starts disabled until a selection makes specificallyEnabled true.
        setEnabled(false);
    }

    @Override
    protected boolean specificallyEnabled() {
        // objectType is the EntityGroupType passed to the super constructor, so any other selected
        // type leaves the action disabled.
        return  getSelectedEntityGroupMo() != null;
    }

    @Override
    public void actionPerformed() {
        // No null check is made here, because the action relies on specificallyEnabled, which
        // requires a selected group.
        ManagedObject entityGroupMo = getSelectedEntityGroupMo();
        String entityGroupName = entityGroupMo.get(EntityGroupType.EXT_NAME);
        int confirmation = JOptionPane.showConfirmDialog(parentComponent,
                ATRResource.getMessage("entity.group.action.delete.confirmation", entityGroupName),
                ATRResource.getString("confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the dialog, returns with nothing changed.
        if (JOptionPane.YES_OPTION != confirmation) {
            return;
        }

        // Both association kinds are checked here with specific messages before the generic
        // deletion check runs.
        Integer groupId = entityGroupMo.get(EntityGroupType.ID);
        // Only association objects already loaded in moSet are seen, matched by GROUP_ID equal to
        // the group's id.
        List<ManagedObject> entityGroupAssocMos = moSet.getAll(EntityGroupAssocType.INSTANCE, new MoFieldFilter(EntityGroupAssocType.GROUP_ID, groupId));
        if (!entityGroupAssocMos.isEmpty()) {
            displayEntityGroupAssociationStillExistError();
            return;
        }

        // Same rule for user-group associations, tested for existence without building a list.
        if (moSet.hasObjects(EntityUserGroupAssocType.INSTANCE, EntityUserGroupAssocType.GROUP_ID, groupId)) {
            displayEntityUserGroupAssociationStillExistError();
            return;
        }

        // The two association links are ignored by the generic check because they were already
        // verified empty above.
        CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(EntityGroupType.INSTANCE, moAccess.getDescriptionHandler(),
                BrabetorTypesRepository.get(), new MoOperationErrorCallbackDialog(parentComponent))
                .showMessage(new ShowMessagesDialog(parentComponent))
                .setIgnoredLinks(Arrays.asList(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID));
        // Exactly one key is checked, the selected group's.
        operationContext.addKey(entityGroupMo.getKey());
        // Failures reach the user through the callback dialog and message dialog attached to the
        // context, and the result status read below is taken from this run.
        moAccess.runOperation(operationContext);

        // The group is removed from the local MoSet only when the server-side check passed.
        if (operationContext.getResultStatus()) {
            moSet.delete(entityGroupMo.getKey());
        }
    }

    private void displayEntityUserGroupAssociationStillExistError() {
        // Shown when a user-group association still references the group, which aborts the
        // deletion before any server call.
        JOptionPane.showMessageDialog(parentComponent,
                ATRResource.getString("entity.group.action.delete.error.entityUserGroupAssociationStillExist"),
                ATRResource.getString("entity.group.action.delete.error.title"), JOptionPane.ERROR_MESSAGE);
    }

    private void displayEntityGroupAssociationStillExistError() {
        // Shown when an entity association still references the group, which aborts the deletion
        // before any server call.
        JOptionPane.showMessageDialog(parentComponent, ATRResource.getString("entity.group.action.delete.error.entityGroupAssociationStillExist"),
                ATRResource.getString("entity.group.action.delete.error.title"), JOptionPane.ERROR_MESSAGE);
    }

    private ManagedObject getSelectedEntityGroupMo() {
        // Returns null when no object of the entity group type is selected.
        return selectionHandler.getLastSelectedMo(objectType);
    }

}
