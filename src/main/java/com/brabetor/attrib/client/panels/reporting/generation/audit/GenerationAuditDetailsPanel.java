/*
 * A Swing panel that lists the audit detail rows of one report generation in a tree table and lets
 * the user move their status between the values held in the status constants. When initialAuditMo
 * is set, it shows only one audit's rows. The constructor builds the toolbars, then the table,
 * then the root rows, then a history listener, and each step needs the one before it. Per-variable
 * columns come from an object type built at run time, with one row per audit detail written into
 * the shared moSet. Validate and unvalidate copy the chosen rows into a temporary set, change
 * their status, send the delta through moAccess, and on save rebase the same delta into moSet and
 * refresh the affected tree nodes.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.ListOfReportAuditDataFilter;
import com.brabetor.attrib.client.panels.reporting.generation.AbstractAuditPanel;
import com.brabetor.attrib.client.panels.reporting.replay.VariableFilterPanel;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.DeltaExtractor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.reporting.operations.WorkflowManualValidationTaskOperationContext;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditFileHistoryType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableNameType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableValueType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * moSet, moAccess, selectionHandler, descriptionHandler, hierarchyManager, sorter and rootMo are
 * inherited fields. The constructor fills the first four from the panel context before any UI is
 * built.
 */
public class GenerationAuditDetailsPanel extends AbstractAuditPanel {

	/**
	 * Assigned only by createAuditDetailsTable during createLayout, and null before that.
	 */
	private JTreeTableScrollPane auditDetailsTable;

	/**
	 * Selects the generation at construction. It also picks the audits whose variables become
	 * columns when no audit is given, and it is handed to the retry action.
	 */
	private final Integer generationId;

	/**
	 * May be null. When set, it limits the variable columns and root rows to this audit and adds
	 * the temporary name and path columns.
	 */
	private final ManagedObject initialAuditMo;

	private final DeliveryProcessor deliveryProcessor;

	/**
	 * The status constants below are compared with RepAuditDetailsType.STATUS_ID. They decide
	 * which buttons enable and which rows validate and unvalidate act on.
	 */
	static final Integer statusUndefinedId =  -1;

	@SuppressWarnings("PMD.FieldNamingConventions")
	private static final Integer statusDeliveryDoneId =  5;

	@SuppressWarnings("PMD.FieldNamingConventions")
	private static final Integer statusFormatValidatedId =  3;

	@SuppressWarnings("PMD.FieldNamingConventions")
	private static final Integer statusFormatProducedId =  2;

	static final Integer statusIntermediateDocumentId =  7;

	/**
	 * Holds the rows ticked in the containment column. The status buttons and their actions read
	 * it, and every change to it recomputes the toolbar state.
	 */
	final Containment selectedMosContainer;

	private final VariableFilterPanel filter;

	private final ListOfReportAuditDataFilter auditDataFilter;

	/**
	 * Passed unchanged to the retry action.
	 */
	private final int limit;

	/**
	 * Key under which each generated variable field stores its variable name. Column labels and
	 * value lookups read the name back through this key.
	 */
	private final KeyInfo<String> varNameKey;

	/**
	 * Name of the key field that links a generated variable row to its audit detail by the detail
	 * ID.
	 */
	private static final String VARIABLE_TYPE_KEY = "Key";

	/**
	 * Name given to each generated variable type. clearPreviousVariableMos finds an earlier type
	 * by this name because every build creates a new ObjectType.
	 */
	private static final String VARIABLES_TYPE = "variablesType";

	/**
	 * Created in getRepAuditDetailsPanel. Containment.add and remove call it, so it must exist
	 * before any row can be ticked.
	 */
	private ButtonsProvider buttonsProvider;

	/**
	 * The steps run in a fixed order. Fields are set first, then the layout is built, which
	 * creates the table and the hierarchy manager. resetRoots comes next because it calls
	 * hierarchyManager.reset, and listeners are registered last.
	 */
	public GenerationAuditDetailsPanel(Integer generationId, ManagedObject initialAuditMo, RefreshFunctor refreshFunctor, VariableFilterPanel filter,
			int limit, ListOfReportAuditDataFilter auditDataFilter, MoPanelContext panelContext) {
		this.filter = filter;
		this.auditDataFilter = auditDataFilter;
		this.moSet = panelContext.getMoSet();
		this.descriptionHandler = panelContext.getDescriptionHandler();
		this.moAccess = panelContext.getMoAccess();
		this.selectionHandler = panelContext.getSelectionHandler();

		this.selectedMosContainer = new Containment();
		this.generationId = generationId;
		this.initialAuditMo = initialAuditMo;
		this.deliveryProcessor = new DeliveryProcessor(refreshFunctor, moAccess);

		this.varNameKey = TypeKeyInfoGenerator.createKey();

		this.limit = limit;

		// Puts the generation into the shared selection handler before the table exists, so row
		// buttons and actions bound to that handler start with it selected.
		selectionHandler.select(moSet.getMo(KeyBuilder.createSingle(RepGenerationType.INSTANCE, generationId)));

		createLayout();
		resetRoots();
		registerListeners();
	}

