/*
 * Internal frame for instrument indicators, set up from screen code IN13 with Apply and Close
 * buttons and holding a single IndicatorsPanel. The @FrameInit method passes a date range, an
 * instrument id and a data provider id straight to the panel. Change detection, saving and the
 * help ID provider all come from that panel.
 */
package com.brabetor.client.datamgt.instrument;

import com.brabetor.client.datamgt.instrument.instrData.indicators.IndicatorsPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * Frame Indicators
 */
public class IndicatorsIFrame extends ATRInternalFrame {


	/**
	 * This initializer runs after the superclass constructor and before the constructor body, so
	 * the panel sees moAccess and isRightReadOnly as that constructor left them. Each frame gets
	 * its own MoSelectionHandler, while TechWrapper comes from getInstance.
	 */
	private final IndicatorsPanel indicatorsPanel =
			new IndicatorsPanel(moAccess, new MoSelectionHandler(), TechWrapper.getInstance(), isRightReadOnly);

	@FrameBuilder
	public IndicatorsIFrame() {
		this(ScreenCodeConfig.IN13.getUnitRightType(), ScreenCodeConfig.IN13.getScreenCodeType());
	}

	public IndicatorsIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(ScreenCodeConfig.IN13, ATRInternalFrame.ButtonConfiguration.APPLY_CLOSE, unitRightMo, codeMo);
		getContentPane().add(indicatorsPanel, BorderLayout.CENTER);
		pack();
		setHelpIDProvider(indicatorsPanel.getHelpIDProvider());
		setMinimumSize(new Dimension(900, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}


	/**
	 * Here the dates come first in the parameter list, and the panel receives all four values in
	 * that same order.
	 */
	@FrameInit
	public void displayIndicators(@FrameParameter(value="fromDate") Date fromDate, @FrameParameter(value="toDate") Date toDate,
			@FrameParameter(value="instrumentId") Integer instrId, @FrameParameter(value="dataProviderId") Integer dataProviderId){
		indicatorsPanel.showInstrData(fromDate,toDate,instrId,dataProviderId);
	}

	@FrameName
	public static String getFrameName() {
		return "INSTR_INDICATORS";
	}


	@Override
	protected boolean isModified() {
		return indicatorsPanel.isModified();
	}

	@Override
	protected boolean commit() {
		// The finally block clears the busy state on both outcomes. An exception is shown in a
		// dialog and reported as false.
		try {
			GUIUtils.busyOn(this);
			return indicatorsPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		} finally {
			GUIUtils.busyOff(this);
		}
	}

}
