/*
 * Frame that shows ViewPortfolioCompositeAssignationPanel for a single portfolio, under the GIPS
 * view-portfolio-composites right and screen code, reading through the inherited moAccess. OK and
 * Apply are hidden and Cancel takes the Close label, so closing is the only action; since nothing
 * is edited, isModified and commit both return false.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.ViewPortfolioCompositeAssignationPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ViewPortfolioCompositeAssignationIFrame extends ATRInternalFrame {

	@FrameBuilder
	public ViewPortfolioCompositeAssignationIFrame(@FrameParameter("portfMo") ManagedObject portfMo) {
		super(TechUnitRightType.GIPS_VIEW_PTF_COMPOSITES, ScreenCodesType.GIPS_VIEW_PTF_COMPOSITES);

		// For a portfolio named X the name is the class name followed by -X, the same value
		// getFrameName returns, so each portfolio name gets its own frame name.
		setName(ViewPortfolioCompositeAssignationIFrame.class.getName() + "-" + portfMo.get(PortfolioType.NAME));
		setTitle(ATRResource.getString("gips.composites.belongings"));
		setFrameIcon(IconsResource.getImageIcon("portfolio.charac.composite"));
		// Supprime les boutons inutiles/inactifs
		this.btCancel.setText(this.getBtClose().getText());
		this.getBtOk().setVisible(false);
		this.getBtApply().setVisible(false);

		ViewPortfolioCompositeAssignationPanel viewPortfolioCompositeAssignationPanel = new ViewPortfolioCompositeAssignationPanel(portfMo, this.moAccess);
		getContentPane().add(viewPortfolioCompositeAssignationPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(600, 400));

		pack();
	}

	@FrameName
	public static String getFrameName(@FrameParameter("portfMo") ManagedObject portfMo) {
		return ViewPortfolioCompositeAssignationIFrame.class.getName() + "-" + portfMo.get(PortfolioType.NAME);
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		// Nothing on this frame changes data, so commit saves nothing and returns false.
		return false;
	}

}
