/*
 * Shows the results of checks for one entity type and control phase as a grid. `loadData` fills a
 * shared `MoSet` and builds a runtime result type with one status column and one execution column
 * per check definition. `ViewFunctor` runs an inspection-result operation for the entity picked in
 * the filter panel. It then pivots the returned results into one row per entity. Selecting a cell
 * in a check column selects that execution and its first inspection result in the shared selection
 * handler, and fills the logs tab. Entity or lot selection listeners empty the grid until results
 * are loaded again.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.followup.MoLogsPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.checks.operations.CheckInspectionResultMoOperationContext;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class CheckResultMoPanel extends JPanel {
	private final ControlPhase phase;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final Integer entityTypeId;

	private MoSet moSet;
	private CheckFilterMoPanelBuilder checkFilterMoPanelBuilder;
	private EntityVisitor visitor;

	private LinkField entityField;
	private IntegerField idField;
	private ObjectType resultObjectType;
	/**
	 * Maps each kept check definition id to its pair of result fields: the status link first and
	 * the execution link second. It is filled once by `createResultObjectType` and read when
	 * building columns and rows.
	 */
	private final Map<Integer, KeyPair<Field, LongLinkField>> fieldsByTreatmentDef = new HashMap<>();
	/**
	 * Container whose content is replaced on each cell selection; it starts empty.
	 */
	private JPanel logsPanel;
	private JMoEditorFactory editorFactory;

	/** Constructors. **/
	CheckResultMoPanel(final Integer entityTypeId, final ControlPhase phase, final MoAccess moAccess) {
		// Uses the default column width rule; otherwise identical to the full constructor.
		this(entityTypeId, phase, moAccess, TableUtils.ColumnWidthChecker.DEFAULT);
	}

	CheckResultMoPanel(final Integer entityTypeId, final ControlPhase phase, final MoAccess moAccess, final TableUtils.ColumnWidthChecker columnWidthChecker) {
		super();

		this.entityTypeId = entityTypeId;
		this.phase = phase;
		this.moAccess = moAccess;
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		// The order matters: `createLayout` reads `visitor`, `moSet`, `entityField` and
		// `resultObjectType`, and `addListeners` reads `visitor` and `resultObjectType`. All of
		// these are set by `loadData`, so it must run first. `entityTypeId` must be non-null,
		// since it is unboxed in numeric comparisons.
		loadData();
		createLayout(columnWidthChecker);
		addListeners(entityTypeId);
	}

	private void createLayout(TableUtils.ColumnWidthChecker columnWidthChecker) {
		setLayout(new BorderLayout());

		checkFilterMoPanelBuilder = new CheckFilterMoPanelBuilder(descriptionHandler, selectionHandler, moSet, moAccess, entityTypeId, entityField);
		// The filter panel gets a `ViewFunctor`, and this is how a filter action leads to results
		// being loaded into this panel.
		final JPanel filterPanel = checkFilterMoPanelBuilder.createFilterPanel(visitor.getEntityIdField(), visitor.getEntityLotIdField(), new ViewFunctor(), phase);

		// The editor factory must exist before the result and detail panels are built, because
		// both take components from it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);
		final JScrollPane resultPanel = createResultPanel(columnWidthChecker);
		final JTabbedPane detailPanel = createDetailsPanel();
		// Results sit on top and the detail tabs below, with the divider 180 pixels from the top.
		final JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(resultPanel).setBottom(detailPanel).setDividerLocation(180).getSplitPane();

		final JPanel panel = GUIGridPanelBuilder.init().add(filterPanel).newRow().add(splitPane, true).getPanel();

		add(panel, BorderLayout.CENTER);
	}

	private void loadData() {
		// The visitor chosen for this entity type supplies the queries that load entities and
		// check definitions, and the id fields the filter and the listeners use later.
		visitor = new EntityVisitor(moAccess, phase);
		TEntityTypeType.visit(entityTypeId, visitor);

		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(visitor.getQueries()))
				.addAll(moAccess.startQuery(TechUserType.INSTANCE).selectAll().execute())
				.addAll(TReasonTypeType.INSTANCE.getInitialMos())
				.getMoSet();

		// For entity type 60, one extra composite with the `ALL_COMPOSITES` key is added so that
		// it can be chosen alongside the loaded ones.
		if (60 == entityTypeId) {
			moSet.create(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, GipsCompositeType.ALL_COMPOSITES));
		}

		// Needs `moSet` loaded, because `getTreatmentDefIds` keeps only definitions found in it.
		createResultObjectType();
	}

	private void createResultObjectType() {
		final ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("ResultType").setTableName("RESULT");
		// Builds a result type that exists only in memory: an integer key, a link to the entity,
		// then two columns per check. For example, definition 7 gives `status7`/`STATUS_7`, linked
		// to inspection statuses, and `exec7`/`EXEC_7`, linked to treatment executions.
		idField = FieldFactory.init(objectTypeBuilder, "id", "ID").asInteger();

		if (isClassificationCheck()) {
			entityField = FieldFactory.init(objectTypeBuilder, "entityId", "ENTITY_ID").asLink(PortfolioType.INSTANCE);
		} else {
			entityField = FieldFactory.init(objectTypeBuilder, "entityId", "ENTITY_ID").asLink(TEntityTypeType.getObjectTypeFromEntityType(entityTypeId));
		}

		final Integer[] treatmentDefIds = getTreatmentDefIds();
		for (final Integer treatmentDefId : treatmentDefIds) {
			final LinkField statusField = FieldFactory.init(objectTypeBuilder, "status" + treatmentDefId, "STATUS_" + treatmentDefId).asLink(TInspectionStatusType.INSTANCE);
			final LongLinkField execField = FieldFactory.init(objectTypeBuilder, "exec" + treatmentDefId, "EXEC_" + treatmentDefId).asLongLink(TreatmentExecType.INSTANCE);

			fieldsByTreatmentDef.put(treatmentDefId, new KeyPair<Field, LongLinkField>(statusField, execField));
		}

		objectTypeBuilder.addKey(idField);

		resultObjectType = objectTypeBuilder.getObjectType();
	}

	private boolean isClassificationCheck() {
		// For entity type 42 the result rows link to portfolios rather than to the type mapped
		// from the entity type; the entity column name and the code column follow the same rule.
		return (42 == entityTypeId);
	}

	private JScrollPane createResultPanel(final TableUtils.ColumnWidthChecker columnWidthChecker) {
		final EntityComboVisitor entityComboVisitor = new EntityComboVisitor(entityField, editorFactory, descriptionHandler, moAccess, selectionHandler, moSet);
		// The combo visitor chosen for the entity type provides the stringifier that renders the
		// entity link in the first column.
		TEntityTypeType.visit(entityTypeId, entityComboVisitor);

		final MoStringifier entityStringifier = entityComboVisitor.getEntityStringifier();

		final JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(resultObjectType, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addColumn(getEntityColumnName(), entityStringifier);

		addCodeFieldColumn(entityTypeId, jMoTableBuilder);

		// The first check column comes right after the entity column and the optional code column.
		// With both present, the first check is column 2, the next is column 3, and so on. This
		// index is what `execFieldByColumnPosition` is keyed by.
		int column = jMoTableBuilder.getAlreadyAddedColumns().size();

		final List<Integer> treatmentDefIds = new ArrayList<>(fieldsByTreatmentDef.keySet());
		// Check columns are ordered alphabetically by display name. `getTreatmentName` can look
		// each definition up, because only definitions present in `moSet` were kept.
		treatmentDefIds.sort(new Comparator<Integer>() {
			@Override
			public int compare(final Integer treatmentDefId1, final Integer treatmentDefId2) {
				final String name1 = getTreatmentName(treatmentDefId1);
				final String name2 = getTreatmentName(treatmentDefId2);
				return name1.compareTo(name2);
			}
		});

		final Map<Integer, Field> execFieldByColumnPosition = new HashMap<>();
		for (final Integer treatmentDefId : treatmentDefIds) {
			final KeyPair<Field, LongLinkField> fields = fieldsByTreatmentDef.get(treatmentDefId);
			final Field statusField = fields.getFirst();
			final Field execField = fields.getSecond();

			// Each check column renders its status field through `InspectionStatusStringifier`, so
			// rows without a status for that check show the not-launched text.
			jMoTableBuilder.addColorColumn(getFormatedTreatmentName(treatmentDefId), new InspectionStatusStringifier(statusField), new InspectionStatusRendererParameters(statusField));
			execFieldByColumnPosition.put(column++, execField);
		}

		jMoTableBuilder.setScrollable(true);

		final JMoTable table = jMoTableBuilder.getTable();
		table.setName("results");

		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnSelectionChanged(final ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}

				// Column selection changes catch a move to another cell in the same row, which the
				// row selection listener below would not report.
				selectionChanged(table.getSelectedColumn(), execFieldByColumnPosition, table);
			}

			@Override
			public void columnMoved(final TableColumnModelEvent e) {}

			@Override
			public void columnMarginChanged(final ChangeEvent e) {}

			@Override
			public void columnAdded(final TableColumnModelEvent e) {}

			@Override
			public void columnRemoved(final TableColumnModelEvent e) {}
		});

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}

				// Row selection changes refresh the details for the cell now selected. Events
				// still adjusting are skipped in both listeners, so each click is handled once.
				selectionChanged(table.getSelectedColumn(), execFieldByColumnPosition, table);
			}
		});

		table.resizeAllColumns(columnWidthChecker);
		// Runs after the general resize, so the entity column ends at 200 pixels whatever the
		// width rule chose.
		TableUtils.resizeColumn(table, 0, 200);

		return new JScrollPane(table);
	}

	private String getFormatedTreatmentName(final Integer treatmentDefId) {
		final String treatmentName = getTreatmentName(treatmentDefId);
		// Wraps the name on spaces into lines of about 30 characters. The limit grows by 30 per
		// line already started and is compared with the total length, newlines included. For
		// "Check of portfolio weights against benchmark limits", adding "against" would make
		// 27+7=34≥30. The trailing space is replaced by a newline, giving "Check of portfolio
		// weights\nagainst benchmark limits".
		final String[] split = treatmentName.split(" ");

		final int MAX_CHAR_PER_LINE = 30;

		final StringBuilder formatedTreatmentName = new StringBuilder();
		int count = 1;

		for (final String s : split) {
			if (formatedTreatmentName.length() + s.length() >= MAX_CHAR_PER_LINE * count) {
				// A first word of 30 or more characters meets the limit on an empty builder, so
				// there is no space to remove. The newline then leads the text and is removed by
				// the final `trim`.
				if (formatedTreatmentName.length() > 0) {
					formatedTreatmentName.deleteCharAt(formatedTreatmentName.length() - 1);
				}

				formatedTreatmentName.append('\n');
				count++;
			}

			formatedTreatmentName.append(s).append(" ");
		}

		return formatedTreatmentName.toString().trim();
	}

	/**
	 * The parameter carries the same value as the field of the same name; every caller passes the
	 * field.
	 */
	private void addCodeFieldColumn(final Integer entityTypeId, final JMoTableBuilder jMoTableBuilder) {
		final ObjectType entityType;
		if (isClassificationCheck()) {
			entityType = PortfolioType.INSTANCE;
		} else {
			entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
		}

		// No code column is added when the entity type is unknown or is the currency type.
		if ((null == entityType) || (TCurrencyType.INSTANCE.equals(entityType))) {
			// pas de colonne code pour ces types
		} else if (GipsCompositeType.INSTANCE.equals(entityType)) {
			final StringField codeField = PortfolioType.CODE;
			// For composites the code is read through a path: from the result's entity link to the
			// composite id, then to the portfolio code.
			jMoTableBuilder.addColumn(descriptionHandler.getName(codeField), descriptionHandler.getStringifier(new LinkField[] {entityField, GipsCompositeType.ID}, codeField));
		} else {
			final StringField codeField = TypeStringifiers.getCodeField(entityType);
			// Entity types with no registered code field get no code column, which shifts the
			// first check column one place to the left.
			if (null == codeField) {
				return;
			}

			jMoTableBuilder.addColumn(descriptionHandler.getName(codeField), new MoLinkStringifier(entityField, descriptionHandler.getStringifier(codeField)));
		}
	}

	private String getEntityColumnName() {
		if (isClassificationCheck()) {
			return descriptionHandler.getName(PortfolioType.INSTANCE);
		}

		return descriptionHandler.getName(TEntityTypeType.getObjectTypeFromEntityType(entityTypeId.intValue()));
	}

	private JTabbedPane createDetailsPanel() {
		return GuiTabbedPanelBuilder.initHorizontal()
				.add(ATRResource.getString("check.logs"), createLogsPanel())
				.add(ATRResource.getString("check.info"), createInfosPanel())
				.getPanel();
	}

	private JPanel createInfosPanel() {
		final JMoLabel treatmentDefLabel = editorFactory.getJMoLabel(TreatmentExecType.TREATMENT_DEF_ID);
		treatmentDefLabel.setName("treatmentDefLabel");

		final JPanel infosPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TreatmentExecType.TREATMENT_DEF_ID), treatmentDefLabel).newRow()
				.insertSeparator(ATRResource.getString("control-settings"))
				.add(descriptionHandler.getName(InspectionResultType.START_DATE), editorFactory.getJMoLabel(InspectionResultType.START_DATE)).newRow()
				.add(descriptionHandler.getName(InspectionResultType.END_DATE), editorFactory.getJMoLabel(InspectionResultType.END_DATE)).newRow()
				.insertSeparator(ATRResource.getString("Treatment"))
				.add(descriptionHandler.getName(TreatmentExecType.EXEC_START_DATE), editorFactory.getJMoLabel(TreatmentExecType.EXEC_START_DATE)).newRow()
				.add(descriptionHandler.getName(TreatmentExecType.EXEC_END_DATE), editorFactory.getJMoLabel(TreatmentExecType.EXEC_END_DATE)).newRow()
				.add(descriptionHandler.getName(TreatmentExecType.BRABETOR_USER_ID), editorFactory.getJMoLabel(TreatmentExecType.BRABETOR_USER_ID)).newRow()
				.getFilledPanel();

		JComponentUtils.resizeComponent(treatmentDefLabel, new Dimension(300, 20));

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.add(infosPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.setName("Infos");

		return panel;
	}

	private JPanel createLogsPanel() {
		logsPanel = new JPanel(new GridBagLayout());
		return logsPanel;
	}

	private ManagedObject getSelectedLineMo(final JMoTable table) {
		final int column = table.getSelectedColumn();
		final int row = table.getSelectedRow();

		if ((-1 == column) || (-1 == row)) {
			return null;
		}

		// The model value for the cell is taken as the row's result object; -1 from either index
		// means nothing is selected.
		return (ManagedObject) table.getModel().getValueAt(row, column);
	}

	@SuppressWarnings("unchecked")
	private void selectionChanged(final int selectedColumn, @SuppressWarnings("rawtypes") final Map execFieldByColumnPosition, final JMoTable table) {
		// Old logs are removed first, so both the clearing exits below and a new selection start
		// from an empty tab.
		logsPanel.removeAll();

		final ManagedObject selectResultMo = getSelectedLineMo(table);
		final LongLinkField execField = (LongLinkField) execFieldByColumnPosition.get(selectedColumn);

		// Cells in the entity or code columns have no entry in the map, so selecting them clears
		// the details.
		if ((null == selectResultMo) || (null == execField)) {
			clearSelection();
			return;
		}

		final Long execId = selectResultMo.get(execField);
		final ManagedObject execMo = moSet.findMo(KeyBuilder.createSingle(TreatmentExecType.INSTANCE, execId));
		// A check with no execution found in `moSet`, such as one shown as not launched, clears
		// the details instead of showing logs.
		if (execMo == null) {
			clearSelection();
			return;
		}

		final MoList resultMos = moSet.find(InspectionResultType.INSTANCE, InspectionResultType.EXEC_ID, execId);

		// The info tab labels come from the editor factory that shares this selection handler, so
		// selecting the execution and its first inspection result fills those labels.
		selectionHandler.forceSelect(execMo);
		if (resultMos.isNotEmpty()) {
			selectionHandler.forceSelect(resultMos.getFirstOrNull());
		}

		// The logs panel gets its own selection handler, so selections made inside it do not reach
		// this panel's handler.
		final MoLogsPanel followUpPanel = new MoLogsPanel(moAccess, new MoSelectionHandler(), execMo);
		logsPanel.add(followUpPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		followUpPanel.selectTreatmentExec(execId);

		logsPanel.revalidate();
		logsPanel.repaint();
	}

	private void clearSelection() {
		selectionHandler.clearSelection(TreatmentExecType.INSTANCE);
		selectionHandler.clearSelection(InspectionResultType.INSTANCE);

		// The caller has already emptied the logs panel; this refreshes it so the empty state
		// shows.
		logsPanel.revalidate();
		logsPanel.repaint();
	}

	private String getTreatmentName(final Integer treatmentDefId) {
		// The definition must be in `moSet`; callers only pass ids kept by `getTreatmentDefIds`.
		final ManagedObject treatmentDefMo = moSet.findMo(KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE, treatmentDefId));
		final MoStringifier stringifier = descriptionHandler.getStringifier(treatmentDefMo.getObjectType());

		return stringifier.toString(treatmentDefMo, moSet);
	}

	private Integer[] getTreatmentDefIds() {
		final ArrayList<Integer> ids = new ArrayList<>();
		final ObjectTypesRepository objectTypesRepository = BrabetorTreatmentsTypeRepository.get();
		for (final ObjectType objectType : objectTypesRepository) {
			// Goes through every registered treatment type and keeps those the utility treats as
			// checks for this entity type and phase. The result is also sent with each
			// inspection-result request, so the columns and the requested checks match.
			if (TreatmentsUtils.isCheck(entityTypeId, objectType, phase)) {
				final TreatmentFunctor functor = TreatmentsUtils.getFunctor(objectType);
				final Integer treatmentDefId = functor.getTreatmentDef().get(TreatmentDefinitionType.ID);

				final ManagedObject treatmentDefMo = moSet.findMo(KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE, treatmentDefId));
				if (treatmentDefMo != null) {
					// seuls les traitements dont la definition est chargee sont retenus
					ids.add(treatmentDefId);
				}
			}
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	private Integer getSelectedEntityId() {
		final Field selectedIdField;

		// The id field depends on the filter mode: firm, lot, or single entity. The last selected
		// object of that field's type is where the id comes from.
		if (checkFilterMoPanelBuilder.isFirm()) {
			selectedIdField = GipsFirmType.ID;
		} else if (checkFilterMoPanelBuilder.isLot()) {
			selectedIdField = visitor.getEntityLotIdField();
		} else {
			selectedIdField = visitor.getEntityIdField();
		}

		final ManagedObject mo = selectionHandler.getLastSelectedMo(selectedIdField.getObjectType());
		if (mo == null) {
			// With nothing selected, the user gets the message for this entity type, and `null`
			// tells `ViewFunctor.process` to stop.
			JOptionPane.showMessageDialog(this, getMessage());
			return null;
		}

		return (Integer) mo.get(selectedIdField);
	}

	private String getMessage() {
		// Only entity types 1, 4, 2, 58 and 60 have a message resource; any other type falls
		// through to the final return.
		if (1 == entityTypeId) {
			return ATRResource.getString("Message.UnselectedPtf");
		}

		if (4 == entityTypeId) {
			return ATRResource.getString("panel.integration.indexCoef.message.index_empty");
		}

		if (2 == entityTypeId) {
			return ATRResource.getString("BmkValuationDialog.Message.NoEmptyBenchmark");
		}

		if (58 == entityTypeId) {
			return ATRResource.getString("msg.firm.empty");
		}

		if (60 == entityTypeId) {
			return ATRResource.getString("msg.gips.composite.empty");
		}

		return "";
	}

	public void initialiseSelection(final Integer entityId, final Integer entityTypeId, final Date beginDate, final Date endDate, final boolean isLot) {
		// Passes the entity, dates and lot mode to the filter panel; the panel exists once
		// construction has finished.
		checkFilterMoPanelBuilder.initialiseSelection(entityId, entityTypeId, beginDate, endDate, isLot);
	}

	private void addListeners(final Integer entityTypeId) {
		final MoSingleSelectionListener listener = new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject mo) {
				// Choosing another entity or lot drops all result rows and any result selection,
				// so rows from the previous request never show against the new choice.
				selectionHandler.clearSelection(resultObjectType);
				moSet.reset(new ObjectType[] {resultObjectType}, Collections.<ManagedObject> emptyList());
			}
		};

		selectionHandler.addListener(TEntityTypeType.getObjectTypeFromEntityType(entityTypeId), listener);
		// The lot listener is only registered when the visitor defines a lot id field.
		if (visitor.getEntityLotIdField() != null) {
			selectionHandler.addListener(visitor.getEntityLotIdField().getObjectType(), listener);
		}
	}

	private class ViewFunctor implements EntityViewFunctor {
		@Override
		public void process(final ManagedObject mo) {
			if (mo == null) {
				return;
			}

			// Used only as a guard that the matching selection exists; the id actually requested
			// is read from `mo` below.
			final Integer selectedEntityId = getSelectedEntityId();
			if (selectedEntityId == null) {
				return;
			}

			final Date toDate = checkFilterMoPanelBuilder.getToDate();

			if (checkFilterMoPanelBuilder.isFirm()) {
				// The two flags tell the operation which kind of id it gets: firm, lot, or
				// otherwise a single entity.
				loadInspectionResultMos(mo.get(GipsFirmType.ID), mo.getObjectType(), toDate, false, true);
			} else if (checkFilterMoPanelBuilder.isLot()) {
				loadInspectionResultMos(mo.get(visitor.getEntityLotIdField()), mo.getObjectType(), toDate, true, false);
			} else {
				loadInspectionResultMos((Integer) mo.get(visitor.getEntityIdField()), mo.getObjectType(), toDate, false, false);
			}
		}

		@Override
		public LinkField getResultEntityIdField() {
			return null;
		}

		@Override
		public IntegerField getResultIdField() {
			return null;
		}

		private void loadInspectionResultMos(final Integer entityId, final ObjectType objectType, final Date toDate, final boolean isLot, final boolean isFirm) {
			final CheckInspectionResultMoOperationContext context = new CheckInspectionResultMoOperationContext(entityId, TEntityTypeType.getEntityTypeFromObjectType(objectType),
					toDate, isLot, isFirm, getTreatmentDefIds(), new MoOperationErrorCallbackDialog(CheckResultMoPanel.this));
			// The results are read from the context after the operation returns and replace all
			// inspection results, executions and execution descriptions in `moSet`.
			moAccess.runOperation(context);

			moSet.reset(new ObjectType[] {InspectionResultType.INSTANCE, TreatmentExecType.INSTANCE, TreatmentExecDescriptionType.INSTANCE}, context.getResultMos());

			createResultMos();
		}

		private void createResultMos() {
			// Pivots inspection results into one row per entity. Row ids follow creation order: 0,
			// 1, 2. For example, results (entity 10, check 7), (entity 10, check 9) and (entity
			// 12, check 7) give row 0 for entity 10 with both check columns set, and row 1 for
			// entity 12 with only check 7.
			final List<ManagedObject> inspectionResultMos = moSet.getAll(InspectionResultType.INSTANCE);
			final Map<Integer, ManagedObjectBuilder> resultBuilderByEntity = new HashMap<>();

			for (final ManagedObject inspectionResultMo : inspectionResultMos) {
				final Integer entityId = inspectionResultMo.get(InspectionResultType.ENTITY_ID);

				final Integer currentEntityTypeId = inspectionResultMo.get(InspectionResultType.ENTITY_TYPE_ID);
				boolean isAcceptable = true;
				// Results for entity type 1 are kept only when the portfolio is loaded in `moSet`;
				// other types are kept as they are.
				if (1 == currentEntityTypeId) {
					isAcceptable = isAcceptablePtf(entityId);
				}

				if (!isAcceptable) {
					continue;
				}

				ManagedObjectBuilder resultBuilder = resultBuilderByEntity.get(entityId);
				if (resultBuilder == null) {
					// nouveau resultat
					resultBuilder = ManagedObjectBuilder.init(resultObjectType);

					resultBuilder.set(idField, resultBuilderByEntity.size());
					resultBuilder.set(entityField, entityId);

					resultBuilderByEntity.put(entityId, resultBuilder);
				}

				// The row has already been created at this point. An entity whose results all
				// belong to unknown checks still gets a row, with every check shown as not
				// launched.
				final KeyPair<Field, LongLinkField> fields = fieldsByTreatmentDef.get(inspectionResultMo.get(InspectionResultType.TREATMENT_DEF_ID));
				if (fields == null) {
					continue;
				}

				// A later result for the same entity and check overwrites the earlier status and
				// execution.
				resultBuilder.set(fields.getFirst(), inspectionResultMo.get(InspectionResultType.STATUS_ID));
				resultBuilder.set(fields.getSecond(), inspectionResultMo.get(InspectionResultType.EXEC_ID));
			}

			final List<ManagedObject> mos = new ArrayList<>();
			for (final ManagedObjectBuilder builder : resultBuilderByEntity.values()) {
				mos.add(builder.getMo());
			}

			// Replaces every earlier row of the result type in one step.
			moSet.reset(new ObjectType[] {resultObjectType}, mos);
		}

		private boolean isAcceptablePtf(final Integer portfId) {
			// Collects the ids of all loaded portfolios on each call and checks whether the given
			// id is among them.
			final List<ManagedObject> portfMos = moSet.getAll(PortfolioType.INSTANCE);
			final List<Integer> ptfIds = MoUtils.getValues(portfMos, PortfolioType.ID);

			return ptfIds.contains(portfId);
		}
	}

	private class InspectionStatusStringifier implements MoStringifier {
		private final MoStringifier stringifier;
		private final Field statusField;

		private InspectionStatusStringifier(final Field statusField) {
			this.statusField = statusField;
			this.stringifier = CheckResultMoPanel.this.descriptionHandler.getStringifier(statusField);
		}

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			// Status columns are created only for kept checks, so a `null` status means that check
			// has no result for this entity.
			if (mo.get(statusField) == null) {
				return ATRResource.getString("check.not.launched");
			}

			return stringifier.toString(mo, moSet);
		}
	}
}
