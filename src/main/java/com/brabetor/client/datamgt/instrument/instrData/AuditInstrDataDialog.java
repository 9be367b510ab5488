/*
 * Shows the audit history of one instrument-data row in a resizable dialog centred on the caller.
 * The title joins a resource label with the row's stringified description, and the body is an
 * AuditInstrDataPanel built from the row key.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AuditInstrDataDialog extends ATRDialog {
    public AuditInstrDataDialog(ManagedObject mo, Component parentPanel, MoAccess moAccess, MoSet moSet, InstrDataKeyFields keyFields) {
        // The parent's root component is cast to Frame, so the cast throws if that root is not a
        // Frame.
        super((Frame) SwingUtilities.getRoot(parentPanel),
                createTitle(mo, moAccess, moSet),
                true, 2);

        JPanel panel = new AuditInstrDataPanel(moAccess, mo.getKey(), keyFields);
        setName(AuditInstrDataDialog.class.getName());

        // The preferred size is set before pack, so pack sizes the dialog around a 1000 by 300
        // panel.
        panel.setPreferredSize(new Dimension(1000, 300));
        getMainContainer().add(panel, BorderLayout.CENTER);
        pack();
        setResizable(true);
        setLocationRelativeTo(parentPanel);
    }

    private static String createTitle(ManagedObject mo, MoAccess moAccess, MoSet moSet) {
        return ATRResource.getString("AuditTable.label") + " - " + moAccess.getDescriptionHandler().getStringifier(mo.getObjectType()).toString(mo, moSet);
    }

    @Override
    public boolean isCancelled() {
        return true;
    }
}
