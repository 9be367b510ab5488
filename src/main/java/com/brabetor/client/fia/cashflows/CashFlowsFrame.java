/*
 * Internal frame for screen IN15 that hosts a CashFlowsPanel and routes the frame's apply and
 * close cycle to it. The frame builds the panel at construction, forwards the instrument given
 * through selectInstrument, and answers isModified and commit by delegating to the panel.
 */
package com.brabetor.client.fia.cashflows;

import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.fia.ws.CashFlowService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Cette classe génère la frame des flux.
 *
 */
public class CashFlowsFrame extends ATRInternalFrame {
	private CashFlowsPanel cashFlowPanel;

	@FrameBuilder
	public CashFlowsFrame() {
		// The no-argument constructor takes its right and code objects from the IN15 screen
		// configuration.
		this(ScreenCodeConfig.IN15.getUnitRightType(), ScreenCodeConfig.IN15.getScreenCodeType());
	}

	public CashFlowsFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(ScreenCodeConfig.IN15, ButtonConfiguration.APPLY_CLOSE, unitRightMo, codeMo);
		setName(CashFlowsFrame.class.getName());
		// Apply is enabled only when the user's right on this screen is not read-only.
		getBtApply().setEnabled(!isRightReadOnly);
		try {
			// If creating the panel fails, the error is shown and cashFlowPanel stays null, so
			// later calls check it before use.
			cashFlowPanel = new CashFlowsPanel(moAccess,ServiceProxyFactory.getProxyInstance(CashFlowService.class), isRightReadOnly);
			getContentPane().add(cashFlowPanel, BorderLayout.CENTER);
			setMinimumSize(new Dimension(500, 400));
			setPreferredSize(new Dimension(600, 500));
			pack();
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
	}

	@FrameInit
	public void selectInstrument(@FrameParameter("instrId")final Integer instrId) {
		if (cashFlowPanel != null) {
			// The instrId comes from the frame parameter of that name and is passed on unchanged.
			cashFlowPanel.selectInstrument(instrId);
		}
	}


	/*
	 * @see com.brabetor.client.frames.ATRInternalFrame#isModified()
	 */
	@Override
	protected boolean isModified() {
		// Without a panel nothing counts as modified, and commit likewise reports false.
		return cashFlowPanel != null && cashFlowPanel.isModified();
	}

	/*
	 * @see com.brabetor.client.frames.ATRInternalFrame#commit()
	 */
	@Override
	protected boolean commit() {
		return cashFlowPanel != null && cashFlowPanel.commit();
	}
}
