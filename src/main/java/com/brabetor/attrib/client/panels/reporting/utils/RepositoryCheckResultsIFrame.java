/*
 * Shows the results of a repository check in an internal frame that only offers a close button:
 * Apply and Ok are hidden and Cancel is removed from the command panel. The constructor builds a
 * RepositoryCheckResultsPanel from the given MoAccess. runChecks only forwards to that panel, so
 * the panel shows results only after runChecks is called.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * iframe to present result of repository check
 */
public class RepositoryCheckResultsIFrame extends ATRInternalFrame {

    /** result panel with results of repository check */
    private final RepositoryCheckResultsPanel resultPanel;

    /**
     * creates the results panel
     * @param moAccess moAccess for mos
     */
    @FrameBuilder
    public RepositoryCheckResultsIFrame(@FrameParameter("moAccess") final MoAccess moAccess) {
        super(TechUnitRightType.NO_RIGHT_DEFINED);
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());
        // Close takes the Cancel icon, so it looks like the Cancel button removed next.
        getBtClose().setIcon(getBtCancel().getIcon());
        
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        setTitle(ATRResource.getString("RepositoryCheck"));
        setFrameIcon(IconsResource.getImageIcon("generation"));
        setDoubleBuffered(true);

        resultPanel = new RepositoryCheckResultsPanel(moAccess);
        getContentPane().add(resultPanel, BorderLayout.CENTER);
        // pack sizes the frame to its contents before the preferred size is raised to the maximum
        // dimension below.
        pack();
        setMinimumSize(new Dimension(800, 600));
        
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    /**
     * The frame holds no editable data, so it reports no changes and commit succeeds without doing
     * anything.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return true;
    }

    /**
     * run the single check on all instances
     */
    @FrameInit
    public void runChecks() {
        resultPanel.runChecks();
    }
}
