/*
 * Base for firm-editing actions that need a unique firm name. askForFirmName shows a modal
 * OK/Cancel dialog around a caller-supplied message component and returns the typed name, or null
 * on cancel or close. Pressing OK runs checkName, which rejects an empty name or one already
 * carried by a firm in the shared MoSet. On rejection it shows an error and keeps the dialog open
 * for another try.
 */
package com.brabetor.client.composites.gips.firm.characteristics.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Ajoute des methodes pratiques a une action de modification d'une firme.
 *
 */
public abstract class FirmMoAction extends CustomAbstractAction {
    protected final MoSet moSet;
    protected final JComponent parent;

    FirmMoAction(MoSet moSet, JComponent parent) {
        this.moSet = moSet;
        this.parent = parent;
    }

    /**
     * firmNameTxt is the field read on OK and message is what the pane displays;
     * DuplicateFirmMoAction passes the same text field for both. The call blocks until the modal
     * dialog is hidden or closed.
     */
    String askForFirmName(final JTextField firmNameTxt, final Object message) {
        JOptionPane opt = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = new JDialog((Frame) null, ATRResource.getString("create.Firm"), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(opt);
        // A one-element array lets the listeners, which may only capture effectively final locals,
        // write the result that is returned after the dialog closes.
        final String[] firmName = new String[] {null};

        // Closing the window through its frame clears the result, and DISPOSE_ON_CLOSE then ends
        // the modal wait.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                firmName[0] = null;
            }
        });

        // JOptionPane reports a button press as a change of its value property. After a rejected
        // name the value is reset to UNINITIALIZED_VALUE so that the next OK press is again a
        // change and reaches this listener. Without the reset, a second OK would set the same
        // value and fire nothing.
        opt.addPropertyChangeListener(evt -> {
            if ("value".equals(evt.getPropertyName())) {
                Object returnValue = opt.getValue();
                // returnValue can be an Integer (button press) or a String (text typed and enter pressed)
                if ((returnValue == null) || (Integer.valueOf(JOptionPane.CANCEL_OPTION).equals(returnValue))) {
                    // User pressed cancel or closed by X / Echap
                    firmName[0] = null;
                    dialog.setVisible(false);
                } else if (Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) {
                    // User pressed Ok
                    if (checkName(firmNameTxt.getText())) {
                        firmName[0] = firmNameTxt.getText();
                        dialog.setVisible(false);
                    } else {
                        // The name is empty or already taken : don't close the window
                        // and carry on the edition
                        opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    }
                }
            }
        });

        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        opt.selectInitialValue();
        firmNameTxt.requestFocus();
        // The call waits here because the dialog is modal. Control returns once a listener hides
        // the dialog or the window is closed, and dispose then releases it.
        dialog.setVisible(true);
        dialog.dispose();

        return firmName[0];
    }

    private boolean checkName(String newName) {
        if (StringUtils.isEmptyString(newName)) {
            JOptionPane.showMessageDialog(parent, GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Any firm in moSet whose NAME matches the typed text through MoFieldFilter makes the name
        // unavailable.
        List<ManagedObject> firmWithSameNameMos = moSet.getAll(GipsFirmType.INSTANCE, new MoFieldFilter(GipsFirmType.NAME, newName));
        if (!firmWithSameNameMos.isEmpty()) {
            JOptionPane.showMessageDialog(parent, GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }
}
