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
     * The panel is kept in a ThreadLocal, so isModified and commit only see it when called on the
     * thread that ran the constructor.
     */
    private final ThreadLocal<AdditionnalProcessPanel> additionnalProcessPanel = new ThreadLocal<>();

	public AdditionnalProcessIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        getBtOk().setVisible(false);
        getBtClose().setIcon(getBtCancel().getIcon());
        // Cancel is removed and Close takes its icon, leaving Close as the only button, since OK
        // is hidden.
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        setFrameIcon(IconsResource.getImageIcon("additionnalTreatment"));
		setTitle(ATRResource.getString("menu.treatment_complementary"));
        additionnalProcessPanel.set(new AdditionnalProcessPanel(moAccess, unitRightMo));
        getContentPane().add(additionnalProcessPanel.get(), BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(700, 550));
        this.setPreferredSize(new Dimension(850, 630));
        this.pack();
    }
    
    @Override
    protected boolean isModified() {
        return additionnalProcessPanel.get().isModified();
    }

    /**
     * Any exception from the panel commit is shown in a dialog and reported as a failed commit.
     */
    @Override
    protected boolean commit() {
        try {
            return additionnalProcessPanel.get().commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

}
