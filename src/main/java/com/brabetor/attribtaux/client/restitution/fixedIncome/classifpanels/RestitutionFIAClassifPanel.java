/*
 * Shows the fixed-income attribution results of one portfolio, configuration, calculation date and
 * frequency as a tabbed Swing view, grouped by a user classification. The constructor loads the
 * result MOs, either from a supplied simulation MoSet or by a database query, into one shared
 * MoSet along with typologies and the related MOs, and picks the root result. It then lays out an
 * information panel, the tabs and an alert label. Every tab is rebuilt by createTabbedPanels from
 * that MoSet, the current root result and a fresh HierarchyManager. Model changes, filter
 * refreshes, resegmentation and off-portfolio expansion all go through that rebuild;
 * resegmentation and off-portfolio expansion first replace parts of the MoSet through
 * resetMoSetAndTreeTable.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.topx.RestitutionTopXPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.topx.ResultValueCriteriaType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.FIAClassifLoadFactory;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel.CompositionPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel.OpenFrameAction;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel.PriceIncomePanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel.SynthesisPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.FixedIncomeResultsPanel;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.interfaces.fia.operations.FixedIncomeAggregationOpeContext;
import com.brabetor.interfaces.fia.operations.OffPortfolioAuditToolOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.GroupOnlyFilter;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only panel whose tab contents follow the selected table model instance through
 * getCurrentModelId and newModelSelected.
 */
public class RestitutionFIAClassifPanel extends AbstractJMoPanel implements TableModelChangesListener {
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by the tree tables of every tab; its listener on result MOs refreshes the alert label
	 * about off-portfolio configurations.
	 */
	private final MoSelectionHandler treeTablesSelectionHandler;
	private final TableModelInstanceProvider techWrapper;
	private final MoAccess moAccess;
	private final MessageParamStringifier messageParamStringifier;
	/**
	 * All currently displayed MOs.
	 */
	private MoSet moSet;
	/**
	 * Root result MO of the displayed hierarchy.
	 */
	private ManagedObject rootResultMo;
	/**
	 * Field accessors for the result object type, taken from that type's additional data and used
	 * for every field read in this class.
	 */
	private final AttrResult result;
	/**
	 * The portfolio, configuration, calculation date and frequency below are read from the result
	 * MO passed in, and they key both the result query and the operation contexts.
	 */
	private final Integer portfConfigId;
	private final DoubleField ptfWeightField;
	private final ObjectType resultObjectType;
	private final AttributionParameters parameters;
	private final ObjectType tableObjectType;
	private final Integer portfId;
	private final Date calculDate;
	private final Integer frequencyId;
	/**
	 * True when a result MoSet was supplied; the data then comes from that set and no result query
	 * is run.
	 */
	private final boolean simulation;
	/**
	 * Classification id, taken from the first loaded result and replaced when the user resegments.
	 */
	private Integer segmentId = null;
	/**
	 * Floor handed to the composition tree table; applyFilterCriteria sets its value with a
	 * tolerance of 0.0001.
	 */
	private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();
	/**
	 * Replaced on each tab rebuild; the right-hand tables of the synthesis and price income tabs
	 * are linked to it.
	 */
	private JMoTreeTable compositionTabTreeTable;
	private Integer modelId;
	/**
	 * Classification linked from the initial root result; when it is null, resegmentation is
	 * disabled and a restriction message is shown.
	 */
	private final ManagedObject defaultClassificationMo;
	/**
	 * Rebuilt by every createTabbedPanels call; initialiseSelection and expandOffPortfolioSecurity
	 * read it.
	 */
	private HierarchyManager hierarchyManager;
	private FixedIncomeResultsPanel summaryPanel;
	/**
	 * Stays NULL_CONSTRAINT in simulation; otherwise it holds the result query and is passed to
	 * the top X panels.
	 */
	private Constraint resultConstraint = Constraint.NULL_CONSTRAINT;
	/**
	 * Created once, then emptied and refilled on each rebuild.
	 */
	private JPanel treeTablePanel;
	private JTabbedPane tabbedPanel;
	private final AlertLabel alertLabel = new AlertLabel();
	/**
	 * Grows with each off-portfolio expansion; no shown code removes ids from it. It is passed to
	 * the composition, synthesis and price income panels.
	 */
	private final Set<Integer> offPortfolioAdditionalInstrumentIds = new HashSet<>();
	private InformationPanel informationPanel;
	/**
	 * Drives the characteristics labels of the information panel and is kept apart from the
	 * tree-table selection.
	 */
	private final MoSelectionHandler selectionHandlerForCharacteristicsLabels = new MoSelectionHandler();
	private FixedIncomeResultsPanel priceIncomeResultsPanel;
	private RestitutionTopXPanel restitutionTopXPanelByInstr;
	private RestitutionTopXPanel restitutionTopXPanelByBucket;

