/*
 * Thin panel that wraps the portfolio-returns variant of EntityAndDatesSelectionPanel and exposes
 * its entity, type and date getters to the frame.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

public class RecomputePortfolioReturnsPanel extends JPanel {
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private EntityAndDatesSelectionPanel entityAndDatesSelectionPanel;

	public RecomputePortfolioReturnsPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		createLayout();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		entityAndDatesSelectionPanel = EntityAndDatesSelectionPanel.createForPortfolioReturns(moAccess, isRightReadOnly);

		// The selector is wrapped in a grid panel and added to the center of the border layout.
		add(GUIGridPanelBuilder.init().add(entityAndDatesSelectionPanel).getFilledPanel(), BorderLayout.CENTER);
	}

	/**
	 * Delegates to the selector, so this can throw CheckException when the chosen mode has no
	 * selected object.
	 */
	public Integer getEntityId() {
		return entityAndDatesSelectionPanel.getEntityId();
	}

	public Integer getEntityTypeId() {
		return entityAndDatesSelectionPanel.getEntityTypeId();
	}

	public Date getBeginDate() {
		return entityAndDatesSelectionPanel.getBeginDate();
	}

	public Date getEndDate() {
		return entityAndDatesSelectionPanel.getEndDate();
	}
}
