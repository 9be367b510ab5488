/*
 * Internal frame that hosts a fund-universe-analysis management panel and adds a controls button
 * that opens a control frame for the analysis selected in that panel. The constructor creates the
 * button first, then gives the panel a callback that enables or disables it, and places the panel
 * in the center of the frame. Apply is shown in place of OK and takes OK's icon. Modification
 * checks and commits are passed straight to the panel, and a frame-init hook selects a given
 * analysis in it.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.management.FundUniverseAnalysisManagementPanel;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.FundUniverseAnalysisControlFrameType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class FundUniverseAnalysisManagementIFrame extends ATRInternalFrame {

	private final FundUniverseAnalysisManagementPanel fundUniverseAnalysisManagementPanel;

	@FrameBuilder
	public FundUniverseAnalysisManagementIFrame() {
		// No-argument constructor used by the frame builder; it supplies the management unit right
		// and screen code.
		this(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT, ScreenCodesType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT);
	}

	public FundUniverseAnalysisManagementIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		// OK is hidden but its icon is reused, so Apply looks like the usual confirm button.
		getBtApply().setIcon(getBtOk().getIcon());
		setTitle(ATRResource.getString("fund.universe.analysis.management"));
		setFrameIcon(IconsResource.getImageIcon("fund.universe.analysis"));
		
		final JButton checkBtn = new JButton(ATRResource.getString("controls") + "...", IconsResource.getImageIcon("run.check"));
		checkBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ManagedObject selectedFUA = fundUniverseAnalysisManagementPanel.getSelectedFUA();
				boolean outsourcedFua = TFUAModeType.isOutsourcedFuaManagement(selectedFUA);
				Integer classificationId = selectedFUA.get(FUAManagementType.UD_SEGMENT_ID);
				// Only non-outsourced analyses need a classification segment id. Without one, a
				// warning is shown and no control frame opens; outsourced analyses skip this
				// check.
				if (!outsourcedFua && classificationId == null) {
					JOptionPane.showMessageDialog(fundUniverseAnalysisManagementPanel, ATRResource.getString("fua.control.classification.mandatory"),
							ATRResource.getString("fund.universe.analysis.checker"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				final MoList fuaCompositionShareMos = fundUniverseAnalysisManagementPanel.getFuaCompositionShareMos();
				// The control frame is described by the selected analysis together with the
				// panel's current composition shares, then opened through the frame manager.
				final ManagedObject frameMo = FundUniverseAnalysisControlFrameType.frameMo(selectedFUA, fuaCompositionShareMos);
				FrameManager.open(frameMo);
			}
		});
		// Index 0 puts the controls button before the existing command buttons.
		pnCommand.add(checkBtn, 0);
		// The panel decides when the controls button is usable through this callback.
		final FundUniverseAnalysisManagementPanel.EnableFunctor enableFunctor = new FundUniverseAnalysisManagementPanel.EnableFunctor() {
			public void enableLaunchButton(boolean enabled) {
				checkBtn.setEnabled(enabled);
			}
		};

		// moAccess and isRightReadOnly are inherited from the base frame. The click listener reads
		// this field only when clicked, after it has been assigned here.
		fundUniverseAnalysisManagementPanel = new FundUniverseAnalysisManagementPanel(enableFunctor, moAccess, isRightReadOnly);
		fundUniverseAnalysisManagementPanel.setName("fundUniverseAnalysisManagementPanel");
		// This runs after the panel is built, so the button always starts disabled, even if the
		// panel enabled it during construction.
		checkBtn.setEnabled(false);

		getContentPane().add(fundUniverseAnalysisManagementPanel, BorderLayout.CENTER);

		// The frame can shrink no smaller than 800x500 but prefers the maximum size, and pack
		// applies these sizes.
		setMinimumSize(new Dimension(800, 500));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		pack();
	}

	protected boolean isModified() {
		return fundUniverseAnalysisManagementPanel.isModified();
	}

	protected boolean commit() {
		return fundUniverseAnalysisManagementPanel.commit();
	}

	/**
	 * Frame-init entry point; the frame manager passes the analysis under the parameter name
	 * fundUniverseAnalysisMo.
	 */
	@FrameInit
	public void selectFundUniverseAnalysis(@FrameParameter("fundUniverseAnalysisMo") ManagedObject fundUniverseAnalysisMo) {
		fundUniverseAnalysisManagementPanel.selectFundUniverseAnalysis(fundUniverseAnalysisMo);
	}
}