	/**
	 * The order matters: loadData must fill moSet before getRootResult, the message stringifier
	 * and the default classification lookup read it, and createLayout needs all three.
	 */
	private RestitutionFIAClassifPanel(ManagedObject resultMo, DoubleField ptfWeightField, TechWrapper techWrapper,
									   MoAccess moAccess, MoSet resultMoset, ObjectType tableObjectType,
									   AttributionParameters parameters) {
		// A null result MoSet means a stored result is being viewed.
		this.simulation = (resultMoset != null);
		this.resultObjectType = resultMo.getObjectType();
		this.parameters = parameters;
		this.result = resultObjectType.getAdditionalData(AttrResult.ID);
		this.ptfWeightField = ptfWeightField;
		this.tableObjectType = tableObjectType;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.treeTablesSelectionHandler = new MoSelectionHandler();
		this.techWrapper = techWrapper;
		this.moAccess = moAccess;
		this.moAccess.loadCurrenciesWithValuationPoint();
		this.portfId = resultMo.get(result.getPortfolioField());
		this.portfConfigId = resultMo.get(result.getConfigurationField());
		this.calculDate = resultMo.get(result.getCalculDateField());
		this.frequencyId = resultMo.get(result.getFrequencyField());
		// The table model instance starts at the default one for the table type and changes
		// through newModelSelected.
		this.modelId = techWrapper.getDefaultTableModelInstance(tableObjectType);
		loadData(resultMoset);
		this.rootResultMo = getRootResult();
		// initialise message param stringifer using all MOs available in memory
		this.messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		// Looked up in moSet through the root result's classification link; the result may be
		// null, and createLayout handles that case.
		defaultClassificationMo = MoLinkUtils.findTargetMo(rootResultMo, result.getUdSegmentField(), moSet);
		createLayout();
	}

	/**
	 * Opens stored results: there is no simulation MoSet and the attribution parameters are null.
	 */
	public static RestitutionFIAClassifPanel initialise(ManagedObject resultMo, TechWrapper techWrapper,
														MoAccess moAccess) {
		ObjectType objectType = resultMo.getObjectType();
		return new RestitutionFIAClassifPanel(resultMo, FiaClassifPanelUtils.getPortfWeighting(objectType), techWrapper,
				moAccess, null, FiaClassifPanelUtils.getTableType(objectType), null);
	}

	/**
	 * Opens simulated results held in resultsMoSet; the parameters are used when building the
	 * title.
	 */
	public static RestitutionFIAClassifPanel initialiseForSimulation(ManagedObject resultMo, MoSet resultsMoSet,
																	 AttributionParameters parameters, TechWrapper techWrapper, MoAccess moAccess) {
		ObjectType objectType = resultMo.getObjectType();
		return new RestitutionFIAClassifPanel(resultMo, FiaClassifPanelUtils.getPortfWeighting(objectType), techWrapper,
				moAccess, resultsMoSet, FiaClassifPanelUtils.getTableType(objectType), parameters);
	}

	/**
	 * Nothing on this panel is edited, so it never reports changes.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Nothing to save; it always returns false.
	 */
	public boolean commit() {
		return false;
	}

	@Override
	public Integer getCurrentModelId() {
		return modelId;
	}

	/**
	 * Rebuilds all tabs with the new model instance. The tree state, the selected tab index and
	 * the selected result are captured before treeTablePanel is emptied, because the rebuild
	 * replaces the tables holding them.
	 */
	public void newModelSelected(ObjectType tableType, Integer modelId) {
		this.modelId = modelId;
		// nothing to rebuild while no data has been loaded
		if (moSet == null) {
			return;
		}

		// Rebuild all tabs with the new model instance, keeping the composition tree state,
		// the selected tab and the selected MO.

		JMoTreeTableState currentState = null;
		// No composition table exists when the hierarchy manager could not be built, so there is
		// no state to save.
		if (compositionTabTreeTable != null) {
			currentState = compositionTabTreeTable.getCurrentState();
		}
		ManagedObject lastSelectedMo = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
		// The index can be restored because the tabs are built in the same order, and how many
		// there are depends only on the result object type.
		int currentSelectedTab = tabbedPanel.getSelectedIndex();
		treeTablePanel.removeAll();
		// Adds a new tabbed pane to the existing treeTablePanel and reassigns
		// compositionTabTreeTable, which is why the saved state is applied after this call.
		createTabbedPanels();
		if (currentState != null) {
			currentState.applyOn(compositionTabTreeTable);
		}
		revalidate();
		tabbedPanel.setSelectedIndex(currentSelectedTab);
		if (lastSelectedMo != null) {
			treeTablesSelectionHandler.forceSelect(lastSelectedMo);
		}
	}

