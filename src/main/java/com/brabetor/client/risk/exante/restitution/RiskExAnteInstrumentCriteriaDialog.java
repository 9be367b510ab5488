/*
 * Shows a modal dialog in which the user picks the instruments to use as criteria for an ex-ante
 * risk view, then hands the chosen instrument ids back to the caller. The dialog hosts a
 * RiskExAnteInstrumentCriteriaPanel and gives it a provider. On demand, the provider runs a
 * classified-instruments operation for the stored portfolio, configuration, date and scenario, and
 * it chooses static or dynamic classification from the panel's current state. Callers construct
 * the dialog, call display, which blocks until the dialog closes, and then read
 * getSelectedInstrIds.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.risk.operations.exante.GetClassifiedInstrumentsForWhatIfOperationContext;
import com.brabetor.interfaces.risk.operations.exante.InstrumentFilter;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RiskExAnteInstrumentCriteriaDialog extends JDialog {

	private RiskExAnteInstrumentCriteriaPanel instrumentCriteriaPanel;
	private final Integer portfId;
	private final Integer portfConfigId;
	private final Date calculDate;
	private final Integer scenarioId;
	private final MoAccess moAccess;
	private final JPanel parentPanel;
	/**
	 * Starts empty and is replaced only by Apply, so closing the dialog any other way leaves an
	 * empty set.
	 */
	private Set<Integer> selectedInstrIds = new HashSet<>();

	public RiskExAnteInstrumentCriteriaDialog(final Integer portfId, final Integer portfConfigId, final Date calculDate,
			final Integer scenarioId, final MoAccess moAccess, final JPanel parentPanel) {
		// The owner is the window that contains parentPanel, cast to Frame, so that window must be
		// a Frame or absent. The final true makes the dialog modal.
		super((Frame) SwingUtilities.getWindowAncestor(parentPanel),
				ATRResource.getString("instr.criteria.definition"), true);
		this.portfId = portfId;
		this.portfConfigId = portfConfigId;
		this.calculDate = calculDate;
		this.scenarioId = scenarioId;
		this.moAccess = moAccess;
		this.parentPanel = parentPanel;
		// Called last because the provider built in createLayout copies the fields assigned above.
		createLayout();
	}

	private void createLayout() {
		instrumentCriteriaPanel = new RiskExAnteInstrumentCriteriaPanel(moAccess, parentPanel);
		// The panel and the provider refer to each other: each time getMos runs, the provider asks
		// the panel for its classification mode and its selected typology descriptions.
		RiskExAnteInstrumentCriteriaPanel.InstrClassifiedMoProvider classifiedMoProvider = new SimpleInstrClassifiedMoProvider(portfId, portfConfigId, moAccess, calculDate, scenarioId, instrumentCriteriaPanel, this);
		instrumentCriteriaPanel.setInstrClassifiedMoProvider(classifiedMoProvider);

		getContentPane().add(instrumentCriteriaPanel, BorderLayout.CENTER);
		getContentPane().add(createButtonsPanel(), BorderLayout.SOUTH);
	}

	public void display() {
		pack();
		// pack lays out the components, then the size is forced to 530 by 600 pixels whatever the
		// preferred size is.
		setSize(530, 600);
		GUIUtils.centerWindow(this);
		// Because the dialog is modal, this call returns only after Apply or Close disposes it.
		setVisible(true);
	}

	private JPanel createButtonsPanel() {
		return GUIGridPanelBuilder.initAnchorRight().add(createApplyButton()).add(createCloseButton()).getFilledPanel();
	}

	private JButton createCloseButton() {
		final JButton closeButton = new JButton(ATRResource.getString("button.Close"),
				IconsResource.getImageIcon("cancelButton"));
		closeButton.addActionListener(e -> dispose());
		return closeButton;
	}

	private JButton createApplyButton() {
		final JButton applyBtn = new JButton(ATRResource.getString("Apply"),
				IconsResource.getImageIcon("button.ok.icon"));
		applyBtn.addActionListener(e -> {
			// The selection is copied before dispose, so getSelectedInstrIds can still return it
			// after display returns.
			selectedInstrIds = instrumentCriteriaPanel.getSelectedInstrIds();
			dispose();
		});
		return applyBtn;
	}

	public Set<Integer> getSelectedInstrIds() {
		return selectedInstrIds;
	}
	
	static class SimpleInstrClassifiedMoProvider implements RiskExAnteInstrumentCriteriaPanel.InstrClassifiedMoProvider {
		/**
		 * These ids are stored as int, so the Integer portfolio and configuration ids passed from
		 * the dialog are unboxed at construction and must not be null.
		 */
		private final int portfolioId;
		private final int portfConfigId;
		private final MoAccess moAccess;
		private final Date calculDate;
		private final RiskExAnteInstrumentCriteriaPanel instrumentCriteriaPanel;
		private final JDialog parent;
		private final Integer scenarioId;
		
		SimpleInstrClassifiedMoProvider(final int portfolioId, final int portfConfigId, final MoAccess moAccess, final Date calculDate, 
				final Integer scenarioId, final RiskExAnteInstrumentCriteriaPanel instrumentCriteriaPanel, final JDialog parent) {
			this.portfolioId = portfolioId;
			this.portfConfigId = portfConfigId;
			this.moAccess = moAccess;
			this.calculDate = calculDate;
			this.scenarioId = scenarioId;
			this.instrumentCriteriaPanel = instrumentCriteriaPanel;
			this.parent = parent;
		}

		@Override
		public List<ManagedObject> getMos() {
			final GetClassifiedInstrumentsForWhatIfOperationContext context;
			// Portfolio classification uses a static classification limited to portfolio
			// instruments. Otherwise, the ids of the selected typology descriptions drive a
			// dynamic classification that also takes the scenario id and the
			// scenario-and-or-portfolio instrument filter.
			if (instrumentCriteriaPanel.isPortfolioClassification()) {
				context = GetClassifiedInstrumentsForWhatIfOperationContext
						.initForStaticClassification(portfolioId, portfolioId,
								portfConfigId, calculDate,
								InstrumentFilter.PORTFOLIO_ONLY,
								moAccess.getLocale()).withPortfolioInstruments()
						.withParentComponent(new MoOperationErrorCallbackDialog(parent)).getContext();
			} else {
				List<ManagedObject> typoDescrMos = instrumentCriteriaPanel.getSelectedTypoDescrMos();
				List<Integer> descrIds = MoUtils.getValues(typoDescrMos, TypologyDescriptionType.TYPOLOGY_DESCR_ID);

				context = GetClassifiedInstrumentsForWhatIfOperationContext
						.initForDynamicClassification(portfolioId,
								portfolioId, portfConfigId, calculDate,
								InstrumentFilter.SCENARIO_AND_OR_PORTFOLIO,
								descrIds,
								moAccess.getLocale()).withPortfolioInstruments()
						.withScenarioId(scenarioId)
						.withParentComponent(new MoOperationErrorCallbackDialog(parent)).getContext();

			}
			// Operation errors are reported through a MoOperationErrorCallbackDialog on the parent
			// dialog. The classified instruments are read from the context once runOperation
			// returns.
			moAccess.runOperation(context);
			return context.getClassifiedInstruments();
		}
	}
}
