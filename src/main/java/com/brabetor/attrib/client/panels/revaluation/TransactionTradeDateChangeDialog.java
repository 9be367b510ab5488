/*
 * Asks for a trade date: show builds the dialog, makes it visible and returns the date the combo
 * held when OK was pressed, or null when OK was not pressed. The combo is a field so the OK
 * listener can read it directly.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class TransactionTradeDateChangeDialog extends ATRDialog {

    private Date tradeDate;

    private final GUIDateComboBox tradeDateCombo = new GUIDateComboBox();

    public static Date show(final Component parentComponent) {
        final TransactionTradeDateChangeDialog dialog = new TransactionTradeDateChangeDialog(parentComponent);

        dialog.setVisible(true);
        return dialog.tradeDate;
    }

    private TransactionTradeDateChangeDialog(final Component parentComponent) {
        // Same Frame cast as the status dialog, so the root of the parent must be a Frame.
        super((Frame) SwingUtilities.getRoot(parentComponent), "", true, 1);

        tradeDateCombo.setName("tradeDate");
        final JPanel tradeDateChangePanel = GUIGridPanelBuilder.init().newRow()
                .add(ATRResource.getString("transactionRevaluation.tradeDate"), tradeDateCombo)
                .getPanel();
        initButtons();
        setTitle(ATRResource.getString("transactionRevaluation.change.tradeDate"));
        getMainContainer().add(tradeDateChangePanel, BorderLayout.CENTER);
        // The preferred size is fixed before pack, and the dialog is centred on the parent only
        // after pack so the final size is used.
        tradeDateChangePanel.setPreferredSize(new Dimension(250, 50));
        pack();
        setResizable(true);
        setLocationRelativeTo(parentComponent);
    }

    private void initButtons() {
        btOk.setText(ATRResource.getString("button.OK"));
        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only OK writes tradeDate; Cancel has no listener here, so it leaves the initial
                // null in place.
                tradeDate = tradeDateCombo.getDate();
            }
        });
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
    }
}
