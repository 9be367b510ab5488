/*
 * Shows the additional-treatment panel in an internal frame whose only command button is Close,
 * which takes the Cancel button's icon. Modification checks and commits are delegated to the
 * panel. A failed commit is shown in an exception dialog and reported as false.
 */
package com.brabetor.client.tech.additionnalprocess;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class AdditionnalProcessIFrame extends ATRInternalFrame {

    /**
     * The panel is kept in a plain field, so isModified and commit see it whatever thread calls
     * them.
     */
    private final AdditionnalProcessPanel additionnalProcessPanel;

	public AdditionnalProcessIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        getBtOk().setVisible(false);
        // The Cancel icon is read here, before btCancel is removed from the command panel on the
        // next line.
        getBtClose().setIcon(getBtCancel().getIcon());
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        setFrameIcon(IconsResource.getImageIcon("additionnalTreatment"));
		setTitle(ATRResource.getString("menu.treatment_complementary"));
        // The panel is built from the moAccess inherited from ATRInternalFrame, which the super
        // constructor call precedes.
        additionnalProcessPanel = new AdditionnalProcessPanel(moAccess, unitRightMo);
        getContentPane().add(additionnalProcessPanel, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(700, 550));
        this.setPreferredSize(new Dimension(850, 630));
        this.pack();
    }
    
    @Override
    protected boolean isModified() {
        return additionnalProcessPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return additionnalProcessPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

}
