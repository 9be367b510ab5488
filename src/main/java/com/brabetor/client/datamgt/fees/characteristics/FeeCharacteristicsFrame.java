/*
 * An internal frame that hosts the fee characteristics main panel, opened under the fees-dashboard
 * right and the fee-management screen code. The frame manager builds it through the annotated
 * constructor, which opens the panel for editing when a fee id is given and for creation
 * otherwise, and then calls the @FrameInit method to select a version. createPanel sets the title,
 * shows only the Apply button, picks the icon from the fee type and packs the frame. isModified
 * and commit pass through to the panel.
 */
package com.brabetor.client.datamgt.fees.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.awt.BorderLayout;
import java.util.Date;

public class FeeCharacteristicsFrame extends ATRInternalFrame {

	private final FeeCharacteristicsMainPanel mainPanel;

	@FrameBuilder
	public FeeCharacteristicsFrame(@FrameParameter("feeId") Integer feeId, @FrameParameter("feeTypeId") Integer feeTypeId,
			@FrameParameter("versionDate") Date versionDate) {
		super(TechUnitRightType.FEES_DASHBOARD, ScreenCodesType.FEES_MANAGEMENT);
		// Editing passes the read-only right; creation passes the fee type and version date
		// instead.
		if (feeId != null) {
			this.mainPanel = FeeCharacteristicsMainPanel.initForEdition(moAccess, feeId, isRightReadOnly);
		} else {
			this.mainPanel = FeeCharacteristicsMainPanel.initForCreation(moAccess, feeTypeId, versionDate);
		}
		createPanel(mainPanel);
	}

	@FrameInit
	public FeeCharacteristicsFrame initialiseSelection(@FrameParameter("feeVersionId") Integer feeVersionId) {
		mainPanel.initialiseSelection(feeVersionId);
		return this;
	}

	private void setIconFrame(Integer feeTypeId) {
		// should not be, secure icon if
		if (feeTypeId == null) {
			this.setFrameIcon(IconRepository.FEE_MGT_ICON);
			return;
		}
		if (TFeeTypeType.isFeeScale(feeTypeId)) {
			this.setFrameIcon(IconRepository.FEE_SCALE_ICON);
		} else {
			this.setFrameIcon(IconRepository.FEE_TER_ICON);
		}
	}

	private void createPanel(FeeCharacteristicsMainPanel mainPanel) {
		this.setTitle(ATRResource.getString("fees.Dashboard"));
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		// OK is hidden, so Apply takes its icon.
		getBtApply().setIcon(getBtOk().getIcon());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// The frame is stretched to the maximum size before pack is called at the end.
		JComponentUtils.resizeComponent(this, JComponentUtils.MAX_DIMENSION);

		Integer feeTypeId = mainPanel.getCurrentFeeTypeId();
		setIconFrame(feeTypeId);

		this.pack();
	}

	protected boolean isModified() {
		return mainPanel.isModified();
	}

	protected boolean commit() {
		return mainPanel.commit();
	}

}
