/*
 * Internal frame for external indicators, set up from screen code IN19 with Apply and Cancel
 * buttons, showing two tabs: indicators by instrument and indicators by date. Only the
 * by-instrument panel receives the @FrameInit parameters and takes part in isModified and commit.
 * The by-date panel is built with moAccess alone and is not referenced again. getFrameName
 * supplies the frame's name string.
 */
package com.brabetor.client.datamgt.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.instrData.external.ExternalIndicatorsByDatePanel;
import com.brabetor.client.datamgt.instrument.instrData.external.ExternalIndicatorsByInstrumentPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JTabbedPane;

public class ExternalIndicatorsIFrame extends ATRInternalFrame{

	/**
	 * Assigned in createLayout, which the constructor calls right after the superclass
	 * constructor. The other methods read it without a null check.
	 */
	private ExternalIndicatorsByInstrumentPanel externalIndicatorsByInstrumentPanel;

	@FrameBuilder
	public ExternalIndicatorsIFrame() {
		// The @FrameBuilder no-argument constructor takes its unit right and screen code objects
		// from the IN19 configuration.
		this(ScreenCodeConfig.IN19.getUnitRightType(), ScreenCodeConfig.IN19.getScreenCodeType());
	}

	public ExternalIndicatorsIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(ScreenCodeConfig.IN19, ATRInternalFrame.ButtonConfiguration.APPLY_CANCEL, unitRightMo, codeMo);
		createLayout();
		pack();
		setMinimumSize(new Dimension(900, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	private void createLayout() {
		externalIndicatorsByInstrumentPanel = new ExternalIndicatorsByInstrumentPanel(moAccess, isRightReadOnly);
		ExternalIndicatorsByDatePanel externalIndicatorsByDatePanel = new ExternalIndicatorsByDatePanel(moAccess);
		JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
			.add(ATRResource.getString("Instuments.Criteria"), externalIndicatorsByInstrumentPanel)
			.add(ATRResource.getString("Date"), externalIndicatorsByDatePanel).getPanel();
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
	}

	@FrameInit
	public void displayIndicators(@FrameParameter(value="instrumentId") Integer instrId, @FrameParameter(value="dataProviderId") Integer dataProviderId){
		 externalIndicatorsByInstrumentPanel.initialize(instrId, dataProviderId);
	}

	@FrameInit
	public void displayIndicators(@FrameParameter(value="instrumentId") Integer instrId, @FrameParameter(value="dataProviderId") Integer dataProviderId,
			@FrameParameter(value="fromDate") Date fromDate, @FrameParameter(value="toDate") Date toDate){
		externalIndicatorsByInstrumentPanel.initialize(instrId, dataProviderId, fromDate, toDate);
	}

	@FrameName
	public static String getFrameName() {
		return "EXTERNAL_INDICATOR";
	}

	@Override
	protected boolean isModified() {
		return externalIndicatorsByInstrumentPanel.isModified();
	}

	@Override
	protected boolean commit() {
		// busyOn and busyOff bracket the commit, and the finally block runs busyOff whether the
		// commit returns or throws. Any exception is shown in a dialog and reported as a failed
		// commit.
		try {
			GUIUtils.busyOn(this);
			return externalIndicatorsByInstrumentPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		} finally {
			GUIUtils.busyOff(this);
		}
	}
}