	/**
	 * Selects the first result whose group and instrument both match; a null instrId matches group
	 * rows only, because Utils.equals is applied to both fields. It does nothing before the
	 * hierarchy exists or when no row matches.
	 */
	public void initialiseSelection(Integer udGroupId, Integer instrId) {
		if (hierarchyManager == null || compositionTabTreeTable == null) {
			return;
		}
		List<ManagedObject> mos = moSet.getAll(resultObjectType, mo -> {
			Integer currentGroupId = mo.get(result.getUserDefinedGroupField());
			Integer currentInstrId = mo.get(result.getInstrumentField());
			return Utils.equals(udGroupId, currentGroupId) && Utils.equals(instrId, currentInstrId);
		});
		if (mos.isEmpty()) {
			return;
		}
		ManagedObject resultMo = mos.get(0);
		compositionTabTreeTable.expandAndSelect(resultMo.getKey());
	}

	/**
	 * Fills moSet and segmentId. In simulation the supplied MoSet must hold at least one result,
	 * because results.get(0) is then read without a guard.
	 */
	private void loadData(MoSet resultMoset) {
		List<ManagedObject> results = new ArrayList<>();
		// If we are in simulation then we use the result Moset
		if (simulation) {
			results.addAll(resultMoset.getAll(result.getObjectType()));
		} else {
			// Load the results of the selected portfolio, calculation date, frequency and config
			resultConstraint = Constraints.and(
					Constraints.equal(result.getPortfolioField(), portfId),
					Constraints.equal(result.getCalculDateField(), calculDate),
					Constraints.equal(result.getFrequencyField(), frequencyId),
					Constraints.equal(result.getConfigurationField(), portfConfigId)
			);
			// The query's rows go into results, so the empty check below applies only to stored
			// results.
			results.addAll(moAccess.runQueries(
					moAccess.startQuery(resultObjectType, resultConstraint).selectAll()));

			// no result: keep an empty MoSet
			if (results.isEmpty()) {
				// segmentId stays null here, so getRootResult falls back to its dummy root.
				this.moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
				return;
			}
		}

		// The classification id is taken from the first result only.
		ManagedObject resultMo = results.get(0);
		segmentId = resultMo.get(result.getUdSegmentField());
		// Outside simulation resultMoset is null, and the factory is given it as is.
		FIAClassifLoadFactory fiaClassifLoadFactory = new FIAClassifLoadFactory(moAccess, resultMoset);
		MoQuery[] moQueries = fiaClassifLoadFactory.create(portfId, segmentId, portfConfigId, frequencyId, calculDate, result);
		// The MoSet combines the results, the initial MOs of two internal typologies, the cached
		// typologies, and whatever the factory queries return.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(results)
				.addAll(TXtremCaseType.INSTANCE.getInitialMos())
				.addAll(getTypologiesFromCache())
				.addAll(TCalculatedEffectTypeType.INSTANCE.getInitialMos())
				.addAll(moAccess.runQueries(moQueries))
				.getMoSet();
	}

	/**
	 * Labels and reference data read from the client cache, not queried.
	 */
	private Collection<? extends ManagedObject> getTypologiesFromCache() {
		return moAccess.getFromCache(
				TFrequencyType.INSTANCE,
				TFrequencyLgType.INSTANCE,
				TPortfConfigType.INSTANCE,
				TPortfConfigLgType.INSTANCE,
				TInstrumentTypeType.INSTANCE,
				TInstrumentTypeLgType.INSTANCE,
				TechUserType.INSTANCE,
				TSysInstrTypeType.INSTANCE,
				TSysInstrTypeLgType.INSTANCE,
				TExternalCodeTypeLgType.INSTANCE,
				TExternalCodeTypeType.INSTANCE,
				TValuationPointType.INSTANCE,
				TCurrencyType.INSTANCE,
				TCurrencyLgType.INSTANCE
		);
	}

	/**
	 * Get the root result MO, or a dummy result MO when there is none
	 */
	private ManagedObject getRootResult() {
		// The root row is the one whose group id equals the classification id and whose instrument
		// is null. For example, with segmentId 7 it is the result with group 7 and no instrument.
		List<ManagedObject> rootResults = moSet.getAll(resultObjectType,
				resultMo -> Utils.equals(segmentId, resultMo.get(result.getUserDefinedGroupField()))
						&& resultMo.get(result.getInstrumentField()) == null);
		if (!rootResults.isEmpty()) {
			return rootResults.get(0);
		} else {
			// The dummy root with group -1 is not added to moSet; it only gives the hierarchy and
			// the labels something to hang on.
			return ManagedObjectBuilder.init(resultObjectType).set(result.getUserDefinedGroupField(), -1).getMo();
		}
	}

