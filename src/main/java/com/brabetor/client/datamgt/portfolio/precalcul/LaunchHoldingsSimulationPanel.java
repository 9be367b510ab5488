/*
 * Lets the user choose a portfolio, a portfolio group or all portfolios, plus one calculation
 * date, and then launches a holdings simulation batch. The constructor enables portfolio filtering
 * on the moAccess it receives before building the selection panel on it. accept does all the work:
 * it checks the chosen entity and the date, asks for confirmation when all portfolios are chosen,
 * and then calls the batch wrapper. commit plays no part in launching and returns false.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.datamgt.integration.utils.IntegrationSelectionPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LaunchHoldingsSimulationPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private IntegrationSelectionPanel integrationSelectionPanel;
	private GUIDateComboBox calculDateCombo;

	LaunchHoldingsSimulationPanel(MoAccess moAccess) {

		this.moAccess = moAccess;
		// Filtering is set before createLayout, so the selection panel built there works on the
		// filtered moAccess; this changes the instance the caller passed in.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.moAccess.useReadOnlyFiltering(new ObjectType[] { PortfolioType.INSTANCE });
		createLayout();
	}

	@Override
	protected void loadData() {
	}

	protected void createLayout() {

		setLayout(new BorderLayout());

		Locale locale = moAccess.getLocale();
		calculDateCombo = new GUIDateComboBox(locale);
		// The selection panel is created before the grid layout places it above the date panel.
		integrationSelectionPanel = new IntegrationSelectionPanel(moAccess, true);
		calculDateCombo.setName("calculDate");

		final JPanel datePanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("run.calculDate")))
				.add(calculDateCombo).getFilledPanel();
		datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

		// the central panel
		this.add(GUIGridPanelBuilder.init().add(integrationSelectionPanel).newRow().add(datePanel).getFilledPanel(),
				BorderLayout.CENTER);
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	public boolean accept() {

		// Portfolio mode and group mode each need a selected id; the two checks differ only in the
		// message shown.
		if (integrationSelectionPanel.isPortfolio() && integrationSelectionPanel.getSelectedEntityId() == null) {

			JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"),
					ATRResource.getString("warning"), JOptionPane.WARNING_MESSAGE);

			GUIUtils.busyOff(this);
			return false;
		}
		if (integrationSelectionPanel.isPortfolioLot() && integrationSelectionPanel.getSelectedEntityId() == null) {

			JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"),
					ATRResource.getString("warning"), JOptionPane.WARNING_MESSAGE);

			GUIUtils.busyOff(this);
			return false;
		}
		// A missing calculation date is rejected, and focus moves to the date combo.
		if (calculDateCombo.getDate() == null) {

			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownDate"),
					ATRResource.getString("warning"), JOptionPane.WARNING_MESSAGE);
			calculDateCombo.requestFocus();
			return false;
		}

		// portfolio to simulate
		int ptfId = PortfolioType.ALL_PTF;
		// ptfId keeps ALL_PTF only in all-portfolios mode, and only after an explicit Yes. Any
		// other answer, including closing the prompt, returns false with no launch. Otherwise the
		// selected id is unboxed into ptfId.
		if (!integrationSelectionPanel.isAllPortfolio()) {
			ptfId = integrationSelectionPanel.getSelectedEntityId();
		} else {
			// the warning message must be shown if all the portfolios are
			// selected
			int result = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.dialog.allportfolio.msg"),
					ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, IconsResource.getImageIcon("help.icon"));
			if (result != JOptionPane.YES_OPTION)
				return false;
		}

		// An exception from the launch is shown in an exception dialog and not rethrown, so accept
		// still returns true after it. The group flag tells the batch whether ptfId names a
		// portfolio group.
		try {
			// launch the holdings simulation
			DataMgtBatchWrapper.getInstance().launchHoldingsSimulation(ptfId, calculDateCombo.getDate(),
					moAccess.getUserId(), integrationSelectionPanel.isPortfolioLot());

		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}

		return true;
	}

	/**
	 * Used by the hosting frame to point help at the pre-calculation module.
	 */
	HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
	}
}
