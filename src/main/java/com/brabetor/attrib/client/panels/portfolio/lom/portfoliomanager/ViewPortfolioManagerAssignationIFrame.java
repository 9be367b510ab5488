package com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * List of all {@link com.brabetor.metamodel.gips.PortfolioManagerType Portfolio
 * Managers} dedicated to a
 * {@link com.brabetor.metamodel.portfolio.PortfolioType Portfolio} with a
 * information zone and a table to list Portfolio Managers associated, with a
 * toolbar giving the associations actions.
 */
public class ViewPortfolioManagerAssignationIFrame extends ATRInternalFrame {

	private final ViewPortfolioManagerAssignationPanel viewPortfolioManagerAssignationPanel;

	/**
	 * Creates the interface.
	 */
	@FrameBuilder
	public ViewPortfolioManagerAssignationIFrame(@FrameParameter("portfMo") ManagedObject portfolioMo) {
		super(TechUnitRightType.PORTFOLIO_MANAGER, ScreenCodesType.VIEW_PORTFOLIO_MANAGER_ASSOC);
		// Nom de l'écran, identique à getFrameName
		setName(ViewPortfolioManagerAssignationIFrame.class.getName() + "-" + portfolioMo.get(PortfolioType.NAME));

		setTitle(ATRResource.getString("portfolio.managers.belongings")); //$NON-NLS-1$
		setFrameIcon(IconsResource.getImageIcon("portfolio.manager")); //$NON-NLS-1$

		// Modify default buttons
		getBtApply().setVisible(true);
		getBtApply().setText(ATRResource.getString("button.Save")); //$NON-NLS-1$
		// Cancel takes the Close label, and OK is hidden, so the only way to persist is the Apply
		// button relabelled Save.
		getBtCancel().setText(getBtClose().getText());
		getBtOk().setVisible(false);

		// The panel gets the frame's moAccess and read-only right, so it disables editing whenever
		// the user lacks the PORTFOLIO_MANAGER right.
		viewPortfolioManagerAssignationPanel = new ViewPortfolioManagerAssignationPanel(portfolioMo, moAccess,
				isRightReadOnly());

		getContentPane().add(viewPortfolioManagerAssignationPanel, BorderLayout.CENTER);

		setPreferredSize(new Dimension(600, 400));
		pack();
	}

	/**
	 * Must produce exactly the name set in the constructor; frames for different portfolios differ
	 * only by the portfolio NAME suffix.
	 */
	public static String getFrameName(@FrameParameter("portfMo") ManagedObject portfolioMo) {
		return ViewPortfolioManagerAssignationIFrame.class.getName() + "-" + portfolioMo.get(PortfolioType.NAME);
	}

	protected boolean isModified() {
		return viewPortfolioManagerAssignationPanel.isModified();
	}

	/**
	 * Delegates to the panel, which applies every pending change of its MoSet in one call.
	 */
	protected boolean commit() {
		return viewPortfolioManagerAssignationPanel.commit();
	}
}