	/**
	 * The operation context is created once, and each resegmentation reuses it with a new
	 * segmentation id.
	 */
	protected void createLayout() {

		FixedIncomeAggregationOpeContext operationContext = FixedIncomeAggregationOpeContext.init(resultObjectType,
				new MoOperationErrorCallbackDialog(this))
				.setReference(portfId, portfConfigId, calculDate, frequencyId);

		setLayout(new BorderLayout());

		ActionListener actionListener = getActionListener(operationContext, selectionHandlerForCharacteristicsLabels);
		// informationPanel must exist before createTabbedPanels runs, because the off-portfolio
		// filter built there reads its checkbox.
		informationPanel = new InformationPanel(moSet, descriptionHandler, result)
				.createInformationPanel(selectionHandlerForCharacteristicsLabels, simulation, actionListener, createRefreshButton());
		add(informationPanel,BorderLayout.NORTH );
			// Create the tabs for composition, synthesis, price income and top X
		add(createTabbedPanels(), BorderLayout.CENTER);
		add(alertLabel, BorderLayout.SOUTH);

		// Set label selection
		selectionHandlerForCharacteristicsLabels.select(rootResultMo);
		// Set tree table selection
		treeTablesSelectionHandler.forceSelect(rootResultMo);

		// if there is no default classification MO
		if (defaultClassificationMo == null) {
			// The message shows the root's group id, which is -1 when the dummy root is in use.
			String restrictionMessage = ATRResource.getString("group.management.restricted") + " [" + rootResultMo.get(result.getUserDefinedGroupField()) + "]";
			informationPanel.setDefaultClassificationTxt(restrictionMessage);
			informationPanel.getSegmBtn().setEnabled(false);
			informationPanel.getSegmBtn().setToolTipText(restrictionMessage + "...");
		} else if(!simulation) {
			selectionHandlerForCharacteristicsLabels.select(defaultClassificationMo);
			informationPanel.setDefaultClassificationTxt(
					descriptionHandler.getStringifier(UdSegmentType.INSTANCE).toString(defaultClassificationMo, moSet));
		}
		// The listener is registered after the initial forceSelect, so that first selection does
		// not update the alert label.
		initListeners();
	}

	private void initListeners() {
		treeTablesSelectionHandler.addListener(resultObjectType, (MoSingleSelectionListener) mo -> {
			updateMasterConfigurationLabel(mo);
		});
	}

	/**
	 * Replaces the MOs of the given types in moSet; a null list leaves those types untouched and
	 * an empty list clears them. The root result is then recomputed and the tabs rebuilt. The
	 * composition tree state is not carried over.
	 */
	private void resetMoSetAndTreeTable(List<ManagedObject> resultMos, List<ManagedObject> segmentationMos, List<ManagedObject> instrumentMos) {
		this.treeTablePanel.removeAll();
		// The resegmentation listener passes empty lists, so the tabs are shown empty while the
		// operation runs.
		this.moSet.reset(new ObjectType[]{resultObjectType}, resultMos);
		if (segmentationMos != null) {
			this.moSet.reset(new ObjectType[]{UdGroupType.INSTANCE,
					UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE}, segmentationMos);
		}

		if (instrumentMos != null) {
			this.moSet.reset(new ObjectType[]{ATTRInstrRefType.INSTANCE}, instrumentMos);
		}

		this.rootResultMo = getRootResult();
		createTabbedPanels();
		revalidate();
	}

	private JButton createRefreshButton() {
		final JButton filterCriteriaRefreshButton = new JButton(ATRResource.getString("button.refresh"), IconsResource.getImageIcon("refresh.icon"));
		// The refresh button applies the floor and the off-portfolio checkbox through
		// applyFilterCriteria.
		filterCriteriaRefreshButton.addActionListener(e -> applyFilterCriteria());
		return filterCriteriaRefreshButton;
	}

	/**
	 * Does nothing until both result panels exist, that is, after a createTabbedPanels call that
	 * got past the hierarchy check.
	 */
	private void applyFilterCriteria() {
		if (summaryPanel == null || priceIncomeResultsPanel == null) {
			return;
		}

		// The floor text box is validated before its value is read.
		informationPanel.getFloorTextBox().validateInput();
		double doubleValue = informationPanel.getFloorTextBox().getValue();
		summaryPanel.setFloor(doubleValue);
		priceIncomeResultsPanel.setFloor(doubleValue);

		// For example, entering 0.5 sets the composition floor to 0.5 with tolerance 0.0001 and
		// passes 0.5 to both result panels.
		floor.setValue(doubleValue, 0.0001);

		// keep tree table selection to reset it later
		ManagedObject lastSelectedMo = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);

		boolean hideOffPortfolioSecuritiesCheckBoxIsSelected = informationPanel.getHideOffPortfolioSecuritiesCheckBox().isSelected();
		// Only a change of the hide-off-portfolio checkbox since the last refresh triggers a full
		// rebuild. The rebuild creates new result panels, so the floor is applied to them again.
		if (informationPanel.isLastHideOffPortfolioSecuritiesState() != hideOffPortfolioSecuritiesCheckBoxIsSelected) {
			informationPanel.setLastHideOffPortfolioSecuritiesState(hideOffPortfolioSecuritiesCheckBoxIsSelected);
			newModelSelected(tableObjectType, modelId);
			summaryPanel.setFloor(doubleValue);
			priceIncomeResultsPanel.setFloor(doubleValue);
		}

