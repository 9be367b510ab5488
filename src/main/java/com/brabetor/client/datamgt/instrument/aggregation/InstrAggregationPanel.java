/*
 * Form for assimilating one instrument into another. The user picks a source and a target
 * instrument, a scope (one portfolio, one portfolio lot, or all) and an index scope (none, one
 * index, or all). Radio-button callbacks record the chosen options in boolean flags. commit and
 * showDetails both read those flags together with the selection handlers to build the same scope
 * values. commit then launches the assimilation batch, while showDetails fetches an assimilation
 * audit from InstrumentService and shows it in a modal dialog. The constructor must load data
 * before building the stringifier and editor factory, because both read moSet.
 */
package com.brabetor.client.datamgt.instrument.aggregation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.index.IndexPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.params.InstrumentPresentation;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.datamgt.types.model.AssimilationAudit;
import com.brabetor.interfaces.datamgt.ws.InstrumentService;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstrAggregationPanel extends AbstractJMoPanel {

	private static final Log LOG = LogFactory.getLog(InstrAggregationPanel.class);

	/**
	 * Sentinel passed as the entity id when no single portfolio or lot is chosen, and as the index
	 * id when no single index is chosen.
	 */
	private static final Integer ALL_ENTITIES = -1;

	private final MoAccess moAccess;
	private final InstrumentService instrumentService;
	/**
	 * Shared by the source instrument combo and the portfolio, lot and index widgets. commit and
	 * showDetails read the portfolio, lot and index choices from this handler.
	 */
	private final MoSelectionHandler selectionHandler;
	private final JMoEditorFactory editorFactory;
	private MoSet moSet;

	/**
	 * Used only by the target combo, so picking a target does not replace the source as the last
	 * selected instrument in selectionHandler.
	 */
	private final MoSelectionHandler selectionHandlerTarget;
	/**
	 * Set by radio callbacks. When neither portfolio flag is true, the "All" choice is assumed.
	 * When neither index flag is true, "All indexes" is assumed.
	 */
	private boolean portfolioIsSelected = false;
	private boolean portfolioLotIsSelected = false;
	private boolean noIndexIsSelected = false;
	private boolean indexIsSelected = false;

	private final MoStringifier instrumentStringifier;

	public InstrAggregationPanel(MoAccess moAccess, InstrumentService instrumentService) {
		this.moAccess = moAccess;
		// Enabled before loadData so that the portfolio query built there runs with portfolio
		// filtering turned on.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.instrumentService = instrumentService;

		// Selection handlers
		selectionHandler = new MoSelectionHandler();
		selectionHandlerTarget = new MoSelectionHandler();

		// Must come before the next two lines, because the stringifier and the editor factory both
		// take the moSet that loadData assigns.
		loadData();
		instrumentStringifier = InstrumentPresentation.createInstrumentMoStringifier(moSet);
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

		createLayout();
	}

	/**
	 * Stacks the instrument, portfolio and index panels in rows 0 to 2. The glue in row 3 has the
	 * only non-zero vertical weight, so it takes up any extra height and keeps the panels at the
	 * top.
	 */
	protected void createLayout() {
		add(createInstrPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(createPortfolioPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(createIndexPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(Box.createGlue(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	// ---------- Instrument panel -------------
	private JPanel createInstrPanel() {
		// Source and target instrument combos
		JMoFilterableCombo sourceInstrCombo = editorFactory.getFilterableComboBox(
				JMoFilterableComboBuilder.initWith(InstrumentType.NAME).withStringifier(instrumentStringifier).withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
						.withName(MoGuiUtils.getFieldFullName(InstrumentType.NAME) + "source"));

		// Unlike the source combo, this combo overrides the factory's selection handler with
		// selectionHandlerTarget.
		JMoFilterableCombo targetInstrCombo = editorFactory.getFilterableComboBox(
				JMoFilterableComboBuilder.initWith(InstrumentType.NAME).withStringifier(instrumentStringifier).withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
						.withSelectionHandler(selectionHandlerTarget).withName(MoGuiUtils.getFieldFullName(InstrumentType.NAME) + "target"));

		// The source detail button reads the instrument from selectionHandler, and the target
		// detail button reads it from selectionHandlerTarget. Both read the scope from
		// selectionHandler.
		JButton detailButton = createDetailButton(selectionHandler, selectionHandler);
		detailButton.setName("detailSrc");
		JButton detailButtonTarget = createDetailButton(selectionHandler, selectionHandlerTarget);
		detailButtonTarget.setName("detailTarget");

		return GUIGridPanelBuilder.init().add(ATRResource.getString("InstrAssim.InstrToAssimilate"), sourceInstrCombo).add(detailButton)
				.newRow().add(ATRResource.getString("InstrAssim.TargetInstr"), targetInstrCombo).add(detailButtonTarget).getPanel();
	}

	/**
	 * The first handler supplies the portfolio, lot and index selections, and the second supplies
	 * the instrument whose details are shown.
	 */
	private JButton createDetailButton(MoSelectionHandler selectionHandler, MoSelectionHandler instrumentSelectionHandler) {
		JButton button = new JButton(ATRResource.getString("Detail") + "...");
		button.addActionListener(e -> showDetails(selectionHandler, instrumentSelectionHandler));
		return button;
	}

	// -------------- Portfolio panel -------------
	private JPanel createPortfolioPanel() {

		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).setToDefaultMaximumWidth().get(moAccess, selectionHandler);

		JMoFilterableCombo portfolioLotCombo = PortfolioGroupComboBoxBuilder.init(editorFactory).get();

		// Wraps the portfolio panel so that toggling its radio button updates portfolioIsSelected.
		EntityRadioSelection ptfRadioSelection = new EntityRadioSelection((AbstractEntityPanel) portfolioPanel, (selected) -> portfolioIsSelected = selected);

		// The "All" row uses RadioSelection.NULL and sets no flag; it counts as chosen when both
		// portfolio flags are false.
		JPanel panel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(ATRResource.getString("InstrAssim.rbPortfolio"), portfolioPanel, ptfRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("InstrAssim.rbLot"), portfolioLotCombo, (selected) -> portfolioLotIsSelected = selected).newRow()
				.addRadioButton(ATRResource.getString("InstrAssim.rbAll"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).getPanel();
		panel.setBorder(BorderFactory.createTitledBorder(""));

		return panel;
	}

	// -------------- Index panel -------------
	private JPanel createIndexPanel() {
		IndexPanel indexPanel = IndexComboBoxBuilder.init(editorFactory).setToDefaultMaximumWidth().get(moAccess, selectionHandler);
		EntityRadioSelection indexRadioSelection = new EntityRadioSelection(indexPanel, (selected) -> indexIsSelected = selected);

		// "No index" sets noIndexIsSelected and the index row sets indexIsSelected. "All indexes"
		// has no flag and applies when both are false.
		JPanel panel = GUIGridRadioButtonPanelBuilder.init(editorFactory).addRadioButton(ATRResource.getString("NoIndex"), (selected) -> noIndexIsSelected = selected).newRow()
				.addRadioButton(ATRResource.getString("IndexID"), indexPanel, indexRadioSelection).newRow().addRadioButton(ATRResource.getString("AllIndexes"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).getPanel();

		panel.setBorder(BorderFactory.createTitledBorder(""));

		return panel;
	}

	/**
	 * Collects the instrument typology from the cache and runs four queries in one call:
	 * portfolios without the GIPS constraint, portfolio lots, composite indexes, and the current
	 * user's INSTRUMENT_PRESENTATION preference for module B_ONE. Instruments are not queried; the
	 * set delegates them to the cached instrument set.
	 */
	@Override
	protected void loadData() {
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
		moSetBuilder
				.addAll(moAccess.getFromCache(new ObjectType[] { TSysInstrTypeType.INSTANCE, TSysInstrTypeLgType.INSTANCE, TInstrumentTypeType.INSTANCE, TInstrumentTypeLgType.INSTANCE }))
				.addAll(moAccess.runQueries(new MoQuery[] { moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint()).select(PortfolioType.CODE).select(PortfolioType.NAME),
						moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
						moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME), moAccess.startQuery(TechUserPreferenceType.INSTANCE,
								Constraints.and(new Constraint[] { Constraints.equal(TechUserPreferenceType.TECH_GUID, Integer.valueOf(moAccess.getUserId())),
										Constraints.equal(TechUserPreferenceType.TECH_UPRE_NAME, "INSTRUMENT_PRESENTATION"), Constraints.equal(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE) }))
								.selectAll() }));
		moSetBuilder.useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE));

		this.moSet = moSetBuilder.getMoSet();
	}

	/**
	 * The panel keeps no pending edits; its only action is launching a batch.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Checks, in this order, that both instruments are chosen, that they differ, that the chosen
	 * portfolio or lot scope has a selection, and that an index has been picked when one is
	 * required. The first failure shows an error and stops. Every path, including a successful
	 * launch, returns false.
	 */
	@Override
	public boolean commit() {

		final ManagedObject instrAMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
		final ManagedObject instrBMo = selectionHandlerTarget.getLastSelectedMo(InstrumentType.INSTANCE);
		if (instrAMo == null || instrBMo == null) {
			MessageDialog.showMessageDialog(this, Message.error("msg.Assimilation.SrcAndTargetNotSelected"));
			return false;
		}
		// The instruments are compared by ID, so picking the same instrument in both combos is
		// rejected even when it was picked through different handlers.
		if (((Integer) instrAMo.get((Field) InstrumentType.ID)).equals(instrBMo.get((Field) InstrumentType.ID))) {
			MessageDialog.showMessageDialog(this, Message.error("msg.Assimilation.sameSrcAndTargetInstrument"));
			return false;
		}

		// isLot tells the batch whether entityId is a lot ID rather than a portfolio ID. With
		// "All", entityId is -1 and isLot stays false.
		boolean isLot = false;
		Integer entityId;
		if (portfolioIsSelected) {
			final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (lastSelectedMo == null) {
				MessageDialog.showMessageDialog(this, Message.error("msg.NoPortfolioSelected"));
				return false;
			}
			entityId = lastSelectedMo.get(PortfolioType.ID);
		} else if (portfolioLotIsSelected) {
			isLot = true;
			final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (lastSelectedMo == null) {
				MessageDialog.showMessageDialog(this, Message.error("msg.NoPortfolioGroupSelected"));
				return false;
			}
			entityId = lastSelectedMo.get(PortfolioLotType.ID);
		} else {
			entityId = ALL_ENTITIES;
		}

		// Index scope mapping: a chosen index gives indexSelected=true with that index's ID, "No
		// index" gives false with -1, and "All indexes" gives true with -1.
		boolean indexSelected = false;
		Integer indexId = ALL_ENTITIES;
		if (indexIsSelected) {
			final ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
			if (indexMo == null) {
				MessageDialog.showMessageDialog(this, Message.error("msg.Assimilation.IndexNotSelected"));
				return false;
			} else {
				indexSelected = true;
				indexId = indexMo.get(CompositeIndexType.ID);
			}
		} else if (!noIndexIsSelected) {
			indexSelected = true;
		}

		try {
			// The busy indicator is turned off in the finally block, so it is cleared even when
			// the launch throws.
			GUIUtils.busyOn(this);

			DataMgtBatchWrapper.getInstance().launchAssimilation(instrAMo.get(InstrumentType.ID), instrBMo.get(InstrumentType.ID), entityId, isLot, indexSelected, indexId,
					moAccess.getUserId());

		} catch (Exception ex) { // NOSONAR
			// Any launch failure is shown to the user, and the method returns false.
			ExceptionDialog.showException(ex);
			return false;
		} finally {
			GUIUtils.busyOff(this);
		}

		return false;
	}

	/**
	 * Builds the same instrument, scope and index values as commit, using the instrument from
	 * instrumentSelectionHandler. It adds an entity type for the audit query. Only a missing
	 * source instrument is checked here, not the target.
	 */
	private void showDetails(MoSelectionHandler selectionHandler, MoSelectionHandler instrumentSelectionHandler) {
		final ManagedObject instrAMo = instrumentSelectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
		if (instrAMo == null) {
			MessageDialog.showMessageDialog(this, Message.error("msg.Assimilation.SrcNotSelected"));
			return;
		}
		final Integer entityType;
		final Integer entityId;
		if (portfolioIsSelected) {
			entityType = TEntityTypeType.MO_PORTFOLIO.getId();
			final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (lastSelectedMo == null) {
				MessageDialog.showMessageDialog(this, Message.error("msg.NoPortfolioSelected"));
				return;
			}
			entityId = lastSelectedMo.get(PortfolioType.ID);
		} else if (portfolioLotIsSelected) {
			// Lots use the portfolio group entity type; portfolios and the "All" choice use the
			// portfolio entity type.
			entityType = TEntityTypeType.PORTFOLIO_GROUP;
			final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (lastSelectedMo == null) {
				MessageDialog.showMessageDialog(this, Message.error("msg.NoPortfolioGroupSelected"));
				return;
			}
			entityId = lastSelectedMo.get(PortfolioLotType.ID);
		} else {
			entityType = TEntityTypeType.MO_PORTFOLIO.getId();
			entityId = ALL_ENTITIES;
		}

		boolean indexSelected = false;
		Integer indexId = ALL_ENTITIES;
		if (indexIsSelected) {
			final ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
			if (indexMo == null) {
				MessageDialog.showMessageDialog(this, Message.error("msg.Assimilation.IndexNotSelected"));
				return;
			} else {
				indexSelected = true;
				indexId = indexMo.get(CompositeIndexType.ID);
			}
		} else if (!noIndexIsSelected) {
			indexSelected = true;
		}

		// A null index ID is sent when indexSelected is false. For example, "No index" sends null,
		// "All indexes" sends -1, and a chosen index sends its ID. Errors are shown as a plain
		// message and logged, and no dialog opens.
		try {
			// get assimilation details
			final AssimilationAudit assimilationAudit = instrumentService.getAssimilationAudit(instrAMo.get(InstrumentType.ID), entityType, entityId, indexSelected ? indexId : null);
			InstrAssimilDetailPanel instrAssimilDetailPanel = new InstrAssimilDetailPanel(moSet);
			instrAssimilDetailPanel.setValues(instrAMo.get(InstrumentType.NAME), assimilationAudit, entityType, entityId, indexSelected, indexId);
			createDialog(this, instrAssimilDetailPanel).setVisible(true);
		} catch (Exception ex) { // NOSONAR
			MessageDialog.showMessageDialog(this, ex.getMessage());
			LOG.error(ex);
		}
	}

	/**
	 * pack runs after the detail panel is added, so the dialog is sized to fit it.
	 */
	private ATRDialog createDialog(Component parentComponent, InstrAssimilDetailPanel instrAssimilDetailPanel) {
		ATRDialog dialog = new InstrAssimilDialog(parentComponent);
		dialog.getMainContainer().add(instrAssimilDetailPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setResizable(true);
		dialog.setTitle(ATRResource.getString("InstrAssim.DetailPanelTitle"));
		return dialog;
	}

	/**
	 * Modal dialog owned by the root window of the parent component. OK is hidden and Cancel is
	 * relabelled Close, so the dialog serves only as a read-only display.
	 */
	private static class InstrAssimilDialog extends ATRDialog {
		private InstrAssimilDialog(Component parentComponent) {
			super((Frame) SwingUtilities.getRoot(parentComponent), "", true);
			this.btCancel.setText(ATRResource.getString("button.Close"));
			this.btOk.setVisible(false);
		}

	}
}
