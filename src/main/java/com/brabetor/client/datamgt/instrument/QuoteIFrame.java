/*
 * Hosts a quote panel in an internal frame for screen IN12, with Apply and Close buttons but no OK
 * or Cancel. The frame passes its init parameters (a date range, an instrument and a data
 * provider) to the panel. It hands modification checks and commits to the panel, showing a busy
 * indicator and reporting any exception in a dialog.
 */
package com.brabetor.client.datamgt.instrument;

import com.brabetor.client.datamgt.instrument.instrData.quotes.QuotePanel;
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

public class QuoteIFrame extends ATRInternalFrame {

	private final QuotePanel quotePanel;

	@FrameBuilder
	public QuoteIFrame() {
	    // The default constructor takes the unit-right and screen-code objects from the IN12
	    // configuration.
	    this(ScreenCodeConfig.IN12.getUnitRightType(), ScreenCodeConfig.IN12.getScreenCodeType());
	}

	public QuoteIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
	    super(ScreenCodeConfig.IN12, ButtonConfiguration.APPLY_CLOSE, unitRightMo, codeMo);

	    getBtApply().setVisible(true);
	    getBtOk().setVisible(false);

	    pnCommand.remove(btCancel);
	    getBtClose().setVisible(true);

	    quotePanel = new QuotePanel(moAccess, new MoSelectionHandler(), TechWrapper.getInstance(), isRightReadOnly);
	    getContentPane().add(quotePanel, BorderLayout.CENTER);

	    // pack runs before the minimum and preferred sizes are set, so the first size comes from
	    // the panel's own layout and the sizes below apply only afterwards.
	    pack();
	    setHelpIDProvider(quotePanel.getHelpIDProvider());

		setMinimumSize(new Dimension(900, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	@FrameInit
	public void displayQuotes(@FrameParameter("fromDate") Date fromDate,
							  @FrameParameter("toDate") Date toDate,
							  @FrameParameter("instrumentId") Integer instrId,
							  @FrameParameter("dataProviderId") Integer dataProviderId) {
		if(quotePanel != null) {
			quotePanel.showInstrData(fromDate, toDate, instrId, dataProviderId);
		}
	}

	@FrameName
	public static String getFrameName() {
	    return "QUOTE";
	}

	protected boolean isModified() {
		return quotePanel.isModified();
	}

	protected boolean commit() {
		try {
			GUIUtils.busyOn(this);
			// Returns the panel's own result, but any exception is shown in a dialog and the
			// method returns false. busyOff sits in finally, so the busy state is cleared on every
			// path.
			return quotePanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
		} finally {
			GUIUtils.busyOff(this);
		}
		return false;
	}
}
