/*
 * Acts as the single MoFilter of the available shares table by wrapping a standard and an expert
 * filter panel in a mode switcher. The same refresh functor is given to the switcher and to both
 * panels, so a change in any of them can refresh the table.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.filter.StandardOrExpertFilterPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class AvailableEntitiesFilterPanel extends JPanel implements MoFilter {

	private final StandardFilterPanel standarFilterPanel;
	private final ExpertFilterPanel expertFilterPanel;
	private final StandardOrExpertFilterPanel StandardOrExpertFilterPanel;

	public AvailableEntitiesFilterPanel(MoSet moSet, MoAccess moAccess, RefreshFunctor refreshFunctor) {
		super(new BorderLayout());
		StandardOrExpertFilterPanel = new StandardOrExpertFilterPanel(refreshFunctor);
		standarFilterPanel = new StandardFilterPanel(moSet, moAccess, refreshFunctor);
		expertFilterPanel = new ExpertFilterPanel(moSet, moAccess, refreshFunctor);
		StandardOrExpertFilterPanel.addStandardPanel(standarFilterPanel);
		StandardOrExpertFilterPanel.addExpertPanel(expertFilterPanel);
		add(StandardOrExpertFilterPanel, BorderLayout.CENTER);
	}

	@Override
	public boolean accept(ManagedObject shareMo) {
		// Only the panel for the current mode is consulted, and any mode other than STANDARD or
		// EXPERT accepts every object.
		switch (StandardOrExpertFilterPanel.getFilterMode()) {
		case STANDARD:
			return standarFilterPanel.accept(shareMo);
		case EXPERT:
			return expertFilterPanel.accept(shareMo);
		default:
			return true;
		}
	}

	/**
	 * Both panels are cleared whatever the current mode, so switching modes afterwards does not
	 * bring back old criteria.
	 */
	public void clearFilters() {
		standarFilterPanel.clearFilters();
		expertFilterPanel.clearFilters();
	}

}