	private void registerListeners() {
		// Reacts only when a file history row's REP_AUDIT_DETAILS_ID changes. It reloads that
		// detail's history flags in the filter, then the last selected audit's history; with no
		// audit selected it stops after the first update.
		moSet.addUpdateChangeListener(RepAuditFileHistoryType.INSTANCE, (repAuditFileHistoryMo, field, value) -> {

			if (RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID.equals(field)) {
				Integer auditDetailId = repAuditFileHistoryMo.get(RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID);
				auditDataFilter.updateAuditDetailsWithHistoryList(auditDetailId);
				ManagedObject auditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
				if (auditMo == null) {
					return;
				}
				auditDataFilter.updateAuditHistory(auditMo.get(RepAuditType.ID));
			}
		});
	}

	private boolean auditSelected() {
		return initialAuditMo != null;
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(getRepAuditDetailsPanel(), BorderLayout.CENTER);
	}

	@Override
	protected void loadData() {
		// Nothing done here.
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return true;
	}

	/**
	 * Validates every row that matches moFilter and has status statusFormatProducedId. It does
	 * this without a concurrency check and regardless of the ticked rows. For example, rows with
	 * statuses 2, 3 and 2 yield two copies set to statusFormatValidatedId. Nothing reaches moSet
	 * unless the user saves.
	 */
	void validateAllFormats(MoFilter moFilter) {
		List<ManagedObject> auditDetailMos = moSet.getAll(RepAuditDetailsType.INSTANCE, moFilter);
		// Captured before any change so onSave can put back the table's state after the nodes are
		// refreshed.
		JMoTreeTableState currentState = getCurrentState();
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
		for (ManagedObject auditDetailMo : auditDetailMos) {
			// Unboxing with intValue requires STATUS_ID to be non-null on every row the filter
			// returns.
			if (auditDetailMo.get(RepAuditDetailsType.STATUS_ID).intValue() == statusFormatProducedId) {
				moSetBuilder.add(auditDetailMo);
			}
		}
		MoSet tempMoSet = moSetBuilder.getMoSet();
		final List<ManagedObject> all = tempMoSet.getAll(RepAuditDetailsType.INSTANCE);
		for (ManagedObject mo : all) {
			tempMoSet.update(mo.getKey(), RepAuditDetailsType.STATUS_ID, statusFormatValidatedId);
		}
		// The delta is computed before applyChanges and captured by the callback. onSave can then
		// apply exactly these changes to the shared moSet.
		Changes changes = DeltaExtractor.extract(tempMoSet).filter(MoChangesListener.ChangesFilter.NO_FILTER);
		moAccess.applyChanges(tempMoSet, new AuditCommentFunctor() {

			// Cancelling leaves moSet and the table as they were, since only the temporary copy
			// was changed.
			public void onCancelWithoutSaving() {
				// Nothing to be done here.
			}

			@Override
			public void onSave() {
				// Rebasing puts the new status into the shared set the table reads, so no reload
				// is needed.
				moSet.rebase(changes);

				for (ManagedObject mo : all) {
					hierarchyManager.nodeChanged(mo.getKey(), true);
				}

				currentState.restore();

				buttonsProvider.buttonStateChange(selectedMosContainer);
				// Reads the ID of initialAuditMo, so this path expects the panel to have been
				// opened on an audit.
				buttonsProvider.validateWorkflowTaskIfNecessary(initialAuditMo.get(RepAuditType.ID));
			}
		});
	}

	/**
	 * Snapshot of the right-hand table's state. The validate paths take it before changing rows
	 * and restore it after save.
	 */
	public JMoTreeTableState getCurrentState() {
		return auditDetailsTable.getRightTable().getCurrentState();
	}

