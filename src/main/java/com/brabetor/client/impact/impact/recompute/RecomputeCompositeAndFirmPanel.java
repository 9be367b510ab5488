/*
 * Panel that combines the composite-and-firm variant of the entity-and-dates selector with two
 * checkboxes choosing which GIPS calculations to launch. Each checkbox starts checked unless the
 * user lacks one of the rights it needs, in which case it is unchecked and disabled. Once the
 * owning frame installs an EnableFunctor, any state change on either checkbox calls it back. The
 * entity, type and date getters delegate to the embedded selection panel and can throw its
 * CheckException.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RecomputeCompositeAndFirmPanel extends JPanel {
	/**
	 * Stays null until setEnableFunctor is called, and the checkbox listeners are registered only
	 * then, so they never see a null functor.
	 */
	private EnableFunctor enableFunctor;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private EntityAndDatesSelectionPanel entityAndDatesSelectionPanel;
	private JCheckBox launchGipsPtfReturnAndCompositeResult;
	private JCheckBox launchGipsPtfReturnAndFirmAUM;

	public RecomputeCompositeAndFirmPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		createLayout();
	}

	/**
	 * Each call registers a fresh listener pair on both checkboxes. It also calls the functor
	 * once, so the caller's button state is evaluated at once.
	 */
	public void setEnableFunctor(EnableFunctor enableFunctor) {
		this.enableFunctor = enableFunctor;
		addListener();
	}

	public void checkDates() throws EntityAndDatesSelectionPanel.CheckException {
		entityAndDatesSelectionPanel.checkDates();
	}

	public boolean launchGipsPtfReturnAndFirmAUM() {
		return launchGipsPtfReturnAndFirmAUM.isSelected();
	}

	public boolean launchGipsPtfReturnAndCompositeResult() {
		return launchGipsPtfReturnAndCompositeResult.isSelected();
	}

	public Date getBeginDate() {
		return entityAndDatesSelectionPanel.getBeginDate();
	}

	public Date getEndDate() {
		return entityAndDatesSelectionPanel.getEndDate();
	}

	public Integer getEntityId() {
		return entityAndDatesSelectionPanel.getEntityId();
	}

	public Integer getEntityTypeId() {
		return entityAndDatesSelectionPanel.getEntityTypeId();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		entityAndDatesSelectionPanel = EntityAndDatesSelectionPanel.createForCompositeAndFirm(moAccess, isRightReadOnly);
		JPanel calculationToLaunchPanel = GUIGridPanelBuilder.init().add(createCalculationToLaunchPanel()).getFilledPanel();

		add(GUIGridPanelBuilder.init().add(entityAndDatesSelectionPanel).newRow().add(calculationToLaunchPanel).getFilledPanel(), BorderLayout.CENTER);
	}

	private JPanel createCalculationToLaunchPanel() {
		// Both checkboxes need the portfolio-returns right, and each needs one more right of its
		// own: the calculation right for the first, the AUM right for the second.
		boolean launchGipsPortfolioReturnsRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS);
		boolean launchGipsCompositeResultsRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_GIPS_CALCULATION);
		boolean launchGipsFirmAUMRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_GIPS_AUM);

		launchGipsPtfReturnAndCompositeResult = new JCheckBox(ATRResource.getString("gips.portfolioReturnsAndResults"));
		launchGipsPtfReturnAndCompositeResult.setSelected(true);
		// For example, a user with the portfolio-returns and calculation rights but not the AUM
		// right keeps the first box checked and enabled, while the second becomes unchecked and
		// disabled.
		if (!launchGipsPortfolioReturnsRight || !launchGipsCompositeResultsRight) {
			launchGipsPtfReturnAndCompositeResult.setSelected(false);
			launchGipsPtfReturnAndCompositeResult.setEnabled(false);
			// The tooltip shows the generic no-access message so the user can see why the box is
			// disabled.
			launchGipsPtfReturnAndCompositeResult.setToolTipText(Access.NONE.getFailedMessage("").toString());
		}
		launchGipsPtfReturnAndFirmAUM = new JCheckBox(ATRResource.getString("gips.portfolioReturnsAndFirmAum"));		
		launchGipsPtfReturnAndFirmAUM.setSelected(true);
		if ( !launchGipsPortfolioReturnsRight || !launchGipsFirmAUMRight){
			launchGipsPtfReturnAndFirmAUM.setSelected(false);
			launchGipsPtfReturnAndFirmAUM.setEnabled(false);
			launchGipsPtfReturnAndFirmAUM.setToolTipText(Access.NONE.getFailedMessage("").toString());
		}
				
		JPanel panel = GUIGridPanelBuilder.init().add(launchGipsPtfReturnAndCompositeResult).newRow().add(launchGipsPtfReturnAndFirmAUM).getFilledPanel();

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("externalPerf.calculation.to.launch")));

		return panel;
	}

	private void addListener() {
		// A ChangeListener on a button fires for every model change, including rollover and press
		// as well as selection, so the functor can run several times per click; it only recomputes
		// the enabled state, so the repeats are harmless.
		ChangeListener enableLaunchButtonListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				enableFunctor.enableLaunchButton();
			}
		};
		launchGipsPtfReturnAndCompositeResult.addChangeListener(enableLaunchButtonListener);
		launchGipsPtfReturnAndFirmAUM.addChangeListener(enableLaunchButtonListener);
		enableFunctor.enableLaunchButton();
	}
}
