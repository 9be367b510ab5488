/*
 * Modal dialog for choosing the instruments of a what-if scenario. It reads the portfolio,
 * configuration and date from the scenario object and builds a criteria panel. It also builds a
 * provider that loads classified instruments by running a server operation on each request.
 * Callers call display(), which blocks because the dialog is modal, and then call
 * getSelectedInstrIds(). Apply stores the panel's selection before closing; Close leaves the
 * earlier value.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.risk.operations.exante.GetClassifiedInstrumentsForWhatIfOperationContext;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RiskExAnteWhatIfInstrumentCriteriaDialog extends JDialog {

	private RiskExAnteWhatIfInstrumentCriteriaPanel riskExAnteMatrixInstrumentCriteriaPanel;

	private final MoAccess moAccess;
	private final JPanel parentPanel;

	/**
	 * Stays an empty list unless Apply is pressed, so closing without applying hands the caller an
	 * empty selection.
	 */
	private List<Integer> selectedInstrIds = Collections.emptyList();
	private final ManagedObject scenarioMo;

	public RiskExAnteWhatIfInstrumentCriteriaDialog(ManagedObject scenarioMo, MoAccess moAccess, JPanel parentPanel) {
		// The third argument makes the dialog modal, so setVisible(true) in display() does not
		// return until dispose() is called.
		super((Frame) SwingUtilities.getWindowAncestor(parentPanel), ATRResource.getString("instr.criteria.definition"),
				true);
		this.scenarioMo = scenarioMo;
		this.moAccess = moAccess;
		this.parentPanel = parentPanel;
		createLayout();
	}

	private void createLayout() {
		// These Integer values are unboxed into the provider's int parameters, so a null portfolio
		// or config id throws a NullPointerException when the layout is built.
		Integer portfId = this.scenarioMo.get(AtrskScenarioType.PORTF_ID);
		Integer portfConfigId = this.scenarioMo.get(AtrskScenarioType.CONFIG_ID);

		Date scenarioDate = this.scenarioMo.get(AtrskScenarioType.SCENARIO_DATE);
		// The panel and the provider refer to each other, so the panel is created first and the
		// provider is attached afterwards through a setter.
		riskExAnteMatrixInstrumentCriteriaPanel = new RiskExAnteWhatIfInstrumentCriteriaPanel(moAccess, scenarioMo,
				parentPanel);
		SimpleInstrClassifiedMoProvider classifiedMoProvider = new SimpleInstrClassifiedMoProvider(portfId, portfConfigId,
				moAccess, scenarioDate, riskExAnteMatrixInstrumentCriteriaPanel, this);
		riskExAnteMatrixInstrumentCriteriaPanel.setInstrClassifiedMoProvider(classifiedMoProvider);
		getContentPane().add(riskExAnteMatrixInstrumentCriteriaPanel, BorderLayout.CENTER);
		getContentPane().add(createButtonsPanel(), BorderLayout.SOUTH);
	}

	public void display() {
		pack();
		// A fixed size of 530 by 600 replaces whatever size pack() computed.
		setSize(530, 600);
		GUIUtils.centerWindow(this);
		setVisible(true);
	}

	private JPanel createButtonsPanel() {
		return GUIGridPanelBuilder.initAnchorRight().add(createApplyButton()).add(createCloseButton()).getFilledPanel();
	}

	private JButton createCloseButton() {
		JButton closeButton = new JButton(ATRResource.getString("button.Close"), IconsResource.getImageIcon("cancelButton"));
		// Disposing without touching selectedInstrIds keeps its earlier value.
		closeButton.addActionListener(e -> dispose());
		return closeButton;
	}

	private JButton createApplyButton() {
		JButton applyBtn = new JButton(ATRResource.getString("Apply"), IconsResource.getImageIcon("button.ok.icon"));
		applyBtn.addActionListener(e -> {
			// The selection is copied before dispose() so that it is still available after the
			// blocking display() call returns.
			selectedInstrIds = riskExAnteMatrixInstrumentCriteriaPanel.getSelectedInstrCodes();
			dispose();
		});
		return applyBtn;
	}

	public List<Integer> getSelectedInstrIds() {
		return selectedInstrIds;
	}

	/**
	 * Fetches instruments from the panel's current entity, filter and classification choice each
	 * time getMos is called. The portfolio, config, date and dialog owner stay fixed from
	 * construction.
	 */
	static class SimpleInstrClassifiedMoProvider
			implements RiskExAnteWhatIfInstrumentCriteriaPanel.InstrClassifiedMoProvider {

		private final int portfolioId;
		private final int portfConfigId;
		private final MoAccess moAccess;
		private final Date calculDate;
		private final RiskExAnteWhatIfInstrumentCriteriaPanel whatIfInstrumentCriteriaPanel;
		private final JDialog parent;

		SimpleInstrClassifiedMoProvider(int portfolioId, int portfConfigId, MoAccess moAccess, Date calculDate,
				RiskExAnteWhatIfInstrumentCriteriaPanel whatIfInstrumentCriteriaPanel, JDialog parent) {
			this.portfolioId = portfolioId;
			this.portfConfigId = portfConfigId;
			this.moAccess = moAccess;
			this.calculDate = calculDate;
			this.whatIfInstrumentCriteriaPanel = whatIfInstrumentCriteriaPanel;
			this.parent = parent;
		}

		@Override
		public List<ManagedObject> getMos() {
			GetClassifiedInstrumentsForWhatIfOperationContext context;
			// Portfolio classification uses the static context. Otherwise the ids of the selected
			// typology descriptions are sent to the dynamic context.
			if (this.whatIfInstrumentCriteriaPanel.isPortfolioClassification()) {
				context = GetClassifiedInstrumentsForWhatIfOperationContext.initForStaticClassification(
						whatIfInstrumentCriteriaPanel.getEntityId(), portfolioId, portfConfigId,calculDate,
						whatIfInstrumentCriteriaPanel.getInstrumentFilter(), moAccess.getLocale())
						.withParentComponent(new MoOperationErrorCallbackDialog(parent)).getContext();
			} else {
				List<ManagedObject> typoDescrMos = this.whatIfInstrumentCriteriaPanel.getSelectedTypoDescrMos();
				// Each selected description object gives its TYPOLOGY_DESCR_ID value, in list
				// order.
				List<Integer> descrIds = MoUtils.getValues(typoDescrMos, TypologyDescriptionType.TYPOLOGY_DESCR_ID);
				context = GetClassifiedInstrumentsForWhatIfOperationContext.initForDynamicClassification(
						this.whatIfInstrumentCriteriaPanel.getEntityId(), portfolioId, portfConfigId,calculDate,
						whatIfInstrumentCriteriaPanel.getInstrumentFilter(), descrIds, moAccess.getLocale())
						.withParentComponent(new MoOperationErrorCallbackDialog(parent)).getContext();
			}

			// The operation runs on the context, and the classified instruments are then read back
			// from that same context object.
			moAccess.runOperation(context);
			return context.getClassifiedInstruments();
		}
	}
}