	/**
	 * buttonsProvider must be created first because the table's containment column and the
	 * ticked-row callbacks use it. The vertical toolbar holds the status buttons that depend on
	 * ticked rows. The top toolbar holds the sort choice and the buttons that depend on the
	 * selected row.
	 */
	private Component getRepAuditDetailsPanel() {
		buttonsProvider = new ButtonsProvider(this, moSet, moAccess, selectionHandler);

		JToolBar toolBarLeft = new JToolBar();
		toolBarLeft.add(buttonsProvider.getValidateButton());
		toolBarLeft.add(buttonsProvider.getUnvalidateButton());
		toolBarLeft.add(buttonsProvider.getDeliveryButton(deliveryProcessor));
		toolBarLeft.add(buttonsProvider.getRetryButton(deliveryProcessor, limit, generationId));
		toolBarLeft.setOrientation(SwingConstants.VERTICAL);

		JToolBar toolbarUp = new JToolBar();
		toolbarUp.add(createFilterChoiceCombo());
		toolbarUp.addSeparator();

		JButton viewButton = buttonsProvider.createViewButton();
		JButton editButton = buttonsProvider.createEditButton();
		JButton uploadButton = buttonsProvider.createUploadButton();
		JButton historyButton = buttonsProvider.createHistoryButton(auditDataFilter);

		toolbarUp.add(viewButton);
		toolbarUp.add(editButton);
		toolbarUp.add(uploadButton);
		toolbarUp.add(historyButton);

		createAuditDetailsTable();

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(toolBarLeft, BorderLayout.WEST);
		panel.add(toolbarUp, BorderLayout.NORTH);
		panel.add(auditDetailsTable, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Sorting by date is descending and sorting by name is ascending. The listener sets the sorter
	 * and, once a hierarchy manager exists, rebuilds the tree from the root.
	 */
	private JComboBox createFilterChoiceCombo() {
		final String byDate = ATRResource.getString("reporting.order.by.date");
		final String byName = ATRResource.getString("reporting.order.by.name");

		final JComboBox jComboBox = new JComboBox(new Object[] { byDate, byName });
		jComboBox.addActionListener(e -> {
			String selectedItem = (String) jComboBox.getSelectedItem();

			if (byDate.equals(selectedItem)) {
				sorter.setSortingField(RepAuditDetailsType.DOCUMENT_PRODUCTION_DATE);
				sorter.setAscending(false);
			} else {
				sorter.setSortingField(RepAuditDetailsType.DELIVERY_NAMING_CONVENTION);
				sorter.setAscending(true);
			}
			// The combo is built before createAuditDetailsTable. The initial setSelectedIndex(0)
			// fires this listener and sets the date sort while hierarchyManager may still be null.
			if (hierarchyManager != null) {
				hierarchyManager.reset();
				// Marking the root as changed makes its children be listed again in the new sort
				// order.
				hierarchyManager.nodeChanged(rootMo.getKey(), false);

				auditDetailsTable.repaint();
			}
		});
		jComboBox.setSelectedIndex(0);
		jComboBox.setPreferredSize(new Dimension(180, 24));
		jComboBox.setMaximumSize(new Dimension(180, 24));
		jComboBox.setName("filterBy");

		return jComboBox;
	}

	@SuppressWarnings({ "PMD.AvoidDirectAccessToStaticMembers" })
	private void createAuditDetailsTable() {
		List<ManagedObject> variableMos = getVariableMos();

		clearPreviousVariableMos();
		ObjectType variableObjectType = createVariableObjectType(variableMos);
		computeVariableMos(variableObjectType);

		createHierarchyManager(getFilter(variableObjectType));

		JMoTreeTableBuilder builder = JMoTreeTableBuilder.init(moSet, hierarchyManager, RepAuditDetailsType.INSTANCE, false,
				moAccess.getDescriptionHandler(), selectionHandler)
				.setSpecificLabelStringifier(RepAuditDetailsType.INSTANCE, (mo, moSet) -> mo.get(RepAuditDetailsType.ID).toString());
		// With ID as column 0, the resize calls below on indices 1, 2 and 6 hit the containment
		// column, the status button column and the history icon column.
		builder.addColumn(RepAuditDetailsType.ID)
				.addContainmentColumn("", selectedMosContainer)
				.addButtonColumn("", descriptionHandler.getName(RepAuditDetailsType.STATUS_ID),
						new StatusReportAction(this, moAccess, moSet, descriptionHandler, deliveryProcessor))
				.addColumn(RepAuditDetailsType.STATUS_ID).setCurrentColumnAlign(SwingConstants.CENTER)
				.addColumn(RepAuditDetailsType.DELIVERY_NAMING_CONVENTION)
				.addColumn(RepAuditDetailsType.FORMAT_TYPE_ID)

				.addIconColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new IconConverter() {

				// Shows the blue audit icon only when the filter reports history for this detail
				// ID. A null row or no history gives no icon.
				public ImageIcon toIcon(ManagedObject repAuditDetailMo) {

					if (repAuditDetailMo == null) {
						return null;
					}
					if (auditDataFilter.hasAuditDetailHistory(repAuditDetailMo.get(RepAuditDetailsType.ID))) {
						return IconsResource.getImageIcon("audit.blue.12");
					}
					return null;
				}

				public MoStringifier getStringifier() {
					return MoStringifier.NULL;
				}
			}).addIconColumn(descriptionHandler.getName(RepAuditDetailsType.DELIVERY_TYPE_ID),
					descriptionHandler.getName(RepAuditDetailsType.DELIVERY_TYPE_ID), createDeliveryTypeConverter())
				.addColumn(descriptionHandler.getName(RepAuditDetailsType.PAGE_NAME),
						createPageStringifier())
				.addColumn(RepAuditDetailsType.DOCUMENT_SIZE);

		builder.addColumn(RepAuditDetailsType.DOCUMENT_PRODUCTION_DATE);

		// Variable columns come after the fixed ones, in the alphabetical order of the generated
		// fields.
		addVariableColumns(variableObjectType, builder);

		// Temporary document name and path are shown only in single-audit mode.
		if (auditSelected()) {
			builder.addColumn(RepAuditDetailsType.DOCUMENT_TMP_NAME);
			builder.addColumn(RepAuditDetailsType.DOCUMENT_TMP_PATH);
		}

		auditDetailsTable = builder.getTreeTable();
		auditDetailsTable.getRightTable().setRowHeight(24);
		TableUtils.resizeIconColumn(auditDetailsTable.getRightTable(), 1);
		TableUtils.resizeIconColumn(auditDetailsTable.getRightTable(), 2);
		TableUtils.resizeIconColumn(auditDetailsTable.getRightTable(), 6);

		auditDetailsTable.getRightTable().setName("repAuditDetailsTable");
		auditDetailsTable.getRightTable().getTree().setName("repAuditDetailsTree");

		builder.setScrollable(false);
		auditDetailsTable.getViewport().setPreferredSize(new Dimension(380, 200));
	}

	/**
	 * With no filter panel, every row passes. Otherwise the filter is built against the current
	 * variable type, so it must be called after that type is created.
	 */
	private MoFilter getFilter(ObjectType variableObjectType) {
		if (filter == null) {
			return MoFilter.ALL;
		}
		return filter.getMoFilter(variableObjectType);
	}

	/**
	 * Adds one colour column per non-key field of the variable type. The label comes from the name
	 * stored under varNameKey, and each cell is read through VariableValueStringifier.
	 */
	private void addVariableColumns(ObjectType variableType, JMoTreeTableBuilder builder) {
		for (Field field : variableType.getFieldsWithoutKeyFields()) {
			StringField variableField = (StringField) field;
			String columnName =  varNameKey.getAdditionalData(variableField);

			builder.addColorColumn(getColumnLabel(columnName), new VariableValueStringifier(variableField), createVariableRendererParameters());
		}
	}

	/**
	 * Finds the generated variable row whose key equals the detail's ID and returns the field's
	 * value. It returns null when that row is absent.
	 */
	private static class VariableValueStringifier implements MoStringifier {

		private final StringField variableField;

		private VariableValueStringifier(StringField variableField) {
			this.variableField = variableField;
		}

		@Override
		public String toString(ManagedObject auditDetailsMo, ReadOnlyMoSet moSet) {
			ManagedObject mo = moSet.findMo(
					KeyBuilder.createSingle(variableField.getObjectType(), auditDetailsMo.get(RepAuditDetailsType.ID)));
			if (mo == null) {
				return null;
			}
			return mo.get(variableField);
		}
	}

	/**
	 * Writes one variable row per audit detail, keyed by the detail ID. Two maps avoid nested
	 * scans. One maps (audit ID, variable name) to the name ID, and the other maps (detail ID,
	 * name ID) to the value. For example, detail 10 of audit 4, name "X" with ID 7 in audit 4, and
	 * value row (10, 7) = "A" give the row {Key: 10, X: "A"}.
	 */
	private void computeVariableMos(ObjectType variableObjectType) {
		Field keyField = variableObjectType.getField(VARIABLE_TYPE_KEY);

		List<ManagedObject> detailsMos = moSet.getAll(RepAuditDetailsType.INSTANCE);
		List<ManagedObject> mos = new ArrayList<ManagedObject>();

		List<Field> fieldsWithoutKeyFields = variableObjectType.getFieldsWithoutKeyFields();

		// The values are raw Objects. The name-ID lookup below casts its result to Integer.
		Map varNameIdByAuditAndName = computeOptimizationMap(moSet.getAll(RepAuditVariableNameType.INSTANCE),
				RepAuditVariableNameType.AUDIT_ID, RepAuditVariableNameType.VARIABLE_NAME, RepAuditVariableNameType.ID);
		Map varValueIdByAuditDetailAndName = computeOptimizationMap(moSet.getAll(RepAuditVariableValueType.INSTANCE),
				RepAuditVariableValueType.AUDIT_DETAILS_ID, RepAuditVariableValueType.AUDIT_VAR_NAME_ID, RepAuditVariableValueType.VARIABLE_VALUE);

		for (ManagedObject detailMo : detailsMos) {
			Integer auditId = detailMo.get(RepAuditDetailsType.AUDIT_ID);

			ManagedObjectBuilder builder = ManagedObjectBuilder.init(variableObjectType);
			builder.set(keyField, detailMo.get(RepAuditDetailsType.ID));
			for (Field field : fieldsWithoutKeyFields) {
				String varName = varNameKey.getAdditionalData(field);
				Integer varNameId = (Integer) varNameIdByAuditAndName.get(new KeyPair(auditId, varName));
				// When the detail's audit has no variable of this name, the field is left unset
				// and the cell stays empty.
				if (varNameId != null) {
					Object varValue = varValueIdByAuditDetailAndName.get(new KeyPair(detailMo.get(RepAuditDetailsType.ID), varNameId));
					builder.set(field, varValue);
				}
			}
			mos.add(builder.getMo());
		}
		// Replaces all rows of the new type in the shared set with the rows just built.
		moSet.reset(new ObjectType[] { variableObjectType }, mos);
	}

	/**
	 * Builds the map in one pass, keyed by the pair of two field values. When two rows share a
	 * pair, the later row's value replaces the earlier one.
	 */
	private Map computeOptimizationMap(List<ManagedObject> mos, LinkField keyField1, Field keyField2, Field storedField) {
		Map<KeyPair, Object> result = new HashMap();
		for (ManagedObject mo : mos) {
			result.put(new KeyPair(mo.get(keyField1), mo.get(keyField2)), mo.get(storedField));
		}
		return result;
	}

	/**
	 * Empties the rows of any contained type named VARIABLES_TYPE, which removes rows left by an
	 * earlier build of the table.
	 */
	private void clearPreviousVariableMos() {
		ObjectType[] containedTypes = moSet.getContainedTypes();
		for (ObjectType containedType : containedTypes) {
			if (VARIABLES_TYPE.equals(containedType.getName())) {
				moSet.reset(new ObjectType[] { containedType }, Collections.emptyList());
			}
		}
	}

	/**
	 * The key links each variable row to an audit detail. Each distinct variable name becomes a
	 * string field with the same maximum length as stored variable values, and its name is
	 * attached under varNameKey.
	 */
	private ObjectType createVariableObjectType(List<ManagedObject> variableMos) {
		ObjectTypeBuilder objectTypeBuilder = ObjectTypeBuilder.init(VARIABLES_TYPE);

		objectTypeBuilder.addKey(FieldFactory.init(objectTypeBuilder, VARIABLE_TYPE_KEY, VARIABLE_TYPE_KEY).asLink(RepAuditDetailsType.INSTANCE));

		List<String> variableNames = MoUtils.getValues(variableMos, RepAuditVariableNameType.VARIABLE_NAME);
		// Names repeated across audits collapse to one column. The HashSet loses order, so the
		// sort afterwards fixes a stable alphabetical column order.
		variableNames = ensureUnique(variableNames);
		Collections.sort(variableNames);
		for (String name : variableNames) {
			StringField field = FieldFactory.init(objectTypeBuilder, name, name).asString(RepAuditVariableValueType.VARIABLE_VALUE.getMaxLength());
			field.registerAdditionalData(varNameKey, name);
		}

		return objectTypeBuilder.getObjectType();
	}

	private List<String> ensureUnique(List<String> values) {

		return new ArrayList<String>(new HashSet<String>(values));
	}

	/**
	 * In single-audit mode, only that audit's variable names are used. Otherwise the names of
	 * every audit of the generation are used. The result may repeat names and is sorted by name.
	 */
	private List<ManagedObject> getVariableMos() {
		MoList variableNameMos;
		if (auditSelected()) {
			Integer repAuditId = initialAuditMo.get(RepAuditType.ID);
			variableNameMos = moSet.find(RepAuditVariableNameType.INSTANCE, RepAuditVariableNameType.AUDIT_ID, repAuditId);
		} else {
			List<Integer> auditIds = MoUtils.getValues(moSet.find(RepAuditType.INSTANCE, RepAuditType.GENERATION_ID, generationId), RepAuditType.ID);
			variableNameMos = moSet.getAll(RepAuditVariableNameType.INSTANCE,
					variableNameMo -> auditIds.contains(variableNameMo.get(RepAuditVariableNameType.AUDIT_ID)));
		}
		variableNameMos.sort(new MoFieldComparator(RepAuditVariableNameType.VARIABLE_NAME));

		return variableNameMos;
	}

	/**
	 * Root rows are the details whose TYPE is the fusion document type or the default type,
	 * limited to the initial audit when one is set. Each gets an association to rootMo.
	 */
	private void resetRoots() {
		List<ManagedObject> moToAdd = new ArrayList<ManagedObject>();

		List<ManagedObject> fusionDocs = moSet.getAll(RepAuditDetailsType.INSTANCE, mo -> {
			if (auditSelected() && !initialAuditMo.get(RepAuditType.ID).equals(mo.get(RepAuditDetailsType.AUDIT_ID))) {
				return false;
			}
			Integer type = mo.get(RepAuditDetailsType.TYPE);
			return type.equals(TAuditDetailsTypeType.FUSION_DOCUMENT_TYPE_ID) || type.equals(TAuditDetailsTypeType.DEFAULT_TYPE_ID);
		});
		for (ManagedObject fusionDoc : fusionDocs) {
			Integer fusionDocId = fusionDoc.get(RepAuditDetailsType.ID);
			ManagedObject associationMo = HierarchyAssocType.createAssociation(fusionDocId, rootMo);
			moToAdd.add(associationMo);
		}
		// Replaces every association row in moSet, then rebuilds the tree from them. This needs
		// hierarchyManager to exist already.
		moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);
		hierarchyManager.reset();
	}

