/*
 * Internal frame for editing asset breakdown settings; it wraps an AssetBreakdownPanel and hands
 * both the modified check and commit to it. The constructor reworks the inherited buttons. Apply
 * is shown with OK's icon and OK is hidden. Close takes Cancel's icon, and Cancel is removed from
 * the command panel, which leaves Apply and Close. A failing commit is shown in an exception
 * dialog and reported as false.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class AssetBreakdownIFrame extends ATRInternalFrame {

    private final AssetBreakdownPanel assetAllocPanel;

    public AssetBreakdownIFrame() {
        // The default constructor uses the asset-breakdown-settings unit right and the configure
        // screen code.
        this(TechUnitRightType.ASSET_BREAKDOWN_SETTINGS, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_CONFIGURE);
    }

    public AssetBreakdownIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        getBtApply().setVisible(true);
        getBtApply().setIcon(getBtOk().getIcon());
        getBtOk().setVisible(false);
        getBtClose().setIcon(getBtCancel().getIcon());
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        setTitle(ATRResource.getString("assetBreakdown"));
        setFrameIcon(IconsResource.getImageIcon("assetAllocation"));
        // Built after super so that moAccess and isRightReadOnly, inherited from the base frame,
        // are already available to the panel.
        this.assetAllocPanel = new AssetBreakdownPanel(moAccess, isRightReadOnly);
        assetAllocPanel.setName("MAIN");
        getContentPane().add(assetAllocPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(800, 500));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @Override
    protected boolean isModified() {
        return assetAllocPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // Any exception from the panel's commit is shown to the user instead of being passed
            // up, and the frame then sees false.
            return assetAllocPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }


}
