/*
 * Internal frame that hosts a TaxPanel and shows Apply and Cancel instead of OK and Close. It
 * hands the modified check and the commit to the panel.
 */
package com.brabetor.client.totalreturn.tax;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

public class TaxFrame extends ATRInternalFrame {

    private final TaxPanel taxPanel;

    public TaxFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        getBtApply().setVisible(true);
        getBtCancel().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);

        // The panel receives the frame's data access and read-only right, which also govern the
        // add and delete actions inside it.
        taxPanel = new TaxPanel(moAccess, isRightReadOnly);

        setTitle(ATRResource.getString("menu.Tax"));
        getContentPane().add(taxPanel);
        setPreferredSize(new Dimension(600, 400));
    }

    @Override
    protected boolean isModified() {
        return taxPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return taxPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }
}