	/**
	 * Tracks the ticked rows. isDisplayed decides from a row's TYPE whether its box is shown, and
	 * isEnabled lets every shown box be ticked.
	 */
	public class Containment implements MoContainer {

		private final MoList selectedMos;

		public Containment() {
			selectedMos = new MoList();
		}

		public boolean isDisplayed(ManagedObject mo) {
			Integer type = mo.get(RepAuditDetailsType.TYPE);
			return type != TAuditDetailsTypeType.INTERMEDIATE_DOCUMENT_TYPE_ID;
		}

		public boolean contains(ManagedObject mo) {
			return selectedMos.contains(mo);
		}

		/**
		 * Each add or remove recomputes the four status buttons from the whole ticked list.
		 */
		public void add(ManagedObject mo) {
			selectedMos.add(mo);
			buttonsProvider.buttonStateChange(selectedMosContainer);
		}

		public void remove(ManagedObject mo) {
			selectedMos.remove(mo);
			buttonsProvider.buttonStateChange(selectedMosContainer);
		}

		/**
		 * Returns the backing list itself, so callers see later ticks and unticks.
		 */
		public List<ManagedObject> getMos() {
			return selectedMos;
		}

		public boolean isEnabled(ManagedObject mo) {
			return true;
		}
	}

	/**
	 * Owns the four status buttons driven by ticked rows and creates the row buttons driven by the
	 * selected detail. The status buttons start disabled and are enabled only in
	 * buttonStateChange.
	 */
	private static class ButtonsProvider {