		// reset selections
		if (lastSelectedMo == null) {
			treeTablesSelectionHandler.clearSelection(resultObjectType);
		} else {
			treeTablesSelectionHandler.forceSelect(lastSelectedMo);
		}
		updateUI();
	}

	/**
	 * Builds the action for the information panel's resegmentation button; a cancelled dialog
	 * returns null and leaves the view unchanged. busyOff runs in the finally block, so the busy
	 * state ends even when the operation throws.
	 */
	@NotNull
	private ActionListener getActionListener(FixedIncomeAggregationOpeContext operationContext, MoSelectionHandler selectionHandlerForCharacteristicsLabels) {
		return e -> {
			ManagedObject segmentMo = askSegmentation();
			if (segmentMo == null) {
				return;
			}
			try {
				GUIUtils.busyOn(this);
				this.resetMoSetAndTreeTable(Collections.emptyList(), Collections.emptyList(), null);
				// Instrument MOs are passed as null and kept; only results and segmentation data
				// are replaced.
				segmentId = segmentMo.get(UdSegmentType.ID);
				operationContext.setNewSegmentation(segmentId);
				moAccess.runOperation(operationContext);

				// Loads the groups and hierarchy of the new classification so the rebuilt tree can
				// place the new results.
				List<ManagedObject> segmentationMos = moAccess.runQueries(FIAClassifLoadFactory.createMoQueryToloadSegmentationData(segmentId, moAccess));
				List<ManagedObject> resultMos = operationContext.getResults();
				this.resetMoSetAndTreeTable(resultMos, segmentationMos, null);
				// The root changed during the reset, so the labels are pointed at the new root.
				selectionHandlerForCharacteristicsLabels.select(rootResultMo);
			} finally {
				GUIUtils.busyOff(this);
			}
		};
	}

	/**
	 * Shows a modal dialog for picking a new classification and returns it, or null on cancel or
	 * when nothing is selected.
	 */
	private ManagedObject askSegmentation() {
		MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
		JMoEditorFactory localEditorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
		// Only segments of the instrument-classification type are offered.
		MoFilter moFilter = udSegmentMo -> TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID));
		JMoComboBox classificationCombo = localEditorFactory.getSelectionComboBox(UdSegmentType.ID, moFilter, false, SelectionChange.NULL);
		classificationCombo.setName("classificationCombo");

		JButton resetButton = new JButton(ATRResource.getString("reset.toDefault.value"), IconsResource.getImageIcon("clear.icon"));
		resetButton.setName("resetButton");
		// Resets the combo to the classification of the initial root result.
		resetButton.addActionListener(e -> {
			classificationCombo.clearSelection();
			classificationCombo.setEnabled(true);
			classificationCombo.setSelectedItem(defaultClassificationMo);
		});

		// Dialog content: new classification, configuration and default classification
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("new.classification"), classificationCombo, 2)
				.newRow()
				.add(localEditorFactory, result.getConfigurationField(), false, true, 2)
				.newRow()
				.add(ATRResource.getString("default.classification"), localEditorFactory.getJMoLabel(UdSegmentType.EXT_NAME))
				.add(GUIGridPanelBuilder.init().add(resetButton).insertGlue().getFilledPanel())
				.getFilledPanel();

		// Compute default value for combobox
		localSelectionHandler.select(rootResultMo);
		localSelectionHandler.select(defaultClassificationMo);
		// The combo starts on the current root's classification, which differs from the default
		// after a resegmentation.
		classificationCombo.setSelectedItem(MoLinkUtils.findTargetMo(rootResultMo, result.getUdSegmentField(), moSet));

		// Show dialog box & wait for user choice
		JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		final JDialog dialog = opt.createDialog(this, ATRResource.getString("RestitutionTauxFrame.resegmentation"));
		opt.selectInitialValue();
		classificationCombo.requestFocus();
		dialog.setVisible(true);
		dialog.dispose();
		ManagedObject classificationMo = null;
		// JOptionPane returns 0 for OK; comparing from Integer.valueOf(0) also covers a null value
		// when the dialog is closed.
		if (Integer.valueOf(0).equals(opt.getValue())) {
			final Object selectedItem = classificationCombo.getSelectedItem();
			if (selectedItem != null) {
				classificationMo = (ManagedObject) selectedItem;
			}
		}
		return classificationMo;
	}

	/**
	 * Title text giving the root result's begin and end dates, completed with the currency through
	 * FiaClassifPanelUtils.
	 */
	private String createTitle() {
		String title = Message.info("msg.restitution.fromTo")
				.set("FROM", rootResultMo.get(result.getBeginDateField()))
				.set("TO", rootResultMo.get(result.getEndDateField()))
				.format(messageParamStringifier);

		return FiaClassifPanelUtils.getTitleWithCurrencyWithIsoCode(title, moSet, parameters, simulation, portfConfigId);
	}

	/**
	 * Declares two levels over the results: groups nested through the UdHierarchy ancestor and
	 * group links, then instrument rows under their group, kept only when instrumentMoFilter
	 * accepts them. Siblings are ordered by ClassificationSorter, and the tree is rooted at
	 * rootResultMo.
	 */
	private HierarchyManager getHierarchyManager(MoFilter instrumentMoFilter) {
		HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet);
		return builder.declare(result.getUserDefinedGroupField(),
						result.getUserDefinedGroupField(), UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID, new GroupOnlyFilter(result), new GroupOnlyFilter(result))
				.declare(result.getUserDefinedGroupField(), result.getUserDefinedGroupField(), new GroupOnlyFilter(result), instrumentMoFilter)
				.registerSorter(resultObjectType, new ClassificationSorter(result.getUserDefinedGroupField(), result.getInstrumentField(), moSet))
				.get(rootResultMo);
	}

	/**
	 * Create all the panels for each tab
	 * (Composition, Synthesis, Price income and, when supported, Top X by security and by bucket)
	 */
	private JPanel createTabbedPanels() {
		// The container and its border title are built only on the first call; later calls reuse
		// them.
		if (treeTablePanel == null) {
			treeTablePanel = new JPanel(new BorderLayout());
			treeTablePanel.setName(tableObjectType.getName());
			treeTablePanel.setBorder(new TitledBorder(createTitle()));
		}

		GuiTabbedPanelBuilder tabbedPaneBuilder = GuiTabbedPanelBuilder.initHorizontal();

		// The filter is given the hide-off-portfolio checkbox and the portfolio weight field, and
		// the hierarchy and the by-instrument top X tab share it.
		MoFilter instrumentMoFilter = new OffPortfolioSecuritiesFilter(result, informationPanel.getHideOffPortfolioSecuritiesCheckBox(), ptfWeightField);
		hierarchyManager = getHierarchyManager(instrumentMoFilter);

		// A null hierarchy leaves treeTablePanel without tabs, so compositionTabTreeTable and the
		// result panels keep their previous values.
		if (hierarchyManager == null) {
			MessageDialog.showMessageDialog(this, Message.error("msg.noTableModelFound"));
			return treeTablePanel;
		}
		// One action, shared by every tab, for opening detail frames from the selected result.
		OpenFrameAction openFrameAction = new OpenFrameAction(result, resultObjectType, treeTablesSelectionHandler,
				moAccess, rootResultMo, portfConfigId);

		// 1. Compo tab

		final CompositionPanel compositionPanel = new CompositionPanel(tableObjectType, techWrapper, modelId,
				moSet, treeTablesSelectionHandler, moAccess, this, resultObjectType)
				.createCompositionTreeTable(simulation, openFrameAction, floor, offPortfolioAdditionalInstrumentIds, hierarchyManager);
		compositionTabTreeTable = compositionPanel.getCompositionTabTreeTable();

		tabbedPaneBuilder.add(ATRResource.getString("RestitutionTauxFrame.btComposition"), compositionPanel);

		//2. synthesis

		final SynthesisPanel synthesisPanel = new SynthesisPanel(tableObjectType, techWrapper, modelId, moSet, moAccess, resultObjectType, treeTablesSelectionHandler, this)
				.createPanel(simulation, openFrameAction, hierarchyManager, offPortfolioAdditionalInstrumentIds, portfId, portfConfigId);
		JMoTreeTable rightTreeTable = synthesisPanel.getRightTreeTable();

		// Synchronize selection and expension state for both left and right tables
		JMoTreeTableBuilder.linkSelections(compositionTabTreeTable, rightTreeTable);
		JMoTreeTableBuilder.linkSelections(rightTreeTable, compositionTabTreeTable);
		JMoTreeTableBuilder.linkExpansion(compositionTabTreeTable, rightTreeTable);
		JMoTreeTableBuilder.linkExpansion(rightTreeTable, compositionTabTreeTable);

		// Kept so applyFilterCriteria can push the floor to it.
		summaryPanel = synthesisPanel.getResultsPanel();

		tabbedPaneBuilder.add(ATRResource.getString("RestitutionTauxFrame.Synthese"), synthesisPanel);

		//3. price income tab

		final PriceIncomePanel priceIncomePanel = new PriceIncomePanel(tableObjectType, techWrapper, modelId, moSet, moAccess, resultObjectType, treeTablesSelectionHandler, this)
				.createPanel(simulation, openFrameAction, hierarchyManager, offPortfolioAdditionalInstrumentIds, portfId, portfConfigId);
		JMoTreeTable priceIncomeRightTreeTable = priceIncomePanel.getRightTreeTable();

		// Synchronize selection and expension state for both composition and price income tables
		JMoTreeTableBuilder.linkSelections(compositionTabTreeTable, priceIncomeRightTreeTable);
		JMoTreeTableBuilder.linkSelections(priceIncomeRightTreeTable, compositionTabTreeTable);
		JMoTreeTableBuilder.linkExpansion(compositionTabTreeTable, priceIncomeRightTreeTable);
		JMoTreeTableBuilder.linkExpansion(priceIncomeRightTreeTable, compositionTabTreeTable);

		priceIncomeResultsPanel = priceIncomePanel.getResultsPanel();

		tabbedPaneBuilder.add(ATRResource.getString("RestitutionTauxFrame.PriceIncome"), priceIncomePanel);


		// The two top X tabs exist only for result types that ResultValueCriteriaType supports.
		if (ResultValueCriteriaType.getSupportedObjectTypes().contains(result.getObjectType())) {
			restitutionTopXPanelByInstr = createTopXPanelByInstr(instrumentMoFilter);
			tabbedPaneBuilder.add(ATRResource.getString("Restitution.topx.by.security"), restitutionTopXPanelByInstr);
			restitutionTopXPanelByBucket = createTopXPanelByBucket();
			tabbedPaneBuilder.add(ATRResource.getString("Restitution.topx.by.bucket"), restitutionTopXPanelByBucket);
		}

		tabbedPanel = tabbedPaneBuilder.getPanel();

		treeTablePanel.add(tabbedPanel);

		return treeTablePanel;
	}

	/**
	 * The state of the previous top X panel, if any, is carried into the new one so a rebuild
	 * keeps the user's settings.
	 */
	private RestitutionTopXPanel createTopXPanelByInstr(MoFilter instrumentMoFilter) {
		return RestitutionTopXPanel.init(moSet, portfId, descriptionHandler, resultConstraint, rootResultMo, result, moAccess, hierarchyManager, simulation)
				.withAdditionalFilter(instrumentMoFilter)
				.withState(this.restitutionTopXPanelByInstr != null ? this.restitutionTopXPanelByInstr.getCurrentState() : null)
				.getByInstrument();
	}

	private RestitutionTopXPanel createTopXPanelByBucket() {
		return RestitutionTopXPanel.init(moSet, portfId, descriptionHandler, resultConstraint, rootResultMo, result, moAccess, hierarchyManager, simulation)
				.withState(this.restitutionTopXPanelByBucket != null ? this.restitutionTopXPanelByBucket.getCurrentState() : null)
				.getByBucket();
	}

	/**
	 * Clears the alert, then for an off-portfolio security row shows the master portfolio and
	 * configuration from the first portfolio-benchmark link MO. It warns instead when either id is
	 * missing.
	 */
	private void updateMasterConfigurationLabel(ManagedObject mo) {
		alertLabel.clear();
		if (null != mo) {
			Integer instrId = mo.get(result.getInstrumentField());
			if (InstrumentType.OFF_PORTFOLIO_SECURITY_ID.equals(instrId)) {
				ManagedObject configMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE).getFirstOrNull();
				// requireNonNull throws when moSet holds no link MO, so this path needs one to be
				// loaded.
				Integer masterPtfId = Objects.requireNonNull(configMo).get(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID);
				Integer masterConfigId = configMo.get(ATTRLinkAttrPtfBenchType.MASTER_PTF_CONFIG_ID);
				if (null != masterPtfId && null != masterConfigId) {
					Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, masterPtfId);
					ManagedObject masterPtfMo = moSet.findMo(ptfKey);
					Key configKey = KeyBuilder.createSingle(TPortfConfigType.INSTANCE, masterConfigId);
					ManagedObject masterConfigMo = moSet.findMo(configKey);

					MoStringifier ptfStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
					MoStringifier configStringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
					alertLabel.info(ATRResource.getMessage("view.associated.off.portfolio.config",
							configStringifier.toString(masterConfigMo, moSet), ptfStringifier.toString(masterPtfMo, moSet)));
				} else {
					alertLabel.warning(ATRResource.getString("view.associated.off.portfolio.no.config"));
				}
			}
		}
	}

	/**
	 * Replaces an off-portfolio row with the securities found by the audit tool, either for the
	 * clicked row's bucket only or, when expandAll is set, for all buckets. The root is cloned
	 * first because the reset below replaces rootResultMo.
	 */
	public void expandOffPortfolioSecurity(ManagedObject resultMo, boolean expandAll) {
		ManagedObject lastSelectedRootResultMo = rootResultMo.cloneBuilder().getMo();
		HierarchyManager.TreePath path = hierarchyManager.findPath(resultMo.getKey());
		HierarchyManager.TreePath parentPath = path.getParentPath();
		ManagedObject bucketMo = null;
		if (!expandAll) {
			// The bucket is the parent row of the clicked result in the current hierarchy,
			// captured before the tabs are rebuilt.
			bucketMo = parentPath.getLastPathComponent().getMo();
		}

		try {
			GUIUtils.busyOn(this);
			// Snapshots of the current results and instruments, restored after the temporary
			// clear.
			MoList initialResultMos = moSet.getAll(resultObjectType);
			MoList initialInstrumentMos = moSet.getAll(ATTRInstrRefType.INSTANCE);

			// clear the results and instruments of the MoSet before running the audit tool
			this.resetMoSetAndTreeTable(Collections.emptyList(), null, Collections.emptyList());

			OffPortfolioAuditToolOperationContext context = runAuditOperationContext(resultMo, lastSelectedRootResultMo, expandAll, initialResultMos);
			// New results and instruments are appended to the snapshots, and their instrument ids
			// are remembered for the composition and synthesis panels.
			initialResultMos.addAll(context.getResultMos());
			MoList instrumentMos = context.getInstrumentMos();
			offPortfolioAdditionalInstrumentIds.addAll(instrumentMos.getUniqueValues(ATTRInstrRefType.ID));
			initialInstrumentMos.addAll(instrumentMos);
			this.resetMoSetAndTreeTable(initialResultMos, null, initialInstrumentMos);

			// set last selection to update the facets part
			selectionHandlerForCharacteristicsLabels.select(rootResultMo);
			// Selecting the new root updates the characteristics labels and the tree-table
			// listener.
			treeTablesSelectionHandler.select(rootResultMo);

			// The bucket is reopened by key in the rebuilt composition tree.
			if (!expandAll && bucketMo != null) {
				this.compositionTabTreeTable.getTree().ensureVisible(bucketMo.getKey());
				this.compositionTabTreeTable.getTree().expandAndSelect(bucketMo.getKey());
			}

			// display messages
			List<Message> messages = context.getMessages();
			// Only the first operation message is shown.
			if (!messages.isEmpty()) {
				alertLabel.warning(messages.get(0).format(messageParamStringifier));
			}
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Runs the audit tool with the reference of the root snapshot; the bucket id is null when
	 * expanding all. When results come back, each off-portfolio row whose group now has audit
	 * results is removed from initialResultMos. For example, a clicked row in group 12 is dropped
	 * when any returned result has group 12.
	 */
	private OffPortfolioAuditToolOperationContext runAuditOperationContext(ManagedObject resultMo, ManagedObject lastSelectedRootResultMo, boolean expandAll, MoList initialResultMos) {
		Integer ptfId = lastSelectedRootResultMo.get(result.getPortfolioField());
		Integer configId = lastSelectedRootResultMo.get(result.getConfigurationField());
		Integer classifId = lastSelectedRootResultMo.get(result.getUdSegmentField());
		Integer resultFrequencyId = lastSelectedRootResultMo.get(result.getFrequencyField());
		Date resultCalculDate = lastSelectedRootResultMo.get(result.getCalculDateField());
		Date beginDate = lastSelectedRootResultMo.get(result.getBeginDateField());

		Integer bucketId = null;
		if (!expandAll) {
			bucketId = resultMo.get(result.getUserDefinedGroupField());
		}

		OffPortfolioAuditToolOperationContext context = new OffPortfolioAuditToolOperationContext(ptfId,
				configId,
				resultFrequencyId,
				beginDate,
				resultCalculDate,
				classifId,
				bucketId,
				resultObjectType.getTableName(),
				new GuiOperationErrorFunctor(this, messageParamStringifier));

		moAccess.runOperation(context);

		if (context.getResultMos().isNotEmpty()) {
			// drop off-portfolio results whose bucket now has master configuration results
			for (ManagedObject offPortfolioResultMo : getOffPortfolioSecurityResultMos(resultMo, initialResultMos, expandAll)) {
				if (hasMasterConfigResult(offPortfolioResultMo, context.getResultMos())) {
					initialResultMos.remove(offPortfolioResultMo.getKey());
				}
			}
		}

		return context;
	}

	/**
	 * When expandAll is set, every off-portfolio row in the snapshot is a candidate; otherwise
	 * only the clicked row is.
	 */
	private MoList getOffPortfolioSecurityResultMos(ManagedObject resultMo, MoList initialResultMos, boolean expandAll) {
		if (expandAll) {
			return initialResultMos.filter(new MoFieldFilter(result.getInstrumentField(), InstrumentType.OFF_PORTFOLIO_SECURITY_ID));
		}
		return new MoList(resultMo);
	}

	/**
	 * True when any audit result shares the row's group id.
	 */
	private boolean hasMasterConfigResult(ManagedObject offPortfolioResultMo, MoList resultMos) {
		MoList masterConfigResultInSameBucketMos = resultMos.filter(result.getUserDefinedGroupField(), offPortfolioResultMo.get(result.getUserDefinedGroupField()));
		return masterConfigResultInSameBucketMos.isNotEmpty();
	}

	/**
	 * Delegates to the information panel, which checks the current MoSet.
	 */
	public boolean hasOffPortfolioSecurities() {
		return informationPanel.hasOffPortfolioSecurities(moSet, result);
	}
}
