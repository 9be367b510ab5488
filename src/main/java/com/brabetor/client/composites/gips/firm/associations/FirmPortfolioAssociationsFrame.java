/*
 * Hosts the firm portfolio association panel in an internal frame and passes the frame's modified
 * check, its save and its initial firm selection through to that panel. The no-argument
 * constructor marked as frame builder fills in the firm dashboard unit right and the firm
 * portfolio screen code. The frame manager can then call selectFirm with the "firmId" frame
 * parameter.
 */
package com.brabetor.client.composites.gips.firm.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

/**
 * GIPS Firm Portfolio associations frame
 */

public class FirmPortfolioAssociationsFrame extends ATRInternalFrame {

    private final FirmPortfolioAssociationsPanel firmPanel;

    @FrameBuilder
    public FirmPortfolioAssociationsFrame() {
        this(TechUnitRightType.GIPS_FIRM_DASHBOARD, ScreenCodesType.GIPS_FIRM_PTF);
    }

    public FirmPortfolioAssociationsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setTitle(moAccess.getDescriptionHandler().getName(GipsFirmAssocType.INSTANCE));
        // Only Apply, relabelled Save, and Cancel, which takes the Close button's label, are
        // shown.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        getBtCancel().setVisible(true);
        getBtApply().setText(ATRResource.getString("button.Save"));
        getBtCancel().setText(getBtClose().getText());
        // The panel is built read-only when the frame's unit right is read-only.
        firmPanel = new FirmPortfolioAssociationsPanel(moAccess, isRightReadOnly);
        getContentPane().add(firmPanel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("assocFirmPortfolio"));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setFrameIcon(IconRepository.GIPS_ASSOC_FIRM_PTF_ICON);
        pack();
    }

    @Override
    protected boolean isModified() {
        return firmPanel.isModified();
    }

    @Override
    protected boolean commit() {
        // Any exception from the panel's save is shown in an exception dialog and reported as a
        // failed commit by returning false.
        try {
            return firmPanel.commit();
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            return false;
        }
    }

    @FrameInit
    public void selectFirm(@FrameParameter("firmId") Integer firmId) {
        firmPanel.selectFirm(firmId);
    }
}