		private final GenerationAuditDetailsPanel parent;
		private final MoSet moSet;
		private final MoAccess moAccess;
		private final MoSelectionHandler selectionHandler;

		private JButton validateButton;
		private JButton unvalidateButton;
		private JButton deliverButton;
		private JButton retryButton;

		ButtonsProvider(GenerationAuditDetailsPanel parent, MoSet moSet,
				MoAccess moAccess, MoSelectionHandler selectionHandler) {
			this.parent = parent;
			this.moSet = moSet;
			this.moAccess = moAccess;
			this.selectionHandler = selectionHandler;
		}

		/**
		 * Each row button is bound to RepAuditDetailsType and the selection handler. The update
		 * functor receives the selected detail and returns whether the button applies to it, with
		 * a null detail giving false.
		 */
		private JButton createButton(MoFunctor actionFunctor, String iconKey, String tooTipText, String buttonName, JMoButton.Functor updateFunctor) {
			JMoButton editButton = new JMoButton("", RepAuditDetailsType.INSTANCE, selectionHandler, actionFunctor);
			editButton.setIcon(IconsResource.getImageIcon(iconKey));
			editButton.setToolTipText(ATRResource.getString(tooTipText));
			editButton.setName(buttonName);
			editButton.setUpdateFunctor(updateFunctor);
			return editButton;
		}

