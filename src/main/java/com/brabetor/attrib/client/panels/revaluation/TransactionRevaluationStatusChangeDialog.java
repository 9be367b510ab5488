/*
 * Picker for a revaluation status: show builds the dialog, makes it visible and then returns the
 * chosen status. The combo box feeds its choices into a selection handler private to the dialog.
 * The OK listener copies that handler's last selected status into a field, which show reads
 * afterwards. If OK is never pressed the field stays null and null is returned.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class TransactionRevaluationStatusChangeDialog extends ATRDialog {

    /**
     * Null until OK is pressed, and Cancel never writes it.
     */
    private ManagedObject selectedStatusMo;

    public static ManagedObject show(final Component parentComponent, final MoAccess moAccess, final JMoEditorFactory editorFactory) {
        final TransactionRevaluationStatusChangeDialog dialog = new TransactionRevaluationStatusChangeDialog(parentComponent, moAccess, editorFactory);

        dialog.setVisible(true);
        return dialog.selectedStatusMo;
    }

    private TransactionRevaluationStatusChangeDialog(final Component parentComponent, final MoAccess moAccess,
                                                     final JMoEditorFactory editorFactory) {
        // The root of parentComponent must be a Frame or the cast throws ClassCastException; the
        // empty title is replaced by setTitle below.
        super((Frame) SwingUtilities.getRoot(parentComponent), "", true, 1);
        final MoSelectionHandler selectionHandler = new MoSelectionHandler();

        // The combo is built with MoFilter.ALL and bound, through SelectionChange.Default, to the
        // same handler and type that the OK listener reads.
        final JMoComboBox revaluationStatusCombo = editorFactory.getSelectionComboBox(TRevaluationStatusType.ID, MoFilter.ALL,
                false, new SelectionChange.Default(TRevaluationStatusType.INSTANCE, selectionHandler));
        final JPanel statusChangePanel = GUIGridPanelBuilder.init().newRow()
                .add(moAccess.getDescriptionHandler().getName(TRevaluationStatusType.INSTANCE), revaluationStatusCombo)
                .getPanel();
        initButtons(selectionHandler);
        setTitle(ATRResource.getString("transactionRevaluation.change.status"));
        getMainContainer().add(statusChangePanel, BorderLayout.CENTER);
        // Set before pack so the dialog is sized around a 250 by 50 panel; centring on the parent
        // comes last because it needs the packed size.
        statusChangePanel.setPreferredSize(new Dimension(250, 50));
        pack();
        setResizable(true);
        setLocationRelativeTo(parentComponent);
    }

    private void initButtons(final MoSelectionHandler selectionHandler) {
        btOk.setText(ATRResource.getString("button.OK"));
        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only OK stores a result, and the value is read at click time, so the last combo
                // choice before the click wins.
                selectedStatusMo =  selectionHandler.getLastSelectedMo(TRevaluationStatusType.INSTANCE);
            }
        });
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
    }

}
