/*
 * Builds the editing panel for a workflow task that runs a data extract, keeping two sets of
 * managed objects in step. The caller's set holds the task's prompt rows, which store every
 * parameter as a string, while a private working set holds lookup data, the loaded format's
 * prompts and one editable parameters object that the editors bind to. Update listeners on the
 * working set write each edit back into the matching prompt row as a string. Picking a template in
 * the tree dialog saves the previous format's values by format id, loads the new format and
 * re-creates its prompt rows. The constructor must load data and register listeners before
 * create() builds the components and adds the format listener.
 */
package com.brabetor.client.dataextract.workflow;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.DEUserRightManagementImpl;
import com.brabetor.client.dataextract.prompt.DEPromptUtils;
import com.brabetor.client.dataextract.prompt.PromptValueEditor;
import com.brabetor.client.dataextract.run.DEFormatRenderer;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.client.workflow.PromptHelper;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.metamodel.utils.StringToValueVisitor;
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
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.dialog.DefaultUndecoratedDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.interfaces.dataextract.model.run.ColumnSeparatorType;
import com.brabetor.interfaces.dataextract.model.run.ExtractFileType;
import com.brabetor.interfaces.dataextract.operations.DEReadFormatOpContext;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeLgType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TPromptTypeLgType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.taskFunctor.dataextract.DataExtractTaskFunctor;
import com.brabetor.treatments.workflow.WorkflowExpertQueryModifierImpl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The constructor is private, so instances come only from the static create method; each instance
 * stays reachable through the listeners and lambdas it registers.
 */
class DataExtractPanelBuilder {

	/**
	 * The workflow task being edited; its TASK_PARAM_ID scopes every prompt key built here.
	 */
	private final ManagedObject		taskMo;
	private final MoAccess			moAccess;
	/**
	 * The caller's set holding the WFTaskPromptType rows; every parameter value this panel saves
	 * is written here as a string through moSet.update.
	 */
	private final MoSet             moSet;
	/**
	 * A fresh handler owned by this panel, not the one passed in; the editors, the format tree and
	 * the prompts table all share it, so a selection in any of them reaches the listeners
	 * registered on it.
	 */
	private final MoSelectionHandler selectionHandler;
	private final boolean			rightReadOnly;
	private final MoDescriptionHandler	descriptionHandler;
	/**
	 * Container whose content refreshPromptsTable throws away and rebuilds on each call.
	 */
	private final JPanel            promptsPanel = new JPanel(new BorderLayout());//used to display the prompts table

	/**
	 * Prompt values of each format left by the user, saved by preservePreviousDePromptValues and
	 * handed back to the read-format operation when that format is selected again.
	 */
	private final Map<Integer,Map<String,Serializable>>	dePromptValuesByFormatId	= new HashMap<>();
	/**
	 * Task prompt row values per format, keyed by row key, restored onto the rows after a format
	 * switch re-creates them.
	 */
	private final Map<Integer,Map<Key,String>>	taskPromptValuesByFormatId	= new HashMap<>();

	/**
	 * Read from the caller's handler before the private handler replaces it; used only to list the
	 * supported variables in the help label.
	 */
	private final ManagedObject			processTemplateMo;

	/**
	 * Key of the single parameters object with id 1 that createGfxWfTaskParamMo adds to local; the
	 * format listener writes FORMAT_ID through it.
	 */
	private final Key					gfxParamKey					= KeyBuilder.createSingle(DEGfxWorkflowTaskParametersType.INSTANCE, 1);
	/**
	 * One key per fixed task parameter, assigned first in loadData because createGfxWfTaskParamMo
	 * reads values through them.
	 */
	private Key	formatPromptKey;
	private Key	fileTypePromptKey;
	private Key	columnSeparatorPromptKey;
	private Key	deliveryTypePromptKey;
	private Key	deliveryPromptKey;
	private Key	maxRowPromptKey;
	private Key	namingConventionPromptKey;
	private Key	languagePromptKey;
	/**
	 * Working set built in loadData; editors and tables read and write it, and its update
	 * listeners push changes on to moSet.
	 */
	private MoSet local;
	private Integer		             taskParamId;
	/**
	 * Built at the end of loadData and used by refreshPromptsTable for renderers, stringifiers and
	 * the editable-row filter.
	 */
	private PromptHelper promptHelper;
	/**
	 * Rebuilt each time a format is loaded; it stays null when no format could be loaded.
	 */
	private LOVHelper lovHelper;

	//format selector
	private DefaultUndecoratedDialog	treeDialog;
	/**
	 * Its text follows the selected template; clicking it opens treeDialog just below it.
	 */
	private JButton	          openFormatTreeButton;

	/**
	 * Building the instance loads the data and registers the update listeners; create() then lays
	 * out the components.
	 */
	public static JPanel create(final ManagedObject taskMo,
	                            final MoSet mo,
	                            final MoSelectionHandler selectionHandler,
	                            final MoAccess moAccess,
	                            final boolean rightReadOnly) {
		return new DataExtractPanelBuilder(taskMo, mo, selectionHandler, moAccess, rightReadOnly).create();
	}