		JButton createViewButton() {
			// Preview applies to four statuses, including statusIntermediateDocumentId.
			return createButton(new ViewAction(parent, moAccess), "preview.icon", "ReportGenerator.preview", "previewButton", auditDetailMo -> {
				if (auditDetailMo == null) {
					return false;
				}
				int statusId = (int) auditDetailMo.get(RepAuditDetailsType.STATUS_ID);
				return statusId == statusFormatProducedId
						|| statusId == statusFormatValidatedId
						|| statusId == statusDeliveryDoneId
						|| statusId == statusIntermediateDocumentId;
			});
		}

		JButton createEditButton() {
			return createButton(new EditAction(parent, moAccess, moSet), "button-edit", "ReportGenerator.edit", "editButton",
					auditDetailMo -> {
				if (auditDetailMo == null) {
					return false;
				}
				int statusId = (int) auditDetailMo.get(RepAuditDetailsType.STATUS_ID);
				return statusId == statusFormatProducedId;
			});
		}

		JButton createUploadButton() {
			return createButton(new UploadAction(parent, moAccess, moSet), "upload.button", "ReportGenerator.upload", "uploadButton",
					auditDetailMo -> {
				if (auditDetailMo == null) {
					return false;
				}
				int statusId = (int) auditDetailMo.get(RepAuditDetailsType.STATUS_ID);
				return statusId == statusFormatProducedId;
			});
		}

