/*
 * Wraps a RiskExAnteMultiFactorAuditLauncherPanel in an internal frame for launching the ex-ante
 * multi-factor risk audit. The no-argument constructor passes a fixed unit right and screen code
 * to the two-argument one, which builds the panel from moAccess and lays out the frame. The
 * @FrameInit method then forwards the portfolio, config, instrument and date selection to that
 * same panel. The frame holds no editable state of its own, so it never reports changes or commits
 * anything.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

@SuppressWarnings("serial")
public class RiskExAnteMultiFactorAuditLauncherFrame extends ATRInternalFrame {

	private final RiskExAnteMultiFactorAuditLauncherPanel launchPanel;

	@FrameBuilder
	public RiskExAnteMultiFactorAuditLauncherFrame() {
		this(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_AUDIT);
	}

	public RiskExAnteMultiFactorAuditLauncherFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);

		// Only Close stays visible because the frame has nothing to confirm or save, which matches
		// isModified and commit returning false.
		this.btOk.setVisible(false);
		this.btCancel.setVisible(false);
		this.btClose.setVisible(true);

		// The panel is the frame's only content and is kept in a final field so that
		// initialiseSelection can reach it later.
		this.launchPanel = new RiskExAnteMultiFactorAuditLauncherPanel(moAccess);

		getContentPane().add(launchPanel, BorderLayout.CENTER);

		setTitle(ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.audit"));
		setFrameIcon(IconsResource.getImageIcon("audit.exante.multifactor.risk"));

		// The minimum height equals the preferred height, so the frame can narrow from 800 to 650
		// but cannot get shorter than 560.
		setPreferredSize(new Dimension(800, 560));
		setMinimumSize(new Dimension(650, 560));
		setResizable(true);
		setMaximizable(true);
		pack();
	}

	@FrameInit
	public void initialiseSelection(@FrameParameter("portfId") Integer portfId, @FrameParameter("ptfConfigId") Integer configId,
			@FrameParameter("instrId") Integer instrId, @FrameParameter("calculDate") Date calculDate,
			@FrameParameter("startDateForAdHoc") Date startDateForAdHoc) {

		// Every parameter, including a null one, is passed on unchanged; the panel decides how to
		// treat a missing selection.
		launchPanel.initialiseSelection(portfId, configId, instrId, calculDate, startDateForAdHoc);
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}

}
