package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.ReportingTreePanel;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JButton;

/**
 * Launches a generation with its static values
 * 
 * 
 */
public class RunWithStaticValuesAction extends RunAction {
    private final MoAccess moAccess;
    /**
     * Passed through to the launch, which receives it together with the other launch inputs.
     */
    private final JButton auditBtn;

    private final MoSet moSet;

    /**
     * Constructeur
     * 
     * @param reportingTreePanel
     *            le panel reporting
     * @param selectionHandler
     *            the selection handler
     * @param moAccess
     *            l'access
     * @param moSet
     *            le mo set
     * @param auditBtn
     *            un bouton
     * @param updateName
     *            true if the name of the action must be adapted to the selected mo, false either
     */
    public RunWithStaticValuesAction(ReportingTreePanel reportingTreePanel, MoSelectionHandler selectionHandler,
	    MoAccess moAccess, MoSet moSet, JButton auditBtn, boolean updateName) {
	super(reportingTreePanel, selectionHandler, updateName, false);
	this.moAccess = moAccess;
	this.moSet = moSet;
	this.auditBtn = auditBtn;
    }

    /**
     * Launches the generation if it is ready to be launched.
     */
    @Override
    public void actionPerformed() {
	// isReadyToBeLaunch shows its own warning, so a false result needs no further message here.
	if (isReadyToBeLaunch()) {
	    GenerationPanelUtils.launchGeneration(selectionHandler, moAccess, auditBtn, reportingTreePanel, moSet);
	}
    }

}