		JButton createHistoryButton(ListOfReportAuditDataFilter auditDataFilter) {
			// History needs one of three statuses and also existing history for the detail in the
			// filter.
			return createButton(new HistoryAction(parent, moAccess, moSet), "reporting.history", "tag.history", "historyButton", auditDetailMo -> {
				if (auditDetailMo == null) {
					return false;
				}
				int statusId = (int) auditDetailMo.get(RepAuditDetailsType.STATUS_ID);
				boolean isStatusAccepted = statusId == statusFormatProducedId
						|| statusId == statusFormatValidatedId
						|| statusId == statusDeliveryDoneId;
				return isStatusAccepted && auditDataFilter.hasAuditDetailHistory(auditDetailMo.get(RepAuditDetailsType.ID));
			});
		}

		private JButton getRetryButton(DeliveryProcessor deliveryProcessor, int limit, Integer generationId) {
			retryButton = new JButton(IconsResource.getImageIcon("retry"));
			retryButton.setToolTipText(ATRResource.getString("ReportGenerator.replay"));
			retryButton.setName("retry");
			retryButton.addActionListener(new RetryAction(parent, moAccess, moSet, deliveryProcessor, limit, generationId));
			retryButton.setEnabled(false);
			return retryButton;
		}

		private JButton getDeliveryButton(DeliveryProcessor deliveryProcessor) {
			deliverButton = new JButton(IconsResource.getImageIcon("delivery"));
			deliverButton.setToolTipText(ATRResource.getString("ReportGenerator.deliver"));
			deliverButton.setName("deliver");
			deliverButton.addActionListener(new DeliverAction(parent, deliveryProcessor));
			deliverButton.setEnabled(false);
			return deliverButton;
		}

		private JButton getValidateButton() {
			validateButton = new JButton(IconsResource.getImageIcon("button.ok.icon"));
			validateButton.setToolTipText(ATRResource.getString("ReportGenerator.validate"));
			validateButton.setName("validate");
			validateButton.addActionListener(e -> {
				validateReport(parent.selectedMosContainer);
				parent.repaint();
			});
			validateButton.setEnabled(false);
			return validateButton;
		}

		private JButton getUnvalidateButton() {
			unvalidateButton = new JButton(IconsResource.getImageIcon("cancelButton"));
			unvalidateButton.setToolTipText(ATRResource.getString("ReportGenerator.unvalidate"));
			unvalidateButton.setName("unvalidate");
			unvalidateButton.addActionListener(e -> {
				unvalidateReport(parent.selectedMosContainer);
				parent.repaint();
			});
			unvalidateButton.setEnabled(false);
			return unvalidateButton;
		}

		/**
		 * Clears all four buttons, then enables the union of what each ticked row allows. For
		 * example, ticked statuses 2 and 5 enable retry and validate, while unvalidate and deliver
		 * stay off. Status 3 enables retry, unvalidate and deliver. Any other status enables retry
		 * only when GenerationAuditUtils.isOnError accepts it.
		 */
		private void buttonStateChange(Containment selectedMosContainer) {
			List<ManagedObject> selectedAuditDetails = GenerationAuditUtils.getSelectedAuditDetails(MoFilter.ALL, selectedMosContainer);

			retryButton.setEnabled(false);
			deliverButton.setEnabled(false);
			validateButton.setEnabled(false);
			unvalidateButton.setEnabled(false);

			if (!selectedAuditDetails.isEmpty()) {
				for (ManagedObject auditDetailsMo : selectedAuditDetails) {
					Integer status = auditDetailsMo.get(RepAuditDetailsType.STATUS_ID);
					if (statusDeliveryDoneId.equals(status)) {
						retryButton.setEnabled(true);
						continue;
					}
					if (statusUndefinedId.equals(status)) {
						retryButton.setEnabled(true);
						continue;
					}
					if (statusFormatProducedId.equals(status)) {
						retryButton.setEnabled(true);
						validateButton.setEnabled(true);
						continue;
					}
					if (statusFormatValidatedId.equals(status)) {
						retryButton.setEnabled(true);
						unvalidateButton.setEnabled(true);
						deliverButton.setEnabled(true);
						continue;
					}
					if (GenerationAuditUtils.isOnError(status)) {
						retryButton.setEnabled(true);
					}
				}
			}
		}

		/**
		 * Acts on ticked rows with status statusFormatProducedId. Rows whose audit has a
		 * concurrent treatment are left out. The rest are copied, set to statusFormatValidatedId,
		 * and sent through moAccess with a comment prompt.
		 */
		private void validateReport(Containment selectedMosContainer) {
			List<ManagedObject> auditDetailMos = GenerationAuditUtils.getSelectedAuditDetails(new MoFieldFilter(RepAuditDetailsType.STATUS_ID, statusFormatProducedId), selectedMosContainer);
			JMoTreeTableState currentState = parent.getCurrentState();
			MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
			ArrayList<Integer> alreadyRunningAuditIds = new ArrayList<>();
			for (ManagedObject auditDetailMo : auditDetailMos) {
				Integer auditId = auditDetailMo.get(RepAuditDetailsType.AUDIT_ID);
				Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);
				// The concurrency message is shown once per audit. A later detail of an audit
				// already reported is skipped without showing the message again.
				if ((message != null) && !alreadyRunningAuditIds.contains(auditId)) {
					MessageDialog.showMessageDialog(parent, message);
					alreadyRunningAuditIds.add(auditId);
				} else if (message == null) {
					moSetBuilder.add(auditDetailMo);
				}
			}

