/*
 * Internal frame that hosts the process dashboard panel. The cancel button becomes a close button
 * and OK is hidden. Modification checks, commits and selection setup are forwarded to the panel.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class ProcessDashBoardIFrame extends ATRInternalFrame {

	private final ProcessDashBoardPanel processDashBoardPanel;

	public ProcessDashBoardIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		btCancel.setText(getBtClose().getText());
		this.btOk.setVisible(false);
		this.setTitle(ATRResource.getString("Workflow.processAudit"));
		this.setFrameIcon(IconsResource.getImageIcon("action.followup"));

		// getProcessDashBoardPanel is overridable and runs from this constructor, so an override
		// executes before any subclass fields are initialised and must not depend on them.
		processDashBoardPanel = getProcessDashBoardPanel();
		getContentPane().add(processDashBoardPanel, BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(900, 400));
		this.setPreferredSize(JComponentUtils.MAX_DIMENSION);
		this.pack();
	}

	protected ProcessDashBoardPanel getProcessDashBoardPanel() {
		return new ProcessDashBoardPanel(moAccess, isRightReadOnly, CurrentDateProvider.DEFAULT);
	}

	@Override
	protected boolean isModified() {
		return processDashBoardPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return processDashBoardPanel.commit();
	}

	public void initialiseSelection(final Long execId, final Date execDate) {
		processDashBoardPanel.initialiseSelection(execId, execDate);
	}

}
