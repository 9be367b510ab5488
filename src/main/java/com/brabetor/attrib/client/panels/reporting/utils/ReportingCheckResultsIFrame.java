package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * internal frame to show the results of the reporting checks.
 */
class ReportingCheckResultsIFrame extends ATRInternalFrame {

	/** result panel with the results of the checks */
	private final ReportingCheckResultsPanel resultPanel;
	
	/**
	 * creates a new panel for all results
	 * @param moAccess
	 * @param isBook <code>true</code> if the check is for a book, <code>false</code> for a generation
	 */
	ReportingCheckResultsIFrame(final MoAccess moAccess, final boolean isBook) {
		// The frame needs no right, so it opens for any user; it only displays results and never
		// saves.
		super(TechUnitRightType.NO_RIGHT_DEFINED);
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		// Apply and Ok are hidden; the icons are copied so the remaining Close button looks like
		// the removed Cancel button.
		getBtApply().setIcon(getBtOk().getIcon());
		getBtClose().setIcon(getBtCancel().getIcon());
		
	    // Cancel is removed from the command panel so Close is the only button that dismisses the
	    // frame.
	    pnCommand.remove(btCancel);
	    getBtClose().setVisible(true);
		setTitle(ATRResource.getString("ReportGeneratorChecks"));
		if (isBook) {
		    setFrameIcon(IconsResource.getImageIcon("book"));
		} else {
		    setFrameIcon(IconsResource.getImageIcon("generation"));
		}
        setDoubleBuffered(true);

        resultPanel = new ReportingCheckResultsPanel(moAccess);
		getContentPane().add(resultPanel, BorderLayout.CENTER);
		// Pack is done before the minimum size is set, so the packed size comes from the content
		// alone.
		pack();
        setMinimumSize(new Dimension(800, 600));
        
	    // The preferred size is set after pack and only takes effect on a later layout of the
	    // frame.
	    setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}
	
	@Override
	protected boolean isModified() {
		// There is nothing to edit, so closing the frame never asks to save.
		return false;
	}

	@Override
	protected boolean commit() {
		return true;
	}
	
	/**
	 * starts the checks in a new Thread
	 * @param entityId id of the selected entity, <code>null</code> for all entities of the given type
	 * @param type  the selected object type
	 * @param isBook <code>true</code> if the check is for a book, <code>false</code> for a generation
	 */
	public void runChecks(Integer entityId, ObjectType type, boolean isBook) {
	    // Returns at once; the panel runs the checks on its own thread.
	    resultPanel.runChecks(entityId, type, isBook);
	}
}
