/*
 * Opens an OK/Cancel dialog to edit all currently selected aggregated configuration rows at once.
 * The rows are handed to EditAggregatedConfigsPanel, and changes are written back through its
 * updateCreatedMos only when OK is pressed. Enablement follows the selection listener for single
 * and multiple selection, plus a check that the selection is not empty.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Edit action for one or more AggregatedConfigurationType rows.
 */
public class EditAggregatedConfigsAction extends MoAction {

    /**
     * Passed on to the edit panel, which applies the changes to it.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final Component parent;

    public EditAggregatedConfigsAction(final MoSet moSet, final MoSelectionHandler selectionHandler,
                                       final MoDescriptionHandler descriptionHandler,
                                       final Component parent, final boolean isRightReadOnly) {
        // A read-only right gives Access.NONE; otherwise full access.
        super(AggregatedConfigurationType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.descriptionHandler = descriptionHandler;
        this.parent = parent;
        this.moSet = moSet;

        this.putValue(Action.NAME, ATRResource.getString("configuration.assignment.editConfig"));
        this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.descEditConfig"));
        this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSelectionListener() {
            public void moSelected(final ManagedObject mo) {
                // A single selection enables the action; clearing it disables the action.
                setEnabled(mo != null);
            }

            public void mosSelected(final ManagedObject[] mos) {
                // Multiple selection enables on any non-null array; specificallyEnabled also rules
                // out an empty one.
                setEnabled(mos != null);
            }
        });
    }

    public void actionPerformed() {
        // All selected rows, not just the last one, are edited together in a single panel.
        final ManagedObject[] aggregatedConfigMos = this.selectionHandler.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
        final EditAggregatedConfigsPanel editConfigsPanel = new EditAggregatedConfigsPanel(moSet, descriptionHandler, aggregatedConfigMos);
        final JOptionPane opt = new JOptionPane(editConfigsPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final javax.swing.JDialog dialog = opt.createDialog(parent, ATRResource.getString("configuration.assignment.editConfig"));
        opt.selectInitialValue();
        // Modal: execution resumes here after the dialog is closed.
        dialog.setVisible(true);
        // Cancel or closing the window discards the panel's edits.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue()))
            return;

        // Applies the panel's edits only after the user confirms with OK.
        editConfigsPanel.updateCreatedMos();
    }

    @Override
    protected boolean specificallyEnabled() {
        final ManagedObject[] lastSelectedMos = this.selectionHandler.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
        return lastSelectedMos != null && lastSelectedMos.length != 0;
    }
}
