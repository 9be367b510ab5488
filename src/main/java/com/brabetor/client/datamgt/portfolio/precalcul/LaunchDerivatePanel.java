/*
 * Panel that collects a scope (all portfolios, a portfolio or a portfolio lot) and a date period,
 * then launches the derivatives integration batch through an impact dialog. createLayout builds
 * the selection panel and two date combos. accept validates them in order and asks for
 * confirmation when every portfolio is targeted. It then gives ResultImpactDialog a callback that
 * runs the batch and an AdjustmentImpactRetriever built from the same scope and dates.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.datamgt.integration.utils.IntegrationSelectionPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.impact.impact.AdjustmentImpactRetriever;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LaunchDerivatePanel extends ATRPanel {

	private final GUIDateComboBox beginDateCombo = new GUIDateComboBox();
	private final GUIDateComboBox endDateCombo = new GUIDateComboBox();

	private final MoAccess moAccess;
	private IntegrationSelectionPanel integrationSelectionPanel;

	LaunchDerivatePanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.moAccess.useReadOnlyFiltering(new ObjectType[] { PortfolioType.INSTANCE });
		createLayout();
	}

	private Date getSelectedBeginDate() {
		return beginDateCombo.getDate();
	}

	/**
	 * An empty end date means now, so the period runs up to the current time. Each call builds a
	 * fresh Date, so two calls can differ slightly.
	 */
	private Date getSelectedEndDate() {
		if (endDateCombo.getDate() == null) {
			return new Date();
		}

		return endDateCombo.getDate();
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		beginDateCombo.setName(ATRResource.getString("Portfolio.from.date"));
		endDateCombo.setName(ATRResource.getString("Portfolio.to.date"));

		integrationSelectionPanel = new IntegrationSelectionPanel(moAccess, false);
		integrationSelectionPanel.setName("integrationSelectionPanel");

		final JPanel datePanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Portfolio.from.date"))).add(beginDateCombo)
				.add(new JLabel(ATRResource.getString("Portfolio.to.date"))).add(endDateCombo).getFilledPanel();
		datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

		add(GUIGridPanelBuilder.init().add(integrationSelectionPanel).newRow().add(datePanel).getFilledPanel(), "Center");
	}

	public boolean accept() {
		// Each check shows its message and aborts, in this order: missing begin date, begin after
		// end (focus moves to the end combo), then a missing portfolio or lot selection.
		if (beginDateCombo.getDate() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("LaunchDerivatePanel.dlWithoutDate.msg"), ATRResource.getString("menu.Derivates"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// Example: a begin date of 10 March with an empty end combo is compared against now, so
		// only a future begin date is rejected here.
		if (beginDateCombo.getDate().after(getSelectedEndDate())) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
			endDateCombo.requestFocus();
			return false;
		}

		if (integrationSelectionPanel.isPortfolio() && integrationSelectionPanel.getSelectedEntityId() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("select.Portfolio"), ATRResource.getString("menu.Derivates"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		if (integrationSelectionPanel.isPortfolioLot() && integrationSelectionPanel.getSelectedEntityId() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("LaunchDerivatePanel.dlWithoutLot.msg"), ATRResource.getString("menu.Derivates"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// ALL_PTF stays only when the all-portfolios option is chosen and the user answers Yes
		// (option 0). Refusing or closing the dialog cancels the launch.
		int ptfId = PortfolioType.ALL_PTF;
		if (!integrationSelectionPanel.isAllPortfolio()) {
			ptfId = integrationSelectionPanel.getSelectedEntityId();
		} else {
			// show all portfolios dialog;
			final int result = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.dialog.allportfolio.msg"),
					ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					IconsResource.getImageIcon("help.icon"));
			if (result != 0) {
				return false;
			}
		}
		// Copy that the lambda can capture, since ptfId is reassigned above.
		final int ptfId1 = ptfId;
		// accept returns the result of showDialog(false). The impact retriever receives the same
		// id, the raw begin date, the lot flag and lot period data from
		// createPortfolioLotResolutionData.
		return ResultImpactDialog
				.init(moAccess, this, () -> {
					try {
						GUIUtils.busyOn(this);
						DataMgtBatchWrapper.getInstance().launchIntegFuturs(ptfId1, getSelectedBeginDate(), getSelectedEndDate(), moAccess.getUserId(),
								integrationSelectionPanel.isPortfolioLot());
						GUIUtils.busyOff(this);
					} catch (final Exception ex) {
						GUIUtils.busyOff(this);
						ExceptionDialog.showException(ex);
					}
					return true;
				}, ResultImpactDialog.Mode.TREATMENT_CHANGES)
				.withImpactRetriever(
						new AdjustmentImpactRetriever(ptfId, ChangeType.DERIVATIVES_ADJUSTMENT, beginDateCombo.getDate(),
								integrationSelectionPanel.isPortfolioLot(), createPortfolioLotResolutionData()))
				.showDialog(false);

	}

	/**
	 * Only a lot gets a period, built from the begin date and the resolved end date (now when
	 * empty). The other scopes use NOT_A_LOT.
	 */
	private PortfolioLotResolutionData createPortfolioLotResolutionData() {
		if (integrationSelectionPanel.isPortfolioLot()) {
			return new PortfolioLotResolutionData(beginDateCombo.getDate(), getSelectedEndDate());
		} else {
			return PortfolioLotResolutionData.NOT_A_LOT;
		}
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
	}
}
