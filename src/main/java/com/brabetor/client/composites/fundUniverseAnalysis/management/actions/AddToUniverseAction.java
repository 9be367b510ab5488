/*
 * Opens a modal dialog that adds one composition record to the external MoSet for each share class
 * currently selected in the external selection handler. actionPerformed runs four steps in order:
 * createLocalMoSet gathers the source holdings, portfolio configs, benchmarks and composite
 * indices relevant to the selected shares into a fresh local MoSet; createLayout builds the
 * editors over that local set; initializeDefaultValue preselects a source; createDialog shows the
 * dialog. The dialog's choices go to a separate local selection handler, so the external selection
 * is untouched until OK. accept() validates the form, and the dismiss listener writes one record
 * per share.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.reference.ReferenceEntityPanelBuilder;
import com.brabetor.client.composites.fundUniverseAnalysis.management.AvailableEntitiesPanel;
import com.brabetor.client.composites.fundUniverseAnalysis.management.FundUniverseAnalysisManagementUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class AddToUniverseAction extends AbstractAction {

	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Read for the selected shares' link rows, and is also the set into which the new composition
	 * records are created.
	 */
	private final MoSet externalMoSet;
	private final MoSelectionHandler externalSelectionHandler;
	private final AvailableEntitiesPanel mainPanel;
	private final MoAccess moAccess;
	/**
	 * Rebuilt on every actionPerformed, so each dialog sees data for the shares selected at that
	 * moment.
	 */
	private MoSet localMoSet;
	/**
	 * Created once and shared by the dialog's combos, the reference panel and ReferenceRetriever,
	 * which reads the chosen reference back from it.
	 */
	private final MoSelectionHandler localSelectionHandler;
	private ATRDialog dialog;
	private AlertLabel addCompositionAlertLabel;
	private GUIDateComboBox beginDateComboBox;
	private GUIDateComboBox endDateComboBox;
	private JPanel addToUniversePanel;
	private JMoComboBox sourceHoldingComboBox;
	/**
	 * Union of the source holding ids linked to the selected shares; createLayout hands it to the
	 * source combo's filter.
	 */
	private Set<Integer> defaultSourceIds;
	private ReferenceEntityPanelBuilder.ReferenceEntityComponents referenceEntityComponents;


	public AddToUniverseAction(final MoAccess moAccess, final MoSet externalMoSet,
							   final MoSelectionHandler externalSelectionHandler, boolean isRightReadOnly,
							   AvailableEntitiesPanel mainPanel) {
		this.moAccess = moAccess;
		this.externalSelectionHandler = externalSelectionHandler;
		this.mainPanel = mainPanel;
		descriptionHandler = moAccess.getDescriptionHandler();

		this.externalMoSet = externalMoSet;
		localSelectionHandler = new MoSelectionHandler();

		// Enables the action only while at least one share class is selected and the user is not
		// read-only; a null single selection is mapped to an empty array, which disables it.
		externalSelectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				mosSelected(mo != null ? new ManagedObject[] {mo} : new ManagedObject[0]);
			}

			public void mosSelected(ManagedObject[] mos) {
				setEnabled(mos.length > 0 && !isRightReadOnly);
			}
		});

		// Stays disabled until the first selection event arrives.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The order matters: createLayout needs localMoSet and defaultSourceIds,
		// initializeDefaultValue needs the source combo, and createDialog needs the built panel.
		createLocalMoSet();
		createLayout();
		initializeDefaultValue();
		createDialog();
	}

	private void initializeDefaultValue() {
		// The default source depends on how many shares are selected; see
		// getDefaultSourceHoldingMo.
		MoList selectedShareMos = new MoList(externalSelectionHandler.getLastSelectedMos(PortfolioShareClassType.INSTANCE));
		sourceHoldingComboBox.setSelectedItem(getDefaultSourceHoldingMo(selectedShareMos));
		referenceEntityComponents.setSelectedReferenceMo(32, null);
	}

	private void createLayout() {
		// The refresh functor repacks the dialog when the reference panel changes its content;
		// dialog is still null during this first build because createDialog runs later.
		referenceEntityComponents = ReferenceEntityPanelBuilder.init(moAccess, localMoSet, localSelectionHandler)
				.withMainPanelFunctor(new ReferenceEntityPanelBuilder.MainPanelFunctor() {
			@Override
			public void refresh() {
				if (dialog != null) {
					dialog.pack();
				}
			}
		}).complete();

		JMoComboBox referenceTypeComboBox = referenceEntityComponents.getReferenceTypeComboBox();

		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
		// Offers TSourceHolding rows from the local set, filtered through defaultSourceIds, and
		// records the choice in localSelectionHandler.
		sourceHoldingComboBox = editorFactory.getSelectionComboBox(TSourceHoldingType.ID, new FundUniverseAnalysisManagementUtils.SourceMoFilter(defaultSourceIds), false,
				new SelectionChange.Default(TSourceHoldingType.INSTANCE, localSelectionHandler));
		beginDateComboBox = new GUIDateComboBox(moAccess.getLocale());
		beginDateComboBox.setName(MoGuiUtils.getFieldFullName(FUAManagementCompoType.BEGIN_DATE));
		endDateComboBox = new GUIDateComboBox(moAccess.getLocale());
		endDateComboBox.setName(MoGuiUtils.getFieldFullName(FUAManagementCompoType.END_DATE));
		addCompositionAlertLabel = new AlertLabel();
		addCompositionAlertLabel.setName("addCompositionAlertLabel");
		JPanel newManagementAlertPanel = new JPanel(new BorderLayout());
		newManagementAlertPanel.add(addCompositionAlertLabel, BorderLayout.CENTER);

		addToUniversePanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(FUAManagementCompoType.SOURCE_HOLDING_ID), sourceHoldingComboBox)
				.newRow()
				.add(referenceEntityComponents.getReferenceTypeLabel()).add(referenceTypeComboBox).newRow()
				.add(referenceEntityComponents.getReferenceEntityLabel()).add(referenceEntityComponents.getReferenceEntityPanel()).newRow()
				.add(descriptionHandler.getName(FUAManagementCompoType.BEGIN_DATE), beginDateComboBox).newRow()
				.add(descriptionHandler.getName(FUAManagementCompoType.END_DATE), endDateComboBox).newRow()
				.add(newManagementAlertPanel, 2).getFilledPanel();
		addToUniversePanel.setBorder(new TitledBorder(""));

		// Both combos are sized against the external set rather than the local one.
		JComboUtils.resize(sourceHoldingComboBox, externalMoSet);
		JComboUtils.resize(referenceTypeComboBox, externalMoSet);
	}

	private void createDialog() {
		// The parent frame is looked up from mainPanel's ancestors.
		dialog = new ATRDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, mainPanel),
				ATRResource.getString("fund.universe.analysis.management.composition.adding"), true, 1) {
				@Override
				protected boolean accept() {
					// Checks run in order (source, reference, date order) and stop at the first
					// failure; each failure shows a message, repacks so the label fits and returns
					// false so the dialog stays open.
					addCompositionAlertLabel.clear();
					// A source is mandatory; the field name is shown as the alert text.
					if (localSelectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE) == null) {
						addCompositionAlertLabel.error(descriptionHandler.getName(FUAManagementCompoType.SOURCE_HOLDING_ID));
						pack();
						return false;
					}
					FundUniverseAnalysisManagementUtils.ReferenceRetriever referenceRetriever = new FundUniverseAnalysisManagementUtils.ReferenceRetriever(localSelectionHandler);
					if (referenceRetriever.getReferenceId() == null) {
						addCompositionAlertLabel.error(ATRResource.getString("fund.universe.analysis.management.no.valid.reference"));
						pack();
						return false;
					}
					// The dates are compared only when both are filled in, so either date may be
					// left empty.
					if ((endDateComboBox.getDate() != null) && (beginDateComboBox.getDate() != null) &&
							(DateUtils.isBefore(endDateComboBox.getDate(), beginDateComboBox.getDate()))) {
						addCompositionAlertLabel.error(ATRResource.getString("end.date.greater.that.begin.date"));
						pack();
						return false;
					}
					return true;
				}
			};
		dialog.addDialogDismissListener(new DialogDismissListener() {
			@Override
			public void dialogDismissed(DialogDismissEvent evt) {
				if (evt.isCancelled()) {
					return;
				}

				// Reads the share selection again at dismiss time and creates one record per
				// share.
				MoList selectedShareMos = new MoList(externalSelectionHandler.getLastSelectedMos(PortfolioShareClassType.INSTANCE));
				// Assumes a source has been selected; accept() keeps the dialog open while no source
				// is selected.
				Integer sourceId = localSelectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE).get(TSourceHoldingType.ID);
				FundUniverseAnalysisManagementUtils.ReferenceRetriever referenceRetriever = new FundUniverseAnalysisManagementUtils.ReferenceRetriever(localSelectionHandler);
				for (ManagedObject selectedShareMo : selectedShareMos) {
					Integer shareId = selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
					// A per-share copy, so replacing the preferred-source marker for one share
					// does not change the value used for the next share. With two shares whose
					// preferred sources are 7 and 9, choosing the marker entry yields two records
					// with sources 7 and 9.
					Integer compoSourceId = sourceId;
					// Integer.MIN_VALUE marks the "preferred source" entry: use each share's own preferred source
					if (IntegerUtils.equals(Integer.valueOf(Integer.MIN_VALUE), compoSourceId)) {
						compoSourceId = selectedShareMo.get(PortfolioShareClassType.PREFERRED_SOURCE_ID);
					}
					// Each record gets a fresh id from moAccess, is created empty, then filled
					// field by field; reference and dates are the same for every record.
					Key compositionKey = KeyBuilder.createSingle(FUAManagementCompoType.INSTANCE, moAccess.getNextId(FUAManagementCompoType.INSTANCE));
					externalMoSet.create(compositionKey);
					externalMoSet.update(compositionKey, FUAManagementCompoType.FUA_MANAGEMENT_ID, mainPanel.getManagementId());
					externalMoSet.update(compositionKey, FUAManagementCompoType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
					externalMoSet.update(compositionKey, FUAManagementCompoType.ENTITY_ID, shareId);
					externalMoSet.update(compositionKey, FUAManagementCompoType.REFERENCE_TYPE_ID, referenceRetriever.getReferenceTypeId());
					externalMoSet.update(compositionKey, FUAManagementCompoType.REFERENCE_ID, referenceRetriever.getReferenceId());
					externalMoSet.update(compositionKey, FUAManagementCompoType.SOURCE_HOLDING_ID, compoSourceId);
					externalMoSet.update(compositionKey, FUAManagementCompoType.BEGIN_DATE, beginDateComboBox.getDate());
					externalMoSet.update(compositionKey, FUAManagementCompoType.END_DATE, endDateComboBox.getDate());
				}
				// Runs once after all records are created, so the panel shows the new compositions
				// together.
				mainPanel.clearSelection();
				mainPanel.refreshUniverseComposition();
			}
		});

		dialog.getMainContainer().add(addToUniversePanel);
		dialog.setResizable(false);
		dialog.pack();
		dialog.centerFrame();
		dialog.setVisible(true);
	}

	/**
	 * With more than one share selected, returns the synthetic preferred-source entry (id
	 * Integer.MIN_VALUE) that createLocalMoSet added; otherwise follows the single share's
	 * PREFERRED_SOURCE_ID link into the local set, which holds the cached source holdings.
	 */
	private ManagedObject getDefaultSourceHoldingMo(MoList selectedShareMos) {
		if (selectedShareMos.size() > 1) {
			return localMoSet.getAll(TSourceHoldingType.INSTANCE, new MoFieldFilter(TSourceHoldingType.ID, Integer.valueOf(Integer.MIN_VALUE))).getFirstOrNull();
		}
		else {
			return MoLinkUtils.findTargetMo(selectedShareMos.getFirstOrNull(), PortfolioShareClassType.PREFERRED_SOURCE_ID, localMoSet);
		}
	}

	private void createLocalMoSet() {
		MoList selectedShareMos = new MoList(externalSelectionHandler.getLastSelectedMos(PortfolioShareClassType.INSTANCE));
		createDefaultSourceIds(selectedShareMos);
		Set<Integer> availablePortfConfigIds = getAvailablePortfConfigIds(selectedShareMos);
		// Combines the cached typology rows, the portfolio configs and their language rows limited
		// to the shares' config ids, every benchmark and composite index from the external set,
		// and the synthetic source entry.
		localMoSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(new ObjectType[] {TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE}))
				.addAll(externalMoSet.getAll(TPortfConfigType.INSTANCE, new InMoFilter(TPortfConfigType.ID, availablePortfConfigIds)))
				.addAll(externalMoSet.getAll(TPortfConfigLgType.INSTANCE, new InMoFilter(TPortfConfigLgType.ID, availablePortfConfigIds)))
				.addAll(externalMoSet.getAll(BenchmarkType.INSTANCE))
				.addAll(externalMoSet.getAll(CompositeIndexType.INSTANCE))
				.add(getPrefferedSourceMo(selectedShareMos))
				.getMoSet();


	}

	private void createDefaultSourceIds(MoList selectedShareMos) {
		// A new set on each call; the HashSet removes ids shared by several shares.
		defaultSourceIds = new HashSet<Integer>();
		for (ManagedObject selectedShareMo : selectedShareMos) {
			// Collects the SOURCE_HOLDING_ID values of the ShareSourceHolding rows whose share id
			// matches this share.
			defaultSourceIds.addAll(externalMoSet.getAll(ShareSourceHoldingType.INSTANCE,
					new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)))
					.getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID));
		}
	}

	private ManagedObject getPrefferedSourceMo(MoList selectedShareMos) {
		// The synthetic entry exists only when several shares are selected; name and code use the
		// same localized text, and its id is the marker tested in the dismiss listener.
		if (selectedShareMos.size() > 1) {
			return ManagedObjectBuilder.init(TSourceHoldingType.INSTANCE)
					.set(TSourceHoldingType.ID, Integer.MIN_VALUE)
					.set(TSourceHoldingType.EXT_NAME, ATRResource.getString("prefered.source"))
					.set(TSourceHoldingType.EXT_CODE, ATRResource.getString("prefered.source")).getMo();
		}
		else {
			return ManagedObject.NULL;
		}
	}

	/**
	 * Gathers the PORTF_CONFIG_ID values of the ATTRLinkAttrPtfBench rows whose ATPTF_ID equals
	 * each selected share's portfolio id. The result limits both the config rows and their
	 * language rows in the local set.
	 */
	private Set<Integer> getAvailablePortfConfigIds(MoList selectedShareMos) {
		Set<Integer> availablePortfConfigIds = new HashSet<Integer>();
		for (ManagedObject selectedShareMo : selectedShareMos) {
			availablePortfConfigIds.addAll(externalMoSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
					new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedShareMo.get(PortfolioShareClassType.PORTF_ID)))
					.getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
		}
		return availablePortfConfigIds;
	}
}