	/**
	 * Only the process template is taken from the external handler; all later selection goes
	 * through a new private handler.
	 */
	private DataExtractPanelBuilder(final ManagedObject taskMo,
	                                final MoSet moSet,
	                                final MoSelectionHandler externalSelectionHandler,
	                                final MoAccess moAccess,
	                                final boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.processTemplateMo = externalSelectionHandler.getLastSelectedMo(WFProcessTemplateType.INSTANCE);
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();
		loadData();
	}

	/**
	 * Order matters here: the prompt keys must exist before the parameters object is built from
	 * them, and the listeners are registered only after createTaskPrompts has filled local, so
	 * that initial fill is not written back to moSet.
	 */
	private void loadData() {
		taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);

		// Each call passes the task param id, a fixed prompt id from 1 to 8 and, in third place,
		// what createTaskPrompts passes as a field type id; getPromptValue parses the row's string
		// by its FIELD_TYPE_ID.
		formatPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 2, moSet);
		fileTypePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 9, moSet);
		columnSeparatorPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 9, moSet);
		deliveryTypePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 2, moSet);
		deliveryPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 5, 2, moSet);
		maxRowPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 6, 2, moSet);
		namingConventionPromptKey = PanelParameterUtils.createPromptKey(taskParamId,
		                                                                7,
		                                                                9,
		                                                                moSet);
		languagePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 8, 9, moSet);

		final ManagedObject taskPhaseMo = MoLinkUtils.findTargetMo(taskMo, WFTaskType.PHASE_ID, moSet);
		// The phase and workflow template are found through moSet links. The working set built
		// next combines one batched query for folders with TYPE_ID 2, all templates, mail and
		// file-system deliveries, queries and lists of values, then copies of moSet's prompt,
		// param and field-type rows, cached type tables, the task chain and the parameters object.
		final ManagedObject workflowTemplateMo = MoLinkUtils.findTargetMo(taskPhaseMo, WFPhaseType.TEMPLATE_ID, moSet);

		// data to be used in prompt creation ( create prompt moset )
		// also used to populate editors ( create main moset )
		local = MoSetBuilder.init(moSet.getCurrentLocale()).addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(FolderType.INSTANCE,
		                                                                                                              Constraints.equal(FolderType.TYPE_ID,
		                                                                                                                                Integer.valueOf(2)))
		                                                                                                  .selectAll(),
		                                                                                moAccess.startQuery(DETemplateType.INSTANCE).selectAll(),
		                                                                                moAccess.startQuery(RepDeliveryMailType.INSTANCE).selectAll(),
		                                                                                moAccess.startQuery(RepDeliveryFileSystemType.INSTANCE)
		                                                                                        .selectAll(),
		                                                                                moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
		                                                                                moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll()}))
		                                                  .addAll(moSet.getAll(WFTaskPromptType.INSTANCE))
		                                                  .addAll(moSet.getAll(WFTaskParamType.INSTANCE))
		                                                  .addAll(moSet.getAll(TFieldTypeType.INSTANCE))
		                                                  .addAll(moAccess.getFromCache(new ObjectType[]{TDeliveryTypeType.INSTANCE,
		                                                                                TDeliveryTypeLgType.INSTANCE,
		                                                                                TFieldTypeType.INSTANCE,
		                                                                                TPromptTypeType.INSTANCE,
		                                                                                TPromptTypeLgType.INSTANCE}))
		                                                  .add(taskMo)
		                                                  .add(taskPhaseMo)
		                                                  .add(workflowTemplateMo)
		                                                  .add(createGfxWfTaskParamMo())
		                                                  .getMoSet();

		// The saved format id is parsed from its prompt string; when it is null, both the format
		// load and the prompt creation below return at once.
		final Integer formatId = (Integer)getPromptValue(formatPromptKey);

		// The format must be loaded first, because createTaskPrompts finds the format's prompts in
		// local by format id.
		loadDataExtractFormatData(formatId);
		createTaskPrompts(formatId, true);
		registerListeners(taskParamId);

		promptHelper = new PromptHelper(taskMo, DEGfxPromptValueType.PROMPT_TYPE_ID, local);
	}

	/**
	 * Collects the prompts of the format and of every sub-format that its sub-queries point to.
	 * For each prompt it builds the task prompt key and stores the prompt type on that row. When
	 * initialiseValue is true, it also copies the row's saved string into local as a typed value.
	 */
	private void createTaskPrompts(final Integer formatId,
	                               final boolean initialiseValue) {

		// With no format selected there are no prompts to map.
		if (formatId == null) { return; }

		final MoList dePromptMos = local.find(DEGfxPromptType.INSTANCE, DEGfxPromptType.FORMAT_ID, formatId);
		final MoList subQueryMos = local.find(DEGfxSubQueryType.INSTANCE, DEGfxSubQueryType.FORMAT_ID, formatId);
		final MoList subQueryPromptMos = new MoList();

		for (final ManagedObject subQueryMo : subQueryMos) {
			// Sub-query prompts come after the format's own prompts; a format with two prompts and
			// one sub-query with one prompt yields three keys.
			subQueryPromptMos.addAll(local.find(DEGfxPromptType.INSTANCE, DEGfxPromptType.FORMAT_ID, subQueryMo.get(DEGfxSubQueryType.SUB_FORMAT_ID)));
		}
		dePromptMos.addAll(subQueryPromptMos);

		for (final ManagedObject dePromptMo : dePromptMos) {
			final int order = dePromptMo.get(DEGfxPromptType.ORDER);
			final DataType dataType = dePromptMo.get(DEGfxPromptType.TYPE_ID);
			// The visitor turns the prompt's DataType into the field type id passed to the key, so
			// the row parses with the matching type.
			final VisitorTypeConverter visitor = new VisitorTypeConverter();
			DataType.visit(dataType, visitor);

			// The prompt id depends only on the order, so a prompt with the same order under
			// another format maps to the same row; the format listener therefore deletes the old
			// rows before calling this.
			final Key promptKey = PanelParameterUtils.createPromptKey(taskParamId,
			                                                          DataExtractTaskFunctor.PROMPT_DE_PARAM.getPromptId(order),
			                                                          visitor.getFieldTypeId(),
			                                                          moSet);
			Integer promptTypeId = dePromptMo.get(DEGfxPromptType.PROMPT_TYPE_ID);
			// A missing prompt type is stored as -1, so the row always gets a value.
			if (promptTypeId == null) {
				promptTypeId = -1;
			}

			moSet.update(promptKey, WFTaskPromptType.PROMPT_TYPE_ID, promptTypeId);

			// Only the first load pushes row strings into local; after a format switch the
			// read-format operation already receives the saved values.
			if (initialiseValue) {
				final ManagedObject promptMo = moSet.getMo(promptKey);
				final String value = promptMo.get(WFTaskPromptType.VALUE);

				// The value object is looked up by the prompt's own ID; its multi-value flag tells
				// ValueConverter how to split the string into an object.
				final ManagedObject dePromptValueMo = local.getMo(KeyBuilder.createSingle(DEGfxPromptValueType.INSTANCE, dePromptMo.get(DEGfxPromptType.ID)));
				final boolean isMultiValues = Boolean.TRUE.equals(dePromptValueMo.get(DEGfxPromptValueType.IS_MULTI_VALUES));
				local.update(dePromptValueMo.getKey(),
				             DEGfxPromptValueType.VALUE,
				             ValueConverter.converToObject(dataType, value, isMultiValues));
			}
		}

	}

	/**
	 * Builds the one editable object (id 1) from the current prompt strings, parsed by their field
	 * types, with enums resolved through getEnumValue. An empty language falls back to the current
	 * locale's language, so with a French locale an empty prompt becomes "fr".
	 */
	private ManagedObject createGfxWfTaskParamMo() {
		final Integer deliveryTypeId = (Integer)getPromptValue(deliveryTypePromptKey);
		String language = (String)getPromptValue(languagePromptKey);
		if (StringUtils.isEmptyString(language)) {
			language = moSet.getCurrentLocale().getLanguage();
		}

		final ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(DEGfxWorkflowTaskParametersType.INSTANCE)
		                                                           .set(DEGfxWorkflowTaskParametersType.ID, Integer.valueOf(1))
		                                                           .set(DEGfxWorkflowTaskParametersType.FORMAT_ID, (Integer)getPromptValue(formatPromptKey))
		                                                           .set(DEGfxWorkflowTaskParametersType.COLUMN_SEPARATOR_TYPE,
		                                                                   getEnumValue(columnSeparatorPromptKey, ColumnSeparatorType.class))
		                                                           .set(DEGfxWorkflowTaskParametersType.FILE_TYPE, getEnumValue(fileTypePromptKey, ExtractFileType.class))
		                                                           .set(DEGfxWorkflowTaskParametersType.DELIVERY_TYPE_ID, deliveryTypeId)
		                                                           .set(DEGfxWorkflowTaskParametersType.NAMING_CONVENTION, (String)getPromptValue(namingConventionPromptKey))
		                                                           .set(DEGfxWorkflowTaskParametersType.LANGUAGE, language)
		                                                           .set(DEGfxWorkflowTaskParametersType.MAX_ROW, (Integer)getPromptValue(maxRowPromptKey));

		// Only the id field for the current delivery type is filled from the shared delivery
		// prompt; any other type leaves both id fields null.
		if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(deliveryTypeId)) {
			moBuilder.set(DEGfxWorkflowTaskParametersType.MAIL_DELIVERY_ID, (Integer)getPromptValue(deliveryPromptKey));
		} else if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(deliveryTypeId)) {
			moBuilder.set(DEGfxWorkflowTaskParametersType.FILE_DELIVERY_ID, (Integer)getPromptValue(deliveryPromptKey));
		}
		return moBuilder.getMo();

	}

	/**
	 * The first listener mirrors every field change of the parameters object into its prompt row.
	 * Integers are stored with toString, enums with name() and strings as they are, and null
	 * becomes null. Any field without a branch throws InvalidCodeException, so a new field on that
	 * type needs a branch here.
	 */
	private void registerListeners(final Integer taskParamId) {

		local.addUpdateChangeListener(DEGfxWorkflowTaskParametersType.INSTANCE, (ManagedObject mo, Field field, Object value) -> {
			if (DEGfxWorkflowTaskParametersType.FORMAT_ID.equals(field)) {
				moSet.update(formatPromptKey, WFTaskPromptType.VALUE, value == null ? null : value.toString());
				return;
			}
			if (DEGfxWorkflowTaskParametersType.COLUMN_SEPARATOR_TYPE.equals(field)) {
				moSet.update(columnSeparatorPromptKey,
				             WFTaskPromptType.VALUE,
				             value == null ? null : ((ColumnSeparatorType)value).name());
				return;
			}
			if (DEGfxWorkflowTaskParametersType.FILE_TYPE.equals(field)) {
				moSet.update(fileTypePromptKey,
				             WFTaskPromptType.VALUE,
				             value == null ? null : ((ExtractFileType)value).name());
				return;
			}
			// Changing the delivery type also rewrites the shared delivery prompt with the id
			// already held for the new type; for example, switching to mail while the mail id is 7
			// stores "7", and any other type clears it. The object is read through the private
			// handler, where create selected it with forceSelect.
			if (DEGfxWorkflowTaskParametersType.DELIVERY_TYPE_ID.equals(field)) {
				moSet.update(deliveryTypePromptKey, WFTaskPromptType.VALUE, value == null ? null : value.toString());
				final ManagedObject gfxParamMo = selectionHandler.getLastSelectedMo(DEGfxWorkflowTaskParametersType.INSTANCE);
				Integer deliveryId = null;
				if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(value)) {
					deliveryId = gfxParamMo.get(DEGfxWorkflowTaskParametersType.MAIL_DELIVERY_ID);

				} else if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(value)) {
					deliveryId = gfxParamMo.get(DEGfxWorkflowTaskParametersType.FILE_DELIVERY_ID);
				}
				moSet.update(deliveryPromptKey, WFTaskPromptType.VALUE, deliveryId == null ? null : deliveryId.toString());
				return;
			}
			// Both delivery id fields write the same prompt, because only one of them applies at a
			// time.
			if (DEGfxWorkflowTaskParametersType.MAIL_DELIVERY_ID.equals(field) | DEGfxWorkflowTaskParametersType.FILE_DELIVERY_ID.equals(field)) {
				moSet.update(deliveryPromptKey, WFTaskPromptType.VALUE, value == null ? null : value.toString());
				return;
			}
			if (DEGfxWorkflowTaskParametersType.NAMING_CONVENTION.equals(field)) {
				moSet.update(namingConventionPromptKey, WFTaskPromptType.VALUE, (String)value);
				return;
			}
			if (DEGfxWorkflowTaskParametersType.LANGUAGE.equals(field)) {
				moSet.update(languagePromptKey, WFTaskPromptType.VALUE, (String)value);
				return;
			}
			if (DEGfxWorkflowTaskParametersType.MAX_ROW.equals(field)) {
				moSet.update(maxRowPromptKey, WFTaskPromptType.VALUE, value == null ? null : value.toString());
				return;
			}
			throw new InvalidCodeException("field '" + field.getName() + "' not managed");
		});

		// The second listener handles value edits in the prompts table: it converts the value to a
		// string by the prompt's type and multi-value flag and writes it to the row whose prompt
		// id comes from the order, the same mapping createTaskPrompts uses. Other fields are
		// ignored.
		local.addUpdateChangeListener(DEGfxPromptValueType.INSTANCE, (ManagedObject prompValueMo, Field field, Object value) -> {
			if (DEGfxPromptValueType.VALUE.equals(field)) {
				int order = prompValueMo.get(DEGfxPromptValueType.ORDER);
				boolean isMultiValues = Boolean.TRUE.equals(prompValueMo.get(DEGfxPromptValueType.IS_MULTI_VALUES));
				final Key promptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE)
				                                .set(WFTaskPromptType.TASK_PARAM_ID, taskParamId)
				                                .set(WFTaskPromptType.PROMPT_ID, DataExtractTaskFunctor.PROMPT_DE_PARAM.getPromptId(order))
				                                .getKey();
				moSet.update(promptKey,
				             WFTaskPromptType.VALUE,
				             ValueConverter.converToString(prompValueMo.get(DEGfxPromptValueType.TYPE_ID), value, isMultiValues));
			}
		});

	}

	/**
	 * Puts the template selector on top, the prompts table in the centre, and the parameter
	 * editors with the help label below them inside a scroll pane.
	 */
	private JPanel create() {
		final JPanel panel = new JPanel(new BorderLayout());
		final JPanel parameterPanel = createParameterPanel();

		final JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(parameterPanel, BorderLayout.NORTH);
		southPanel.add(createInfoPanel(), BorderLayout.CENTER);

		// The initial template is resolved from the parameters object's FORMAT_ID within local and
		// is null when none is saved.
		final ManagedObject paramMo = local.getMo(gfxParamKey);
		final ManagedObject formatMo = MoLinkUtils.findTargetMo(paramMo, DEGfxWorkflowTaskParametersType.FORMAT_ID, local);
		panel.add(createOpenFormatPanel(panel, formatMo), BorderLayout.NORTH);
		panel.add(promptsPanel, BorderLayout.CENTER);
		panel.add(new JScrollPane(southPanel), BorderLayout.SOUTH);

		// The tree's initial selectNode and this forceSelect both run before addFormatListener, so
		// building the panel does not trigger the listener's deletion and re-creation of prompt
		// rows.
		selectionHandler.forceSelect(paramMo);
		// update panel content with the selected format
		refreshPromptsTable();
		addFormatListener();
		return panel;
	}

	/**
	 * Every editor is bound to local and to the private handler, so its edits go through the
	 * update listeners; rightReadOnly is passed on to each editor.
	 */
	private JPanel createParameterPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(local, selectionHandler, descriptionHandler, rightReadOnly);
		editorFactory.dontUseScrollForField(DEGfxWorkflowTaskParametersType.NAMING_CONVENTION);

		final JComponent namingConventionTextField = editorFactory.getEditor(DEGfxWorkflowTaskParametersType.NAMING_CONVENTION, false, false);

		final JPanel parameterPanel = GUIGridPanelBuilder.init()
		                                                 .add(ATRResource.getString("data.extract.file.type"),
		                                                      editorFactory.getEditor(DEGfxWorkflowTaskParametersType.FILE_TYPE, false))
		                                                 .add(ATRResource.getString("data.extract.column.separator"),
		                                                      editorFactory.getEditor(DEGfxWorkflowTaskParametersType.COLUMN_SEPARATOR_TYPE, false))
		                                                 .newRow()
		                                                 .add(new JLabel(ATRResource.getString("data.extract.delivery")))
		                                                 .add(createDeliveryPanel(editorFactory), 1, null, 0d)
		                                                 .add(ATRResource.getString("data.extract.preview.maxRows"),
		                                                      editorFactory.getEditor(DEGfxWorkflowTaskParametersType.MAX_ROW))
		                                                 .newRow()
		                                                 .add(ATRResource.getString("data.extract.wf.naming.convention"), namingConventionTextField, 5)
		                                                 .newRow()
		                                                 .add(ATRResource.getString("data.extract.wf.language"),
		                                                      editorFactory.getEditor(DEGfxWorkflowTaskParametersType.LANGUAGE))
		                                                 .getFilledPanel();

		// The naming-convention field is fixed at 450 by 20 after the grid is filled.
		final Dimension dimension = new Dimension(450, 20);
		namingConventionTextField.setSize(dimension);
		namingConventionTextField.setPreferredSize(dimension);
		namingConventionTextField.setMinimumSize(dimension);

		return parameterPanel;
	}

	/**
	 * On deselection the listener shows the alert and clears FORMAT_ID. On selection it hides the
	 * dialog, stores the new id (which the first listener copies to the format prompt), saves the
	 * old format's values, loads the new format, re-creates its prompt rows and refills them.
	 */
	private void addFormatListener() {
		selectionHandler.addListener(DETemplateType.INSTANCE, (MoSingleSelectionListener)(formatMo) -> {

			updateOpenFormatButtonText(formatMo);
			if (formatMo == null) {
				refreshPromptsTable();
				// The table is refreshed first; its alert depends on the handler's selection, not
				// on FORMAT_ID.
				local.update(gfxParamKey, DEGfxWorkflowTaskParametersType.FORMAT_ID, null);
				return;
			}

			treeDialog.setVisible(false);

			final Integer formatId = formatMo.get(DETemplateType.ID);
			// preservePreviousDePromptValues must run before loadDataExtractFormatData, because
			// the load resets the format types in local and the save reads the old format id from
			// them.
			local.update(gfxParamKey, DEGfxWorkflowTaskParametersType.FORMAT_ID, formatId);
			preservePreviousDePromptValues();
			loadDataExtractFormatData(formatId);

			// reset task prompts and values
			for (final ManagedObject taskPromptMo : getTaskPromptsMos()) {
				// Removes every row of this task whose prompt id is above the first extract prompt
				// id, so rows left over from the previous format do not survive.
				moSet.delete(taskPromptMo.getKey());
			}

			// Passing false leaves local's values alone; the rows get saved strings or nulls
			// below.
			createTaskPrompts(formatId, false);

			// For a switch from A to B and back to A, leaving A stored A's row values, so
			// returning to A restores them, while the first visit to B finds nothing and clears
			// its rows.
			final Map<Key,String> taskPromptValue = taskPromptValuesByFormatId.get(formatId);
			if (taskPromptValue != null) {
				for (final Map.Entry<Key,String> entry : taskPromptValue.entrySet()) {
					moSet.update(entry.getKey(), WFTaskPromptType.VALUE, entry.getValue());
				}
			} else {
				for (final ManagedObject taskPromptMo : getTaskPromptsMos()) {
					moSet.update(taskPromptMo.getKey(), WFTaskPromptType.VALUE, null);
				}
			}

			// update panel content with newly selected format
			refreshPromptsTable();
		});
	}

	/**
	 * Shows the template as its type stringifier renders it within local, or a prompt to choose
	 * one when none is selected.
	 */
	private void updateOpenFormatButtonText(final ManagedObject formatMo) {
		if (formatMo == null) {
			openFormatTreeButton.setText(ATRResource.getString("data.extract.workflow.please.select.template"));
		} else {
			openFormatTreeButton.setText(TypeStringifiers.getStringifier(DETemplateType.INSTANCE).toString(formatMo, local));
		}
	}

	/**
	 * Builds the label and drop-down button; the tree dialog is created here, so create must run
	 * before the format listener can hide it.
	 */
	private JPanel createOpenFormatPanel(final JPanel panel,
	                                     final ManagedObject formatMo) {
		openFormatTreeButton = new JButton();
		openFormatTreeButton.setIcon(IconsResource.getImageIcon("down.button.icon"));
		openFormatTreeButton.setHorizontalTextPosition(JButton.LEFT);
		openFormatTreeButton.setHorizontalAlignment(JButton.LEFT);
		openFormatTreeButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		openFormatTreeButton.setName("openFormatTreeButton");

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(new JLabel(descriptionHandler.getName(DETemplateType.INSTANCE)));
		buttonPanel.add(openFormatTreeButton);

		updateOpenFormatButtonText(formatMo);

		final JMoTreePanel treePanel = createTreePanel(formatMo);
		treeDialog = new DefaultUndecoratedDialog(treePanel, panel);

		openFormatTreeButton.addActionListener((ActionEvent e) -> {
			// The dialog opens just below the button: its screen position plus its height. pack
			// sizes the dialog before it is shown.
			final Point locationOnScreen = openFormatTreeButton.getLocationOnScreen();
			locationOnScreen.y += openFormatTreeButton.getHeight();
			treeDialog.setLocation(locationOnScreen);
			treeDialog.pack();
			treeDialog.setVisible(true);

		});

		return buttonPanel;
	}

	/**
	 * The tree shows the hierarchy built over local and marks templates through
	 * DEUserRightManagementImpl; selecting a node goes through the shared handler, which fires the
	 * format listener.
	 */
	private JMoTreePanel createTreePanel(final ManagedObject formatMo) {
		final HierarchyManager hierarchyManager = initHierarchy();
		final DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);

		final ManagedObject userMo = moSet.findMo(KeyBuilder.createSingle(TechUserType.INSTANCE, moAccess.getUserId()));
		final DEUserRightManagementImpl userManagement = new DEUserRightManagementImpl(rightReadOnly, userMo, moAccess);
		final DEFormatRenderer deFormatRenderer = new DEFormatRenderer(userManagement::isFormatInReadOnlyOrLocked);

		final JMoTreePanel treePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, rightReadOnly)
		                                             .useObjectTypeRenderer(HierarchyRootType.INSTANCE, deFormatRenderer)
		                                             .useObjectTypeRenderer(FolderType.INSTANCE, deFormatRenderer)
		                                             .useObjectTypeRenderer(DETemplateType.INSTANCE, deFormatRenderer)
		                                             .getTreePanel();
		final JMoTree moTree = treePanel.getTree();
		moTree.setName("formats");
		moTree.setRootVisible(true);
		// Selects the current template so the tree opens on it.
		if (formatMo != null) {
			moTree.selectNode(formatMo);
		}
		treePanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

		return treePanel;
	}

	/**
	 * Creates one root node and resets local's root objects to it, then links every folder without
	 * a parent to that root and resets local's association objects to those links.
	 */
	private ManagedObject createRootAssociations() {
		final ManagedObject rootMo = HierarchyRootType.createRoot(ATRResource.getString("deFormat.rootnode"), 1);
		local.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

		final List<ManagedObject> moToAdd = new ArrayList<>();
		final List<ManagedObject> rootChildrenfolderMo = local.getAll(FolderType.INSTANCE, new IsNullFilter(FolderType.PARENT_ID));
		for (final ManagedObject folderMo : rootChildrenfolderMo) {
			// Despite its name, formatId holds the folder's ID.
			final Integer formatId = folderMo.get(FolderType.ID);
			final ManagedObject associationMo = HierarchyAssocType.createAssociation(formatId, rootMo);
			moToAdd.add(associationMo);
		}
		local.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
		return rootMo;
	}

	/**
	 * Declares the links from root to top folders, nested folders and templates by FOLDER_ID,
	 * using the same folder type 2 as the folder query. The root links must exist before
	 * builder.get, and all three node types share one sorter.
	 */
	private HierarchyManager initHierarchy() {
		final HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(local).declareHierarchyAssocType(HierarchyRootType.ID, FolderType.ID);
		FolderUtils.declareHierarchyFor(2, DETemplateType.FOLDER_ID, builder);
		final ManagedObject rootMo = createRootAssociations();
		final HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(local, moAccess.getDescriptionHandler());
		builder.registerSorter(HierarchyRootType.INSTANCE, sorter);
		builder.registerSorter(FolderType.INSTANCE, sorter);
		builder.registerSorter(DETemplateType.INSTANCE, sorter);
		return builder.get(rootMo);
	}

	/**
	 * Lists the variable names the task can use, taken from the task and the process template.
	 */
	private JLabel createInfoPanel() {
		final List<String> supportedVariableNames = WorkflowExpertQueryModifierImpl.getAllModifiers(taskMo, processTemplateMo);
		final JLabel helpLabel = new JLabel(createHelp(supportedVariableNames));
		helpLabel.setName("helpLabel");
		JComponentUtils.disableResize(helpLabel);
		return helpLabel;
	}

	private String createHelp(final List<String> supportedVariableNames) {
		final StringBuilder builder = new StringBuilder();

		for (final String supportedVariableName : supportedVariableNames) {
			builder.append("&nbsp;&nbsp;").append(supportedVariableName).append("<br>");
		}

		builder.append("&nbsp;&nbsp;").append("@Data_Extract_Prompt_Name").append("<br>");

		return ATRResource.getMessage("workflow.data.extract.task.variables", builder.toString());
	}

	/**
	 * Does nothing when no format is loaded; otherwise it keys both snapshots by the id of the
	 * first loaded format object.
	 */
	private void preservePreviousDePromptValues() {
		if (local.hasObjects(DEGfxFormatType.INSTANCE)) {
			final Map<String,Serializable> oldPromptValues = DEGfxPromptValueType.getPromptValues(local);
			final Integer oldFormatId = local.getAll(DEGfxFormatType.INSTANCE).get(0).get(DEGfxFormatType.ID);
			dePromptValuesByFormatId.put(oldFormatId, oldPromptValues);

			final Map<Key,String> taskPromptValues = new HashMap<>();
			for (final ManagedObject taskPromptMo : getTaskPromptsMos()) {
				taskPromptValues.put(taskPromptMo.getKey(), taskPromptMo.get(WFTaskPromptType.VALUE));
			}
			taskPromptValuesByFormatId.put(oldFormatId, taskPromptValues);
		}
	}

	/**
	 * Rows of this task whose prompt id is strictly greater than the first extract prompt id; the
	 * fixed prompts 1 to 8 are left out only if they fall at or below it.
	 */
	private MoList getTaskPromptsMos() {
		return moSet.getAll(WFTaskPromptType.INSTANCE,
		                    new AndFilter(new MoFilter[]{//
		                            new MoFieldFilter(WFTaskPromptType.TASK_PARAM_ID, taskParamId),
		                            new GreaterThanFilter(WFTaskPromptType.PROMPT_ID,
		                                                  DataExtractTaskFunctor.PROMPT_DE_PARAM.getFirstPromptId())}));
	}

	/**
	 * Returns early when the id is null or the template is not in local. With saved values, the
	 * operation also gets the template XML and those values, so the user's earlier entries come
	 * back. Its results reset the six format types in local, and the list-of-values helper is
	 * rebuilt from the prompts' default values.
	 */
	private void loadDataExtractFormatData(final Integer formatId) {
		if (formatId == null) { return; }

		final ManagedObject formatMo = local.findMo(KeyBuilder.createSingle(DETemplateType.INSTANCE, formatId));

		if (formatMo == null) { return; }

		final Map<String,Serializable> promptValueByName = dePromptValuesByFormatId.get(formatId);
		final DEReadFormatOpContext context;

		if (promptValueByName == null) {
			context = DEReadFormatOpContext.init(formatId, new MoOperationErrorCallbackDialog(null));
		} else {
			context = DEReadFormatOpContext.initWithPromptValues(formatId,
			                                                     formatMo.get(DETemplateType.XML),
			                                                     promptValueByName,
			                                                     new MoOperationErrorCallbackDialog(null));
		}
		moAccess.runOperation(context);
		local.reset(new ObjectType[]{
				DEGfxFormatType.INSTANCE,
				DEGfxPromptType.INSTANCE, DEGfxPromptValueType.INSTANCE,
				DEGfxFormatterSettingsType.INSTANCE,
				DEGfxFormatSelectedFieldType.INSTANCE,
				DEGfxSubQueryType.INSTANCE}, context.getResults());

		lovHelper = LOVHelper.initForTemplate(moAccess, local, DEGfxPromptType.findDefaultValues(local));
	}

	/**
	 * A null or empty string gives null; otherwise the string must match a constant name exactly,
	 * as the listener's name() writes it, or Enum.valueOf throws IllegalArgumentException.
	 */
	private <T extends Enum<T>> T getEnumValue(final Key promptKey,
	                                           final Class<T> enumClass) {
		final String prompValue = (String)getPromptValue(promptKey);
		if (StringUtils.isEmptyString(prompValue)) { return null; }

		return Enum.valueOf(enumClass, prompValue);
	}

	/**
	 * Parses the row's stored string according to the row's FIELD_TYPE_ID; the row must exist in
	 * moSet.
	 */
	private Object getPromptValue(final Key promptKey) {
		final ManagedObject promptMo = moSet.getMo(promptKey);
		final Integer typeId = promptMo.get(WFTaskPromptType.FIELD_TYPE_ID);
		final StringToValueVisitor visitor = new StringToValueVisitor(promptMo.get(WFTaskPromptType.VALUE));
		TFieldTypeType.visit(typeId, visitor);
		return visitor.getOutput();
	}

	/**
	 * Rebuilds the centre panel: an alert when the handler has no selected template, otherwise the
	 * editable prompts table. It then repaints and updates the UI so the new content shows.
	 */
	private void refreshPromptsTable() {
		this.promptsPanel.removeAll();
		final ManagedObject formatMo = this.selectionHandler.getLastSelectedMo(DETemplateType.INSTANCE);

		if (formatMo == null) {
			final JPanel messagePanel = new JPanel(new GridBagLayout());
			// display label in case no format is selected
			final AlertLabel alertLabel = new AlertLabel();
			alertLabel.info(ATRResource.getString("data.extract.workflow.please.select.template"));
			messagePanel.add(alertLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			promptsPanel.add(messagePanel, BorderLayout.CENTER);
		} else {
			final RendererParameters rendererParams = promptHelper.getPromptRenderer();

			final PromptValueEditor editorProvider = new PromptValueEditor(DEGfxPromptValueType.TYPE_ID,
			                                                               DEGfxPromptValueType.LIST_OF_VALUE_ID,
			                                                               DEGfxPromptValueType.IS_MULTI_VALUES,
			                                                               DEGfxPromptValueType.VALUE,
			                                                               lovHelper,
			                                                               selectionHandler,
			                                                               local,
			                                                               descriptionHandler) {

				// Passes the editor's default value text through promptHelper, so values are shown
				// the way promptHelper formats them.
				@Override
				public MoStringifier getValueStringifier(final MoDescriptionHandler descriptionHandler) {
					final MoStringifier valueStringifier = super.getValueStringifier(descriptionHandler);
					return promptHelper.getPromptStringifier(valueStringifier);
				}
			};

			// Columns are order, display name, prompt type and the editable value; promptHelper's
			// filter decides which rows may be edited, and sorting is switched off after the
			// default sort.
			final JMoTable promptsTable = JMoTableBuilder.init(DEGfxPromptValueType.INSTANCE,
			                                                   local,
			                                                   selectionHandler,
			                                                   descriptionHandler,
			                                                   MoStatusProvider.NULL,
			                                                   false)
			                                             .addColorColumn(DEGfxPromptValueType.ORDER, rendererParams)
			                                             .setDefaultSorted()
			                                             .setCurrentColumnAlign(0)
			                                             .addColorColumn(descriptionHandler.getName(DEGfxPromptValueType.NAME),
			                                                             DEPromptUtils::getDisplayName,
			                                                             rendererParams)
			                                             .addColorColumn(DEGfxPromptValueType.PROMPT_TYPE_ID, rendererParams)
			                                             .addEditableColumn(DEGfxPromptValueType.VALUE, editorProvider, rendererParams)
			                                             .setEditableRowFilter(promptHelper.getEditablePromptFilter())
			                                             .disableSort()
			                                             .getTable();

			promptsTable.setName("promptsTable");
			// The order column is fixed at 45 pixels.
			TableUtils.fixSizeColumn(promptsTable, 0, 45);
			this.promptsPanel.add(new JScrollPane(promptsTable), BorderLayout.CENTER);

		}
		this.promptsPanel.repaint();
		this.promptsPanel.updateUI();
	}

	/**
	 * Shows a delivery-type combo limited to the file-system and mail types, next to a card panel.
	 * The handler listener switches the cards between empty, mail and file editors as the selected
	 * type changes.
	 */
	private JPanel createDeliveryPanel(final JMoEditorFactory editorFactory) {
		final CardLayout cardLayout = new CardLayout();
		final JPanel panel = new JPanel(cardLayout);

		panel.add(new JPanel(), "EMPTY");

		final JComponent mailDeliveryCombo = editorFactory.getEditor(DEGfxWorkflowTaskParametersType.MAIL_DELIVERY_ID, false);
		panel.add(mailDeliveryCombo, "MAIL");

		final JComponent fileDeliveryCombo = editorFactory.getEditor(DEGfxWorkflowTaskParametersType.FILE_DELIVERY_ID, false);
		panel.add(fileDeliveryCombo, "FILE");

		// Both delivery combos get the same fixed size of 160 by 20.
		final Dimension comboSize = new Dimension(160, 20);
		mailDeliveryCombo.setSize(comboSize);
		mailDeliveryCombo.setMinimumSize(comboSize);
		mailDeliveryCombo.setPreferredSize(comboSize);

		fileDeliveryCombo.setSize(comboSize);
		fileDeliveryCombo.setMinimumSize(comboSize);
		fileDeliveryCombo.setPreferredSize(comboSize);

		final JComponent deliveryTypeCombo = editorFactory.getEditor(DEGfxWorkflowTaskParametersType.DELIVERY_TYPE_ID, false, mo -> {
			if (mo == null) { return false; }

			return TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(mo.get(TDeliveryTypeType.ID)) || //
			                TDeliveryTypeType.DELIVERY_MAIL_ID.equals(mo.get(TDeliveryTypeType.ID));
		});

		selectionHandler.addListener(TDeliveryTypeType.INSTANCE, (MoSingleSelectionListener)(deliveryMo) -> {
			if (deliveryMo == null) {
				cardLayout.show(panel, "EMPTY");
			} else if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(deliveryMo.get(TDeliveryTypeType.ID))) {
				cardLayout.show(panel, "MAIL");
			} else if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(deliveryMo.get(TDeliveryTypeType.ID))) {
				cardLayout.show(panel, "FILE");
			} else {
				cardLayout.show(panel, "EMPTY");
			}
		});

		final JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jPanel.add(deliveryTypeCombo);
		jPanel.add(panel);

		return jPanel;
	}

}
