/*
 * Builds the screen for one security group type as a horizontal split, with the group list on the
 * left and the group editor on the right. Both sides share one MoSet, one description handler and
 * one new selection handler. The editor receives a callback to the list's updateState, so that
 * changes made in the editor refresh the delete button. The group type must be registered in
 * GroupObjectTypeInfo, since its info is used to build both sides.
 */
package com.brabetor.client.datamgt.securitygroup;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

@SuppressWarnings("serial")
class GroupPanel extends JPanel {

    private final GroupObjectTypeInfo groupObjectTypeInfo;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final NextIdProvider nextIdProvider;
    private final boolean isRightReadOnly;

    GroupPanel(final MoSet moSet, final MoAccess moAccess, final ObjectType groupType, final boolean isRightReadOnly) {
        this.moSet = moSet;
        descriptionHandler = moAccess.getDescriptionHandler();
        // Ids for new groups of this type come from this provider, which the list panel uses in
        // its add action.
        nextIdProvider = NextIdUtils.getNextIdProvider(10, groupType, moAccess);
        this.isRightReadOnly = isRightReadOnly;
        // One handler per panel, so selections in one group type's screen do not affect another's.
        selectionHandler = new MoSelectionHandler();
        groupObjectTypeInfo = GroupObjectTypeInfo.get(groupType);
        createLayout();
        setName(groupType.getName() + "_panel");
    }

    protected void createLayout() {

        setLayout(new BorderLayout());

        // The list is built first because the editor needs its updateState method reference.
        final GroupListPanel groupListPanel = new GroupListPanel(groupObjectTypeInfo, moSet, selectionHandler, descriptionHandler, nextIdProvider, isRightReadOnly);

        final GroupEditionPanel groupEditionPanel = new GroupEditionPanel(groupObjectTypeInfo, moSet, selectionHandler, descriptionHandler, isRightReadOnly,
                groupListPanel::updateState);

        final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(groupListPanel)
                .setRight(groupEditionPanel)
                .setDividerLocation(200)
                .getSplitPane();

        add(splitPane, BorderLayout.CENTER);
    }

}
