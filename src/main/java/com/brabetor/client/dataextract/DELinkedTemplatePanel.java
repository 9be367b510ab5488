/*
 * Edits the sub-queries (linked templates) of one data-extract format and the correlation
 * conditions between its fields and each sub-query's fields, shown as two tables in a vertical
 * split. The panel works on its own MoSet, built from the caller's set. The caller's original set,
 * gfxMoSet, receives sub-query and correlation edits through update listeners and through explicit
 * inserts and deletes. A linked template is read through a DEReadFormatOpContext operation only if
 * its gfx format is not yet in the panel's set. Its gfx format, renumbered selected fields,
 * universe, sections and fields are added to the panel's set, and its prompts are kept so they can
 * be cloned into gfxMoSet when a sub-query is added. Callers check isModified and call commit,
 * which refuses while sub-queries or correlations have validation messages.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.action.AddCorrelationAction;
import com.brabetor.client.dataextract.prompt.DEPromptUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.AddPanelParameters;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.ColumnNameStringifier;
import com.brabetor.interfaces.dataextract.model.format.DEGfxCorrelationType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DESectionType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.interfaces.dataextract.operations.DEReadFormatOpContext;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class DELinkedTemplatePanel extends AbstractJMoPanel {

	/**
	 * Shared by both tables and all actions: it keeps the caller's settings but holds a MoSet
	 * built from the caller's set and a new MoSelectionHandler, so selections made here go to a
	 * handler of their own.
	 */
	private final MoPanelContext panelContext;
	private final ManagedObject formatMo;
	/**
	 * Source of templates, universes, sections and fields looked up by id or name; loaded
	 * templates pull their universe data from here, and the view action finds the template node
	 * here.
	 */
	private final MoSet parentMoSet;
	private final JMoTreePanel treePanel;
	/**
	 * Read only when the view action runs, to switch the template tabs to the first tab.
	 */
	private final Supplier<JTabbedPane> templateTabbedPaneSupplier;

	// correlations panel
	private JMoTablePanel correlationsTablePanel;

	// Xml section
	private final MoSet gfxMoSet;

	/**
	 * Validates sub-queries and correlations in the caller's set, not in the panel's own set;
	 * commit reads it.
	 */
	private final MoSetStatusHandler statusHandler;
	/**
	 * Prompts of each loaded linked template, keyed by the prompt's FORMAT_ID; filled when a
	 * template is first loaded and read when a sub-query to that template is added, which clones
	 * them.
	 */
	private final MultiValuesHashMap<Integer, ManagedObject> initialPromptsBySubqueryFormat = new MultiValuesHashMap<>();

	/**
	 * The data model is filled before the tables are built and before addListener runs, so the
	 * correlation type updates and template loads done at start are not replayed into gfxMoSet.
	 */
	DELinkedTemplatePanel(final MoPanelContext formatEditionPanelContext, final ManagedObject formatMo, final MoSet parentMoSet,
			final JMoTreePanel treePanel, final Supplier<JTabbedPane> templateTabbedPaneSupplier) {
		super();
		this.gfxMoSet = formatEditionPanelContext.getMoSet();
		this.panelContext = formatEditionPanelContext.cloneBuilder()
				.withMoSet(MoSetBuilder.init(formatEditionPanelContext.getMoSet()).getMoSet())
				.withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
		this.formatMo = formatMo;
		this.parentMoSet = parentMoSet;
		this.treePanel = treePanel;
		this.templateTabbedPaneSupplier = templateTabbedPaneSupplier;

		this.initGraphicalsDataModel();

		this.createLayout();
		this.addListener();

		// getName() supplies this value as the key for restoring settings, so it must be set
		// before that call.
		this.setName("subQueriesPanel");

		this.statusHandler = new MoSetStatusHandler(formatEditionPanelContext.getMoSet(), formatEditionPanelContext.getDescriptionHandler(),
				DEGfxSubQueryType.INSTANCE, DEGfxCorrelationType.INSTANCE);

		// Restores this panel's saved settings and registers, per type, the fields handed to
		// addSafeStateOnTypeBeforeSave: name and format id for sub-queries, sub-query id, both
		// field names and operator for correlations.
		panelContext.getKeepSettingOnRefreshSave().restoreSettingOnRefreshSave(getName(), panelContext)
				.addSafeStateOnTypeBeforeSave(DEGfxSubQueryType.INSTANCE, DEGfxSubQueryType.NAME, DEGfxSubQueryType.FORMAT_ID)
				.addSafeStateOnTypeBeforeSave(DEGfxCorrelationType.INSTANCE, DEGfxCorrelationType.SUB_QUERY_ID,
						DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME, DEGfxCorrelationType.OPERATOR,
						DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME);
	}

	/**
	 * Mirrors edits from the panel's set into gfxMoSet: field updates of sub-queries and
	 * correlations are replayed by key, and deleting a sub-query removes from gfxMoSet the prompts
	 * cloned for it. Inserts are not mirrored here; completeAddLinkedTemplate and
	 * completeAddCorrelation copy new objects into gfxMoSet themselves.
	 */
	private void addListener() {
		final MoSet moSet = panelContext.getMoSet();
		moSet.addUpdateChangeListener(DEGfxSubQueryType.INSTANCE, (mo, field, value) -> gfxMoSet.update(mo.getKey(), field, value));
		moSet.addUpdateChangeListener(DEGfxCorrelationType.INSTANCE, (mo, field, value) -> gfxMoSet.update(mo.getKey(), field, value));
		moSet.addDeletionChangeListener(DEGfxSubQueryType.INSTANCE, moKey -> {
			ManagedObject subQueryDeletedMo = moSet.getMo(moKey);
			// Prompts are matched by the pair createPrompt gave them: ORDER_OF_LINKED_TEMPLATE
			// equal to the sub-query ORDER and FORMAT_ID equal to its SUB_FORMAT_ID. Example:
			// deleting a sub-query with ORDER 2 and SUB_FORMAT_ID 17 deletes every prompt with
			// order-of-linked-template 2 and format id 17.
			final MoList prompstToDelete = gfxMoSet.getAll(DEGfxPromptType.INSTANCE, new AndFilter(
					new MoFieldFilter(DEGfxPromptType.ORDER_OF_LINKED_TEMPLATE, subQueryDeletedMo.get(DEGfxSubQueryType.ORDER)),
					new MoFieldFilter(DEGfxPromptType.FORMAT_ID, subQueryDeletedMo.get(DEGfxSubQueryType.SUB_FORMAT_ID))));
			for (ManagedObject promptToDelete : prompstToDelete) {
				gfxMoSet.delete(promptToDelete.getKey());
			}
		});
	}

	@Override
	protected void createLayout() {
		this.setLayout(new BorderLayout());

		// Built before the correlations panel; its selection listener reads the
		// correlationsTablePanel field only when a selection fires, and createCorrelationsPanel
		// assigns that field before any selection can happen.
		final JMoTablePanel subQuerySelectionTablePanel = createSubQuerySelectionPanel();
		final JMoTablePanel correlationsTablePanel = createCorrelationsPanel();

		final JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The top table gets 45% of any extra height when the split is resized.
		jSplitPane.setResizeWeight(0.45);
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane.setContinuousLayout(true);
		jSplitPane.add(subQuerySelectionTablePanel, JSplitPane.TOP);
		jSplitPane.add(correlationsTablePanel, JSplitPane.BOTTOM);

		this.add(jSplitPane, BorderLayout.CENTER);
	}

	private void initGraphicalsDataModel() {
		final Integer formatId = this.formatMo.get(DETemplateType.ID);

		// Only the sub-queries owned by the format being edited are loaded.
		final MoList all = panelContext.getMoSet().getAll(DEGfxSubQueryType.INSTANCE, new MoFieldFilter(DEGfxSubQueryType.FORMAT_ID, formatId));

		// replace main field type by compatible type of sub quey to match the
		// filter
		final MoList allCorrelation = panelContext.getMoSet().getAll(DEGfxCorrelationType.INSTANCE);
		// Every correlation in the set, not only this format's, gets FIELD_DATA_TYPE set to the
		// TYPE_ID of the first selected field whose unique name equals its main field; a
		// correlation with no such field keeps its value. The correlation main-field editor
		// filters its candidates on this type.
		for (final ManagedObject correlation : allCorrelation) {
			final ManagedObject mo = panelContext.getMoSet()
					.find(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, correlation.get(DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME))
					.getFirstOrNull();
			if (mo != null) {
				panelContext.getMoSet().update(correlation.getKey(), DEGfxCorrelationType.FIELD_DATA_TYPE,
						mo.get(DEGfxFormatSelectedFieldType.TYPE_ID));
			}
		}

		// load mo
		for (final ManagedObject mo : all) {
			// Brings each sub-query's linked template into the panel's set so its fields and
			// universe can be shown and chosen.
			loadSubQueryMoSet(mo);
		}
		panelContext.getMoSet().rebase();
	}

	private JMoTablePanel createSubQuerySelectionPanel() {
		// Main-field column editor: offers this format's selected fields whose type matches the
		// row's MAIN_QUERY_FIELD_DATA_TYPE, and writes the chosen field's id into MAIN_FIELD_ID
		// and its unique name into MAIN_QUERY_FIELD_UNIQUE_NAME.
		final SelectFieldEditor editorProvider = new SelectFieldEditor(DEGfxSubQueryType.MAIN_FIELD_ID, gfxMoSet, formatMo,
				DEGfxSubQueryType.MAIN_QUERY_FIELD_UNIQUE_NAME, DEGfxSubQueryType.MAIN_QUERY_FIELD_DATA_TYPE);
		final JMoTablePanel subQueriesTablePanel = JMoTableBuilder.init(DEGfxSubQueryType.INSTANCE, panelContext).addEditableColumn(DEGfxSubQueryType.NAME)
				.addColumn(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE).addEditableColumn(DEGfxSubQueryType.MAIN_FIELD_ID, editorProvider)
				.addEditableColumn(DEGfxSubQueryType.OPERATOR).setCurrentColumnAlign(0)
				.addColumn(DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME).disableSort().getTablePanel();

		// Selecting a sub-query refreshes the correlations table, whose filter then shows only
		// that sub-query's correlations.
		panelContext.getSelectionHandler().addListener(DEGfxSubQueryType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> correlationsTablePanel.refresh());

		// Column index 3 is OPERATOR (NAME is 0, SUB_QUERY_FORMAT_CODE 1, MAIN_FIELD_ID 2); its
		// size is fixed at 60.
		TableUtils.fixSizeColumn(subQueriesTablePanel.getTable(), 3, 60);

		createLinkedTemplateCreateAndDeleteToolbar(subQueriesTablePanel);

		subQueriesTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("deformat.subQueries")));
		subQueriesTablePanel.setName("subQuerySelectionTablePanel");

		return subQueriesTablePanel;
	}

	/**
	 * Resolves the linked template by the sub-query's SUB_QUERY_FORMAT_CODE; a code matching no
	 * template in the set is skipped without any message.
	 */
	private void loadSubQueryMoSet(final ManagedObject subQueryMo) {
		final String subQueryFormatCode = subQueryMo.get(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE);
		final MoSet moSet = panelContext.getMoSet();
		final ManagedObject subQueryFormatMo = moSet.find(DETemplateType.INSTANCE, DETemplateType.CODE, subQueryFormatCode).getFirstOrNull();
		if (subQueryFormatMo == null) {
			return;
		}
		// Listeners are paused so the inserts and updates made by the load fire no change
		// listeners, such as those replaying into gfxMoSet.
		moSet.pauseListeners();
		loadTemplateByMo(subQueryFormatMo);
		moSet.resumeListeners();
	}

	/**
	 * Returns false and does nothing when a gfx format with this template's id is already in the
	 * panel's set, so a template is not read again and its prompts are not recorded again while
	 * that format stays; returns true after a load.
	 */
	private boolean loadTemplateByMo(final ManagedObject subQueryFormatMo) {
		final Integer subQueryFormatId = subQueryFormatMo.get(DETemplateType.ID);
		final MoSet moSet = panelContext.getMoSet();
		if (moSet.findMoByIntId(DEGfxFormatType.INSTANCE, subQueryFormatId) != null) {
			return false;
		}
		// The template XML is read with an empty prompt-value map; operation errors go to a dialog
		// owned by this panel.
		final DEReadFormatOpContext subQueryFormatContext = DEReadFormatOpContext.initWithPromptValues(subQueryFormatId, subQueryFormatMo.get(DETemplateType.XML),
				Collections.emptyMap(), new MoOperationErrorCallbackDialog(this));
		panelContext.getMoAccess().runOperation(subQueryFormatContext);
		final MoList subQueryGfxFormatMoAndCoList = subQueryFormatContext.getResults();
		// Only DEGfxFormatType objects are inserted as they are, skipping keys already present;
		// selected fields are recreated under new ids below.
		final MoList subQueryGfxFormatMoList = MoUtils.filter(subQueryGfxFormatMoAndCoList, DEGfxFormatType.INSTANCE);
		for (final ManagedObject subQueryGfxFormatMo : subQueryGfxFormatMoList) {
			if (!moSet.contains(subQueryGfxFormatMo.getKey())) {
				moSet.insertMo(subQueryGfxFormatMo);
			}
		}
		createGfxFormatSelectedFieldMosForSubQuery(moSet, subQueryGfxFormatMoAndCoList);
		// The universe named by this template's own gfx format (the one whose ID equals the
		// template id) is copied in with all its sections and fields, unless parentMoSet lacks it
		// or the panel's set already has it.
		final String subQueryUniverseName = subQueryGfxFormatMoList.findMo(DEGfxFormatType.ID, subQueryFormatId).get(DEGfxFormatType.UNIVERSE_UNIQUE_NAME);
		final ManagedObject subQueryUniverseMo = parentMoSet.find(DEUniverseType.INSTANCE, DEUniverseType.UNIQUE_NAME, subQueryUniverseName).getFirstOrNull();
		if (subQueryUniverseMo != null && moSet.findMo(subQueryUniverseMo.getKey()) == null) {
			moSet.insertMo(subQueryUniverseMo);
			parentMoSet.find(DESectionType.INSTANCE, DESectionType.UNIVERSE_ID, subQueryUniverseMo.get(DEUniverseType.ID)).forEach(moSet::insertMo);
			parentMoSet.find(DEFieldType.INSTANCE, DEFieldType.UNIVERSE_ID, subQueryUniverseMo.get(DEUniverseType.ID)).forEach(moSet::insertMo);
		}

		// Prompts are grouped by their FORMAT_ID for cloning later in completeAddLinkedTemplate.
		subQueryGfxFormatMoAndCoList.filter(DEGfxPromptType.INSTANCE).forEach(mo -> initialPromptsBySubqueryFormat.add(mo.get(DEGfxPromptType.FORMAT_ID), mo));
		return true;
	}

	/**
	 * Recreates each selected field of the read result in the panel's set under a fresh key,
	 * copying every non-key field value. The id is recomputed for each field, so fields already in
	 * the set and those just created are all counted.
	 */
	private void createGfxFormatSelectedFieldMosForSubQuery(final MoSet moSet, final MoList subQueryGfxFormatMoAndCoList) {
		final MoList subQueryGfxFormatSelectedFieldMoList = MoUtils.filter(subQueryGfxFormatMoAndCoList, DEGfxFormatSelectedFieldType.INSTANCE);
		for (final ManagedObject fieldMo : subQueryGfxFormatSelectedFieldMoList) {
			// Example: if selected-field IDs 0 to 4 exist, three copied fields get IDs 5, 6 and 7.
			final Key key = KeyBuilder.createSingle(DEGfxFormatSelectedFieldType.INSTANCE, getNextId(moSet));
			moSet.create(key);
			for (final Field<?> field : DEGfxFormatSelectedFieldType.INSTANCE.getFieldsWithoutKeyFields()) {
				@SuppressWarnings("unchecked")
				final Field<Object> castedField = (Field<Object>) field;
				moSet.update(key, castedField, fieldMo.get(castedField));
			}
		}
	}

	// get the format id of the current selected query in the sub query table
	private Integer getLastSelectedSubqueryFormatId() {
		// Null when no sub-query is selected or its SUB_QUERY_FORMAT_CODE matches no template in
		// the panel's set.
		final ManagedObject lastSelectedSubQueryMo = panelContext.getSelectionHandler().getLastSelectedMo(DEGfxSubQueryType.INSTANCE);
		if (lastSelectedSubQueryMo != null) {
			final ManagedObject lastSelectedSubqueryFormatMo = panelContext.getMoSet()
					.find(DETemplateType.INSTANCE, DETemplateType.CODE, lastSelectedSubQueryMo.get(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE)).getFirstOrNull();
			if (lastSelectedSubqueryFormatMo != null) {
				return lastSelectedSubqueryFormatMo.get(DETemplateType.ID);
			}
		}
		return null;
	}

	/**
	 * Builds the add, remove and view actions for sub-queries. The add dialog gets its own
	 * selection handler, so the template chosen in it drives the field filter and the refresh
	 * consumer without changing the panel's selection.
	 */
	private void createLinkedTemplateCreateAndDeleteToolbar(final JMoTablePanel subQueriesTablePanel) {
		final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
		// The dialog asks for SUB_FORMAT_ID and LINKED_QUERY_FIELD_UNIQUE_NAME; a change to either
		// runs the refresh consumer, the fields checker validates them, and
		// completeAddLinkedTemplate finishes the new object.
		final AddActionBuilder addActionBuilder = AddActionBuilder.init(DEGfxSubQueryType.INSTANCE, panelContext, this).withDisableListeners()
				.withDialogTitlePrefix("add")
				.withAdditionalInputFields(Arrays.asList(DEGfxSubQueryType.SUB_FORMAT_ID, DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME))
				.withLinkFieldComboType(JMoEditorFactory.LinkFieldComboType.WITH_FILTER).withLocalSelectionHandler(localSelectionHandler)
				.withMoFilter(getLinkedTemplateMoFilter(localSelectionHandler))
				.addObjectTypesForStringifier(DEUniverseType.INSTANCE, DESectionType.INSTANCE, DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatType.INSTANCE,
						DEFieldType.INSTANCE)
				.withOverrideInputField().withMoChecks(getFieldsChecker())
				.withAfterCreationFunctor((selectionHandler, moSet, key) -> this.completeAddLinkedTemplate(subQueriesTablePanel, moSet, key))
				.withRefreshComponentConsumer(DEGfxSubQueryType.SUB_FORMAT_ID, DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME,
						getRefreshComponentConsumer(localSelectionHandler));
		// Deleting from the panel's set first fires the deletion listener, which removes the
		// sub-query's cloned prompts from gfxMoSet; the sub-query itself is then deleted from
		// gfxMoSet and both tables are refreshed.
		final RemoveActionBuilder removeActionBuilder = RemoveActionBuilder.init(DEGfxSubQueryType.INSTANCE, panelContext, this).withCustomMoFunctor(selectedObject -> {
			ManagedObject mo = selectedObject;
			panelContext.getMoSet().delete(mo.getKey());
			// modify selected field set
			gfxMoSet.delete(mo.getKey());
			subQueriesTablePanel.refresh();
			correlationsTablePanel.refresh();
		});
		subQueriesTablePanel.addAction(addActionBuilder.get(), "AddButton");
		subQueriesTablePanel.addAction(removeActionBuilder.getRemoveAction(), "RemoveLinkedTemplate");
		subQueriesTablePanel.addAction(new ViewLinkedTemplateAction(), "ViewLinkedTemplateButton");

		subQueriesTablePanel.getToolBar().setVisible(true);
	}

	/**
	 * Once the dialog has a template selected, loads it into the panel's set. Only when it was
	 * newly loaded are the dialog's universes, sections, selected fields, gfx formats and fields
	 * replaced with the panel set's full lists, so the field combo can offer the new template's
	 * fields. With no template selected nothing happens.
	 */
	private Consumer<MoSet> getRefreshComponentConsumer(final MoSelectionHandler localSelectionHandler) {
		return localMoSet -> {

			final ManagedObject linkedTemplateFormatMo = localSelectionHandler.getLastSelectedMo(DETemplateType.INSTANCE);

			if (linkedTemplateFormatMo == null) {
				return;
			}
			localMoSet.pauseListeners();
			if (loadTemplateByMo(linkedTemplateFormatMo)) {
				final List<ObjectType> objectTypesToRefresh = Arrays.asList(DEUniverseType.INSTANCE, DESectionType.INSTANCE,
						DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatType.INSTANCE, DEFieldType.INSTANCE);
				for (final ObjectType typesToRefresh : objectTypesToRefresh) {
					localMoSet.reset(typesToRefresh, panelContext.getMoSet().getAll(typesToRefresh));
				}
			}
			localMoSet.resumeListeners();
		};
	}

	private MoFilter getLinkedTemplateMoFilter(final MoSelectionHandler localSelectionHandler) {
		return mo -> {
			final ObjectType objectType = mo.getObjectType();
			if (DETemplateType.INSTANCE.equals(objectType)) {
				// A template is offered only if its XML does not contain the text subQuery and it
				// is not the format being edited.
				return !mo.<String>get(DETemplateType.XML).contains("subQuery") && !mo.get(DETemplateType.ID).equals(formatMo.get(DETemplateType.ID));
			}
			if (DEGfxFormatSelectedFieldType.INSTANCE.equals(objectType)) {
				// Linked fields appear only after a template is chosen in the dialog, and then
				// only that template's fields that are not hidden.
				final ManagedObject linkedTemplateFormatMo = localSelectionHandler.getLastSelectedMo(DETemplateType.INSTANCE);
				if (linkedTemplateFormatMo == null) {
					return false;
				}
				return IntegerUtils.equals(mo.get(DEGfxFormatSelectedFieldType.FORMAT_ID), linkedTemplateFormatMo.get(DETemplateType.ID))
						&& !mo.<Boolean>get(DEGfxFormatSelectedFieldType.IS_HIDDEN);
			}
			// Objects of any other type pass unfiltered.
			return true;
		};
	}

	private AddPanelParameters.FieldsChecker getFieldsChecker() {
		// Both dialog inputs are required: a null SUB_FORMAT_ID or LINKED_QUERY_FIELD_UNIQUE_NAME
		// adds an error under that sub-query field. Values are read through the fields returned by
		// fieldConverter rather than the sub-query fields directly.
		return (mo, report, fieldConverter) -> {
			@SuppressWarnings("unchecked")
			final Integer formatId = mo.get((LinkField) fieldConverter.apply(DEGfxSubQueryType.SUB_FORMAT_ID));
			if (formatId == null) {
				report.addMessage(mo.getKey(), DEGfxSubQueryType.SUB_FORMAT_ID, Message.error("msg.check.nullNotAllowed"));
			}
			if (mo.get((Field<?>) fieldConverter.apply(DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME)) == null) {
				report.addMessage(mo.getKey(), DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME, Message.error("msg.check.nullNotAllowed"));
			}
		};
	}

	/**
	 * Finishes a sub-query created by the add dialog. It loads the template if needed, then sets
	 * ORDER, the owning FORMAT_ID, the template code and MAIN_QUERY_FIELD_DATA_TYPE with listeners
	 * paused. It then inserts the finished object into gfxMoSet and clones the template's prompts.
	 */
	private void completeAddLinkedTemplate(final JMoTablePanel subQueriesTablePanel, final MoSet moSet, final Key key) {
		final Integer formatId = moSet.findMo(key).get(DEGfxSubQueryType.SUB_FORMAT_ID);
		final ManagedObject linkedTemplateMo = moSet.findMoByIntId(DETemplateType.INSTANCE, formatId);
		loadTemplateByMo(linkedTemplateMo);
		moSet.pauseListeners();
		// ORDER is the next value DEPromptUtils computes among sub-queries; it also ties the
		// cloned prompts to this sub-query.
		moSet.update(key, DEGfxSubQueryType.ORDER, DEPromptUtils.getNextValue(DEGfxSubQueryType.INSTANCE, DEGfxSubQueryType.ORDER, moSet));
		moSet.update(key, DEGfxSubQueryType.FORMAT_ID, formatMo.get(DETemplateType.ID));
		final ManagedObject subQueryMo = moSet.getMo(key);
		final Integer linkedFormatId = subQueryMo.get(DEGfxSubQueryType.SUB_FORMAT_ID);
		final ManagedObject subFormat = moSet.findMoByIntId(DETemplateType.INSTANCE, linkedFormatId);
		moSet.update(key, DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE, subFormat.get(DETemplateType.CODE));
		// The data type comes from the chosen linked field of the sub template, matched by unique
		// name and template id; the main-field editor then offers only main fields of this type.
		final ManagedObject linkedFieldMo = moSet
				.getAll(DEGfxFormatSelectedFieldType.INSTANCE, new AndFilter(
						new MoFieldFilter(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, subQueryMo.get(DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME)),
						new MoFieldFilter(DEGfxFormatSelectedFieldType.FORMAT_ID, linkedFormatId)))
				.getFirst();
		moSet.update(key, DEGfxSubQueryType.MAIN_QUERY_FIELD_DATA_TYPE, linkedFieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID));
		moSet.resumeListeners();
		panelContext.getSelectionHandler().forceSelect(subQueryMo);
		gfxMoSet.insertMo(subQueryMo);

		// Looked up by the template id, which matches the FORMAT_ID the prompts were grouped under
		// when the template was loaded.
		final List<ManagedObject> promptsOfSubQuery = initialPromptsBySubqueryFormat.get(formatId);
		for (final ManagedObject promptOfSubQuery : promptsOfSubQuery) {
			createPrompt(moSet, key, promptOfSubQuery);
		}

		subQueriesTablePanel.refresh();
	}

	/**
	 * Clones one sub template prompt into gfxMoSet. The clone gets a new ID and ORDER computed
	 * from gfxMoSet, ORDER_OF_LINKED_TEMPLATE set to the sub-query order, and a name passed
	 * through addSubQueryPrefixIfNeeded. FORMAT_ID is kept from the source, which lets the
	 * sub-query deletion listener find the clone. A matching prompt value shares the new ID, name
	 * and ORDER and starts from the prompt's DEFAULT_VALUE.
	 */
	private void createPrompt(final MoSet moSet, final Key key, final ManagedObject promptOfSubQuery) {
		final ManagedObjectBuilder promptToAdd = promptOfSubQuery.cloneBuilder();
		final int newPromptId = DEPromptUtils.getNextValue(DEGfxPromptType.INSTANCE, DEGfxPromptType.ID, gfxMoSet);
		promptToAdd.set(DEGfxPromptType.ID, newPromptId);
		final int newOrder = DEPromptUtils.getNextValue(DEGfxPromptType.INSTANCE, DEGfxPromptType.ORDER, gfxMoSet);
		promptToAdd.set(DEGfxPromptType.ORDER, newOrder);
		final Integer subQueryOrder = moSet.getMo(key).get(DEGfxSubQueryType.ORDER);
		promptToAdd.set(DEGfxPromptType.ORDER_OF_LINKED_TEMPLATE, subQueryOrder);

		final String prefixedName = DEGfxSubQueryType.addSubQueryPrefixIfNeeded(subQueryOrder, promptOfSubQuery.getName());
		promptToAdd.set(DEGfxPromptType.NAME, prefixedName);

		// Create the prompt value
		final ManagedObjectBuilder promptValueToAdd = ManagedObjectBuilder.init(DEGfxPromptValueType.INSTANCE).set(DEGfxPromptValueType.ID, newPromptId)
				.set(DEGfxPromptValueType.NAME, prefixedName).set(DEGfxPromptValueType.TYPE_ID, promptOfSubQuery.get(DEGfxPromptType.TYPE_ID))
				.set(DEGfxPromptValueType.PROMPT_TYPE_ID, promptOfSubQuery.get(DEGfxPromptType.PROMPT_TYPE_ID))
				.set(DEGfxPromptValueType.LIST_OF_VALUE_ID, promptOfSubQuery.get(DEGfxPromptType.LIST_OF_VALUE_ID))
				.set(DEGfxPromptValueType.LIST_OF_VALUE_CODE, promptOfSubQuery.get(DEGfxPromptType.LIST_OF_VALUE_CODE)).set(DEGfxPromptValueType.ORDER, newOrder)
				.set(DEGfxPromptValueType.IS_MULTI_VALUES, promptOfSubQuery.get(DEGfxPromptType.IS_MULTI_VALUES))
				.set(DEGfxPromptValueType.VALUE, promptOfSubQuery.get(DEGfxPromptType.DEFAULT_VALUE));

		// The prompt and its value are inserted with gfxMoSet listeners paused, so no listener
		// fires between the two inserts.
		gfxMoSet.pauseListeners();
		gfxMoSet.insertMo(promptToAdd.getMo());
		gfxMoSet.insertMo(promptValueToAdd.getMo());
		gfxMoSet.resumeListeners();
	}

	private JMoTablePanel createCorrelationsPanel() {
		// Main-field column editor for correlations: filters on the row's FIELD_DATA_TYPE and
		// writes MAIN_FIELD and MAIN_FIELD_UNIQUE_NAME.
		final SelectFieldEditor editorProvider = new SelectFieldEditor(DEGfxCorrelationType.MAIN_FIELD, gfxMoSet, formatMo,
				DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME, DEGfxCorrelationType.FIELD_DATA_TYPE);
		// The sub-field column is rendered against the selected sub-query's template, because
		// SUB_FIELD_UNIQUE_NAME names a field of that template.
		this.correlationsTablePanel = JMoTableBuilder.init(DEGfxCorrelationType.INSTANCE, panelContext).sortOnNextColumn()
				.addEditableColumn(DEGfxCorrelationType.MAIN_FIELD, editorProvider).addEditableColumn(DEGfxCorrelationType.OPERATOR)
				.setCurrentColumnAlign(0)
				.addColumn(panelContext.getDescriptionHandler().getName(DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME),
						new SelectedFieldMoStringifier(DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME, this::getLastSelectedSubqueryFormatId, gfxMoSet))
				.disableSort().setFilter(correlationMo -> {
					// Rows show only for the selected sub-query; with no sub-query selected the
					// table stays empty.
					if (correlationMo == null) {
						return false;
					}
					final ManagedObject lastSelectedSubQueryMo = panelContext.getSelectionHandler().getLastSelectedMo(DEGfxSubQueryType.INSTANCE);
					if (lastSelectedSubQueryMo == null) {
						return false;
					}
					return Utils.equals(lastSelectedSubQueryMo.get(DEGfxSubQueryType.ID), correlationMo.get(DEGfxCorrelationType.SUB_QUERY_ID));
				}).getTablePanel();
		// Column index 1 is OPERATOR (MAIN_FIELD is 0); its size is fixed at 60.
		TableUtils.fixSizeColumn(correlationsTablePanel.getTable(), 1, 60);

		createCorrelationsPlusAndMinusToolbar();

		correlationsTablePanel.setBorder(BorderFactory.createTitledBorder("Conditions"));
		correlationsTablePanel.setName("correlationsTablePanel");

		return correlationsTablePanel;
	}

	/**
	 * Removing a correlation skips the confirmation and deletes it from the panel's set and then
	 * from gfxMoSet; adding one is finished by completeAddCorrelation.
	 */
	private void createCorrelationsPlusAndMinusToolbar() {
		final RemoveActionBuilder removeActionBuilder = RemoveActionBuilder.init(DEGfxCorrelationType.INSTANCE, panelContext, this)
				.withNoDeletionConfirmation().withCustomMoFunctor(selectedObject -> {
					ManagedObject mo = selectedObject;
					panelContext.getMoSet().delete(mo.getKey());
					// modify selected field set
					gfxMoSet.delete(mo.getKey());
					correlationsTablePanel.refresh();
				});
		final AddCorrelationAction addCorrelationAction = new AddCorrelationAction(this, panelContext,
				(selectionHandler, moSet, key) -> completeAddCorrelation(correlationsTablePanel, moSet, key), new SelectedMainFieldMoStringifier());
		correlationsTablePanel.addAction(addCorrelationAction, "AddButton");
		correlationsTablePanel.addAction(removeActionBuilder.getRemoveAction(), "RemoveCorrelation");

		correlationsTablePanel.getToolBar().setVisible(true);
	}

	/**
	 * Selects the new correlation and copies it into gfxMoSet, since the listeners mirror only
	 * updates, then refreshes the table.
	 */
	private void completeAddCorrelation(final JMoTablePanel correlationsTablePanel, final MoSet moSet, final Key key) {
		panelContext.getSelectionHandler().forceSelect(moSet.findMo(key));
		// modify selected field set
		gfxMoSet.insertMo(moSet.getMo(key));
		correlationsTablePanel.refresh();
	}

	// Private methods ..............................
	private int getNextId(final MoSet moSet) {
		// Example: with no selected fields the result is 0; with a maximum ID of 9 it is 10.
		final Integer max = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE).findMax(DEGfxFormatSelectedFieldType.ID);
		if (max == null) {
			return 0;
		} else {
			return max.intValue() + 1;
		}
	}

	/**
	 * Checks only selected fields and gfx formats in the panel's own set; sub-query and
	 * correlation types are not checked here.
	 */
	public boolean isModified() {
		return panelContext.getMoSet().containsChanges(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatType.INSTANCE);
	}

	public boolean commit() {
		// Recomputes validation on the caller's set; any message opens a status dialog and refuses
		// the commit by returning false.
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(panelContext.getMoSet(), statusHandler.getReportMessages(), panelContext.getDescriptionHandler(), this).get()
					.showDialog();
			return false;
		}
		return true;
	}

	// private classes --------------------------------------------------------

	private static class SelectedFieldMoStringifier implements MoStringifier {
		/**
		 * Renders the field named by uniqueNameField as order, section and name, looking it up
		 * among the selected fields of the format id that formatIdSupplier returns at render time.
		 */
		private final StringField uniqueNameField;
		private final Supplier<Integer> formatIdSupplier;
		private final MoSet gfxMoSet;
		private final SelectedMainFieldMoStringifier nameStringifier;

		SelectedFieldMoStringifier(final StringField uniqueNameField, final Supplier<Integer> formatIdSupplier, final MoSet gfxMoSet) {
			this.nameStringifier = new SelectedMainFieldMoStringifier();
			this.uniqueNameField = uniqueNameField;
			this.formatIdSupplier = formatIdSupplier;
			this.gfxMoSet = gfxMoSet;
		}

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			// gfxMoSet is searched first; the set passed in by the table is used only when that
			// gives an empty string.
			String name = realToStringFromMoSet(mo, gfxMoSet);
			if (StringUtils.isEmptyString(name)) {
				name = realToStringFromMoSet(mo, moSet);
			}
			return name;
		}

		private String realToStringFromMoSet(final ManagedObject mo, final ReadOnlyMoSet selectedMoSet) {
			final MoList selectedFieldMos = selectedMoSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE,
					new AndFilter(new MoFieldFilter(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, mo.get(uniqueNameField)),
							new MoFieldFilter(DEGfxFormatSelectedFieldType.FORMAT_ID, formatIdSupplier.get())));
			// Zero matches or several matches render as an empty string, so an ambiguous name is
			// never shown as one field.
			if (selectedFieldMos.size() != 1) {
				return "";
			}
			final ManagedObject fieldMo = selectedFieldMos.get(0);
			return nameStringifier.toString(fieldMo, selectedMoSet);
		}
	}

	private static class SelectFieldEditor extends DefaultCellEditorProvider {
		/**
		 * A cell editor provider for a column holding a selected-field id. It renders the row
		 * through SelectedFieldMoStringifier on the edited format and edits through DeFieldEditor
		 * over gfxMoSet. When a value is written back, it stores both the chosen field's id and
		 * its unique name.
		 */
		private final Field<?> field;
		private final MoStringifier stringifier;
		private final SelectedFieldMoStringifier selectedFieldMoStringifier;
		private final StringField mainQueryFieldUniqueName;
		private final MoSet gfxMoSet;
		private final BlobField<DataType> dataTypeField;

		private SelectFieldEditor(final Field<?> field, final MoSet gfxMoSet, final ManagedObject formatMo, final StringField mainQueryFieldUniqueName,
				final BlobField<DataType> dataTypeField) {
			super(field);
			this.gfxMoSet = gfxMoSet;
			this.field = field;
			this.stringifier = new SelectedMainFieldMoStringifier();
			// The display looks up the unique name stored on the row within the edited format, not
			// the id held in field.
			this.selectedFieldMoStringifier = new SelectedFieldMoStringifier(mainQueryFieldUniqueName,
					() -> formatMo.get(DETemplateType.ID), gfxMoSet);
			this.mainQueryFieldUniqueName = mainQueryFieldUniqueName;
			this.dataTypeField = dataTypeField;
		}

		@Override
		public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
			return selectedFieldMoStringifier;
		}

		@Override
		public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
			return null;
		}

		@Override
		public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler, final MoDescriptionHandler handler) {
			// A new combo is built for each edit and kept in the inherited editor field.
			editor = new DeFieldEditor(gfxMoSet, field, handler, isolatedSelectionHandler, stringifier, dataTypeField);
			return editor.getEditor();
		}

		@Override
		public void updateValue(final MoSet moSet, final ManagedObject currentMo, final Object value) {
			// A null value leaves both row fields unchanged.
			if (value == null) {
				return;
			}
			final ManagedObject deselectedFieldMo = (ManagedObject) value;
			// The chosen field's ID goes into the id field and its unique name into
			// mainQueryFieldUniqueName; the data type field is not written here.
			moSet.update(currentMo.getKey(), (Field<Object>) field, deselectedFieldMo.get(DEGfxFormatSelectedFieldType.ID));
			moSet.update(currentMo.getKey(), mainQueryFieldUniqueName, deselectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
		}
	}

	private static class DeFieldEditor implements MoCellEditor {
		private final JComponent component;

		private DeFieldEditor(final MoSet moSet, final Field<?> field, final MoDescriptionHandler descriptionHandler,
				final MoSelectionHandler selectionHandler, final MoStringifier stringifier, final BlobField<DataType> dataType) {

			this.component = createEditor(moSet, field, descriptionHandler, selectionHandler, stringifier, dataType);
		}

		private JComponent createEditor(final MoSet moSet, final Field<?> field, final MoDescriptionHandler descriptionHandler,
				final MoSelectionHandler selectionHandler, final MoStringifier stringifier, final BlobField<DataType> dataType) {
			// The row being edited is read once, when the combo is built, and its data type is
			// used for every filter call.
			final ManagedObject selectedMo = selectionHandler.getLastSelectedMo(field.getObjectType());
			return JMoFilterableComboBuilder.initWith(field, moSet, selectionHandler, descriptionHandler).withStringifier(stringifier)
					.withMoFilter(mo -> filterSelectedField(mo, dataType, selectedMo)).getCombo();
		}

		private boolean filterSelectedField(final ManagedObject mo, final BlobField<DataType> dataType, final ManagedObject selectedMo) {
			// Correlations exclude user and system formulas, while sub-queries exclude only
			// aggregated formulas; in both cases the candidate's TYPE_ID must also match the row's
			// data type field.
			boolean acceptFormula;
			if (dataType.getObjectType().equals(DEGfxCorrelationType.INSTANCE)) {
				acceptFormula = !mo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA) && !mo.get(DEGfxFormatSelectedFieldType.IS_SYSTEM_FORMULA);
			} else {
				acceptFormula = !DEGfxFormatSelectedFieldType.isAggregatedFormula(mo);
			}
			return acceptFormula && selectedMo.get(dataType) == mo.get(DEGfxFormatSelectedFieldType.TYPE_ID);
		}

		@Override
		public JComponent getEditor() {
			return component;
		}

		@Override
		public JComponent getCurrentEditor() {
			return component;
		}

		@Override
		public Object getValue() {
			// The component is the combo built by createEditor, so it is cast to read the
			// selection.
			if (component == null) {
				return null;
			}
			return ((JMoFilterableCombo) component).getSelectedItem();
		}

		@Override
		public void editionStopped() {
			// nothing to do
		}
	}

	/**
	 * Renders a selected field as ORDER, section name and column name joined by " - "; for example
	 * ORDER 3 in a section named Sales with column Amount gives "3 - Sales - Amount".
	 */
	private static class SelectedMainFieldMoStringifier implements MoStringifier {

		final ColumnNameStringifier stringifier = new ColumnNameStringifier(false);

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			final ManagedObject sectionMo = DEGfxFormatSelectedFieldType.getSectionMo(mo, moSet);
			final String fieldName = stringifier.toString(mo, moSet);
			return mo.get(DEGfxFormatSelectedFieldType.ORDER) + " - " + DEGfxFormatSelectedFieldType.getSectionName(sectionMo, moSet) + " - " + fieldName;
		}

	}

	/**
	 * Jumps from the selected sub-query to its linked template in the template tree. It is an
	 * inner class because it reads panelContext, parentMoSet and the tab and tree panels.
	 */
	@SuppressWarnings("serial")
	private class ViewLinkedTemplateAction extends MoAction {
		private final MoSelectionHandler localSelectionHandler;

		ViewLinkedTemplateAction() {
			// Read-only contexts give Access.NONE, all others Access.FULL.
			super(DEGfxSubQueryType.INSTANCE, panelContext.getSelectionHandler(), panelContext.isReadOnly() ? Access.NONE : Access.FULL);
			// This is the panel's own selection handler, not a separate one.
			this.localSelectionHandler = panelContext.getSelectionHandler();

			this.putValue(SMALL_ICON, IconsResource.getImageIcon("di.format"));
			this.putValue(SHORT_DESCRIPTION, ATRResource.getString("view.format"));
			// Enabled only while a single sub-query is selected; a multiple selection goes through
			// moSelected(null) and disables it, and the action starts disabled until the first
			// selection.
			panelContext.getSelectionHandler().addListener(DEGfxSubQueryType.INSTANCE, new MoSelectionListener() {
				@Override
				public void moSelected(final ManagedObject mo) {
					ViewLinkedTemplateAction.this.setEnabled(mo != null);
				}

				@Override
				public void mosSelected(final ManagedObject[] mos) {
					moSelected(null);
				}
			});
			this.setEnabled(false);
		}

		@Override
		protected boolean specificallyEnabled() {
			return localSelectionHandler.getLastSelectedMo(DEGfxSubQueryType.INSTANCE) != null;
		}

		@Override
		public void actionPerformed() {

			// Needs a selected sub-query, which the enabled state requires; a sub-query without
			// SUB_FORMAT_ID, or whose template is missing from parentMoSet, does nothing.
			final Integer subQueryFormatId = localSelectionHandler.getLastSelectedMo(DEGfxSubQueryType.INSTANCE).get(DEGfxSubQueryType.SUB_FORMAT_ID);
			if (subQueryFormatId == null) {
				return;
			}
			final ManagedObject subQueryFormatMo = parentMoSet.find(DETemplateType.INSTANCE, DETemplateType.ID, subQueryFormatId).getFirstOrNull();
			if (subQueryFormatMo == null) {
				return;
			}
			final JTabbedPane templateTabbedPane = templateTabbedPaneSupplier.get();
			templateTabbedPane.setSelectedIndex(0);
			treePanel.selectNode(subQueryFormatMo);
		}
	}

}
