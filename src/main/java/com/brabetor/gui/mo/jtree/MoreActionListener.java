/*
 * When fired, shows a modal input dialog listing the names of the given table model instances,
 * preselecting the one whose id equals currentModelId. After the dialog closes, the chosen name is
 * looked up in the same list. The matching instance's id, the table type and the listener go to
 * ModelMoAction.updateTableModel. If no model matches the returned value, nothing changes.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.jtree.actions.ModelMoAction;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class MoreActionListener implements ActionListener {

    /**
     * Each entry's name and instance id are dereferenced in the lookups, so neither may be null.
     */
    private final List<TableModelInstanceProvider.InstanceName> models;
    /**
     * May be null; then no entry matches and the dialog opens with nothing preselected.
     */
    private final Integer currentModelId;
    private final ObjectType tableType;
    private final TableModelChangesListener tableModelChangesListener;

    MoreActionListener(List<TableModelInstanceProvider.InstanceName> models,
                       Integer currentModelId,
                       ObjectType tableType,
                       TableModelChangesListener tableModelChangesListener) {
        this.models = models;
        this.currentModelId = currentModelId;
        this.tableType = tableType;
        this.tableModelChangesListener = tableModelChangesListener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<String> modelsName = buildModelNames(models);
        TableModelInstanceProvider.InstanceName currentModel = findModelById(models, currentModelId);
        JOptionPane jOptionPane = new JOptionPane(null, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null);
        // Input mode with selection values makes the pane offer a choice among the names instead
        // of free text.
        jOptionPane.setWantsInput(true);
        jOptionPane.setSelectionValues(modelsName.toArray());
        jOptionPane.setInitialSelectionValue(null != currentModel ? currentModel.getName() : null);
        JFrame parentFrame = new JFrame();
        Window windowAncestor = SwingUtilities.getWindowAncestor(parentFrame);

        JDialog dialog = jOptionPane.createDialog(windowAncestor, GUIResource.getGuiString("action.model"));
        // Application-modal blocks input to the rest of the application while the dialog is open.
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        int dialogHeight = 600;
        int dialogWidth = 300;
        // Set before pack so pack sizes the dialog to 300 by 600.
        dialog.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
        dialog.pack();
        dialog.setVisible(true);
        //setVisible(true) will block till closed
        dialog.dispose();
        // The cast assumes the pane returns a String; a value that names no model leaves the table
        // model as it is.
        String selectedValue = (String) jOptionPane.getInputValue();
        TableModelInstanceProvider.InstanceName selectModel = findModelByName(selectedValue);
        if (selectModel != null) {
            Integer instanceId = selectModel.getInstanceId();
            ModelMoAction.updateTableModel(tableType, instanceId, tableModelChangesListener);
        }
    }

    private List<String> buildModelNames(List<TableModelInstanceProvider.InstanceName> models) {
        List<String> modelsName = new ArrayList<>();
        for (TableModelInstanceProvider.InstanceName model : models) {
            modelsName.add(model.getName());
        }
        return modelsName;
    }

    private TableModelInstanceProvider.InstanceName findModelById(List<TableModelInstanceProvider.InstanceName> models, Integer currentModelId) {
        for (TableModelInstanceProvider.InstanceName model : models) {
            if (model.getInstanceId().equals(currentModelId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Matches by name, so if two instances share a name the first one's id is used.
     */
    private TableModelInstanceProvider.InstanceName findModelByName(String selectedValue) {
        for (TableModelInstanceProvider.InstanceName model : models) {
            if (model.getName().equals(selectedValue)) {
                return model;
            }
        }
        return null;
    }
}
