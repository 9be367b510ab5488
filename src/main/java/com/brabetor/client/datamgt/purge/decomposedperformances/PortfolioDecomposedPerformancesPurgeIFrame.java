/*
 * Internal frame for purging the decomposed performance results of one portfolio. The no-argument
 * constructor, marked as a frame builder, supplies the purge unit right and screen code constants.
 * initialiseSelection, marked as the frame init, forwards the "date" and "portfId" frame
 * parameters to the panel. getPurgePanel creates and keeps that panel, so both initialiseSelection
 * and purge depend on it having run first. isModified and commit always return false.
 */
package com.brabetor.client.datamgt.purge.decomposedperformances;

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

public class PortfolioDecomposedPerformancesPurgeIFrame extends AbstractPurgeIFrame {

	private PortfolioDecomposedPerformancesPurgePanel panel;

	public PortfolioDecomposedPerformancesPurgeIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, new Dimension(400, 200), screenCodeMo,
				ATRResource.getString("purge.portfolio.decomposed.performances.confirm.dialog-title"),
				PortfolioDecomposedPerformancesPurgeIFrame.class.getName());
	}

	@FrameBuilder
	public PortfolioDecomposedPerformancesPurgeIFrame() {
		this(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS, ScreenCodesType.DECOMPOSED_PERFORMANCE_PURGE);
	}

	@FrameInit
	public void initialiseSelection(@FrameParameter("date") Date date, @FrameParameter("portfId") Integer portfId) {
		panel.initialiseSelection(date, portfId);
	}

	@Override
	protected void purge() {
		panel.purge();
	}

	@Override
	protected JPanel getPurgePanel() {
		panel = new PortfolioDecomposedPerformancesPurgePanel(moAccess);
		return panel;
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return false;
	}

}
