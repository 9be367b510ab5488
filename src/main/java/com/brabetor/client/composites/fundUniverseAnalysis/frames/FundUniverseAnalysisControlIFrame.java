/*
 * Shows the results of an FUA calculation in a read-only internal frame, for a given FUA object
 * and its share composition list. The constructor hides the cancel, apply and OK buttons and keeps
 * only close. It then titles the frame with the FUA name and places the control panel in the
 * centre. Because isModified and commit both return false, the frame never reports changes and
 * never saves anything.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.control.FundUniverseAnalysisControlPanel;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.text.MessageFormat;

/**
 * Cette iframe permet de visualiser les résultats d'un calcul FUA pour un FUA donné / classification
 * date.
 */
public class FundUniverseAnalysisControlIFrame extends ATRInternalFrame {
	/**
	 * La constructeur
	 * @param selectedFuaMo
	 * @param fuaCompositionShareMos
	 */
	@FrameBuilder
	public FundUniverseAnalysisControlIFrame(@FrameParameter("fuaMo") ManagedObject selectedFuaMo, @FrameParameter("fuaCompositionShareMos") MoList fuaCompositionShareMos) {
		super(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_CALCULATION, ScreenCodesType.UNDEFINED);
		btCancel.setVisible(false);
		btApply.setVisible(false);
		btOk.setVisible(false);
		btClose.setVisible(true);
		// Cancel is hidden, so close takes over its icon.
		btClose.setIcon(btCancel.getIcon());

		//Construire le titre de la fenêtre avec le nom FUA correspondant
		String fuaName = selectedFuaMo.get(FUAManagementType.NAME);
		// The FUA name is placed into the localized title pattern with MessageFormat.
		setTitle(MessageFormat.format(ATRResource.getString("fua.control.results"), fuaName));
		setFrameIcon(IconsResource.getImageIcon("fund.universe.analysis"));

		FundUniverseAnalysisControlPanel fundUniverseAnalysisControlPanel = new FundUniverseAnalysisControlPanel(selectedFuaMo, fuaCompositionShareMos, moAccess);
		getContentPane().add(fundUniverseAnalysisControlPanel, BorderLayout.CENTER);
		JComponentUtils.resizeComponent(this, JComponentUtils.MAX_DIMENSION);
		pack();

	}

	@Override
	protected boolean isModified() {
		// Returning false means there is never anything to save on close.
		return false;
	}

	@Override
	protected boolean commit() {
		// Reports that nothing was committed, since the frame only displays results.
		return false;
	}

}
