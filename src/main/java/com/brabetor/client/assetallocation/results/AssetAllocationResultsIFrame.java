/*
 * Internal frame for screen AA04 that hosts an AssetAllocationResultsPanel. It delegates the
 * modified check, commit and selection initialisation to that panel, offers only a close button,
 * and keeps a 900x450 minimum size.
 */
package com.brabetor.client.assetallocation.results;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class AssetAllocationResultsIFrame extends ATRInternalFrame {

    private final AssetAllocationResultsPanel allocationResultsPanel;

    public AssetAllocationResultsIFrame(ManagedObject unitRightMo) {
        super(ScreenCodeConfig.AA04, ButtonConfiguration.ONLY_CLOSE, unitRightMo, ScreenCodeConfig.AA04.getScreenCodeType());

        setName(AssetAllocationResultsIFrame.class.getName());

        // moAccess and isRightReadOnly are inherited, so the panel can only be built after super
        // has run.
        allocationResultsPanel = new AssetAllocationResultsPanel(moAccess, isRightReadOnly);

        getContentPane().add(allocationResultsPanel, BorderLayout.CENTER);
        pack();

        setHelpIDProvider(allocationResultsPanel.getHelpIDProvider());
        setMinimumSize(new Dimension(900, 450));
        // The preferred size is set after pack, so pack lays out from the panel's own preferred
        // size.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    /**
     * No-arg constructor for the frame builder, using AA04's unit right type.
     */
    @FrameBuilder
    public AssetAllocationResultsIFrame() {
        this(ScreenCodeConfig.AA04.getUnitRightType());
    }

    protected boolean isModified() {
        return allocationResultsPanel.isModified();
    }

    protected boolean commit() {
        return allocationResultsPanel.commit();
    }

    /**
     * Forwards portfolio, configuration and calculation date to the panel unchanged.
     */
    public void initialiseSelection(Integer portfolioId, Integer configId, Date calculDate) {
        allocationResultsPanel.initialiseSelection(portfolioId, configId, calculDate);
    }
}
