/*
 * Internal frame that hosts the what-if main panel and adapts the inherited button bar: Cancel
 * takes the Close label, Ok is hidden and Apply is forced visible. Checks for modification and
 * commits are passed straight to the panel.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class RiskExAnteWhatIfFrame extends ATRInternalFrame {

	private final RiskExAnteWhatIfMainPanel whatIfMainPanel;

	public RiskExAnteWhatIfFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		// Reset close button text
		this.btCancel.setText(getBtClose().getText());
		// Hide ok button
		this.btOk.setVisible(false);
		// Force visibility for apply button
		this.btApply.setVisible(true);
		// moAccess is inherited, so the panel is built only after the superclass constructor has
		// run.
		whatIfMainPanel = new RiskExAnteWhatIfMainPanel(moAccess);
		getContentPane().add(whatIfMainPanel, BorderLayout.CENTER);
		// Using the maximum dimension for both the preferred and minimum size makes pack() open
		// the frame at full size.
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		setMinimumSize(JComponentUtils.MAX_DIMENSION);
		setMaximizable(true);
		setResizable(true);
		setTitle(ATRResource.getString("whatIf"));
		setFrameIcon(IconsResource.getImageIcon("whatIf"));
		pack();
	}

	@Override
	protected boolean isModified() {
		return whatIfMainPanel.isModified();
	}

	@Override
	protected boolean commit() {
		// The frame's commit result is whatever the panel reports.
		return whatIfMainPanel.commit();
	}

}
