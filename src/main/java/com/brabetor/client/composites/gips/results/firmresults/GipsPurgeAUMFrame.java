/*
 * Hosts the AUM purge panel in an internal frame and passes the purge action and the first firm
 * and date selection on to it. The frame itself edits nothing, so it reports no changes and
 * commits nothing. The panel field is set in getPurgePanel, and both purge and selectFirmMo
 * dereference it.
 */
package com.brabetor.client.composites.gips.results.firmresults;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class GipsPurgeAUMFrame extends AbstractPurgeIFrame {

	private GipsPurgeAUMPanel panel;

	@FrameBuilder
	public GipsPurgeAUMFrame() {
		// The no-argument constructor opens the frame under the GIPS AUM purge right and screen
		// code.
		this(TechUnitRightType.PURGE_GIPS_AUM_RESULT, ScreenCodesType.PURGE_GIPS_AUM_RESULTS);
	}

	public GipsPurgeAUMFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("gips.purge.AUM.title"), GipsPurgeAUMFrame.class.getName());
	}

	@Override
	protected void purge() {
		// This needs getPurgePanel to have run first, because that is where the panel is created.
		panel.purge();
	}

	@Override
	protected JPanel getPurgePanel() {
		// The purge functor uses this frame as its busy-state component and acts with the current
		// user's id.
		panel = new GipsPurgeAUMPanel(moAccess, new GipsAUMFunctor.PurgeAUMFunctor(this, moAccess.getUserId()));
		return panel;
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}

	/**
	 * The frame parameters firmMo, fromDate and toDate preselect the firm and the period in the
	 * panel.
	 */
	@FrameInit
	public void selectFirmMo(@FrameParameter("firmMo") ManagedObject firmMo, @FrameParameter("fromDate") Date fromDate, @FrameParameter("toDate") Date toDate) {
		panel.selectFirmMo(firmMo, fromDate, toDate);
	}

}
