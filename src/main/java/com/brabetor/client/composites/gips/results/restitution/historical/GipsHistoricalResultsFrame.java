/*
 * Hosts the historical GIPS results panel in a standard application frame that shows only a Close
 * button. Modification checks, commit and result display are delegated to the panel. The
 * no-argument constructor, used by the frame builder, supplies the historical results unit right
 * and screen code.
 */
package com.brabetor.client.composites.gips.results.restitution.historical;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class GipsHistoricalResultsFrame extends ATRInternalFrame {

	private final GipsHistoricalResultsPanel gipsResultsPanel;

	@FrameBuilder
	public GipsHistoricalResultsFrame() {
        this(TechUnitRightType.GIPS_HISTORICAL_RESULTS, ScreenCodesType.GIPS_HISTORICAL_RESULTS);
    }

	public GipsHistoricalResultsFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);
		btCancel.setText(ATRResource.getString("button.Close"));
		// OK and Apply are hidden, so Cancel, relabelled Close, is the only command button.
		btOk.setVisible(false);
		btApply.setVisible(false);

		gipsResultsPanel = new GipsHistoricalResultsPanel(TechWrapper.getInstance(), moAccess);
		getContentPane().add(gipsResultsPanel, BorderLayout.CENTER);
		setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS);
		setFrameIcon(IconsResource.getImageIcon("gips.results.historical"));

		setMinimumSize(new Dimension(600, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		setMaximizable(true);
		setResizable(true);
		setTitle(ATRResource.getString("gips.results.history"));

		pack();
	}

	/**
	 * Modification state lives in the panel, so the frame's own checks ask it.
	 */
	@Override
	protected boolean isModified() {
		return gipsResultsPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return gipsResultsPanel.commit();
	}

	/**
	 * Direct entry point with a composite group and no return setting; it passes 0 as the last
	 * argument, where the frame-init variant passes 1.
	 */
	public void showResults(Integer compositeId, Integer compositeGroupId, Date endDate) {
		gipsResultsPanel.showResults(compositeId, compositeGroupId, endDate, null, 0);
	}

	/**
	 * Called by the frame manager with named parameters; it takes a return setting but no
	 * composite group.
	 */
	@FrameInit(qualifier = "GipsHistoricalResultsFrame")
	public void showResults(@FrameParameter("compositeId") Integer compositeId, @FrameParameter("endDate") Date endDate, @FrameParameter("returnSettingId") Integer returnSettingId) {
		gipsResultsPanel.showResults(compositeId, null, endDate, returnSettingId, 1);
	}

}
