/*
 * Shows a data-import launch screen as an internal frame that hosts a DILaunchPanel in its center.
 * The constructor strips the standard dialog buttons down to Close, sets the title, icon and
 * sizes, and packs the frame. Nothing is edited here, so there are no changes to track or commit,
 * and selectFormat passes a format choice through to the panel.
 */
package com.brabetor.client.di;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class DILaunchFrame extends ATRInternalFrame {

    private final DILaunchPanel panel;

    public DILaunchFrame() {
        this(TechUnitRightType.LAUNCH_DATA_IMPORT, ScreenCodesType.IMPORT_DATA_CONTROL_RUN);
    }

    public DILaunchFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        // Only Close stays visible, and it takes the Cancel button's icon.
        super.getBtApply().setVisible(false);
        super.getBtCancel().setVisible(false);
        super.getBtOk().setVisible(false);
        super.getBtClose().setVisible(true);
        super.getBtClose().setIcon(super.getBtCancel().getIcon());

        setTitle(ATRResource.getString("menus.DataImportLaunch.name"));
        setFrameIcon(IconsResource.getImageIcon("action.running"));

        panel = new DILaunchPanel(moAccess);
        getContentPane().add(panel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(600, 300));
        setPreferredSize(new Dimension(700, 500));
        setMaximizable(true);
        pack();
        // The help provider comes from the panel, so the panel must already exist here.
        setHelpIDProvider(panel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        // The frame never reports pending changes.
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    /**
     * The format id goes to the panel unchanged; how null is handled depends on setFormatId.
     */
    public void selectFormat(Integer formatId) {
        panel.setFormatId(formatId);
    }

}
