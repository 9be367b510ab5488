/*
 * Builds a Swing search screen that loads treatment execution history matching a user, a treatment
 * definition, a date range and a set of statuses. The constructor first loads reference data into
 * one moSet through cache reads and queries. It then builds the filter editors and the tables
 * panel over that moSet and the shared selectionHandler. The View button checks the dates, runs a
 * LoadTreatmentExecHistoryOperationContext with the row and root limits, and hands the result
 * objects to BatchTablesPanel. The same context goes into two MoFilter inner classes, which hide
 * father and sibling executions that fall outside the criteria.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.tech.processes.utils.IconStatusTypeVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecHistoryOperationContext;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusLgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTreatmentTypeLgType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BatchHistoryPanel extends AbstractJMoPanel {
	/**
	 * Decides which treatment-definition filter the combo gets: when true, createTreamentDefFilter
	 * returns isAcceptable (a functor lookup); otherwise it uses the type-and-deprecation rule.
	 */
	private final boolean isGipsAlone;

	private final MoAccess moAccess;
	private final boolean rightReadOnly;

	/**
	 * Both limits go into every history load; when the operation reports that the limitation was
	 * reached, updateBatchTablesPanel shows a warning under the tables.
	 */
	private final int rowLimitationCount;
	private final int rootLimitationCount;
	/**
	 * Reference data built once in loadData; the editor factory, the status list and the tables
	 * panel all read from this same set.
	 */
	private MoSet moSet;
	private JMoEditorFactory editorFactory;
	/**
	 * Combos report their selections here, and getLastSelectedTypeId reads the chosen user and
	 * treatment definition back from it rather than from the combos.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private DateTimeComponent beginDateTimeComboBox;
	private DateTimeComponent endDateTimeComboBox;

	private JMoSelectedElementList selectedStatusIdsComponent;

	private BatchTablesPanel batchTablesPanel;

	private static final int NUMBER_OF_COLUMNS = 4;

	private JMoFilterableCombo usersCombo;
	private JMoFilterableCombo treatmentDefinitionsCombo;

	/**
	 * Both filters are created with the tables panel and get the latest operation context after
	 * each load; their context stays null until the first View.
	 */
	private SiblingProcessFilter treeTableFilter;
	private SiblingsAndFatherProcessFilter siblingsAndFatherProcessFilter;
	private final AlertLabel alertLabel = new AlertLabel();

	public BatchHistoryPanel(boolean isGipsAlone, MoAccess moAccess, boolean rightReadOnly) {
		// Public entry point with default limits of 200 roots and 100000 rows.
		this(isGipsAlone, moAccess, rightReadOnly, 200, 100000);
	}

	/**
	 * Package-private so the two limits can be set directly instead of taking the defaults.
	 */
	BatchHistoryPanel(boolean isGipsAlone, MoAccess moAccess, boolean rightReadOnly, int rootLimitationCount,
			int rowLimitationCount) {
		super();
		this.isGipsAlone = isGipsAlone;
		this.moAccess = moAccess;
		this.rightReadOnly = rightReadOnly;
		this.rootLimitationCount = rootLimitationCount;
		this.rowLimitationCount = rowLimitationCount;
		this.selectionHandler = new MoSelectionHandler();

		this.descriptionHandler = moAccess.getDescriptionHandler();

		// loadData must run before createLayout: the buttons, combos and status list are built
		// from editorFactory and moSet, which only exist after loadData.
		loadData();
		createLayout();
		alertLabel.setName("limitationAlertLabel");
	}

	@Override
	protected void loadData() {

		// Typology, user and entity types come from the cache; treatment definitions, parameters
		// and their language rows are queried. Definitions select TYPE, which the non-GipsAlone
		// filter reads. ATTR params are narrowed by an OR of equalities to three named parameters.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TStatusType.INSTANCE, TStatusLgType.INSTANCE, TTreatmentTypeType.INSTANCE,
						TTreatmentTypeLgType.INSTANCE, TechUserType.INSTANCE, TEntityTypeType.INSTANCE,
						TEntityTypeLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(TreatmentDefinitionType.INSTANCE).select(TreatmentDefinitionType.TYPE)
								.select(TreatmentDefinitionType.NAME),
						moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll(),
						moAccess.startQuery(TreatmentParameterType.INSTANCE).select(TreatmentParameterType.CODE),
						moAccess.startQuery(TreatmentParameterLgType.INSTANCE).selectAll(),
						moAccess.startQuery(ATTRParamType.INSTANCE,
								Constraints.or(
										Constraints.equal(ATTRParamType.ATTR_NAME,
												ATTRParamType.MO_IDLE_TIME_BLOCKED_PROCESS.getParamName()),
										Constraints.equal(ATTRParamType.ATTR_NAME,
												ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_WORKFLOW.getParamName()),
										Constraints.equal(ATTRParamType.ATTR_NAME,
												ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_BATCH.getParamName())))
								.select(ATTRParamType.ATTR_VALUE)))
				.getMoSet();
		// Every editor created later shares this moSet and selectionHandler, and rightReadOnly is
		// passed on to them.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createSelectionPanel(), BorderLayout.NORTH);
		// Assigned before any load can run, because SiblingProcessFilter reads batchTablesPanel
		// when it filters.
		this.batchTablesPanel = createBatchTablesPanel();
		JPanel batchPanel = new JPanel(new BorderLayout());
		batchPanel.add(batchTablesPanel, BorderLayout.CENTER);
		batchPanel.add(alertLabel, BorderLayout.SOUTH);
		add(batchPanel, BorderLayout.CENTER);
	}

	private BatchTablesPanel createBatchTablesPanel() {
		// The filters are made before the tables panel so they can be passed to its constructor;
		// the fields keep references for updates later.
		treeTableFilter = new SiblingProcessFilter();
		siblingsAndFatherProcessFilter = new SiblingsAndFatherProcessFilter();
		BatchTablesPanel tablesPanel = new BatchTablesPanel(moSet, moAccess, rightReadOnly, treeTableFilter,
				siblingsAndFatherProcessFilter);
		tablesPanel.setBorder(
				BorderFactory.createTitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));
		return tablesPanel;
	}

	private JPanel createSelectionPanel() {

		// Panel containing the 2 sub-panels (filters criterias and active criterias)
		JPanel filtersPanel = GUIGridPanelBuilder.init().add(createFiltersPanel()).newRow()
				.add(createActivesCriteriasPanel()).getPanel();

		// Glue between the criteria and the buttons pushes Clear and View away from the filter
		// grid.
		JPanel selectionPanel = GUIGridPanelBuilder.init(14, true).add(filtersPanel).add((JComponent) Box.createGlue())
				.add(createClearButton(), 1, new Insets(5, 5, 5, 5), 16, 1.0)
				.add(createViewButton(), 1, new Insets(5, 5, 5, 5), 14, 1.0).getFilledPanel();

		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));

		return selectionPanel;
	}

	private JComponent createClearButton() {
		JButton clearButton = editorFactory.getJButton(JButtonBuilder.init().withActionListener(e -> clearFilters())
				.withLabel(ATRResource.getString("Clear")).withIcon(IconsResource.getImageIcon("clear.icon")));
		clearButton.setName("clear");
		return clearButton;
	}

	private JComponent createViewButton() {
		return editorFactory.getJButton(JButtonBuilder.init().withLabel(ATRResource.getString("view.button"))
				.withIcon(IconsResource.getImageIcon("preview.icon"))
				.withActionListener(e -> loadAndUpdatePanelTreatmentHistory()));
	}

	/**
	 * Resets the start date to today's midnight, as when first built, and
	 * leaves the end date empty.
	 */
	private void clearFilters() {
		this.beginDateTimeComboBox.setDate(DateUtils.removeTimeFromDate(new Date()));
		this.endDateTimeComboBox.setDate(null);
		this.selectedStatusIdsComponent.reset();
		this.usersCombo.clearSelection();
		this.treatmentDefinitionsCombo.clearSelection();
	}

	/**
	 * Either date may be empty; a load is refused only when both are set and the start is later.
	 * For example, from 10:00 and to 09:00 on the same day gives compareTo > 0, so a message is
	 * shown and no query runs.
	 */
	private void loadAndUpdatePanelTreatmentHistory() {
		if (getSelectedDateFrom() != null && getSelectedDateTo() != null
				&& getSelectedDateFrom().compareTo(getSelectedDateTo()) > 0) {
			MessageDialog.showMessageDialog(BatchHistoryPanel.this,
					ATRResource.getString("EndDateBeforeBeginDate"));
		} else {
			// The busy cursor is switched off in finally, so it is restored even if the operation
			// throws.
			GUIUtils.busyOn(this);
			try {
				// A null user or definition means that combo has no selection, and the status list
				// may be empty; each criterion goes to the operation as it is.
				LoadTreatmentExecHistoryOperationContext operationContext = new LoadTreatmentExecHistoryOperationContext(
						getSelectedTreatmentDefinitionId(), getSelectedDateFrom(), getSelectedDateTo(),
						getSelectedUserId(), getSelectedStatusIds(), moSet.getCurrentLocale(), rootLimitationCount,
						rowLimitationCount, new MoOperationErrorCallbackDialog(BatchHistoryPanel.this));

				moAccess.runOperation(operationContext);
				// Results are read from the same context right after runOperation returns, and the
				// context is passed on so the filters can use its out-of-criteria ID sets.
				updateBatchTablesPanel(operationContext.getResultMos(), operationContext);
			} finally {
				GUIUtils.busyOff(BatchHistoryPanel.this);
			}
		}
	}

	private void updateBatchTablesPanel(List<ManagedObject> resultMo,
			LoadTreatmentExecHistoryOperationContext operationContext) {
		// The filters get the new context before the tables refresh, so updateTableFilter and
		// updateTreeTable use this load's sibling and father sets instead of the previous ones.
		treeTableFilter.setOperationContext(operationContext);
		siblingsAndFatherProcessFilter.setOperationContext(operationContext);
		// Collects the distinct object types of the results, leaving out treatment definitions.
		// For example, three treatment execs and one definition give a set holding only the exec
		// type.
		Set<ObjectType> types = new HashSet<>();
		for (ManagedObject mo : resultMo) {
			if (TreatmentDefinitionType.INSTANCE.equals(mo.getObjectType())) {
				continue;
			}
			types.add(mo.getObjectType());
		}
		// Order matters: the tables' data is replaced first, then the filter is applied again,
		// then the tree is rebuilt from the filtered data.
		batchTablesPanel.updateMoSetFromOperationResults(resultMo, types);
		batchTablesPanel.updateTableFilter();
		batchTablesPanel.updateTreeTable();
		// Clearing in the else branch keeps a warning from an earlier, truncated load from staying
		// on screen after a load within the limits.
		if (operationContext.isLimitationReached()) {
			alertLabel.warning(ATRResource.getString("too.many.processes"));
		} else {
			alertLabel.clear();
		}
	}

	/**
	 * Maps each checked status object to its TStatusType.ID; if nothing is checked, the list is
	 * empty.
	 */
	private List<Integer> getSelectedStatusIds() {
		List<Integer> selectedStatusIds = new ArrayList<>();
		List<ManagedObject> selectedMos = this.selectedStatusIdsComponent.getSelectedMos();
		selectedStatusIds.addAll(selectedMos.stream().map(mo -> mo.get(TStatusType.ID))
				.collect(Collectors.toList()));
		return selectedStatusIds;
	}

	private Integer getSelectedUserId() {
		return getLastSelectedTypeId(TechUserType.ID);
	}

	private Date getSelectedDateFrom() {
		return this.beginDateTimeComboBox.getDate();
	}

	private Date getSelectedDateTo() {
		return this.endDateTimeComboBox.getDate();
	}

	private Integer getSelectedTreatmentDefinitionId() {
		return getLastSelectedTypeId(TreatmentDefinitionType.ID);
	}

	/**
	 * Works for any integer ID field: it asks the selection handler for the last selected object
	 * of that field's type and returns null when nothing was picked.
	 */
	private Integer getLastSelectedTypeId(IntegerField field) {
		ManagedObject mo = this.selectionHandler.getLastSelectedMo(field.getObjectType());
		Integer moId = null;
		if (mo != null) {
			moId = mo.get(field);
		}
		return moId;
	}

	/**
	 * Two rows are laid out: user with start date, then treatment definition with end date.
	 */
	private JPanel createFiltersPanel() {
		usersCombo = createUsersFilteredCombo();
		treatmentDefinitionsCombo = createTreatmentDefFilteredCombo();

		JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TechUserType.INSTANCE), usersCombo)
				.add(ATRResource.getString("date.from"), createBeginDateTimeComboBox()).newRow()
				.add(descriptionHandler.getName(TreatmentDefinitionType.INSTANCE), treatmentDefinitionsCombo)
				.add(ATRResource.getString("date.to"), createEndDateTimeComboBox()).insertBlank().getFilledPanel();

		// The definition combo is resized after the panel is filled, which gives it a fixed 255 by
		// 20 size.
		JComponentUtils.resizeComponent(treatmentDefinitionsCombo, new Dimension(255, 20));
		return panel;
	}

	/**
	 * Scans every type in the treatments repository, skipping types without a functor. The first
	 * functor whose definition ID equals the candidate's ID decides, by the negated
	 * shouldBeHiddenForBOneGips(true). A definition with no matching functor is rejected.
	 */
	private boolean isAcceptable(ManagedObject treatmentDefMo) {
		ObjectTypesRepository objectTypesRepository = BrabetorTreatmentsTypeRepository.get();
		for (ObjectType objectType : objectTypesRepository) {
			TreatmentFunctor treatmentFunctor = TreatmentsUtils.getFunctor(objectType);
			if (null == treatmentFunctor) {
				continue;
			}
			TreatmentDefinitionInstances.MoTreatmentDefinitionType mo = treatmentFunctor.getTreatmentDef();
			if (mo.<Integer>get(TreatmentDefinitionType.ID).equals(treatmentDefMo.get(TreatmentDefinitionType.ID))) {
				return !treatmentFunctor.shouldBeHiddenForBOneGips(true);
			}
		}
		return false;
	}

	/**
	 * The list of BOne treatment type IDs is fetched once, when the filter is built, and captured
	 * by the lambda.
	 */
	private MoFilter createTreamentDefFilter() {
		List<Integer> bOneTreatmentTypeIds = TTreatmentTypeType.getBOneTreatmentTypeIds();
		if (isGipsAlone) {
			return this::isAcceptable;
		} else {
			return treatmentDefMo -> {
				if (treatmentDefMo == null) {
					return false;
				}

				Integer type = treatmentDefMo.get(TreatmentDefinitionType.TYPE);
				ObjectType objectType = treatmentDefMo.getObjectType();

				// A definition passes only when its ID is not among the deprecated attrib IDs and
				// its TYPE is one of the BOne treatment type IDs; a null object is rejected
				// earlier.
				return !TreatmentDefinitionType.getDeprecatedAttribTreatmentDefIds()
						.contains(treatmentDefMo.get(TreatmentDefinitionType.ID)) && bOneTreatmentTypeIds.contains(type);
			};
		}
	}

	private JMoFilterableCombo createTreatmentDefFilteredCombo() {
		final MoStringifier stringifier = TypeStringifiers.getStringifier(TreatmentDefinitionType.INSTANCE);
		final MoStringifier entityTypeStringifier = TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE);
		MoFilter moFilter = createTreamentDefFilter();

		// Adds an entity-type label to check treatments so that checks with the same name can be
		// told apart in the combo. A repository type counts only if its functor's definition ID
		// matches and it is a check; other matches let the loop go on.
		MoStringifier treatmentDefStringifier = new MoStringifier() {

			@Override
			public String toString(ManagedObject treatmentDefMo, ReadOnlyMoSet moSet) {
				// A null object, such as an empty combo slot, shows as an empty string.
				if (treatmentDefMo == null) {
					return "";
				}
				String treatmentDefName = stringifier.toString(treatmentDefMo, moSet);
				for (ObjectType objectType : BrabetorTreatmentsTypeRepository.get()) {
					TreatmentFunctor functor = TreatmentsUtils.getFunctor(objectType);
					if (functor != null
							&& functor.getTreatmentDef().getId().equals(treatmentDefMo.get(TreatmentDefinitionType.ID))
							&& TreatmentsUtils.isCheck(objectType)) {
						boolean indexCheck = TreatmentsUtils.isIndexCheck(objectType);

						// Index check is tested before portfolio check, so a type that is both
						// gets the index label.
						if (indexCheck) {
							return treatmentDefName + " ("
									+ entityTypeStringifier.toString(TEntityTypeType.MO_INDEX, moSet) + ")";
						}

						boolean portfolioCheck = TreatmentsUtils.isPortfolioCheck(objectType)
								|| TreatmentsUtils.isExanteMultifactorPortfolioCheck(objectType);
						if (portfolioCheck) {
							return treatmentDefName + " ("
									+ entityTypeStringifier.toString(TEntityTypeType.MO_PORTFOLIO, moSet) + ")";
						}
						// A matching check that is neither index nor portfolio keeps the plain
						// name.
						return treatmentDefName;
					}
				}
				return treatmentDefName;
			}
		};

		// The combo is keyed on TreatmentDefinitionType.ID, and its choices are limited by the
		// filter chosen by isGipsAlone.
		JMoFilterableCombo filteredCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
				.initWith(TreatmentDefinitionType.ID).withStringifier(treatmentDefStringifier).withMoFilter(moFilter));
		filteredCombo.setName("processDefsCombo");

		return filteredCombo;
	}

	private JPanel createActivesCriteriasPanel() {

		// One visitor is shared by every icon lookup: each call visits the status ID first and
		// only then reads getIcon, so the two steps must stay in this order.
		IconStatusTypeVisitor visitor = new IconStatusTypeVisitor();

		// Lists the statuses by their EXT_NAME in NUMBER_OF_COLUMNS columns, each with an icon
		// chosen from its status ID.
		this.selectedStatusIdsComponent = JMoSelectedElementListBuilder
				.init(TStatusType.EXT_NAME, descriptionHandler, moSet).setNumberOfColumns(NUMBER_OF_COLUMNS)
				.setIconProvider((ManagedObject mo) -> {
					TStatusType.visit(mo.get(TStatusType.ID), visitor);
					return visitor.getIcon();
				}).<JMoSelectedElementList>getJMoSelectedElementList();

		return GUIGridPanelBuilder.init().add(selectedStatusIdsComponent).getFilledPanel();
	}

	private JMoFilterableCombo createUsersFilteredCombo() {
		JMoFilterableCombo filteredCombo = editorFactory
				.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TechUserType.ID).withMoFilter(MoFilter.ALL));
		filteredCombo.setName("usersCombo");
		return filteredCombo;
	}

	private DateTimeComponent createBeginDateTimeComboBox() {
		// The start date defaults to today at midnight and the end date to none, matching what
		// clearFilters restores.
		this.beginDateTimeComboBox = new DateTimeComponent(DateUtils.removeTimeFromDate(new Date()));
		beginDateTimeComboBox.setName("dateFrom");
		return beginDateTimeComboBox;
	}

	private DateTimeComponent createEndDateTimeComboBox() {
		this.endDateTimeComboBox = new DateTimeComponent(null);
		endDateTimeComboBox.setName("dateTo");
		return endDateTimeComboBox;
	}

	/**
	 * The panel only builds queries and changes no managed objects, so it always reports no
	 * changes and commit always returns false.
	 */
	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return false;
	}

	/**
	 * Non-static because it reads batchTablesPanel.isFilterActivated. Objects that are not
	 * treatment execs always pass. Execs pass while filtering is off or before the first load, and
	 * otherwise are hidden only if their ID is in the sibling out-of-criteria set.
	 */
	private class SiblingProcessFilter implements MoFilter {

		private LoadTreatmentExecHistoryOperationContext operationContext;

		public void setOperationContext(LoadTreatmentExecHistoryOperationContext operationContext) {
			this.operationContext = operationContext;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (TreatmentExecType.INSTANCE.equals(mo.getObjectType())) {
				if (!batchTablesPanel.isFilterActivated()) {
					return true;
				}
				if (operationContext == null) {
					return true;
				}
				Long moId = mo.get(TreatmentExecType.ID);
				if (operationContext.getSiblingExecIdsOutOfCriterias().contains(moId)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Rejects any object whose TreatmentExecType.ID is in either the father or the sibling
	 * out-of-criteria set. It reads the context without a null check, so it depends on
	 * updateBatchTablesPanel setting the context before the tables use it.
	 */
	private static class SiblingsAndFatherProcessFilter implements MoFilter {

		private LoadTreatmentExecHistoryOperationContext operationContext;

		public void setOperationContext(LoadTreatmentExecHistoryOperationContext operationContext) {
			this.operationContext = operationContext;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			Long moId = mo.get(TreatmentExecType.ID);
			return !operationContext.getFathersExecIdsOutOfCriterias().contains(moId)
					&& !operationContext.getSiblingExecIdsOutOfCriterias().contains(moId);
		}
	}
}