			MoSet tempMoSet = moSetBuilder.getMoSet();
			final List<ManagedObject> all = tempMoSet.getAll(RepAuditDetailsType.INSTANCE);
			for (ManagedObject auditDetailMo : all) {
				tempMoSet.update(auditDetailMo.getKey(), RepAuditDetailsType.STATUS_ID, statusFormatValidatedId);
			}
			Changes changes = DeltaExtractor.extract(tempMoSet).filter(MoChangesListener.ChangesFilter.NO_FILTER);
			moAccess.applyChanges(tempMoSet, new AuditCommentFunctor() {

				public void onCancelWithoutSaving() {
					// Nothing to be done here.
				}

				@Override
				public void onSave() {
					moSet.rebase(changes);

					for (ManagedObject auditDetailMo : all) {
						parent.hierarchyManager.nodeChanged(auditDetailMo.getKey(), true);
					}

					currentState.restore();

					buttonStateChange(selectedMosContainer);
					// After save, runs the workflow operation for the initial audit. This expects
					// initialAuditMo to be set.
					validateWorkflowTaskIfNecessary(parent.initialAuditMo.get(RepAuditType.ID));
				}
			});
		}

		/**
		 * No condition is checked here, so the operation runs on every call. Errors are reported
		 * through a dialog owned by the panel.
		 */
		private void validateWorkflowTaskIfNecessary(Integer repAuditId) {
			WorkflowManualValidationTaskOperationContext context = new WorkflowManualValidationTaskOperationContext(repAuditId,
					new MoOperationErrorCallbackDialog(parent));
			moAccess.runOperation(context);
		}

		/**
		 * Acts on ticked rows with status statusFormatValidatedId. A row whose ID is missing from
		 * the set loaded through moAccess is skipped and counted as already delivered. The others
		 * get the same concurrency check as validateReport and go back to statusFormatProducedId.
		 * Unlike validateReport, no workflow operation runs after save.
		 */
		private void unvalidateReport(Containment selectedMosContainer) {
			List<ManagedObject> auditDetailMos = GenerationAuditUtils.getSelectedAuditDetails(new MoFieldFilter(RepAuditDetailsType.STATUS_ID, statusFormatValidatedId), selectedMosContainer);
			Set<Integer> validatedAuditDetailIds = GenerationPanelUtils.loadValidatedAuditDetailIds(moAccess, auditDetailMos);
			JMoTreeTableState currentState = parent.getCurrentState();
			MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
			Set<Integer> alreadyRunningAuditIds = new HashSet<>();
			boolean hasAlreadyDeliveredAudit = false;
			for (ManagedObject auditDetailMo : auditDetailMos) {
				if (!validatedAuditDetailIds.contains(auditDetailMo.get(RepAuditDetailsType.ID))) {
					hasAlreadyDeliveredAudit = true;
					continue;
				}
				Integer auditId = auditDetailMo.get(RepAuditDetailsType.AUDIT_ID);
				Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);
				if ((message != null) && !alreadyRunningAuditIds.contains(auditId)) {
					MessageDialog.showMessageDialog(parent, message);
					alreadyRunningAuditIds.add(auditId);
				} else if (message == null) {
					moSetBuilder.add(auditDetailMo);
				}
			}

			// Shown once after the loop, however many rows were skipped as already delivered.
			if (hasAlreadyDeliveredAudit) {
				MessageDialog.showMessageDialog(parent, Message.error("msg.workflow.already.delivered"));
			}

			MoSet tempMoSet = moSetBuilder.getMoSet();
			final List<ManagedObject> all = tempMoSet.getAll(RepAuditDetailsType.INSTANCE);
			for (ManagedObject auditDetailMo : all) {
				tempMoSet.update(auditDetailMo.getKey(), RepAuditDetailsType.STATUS_ID, statusFormatProducedId);
			}
			Changes changes = DeltaExtractor.extract(tempMoSet).filter(MoChangesListener.ChangesFilter.NO_FILTER);
			moAccess.applyChanges(tempMoSet, new AuditCommentFunctor() {

				public void onCancelWithoutSaving() {
					// Nothing to be done here.
				}

				@Override
				public void onSave() {
					moSet.rebase(changes);

					for (ManagedObject auditDetailMo : all) {
						parent.hierarchyManager.nodeChanged(auditDetailMo.getKey(), true);
					}

					currentState.restore();

					buttonStateChange(selectedMosContainer);
				}

			});
		}
	}
}
