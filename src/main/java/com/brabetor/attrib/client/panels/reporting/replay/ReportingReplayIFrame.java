/*
 * Shows a reporting replay panel in an internal frame whose only visible button is Close. The
 * frame passes its moAccess and read-only flag to the panel, and hands its isModified and commit
 * checks to that panel, so the frame's save handling follows the state of the audit details being
 * edited.
 */
package com.brabetor.attrib.client.panels.reporting.replay;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ReportingReplayIFrame extends ATRInternalFrame {
	private final ReportingReplayPanel replayPanel;


	public ReportingReplayIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("ReportingReplay"));//$NON-NLS-1$
		// Cancel, OK and Apply are hidden, and Close then takes Cancel's icon, which the hidden
		// button still holds.
		getBtCancel().setVisible(false);
		getBtOk().setVisible(false);
		getBtApply().setVisible(false);
		getBtClose().setIcon(getBtCancel().getIcon());
		getBtClose().setVisible(true);
		setFrameIcon(IconsResource.getImageIcon("generation"));//$NON-NLS-1$
		replayPanel = new ReportingReplayPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);
		getContentPane().add(replayPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(900, 400));
		setPreferredSize(new Dimension(900, 400));
		pack();
	}
	@Override
	protected boolean isModified() {
		return replayPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return replayPanel.commit();
	}
}
