/*
 * Internal frame for editing a portfolio's fee associations, guarded by the FEES_ASSOCIATION
 * right. It hosts a PortfolioFeesAssociationsPanel, preselects the portfolio it was opened for,
 * and hands the frame's modified check and commit to that panel.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PortfolioFeesAssociationsFrame extends ATRInternalFrame {
	private final PortfolioFeesAssociationsPanel associationsPanel;
	/**
	 * The portfolio id is supplied by the frame manager under the parameter name portfolioId.
	 */
	@FrameBuilder
	public PortfolioFeesAssociationsFrame(@FrameParameter("portfolioId") Integer portfolioId) {
		super(TechUnitRightType.FEES_ASSOCIATION, ScreenCodesType.UNDEFINED);
		setTitle(ATRResource.getString("fees.portfolio.associations"));
		setFrameIcon(IconRepository.FEE_ASSOC_PORTF_ICON);
		// The panel gets the frame's moAccess and read-only flag, so the right checked by the
		// superclass also decides whether edits are allowed.
		this.associationsPanel = new PortfolioFeesAssociationsPanel(moAccess, isRightReadOnly);
		this.associationsPanel.initialiseSelection(portfolioId);
		// Only Apply stays visible and takes OK's icon, so saving goes through Apply while the
		// frame stays open.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtApply().setIcon(getBtOk().getIcon());
		getContentPane().add(associationsPanel, BorderLayout.CENTER);
		// The same 800 by 500 size is both preferred and minimum, so the frame cannot be shrunk
		// below it.
		Dimension dim = new Dimension(800, 500);
		setPreferredSize(dim);
		setMinimumSize(dim);
		pack();
	}

	@Override
	protected boolean isModified() {
		return associationsPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return associationsPanel.commit();
	}


}
