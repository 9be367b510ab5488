/*
 * Shows a toolbar and a table of groups for one security group type, and lets the user add or
 * delete groups in the shared MoSet. The add action asks for a unique name, creates the group
 * under a fresh id and selects it. The delete action listens to the shared selection handler and
 * is enabled only for a selected group that is above the shared group id and is not referenced by
 * any entity or user association. updateState lets a neighbouring panel re-run that check after an
 * edit.
 */
package com.brabetor.client.datamgt.securitygroup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

@SuppressWarnings("serial")
class GroupListPanel extends JPanel {

    private final GroupObjectTypeInfo groupObjectTypeInfo;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final NextIdProvider nextIdProvider;
    /**
     * Passed only to the table builder; the two toolbar actions do not consult it.
     */
    private final boolean isRightReadOnly;

    /**
     * Assigned in createLayout, not in a field initializer, because its constructor registers a
     * selection listener on selectionHandler, which must already be set; updateState relies on
     * createLayout having run.
     */
    private DeleteGroupAction deleteGroupAction;

    GroupListPanel(final GroupObjectTypeInfo groupObjectTypeInfo, final MoSet moSet, final MoSelectionHandler selectionHandler,
            final MoDescriptionHandler descriptionHandler, final NextIdProvider nextIdProvider, final boolean isRightReadOnly) {
        super(new BorderLayout());
        this.groupObjectTypeInfo = groupObjectTypeInfo;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.nextIdProvider = nextIdProvider;
        this.isRightReadOnly = isRightReadOnly;
        createLayout();
    }

    /**
     * Re-evaluates whether the delete button is enabled, and its tooltip, for the given group,
     * which may be null.
     */
    void updateState(final ManagedObject groupMo) {
        deleteGroupAction.updateState(groupMo);
    }

    private void createLayout() {

        final JToolBar toolBar = new JToolBar();

        // Component names are prefixed with the group type name, so panels built for different
        // group types get distinct names.
        toolBar.add(new AddGroupAction()).setName(groupObjectTypeInfo.getName() + "_addButton");

        deleteGroupAction = new DeleteGroupAction();
        toolBar.add(deleteGroupAction).setName(groupObjectTypeInfo.getName() + "_deleteButton");

        add(toolBar, BorderLayout.NORTH);

        // The table lists objects of the group type in moSet, with the group name field as its
        // only added column, and shares selectionHandler with the rest of the screen.
        final JMoTable groupTable = JMoTableBuilder.init(groupObjectTypeInfo.getGroupType(), moSet, selectionHandler, descriptionHandler,
                MoStatusProvider.NULL, isRightReadOnly).sortOnNextColumn().addColumn((Field) groupObjectTypeInfo.getGroupNameField())
                .disableSort().getTable();
        groupTable.setName(groupObjectTypeInfo.getName() + "_table");

        add(new JScrollPane(groupTable), BorderLayout.CENTER);

    }

    private class AddGroupAction extends CustomAbstractAction {

        private AddGroupAction() {
            putValue(Action.NAME, ATRResource.getString("button.New"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
        }

        @Override
        public void actionPerformed() {
            final StringField groupNameField = groupObjectTypeInfo.getGroupNameField();
            // A null result means no name was accepted, and nothing is created; the empty string
            // is the initial text offered to the user.
            final String newName = MoGuiUtils.askForANewName(GroupListPanel.this, descriptionHandler.getName((Field) groupNameField), "", moSet,
                    groupObjectTypeInfo.getGroupType(), groupNameField);
            if (newName != null) {
                final Integer newId = nextIdProvider.nextId();
                // The new key is a single-part key of the group type and the next provided id, so
                // each added group gets an id from nextIdProvider, not from the table.
                final Key key = KeyBuilder.createSingle(groupObjectTypeInfo.getGroupType(), newId);
                final ManagedObject newGroupMo = moSet.create(key);
                moSet.update(key, (Field) groupNameField, newName);
                // Selecting the new group notifies the selection listeners, which include
                // DeleteGroupAction.updateState.
                selectionHandler.select(newGroupMo);
            }
        }

    }

    private class DeleteGroupAction extends CustomAbstractAction {
        private DeleteGroupAction() {
            putValue(Action.NAME, ATRResource.getString("button.delete"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.delete"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.delete"));
            // Keeps the enabled state in step with the selected group of this type.
            selectionHandler.addListener(groupObjectTypeInfo.getGroupType(), (MoSingleSelectionListener)this::updateState);
            // Starts disabled because nothing is selected yet.
            setEnabled(false);
        }

        /**
         * Sets the enabled state and the tooltip from the group's id and its references, checked
         * in order: shared group, then linked entities, then user associations.
         */
        private void updateState(final ManagedObject groupMo) {
            if (groupMo == null) {
                setEnabled(false);
                return;
            }
            final Integer groupId = (Integer) groupMo.get((Field) groupObjectTypeInfo.getGroupIdField());
            String tooltip = ATRResource.getString("button.delete");

            // Any group whose id compares at or below SecurityGroupUtils.SHARED_GROUP_ID is never
            // deletable, and its tooltip names that group.
            if (IntegerUtils.compare(groupId, SecurityGroupUtils.SHARED_GROUP_ID) <= 0) {
                setEnabled(false);
                final String groupName = descriptionHandler.getStringifier(groupObjectTypeInfo.getGroupType()).toString(groupMo, moSet);
                tooltip = ATRResource.getMessage("unable.to.delete.shared.group", groupName);
            } else {
                final ObjectType entityObjectType = groupObjectTypeInfo.getEntityObjectType();
                // A group still linked from any entity of the entity type through its group id
                // field cannot be deleted.
                if (moSet.hasObjects(entityObjectType, new MoFieldFilter((Field) groupObjectTypeInfo.getEntityGroupIdField(), groupId))) {
                    setEnabled(false);
                    tooltip = ATRResource.getMessage("some.entities.are.affected", descriptionHandler.getName(entityObjectType));
                } else if (moSet.hasObjects(groupObjectTypeInfo.getAssocType(), new MoFieldFilter((Field) groupObjectTypeInfo.getAssocGroupIdField(), groupId))) {
                    setEnabled(false);
                    tooltip = ATRResource.getMessage("some.users.are.affected", descriptionHandler.getName(entityObjectType));
                } else {
                    setEnabled(true);
                }
            }
            // Written in every non-null branch, so a tooltip from an earlier selection never
            // lingers.
            putValue(Action.SHORT_DESCRIPTION, tooltip);
            putValue(Action.LONG_DESCRIPTION, tooltip);
        }

        @Override
        public void actionPerformed() {
            // Acts on the last selected group, not on a value captured when the button was
            // enabled.
            final ManagedObject mo = selectionHandler.getLastSelectedMo(groupObjectTypeInfo.getGroupType());
            if (mo == null) {
                return;
            }
            // The group is removed from moSet only after the user confirms in a dialog showing the
            // group's name.
            if (RemoveConfirmationDialog.requestConfirmation(GroupListPanel.this, (String) mo.get((Field) groupObjectTypeInfo.getGroupNameField()))) {
                moSet.delete(mo.getKey());
            }
        }

    }

}
