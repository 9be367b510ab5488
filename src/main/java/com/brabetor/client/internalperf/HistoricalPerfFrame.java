/*
 * Shows historical performance in an internal frame that requires the access-to-all-results right,
 * with all editing state held by one main panel. The frame's modification check, commit and
 * initial selection are passed straight to that panel.
 */
package com.brabetor.client.internalperf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class HistoricalPerfFrame extends ATRInternalFrame {

	private final HistoricalPerfMainPanel mainPanel;

	public HistoricalPerfFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);

		setTitle(ATRResource.getString("Restitution.internalPerf.title"));

		// The panel is built from moAccess and isRightReadOnly, which come from the base class, so
		// super must run first.
		mainPanel = new HistoricalPerfMainPanel(moAccess, TechWrapper.getInstance(), isRightReadOnly);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// With OK hidden, Apply is the only button that commits, and the renamed Cancel button
		// closes the frame.
		btOk.setVisible(false);
		btApply.setVisible(true);
		btCancel.setText(ATRResource.getString("button.Close"));

		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(900, 600));
		pack();
	}

	@Override
	protected boolean isModified() {
		return mainPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return mainPanel.commit();
	}

	public void initialiseSelection(int entityId, Date calculDate, Date beginDate) {
		mainPanel.initialiseSelection(entityId, calculDate, beginDate);
	}

}
