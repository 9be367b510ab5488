/*
 * Builds the Swing panel where a workflow task's reporting parameters are edited: the linked
 * generation or template, the synchronised/global scope, an optional validation override, and a
 * card that shows either a table of prompt values or an expert query with its check results. The
 * constructor loads all reporting data into the shared MoSet and registers a listener, then
 * create() assembles the components. The listener reacts to a change of the link field on the
 * task's parameter by reloading the list-of-values helper and rebuilding prompt rows, and to task
 * changes by updating the scope combo and help text. The listener reads components that create()
 * builds, and a private selection handler decides which query is checked and shown.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.NameStringifier;
import com.brabetor.client.workflow.PromptHelper;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.combo.ComboItemRenderer;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.workflow.WorkflowExpertQueryModifierImpl;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GenerationParametersPanelBuilder {
    /**
     * Card names in detailedPanel's CardLayout. choosePanel and recreatePrompts switch cards
     * through them.
     */
    private static final String TABLE = "TABLE";
    private static final String INFO = "INFO";
    private static final String EMPTY = "EMPTY";

    private final ManagedObject taskMo;
    private final ManagedObject processTemplateMo;
    /**
     * Scope choices in scopeCombo. Code tests them by identity (==), so the instances built in the
     * constructor must be the ones put into the model.
     */
    private final ComboItemRenderer.Item PER_ENTITY;
    private final ComboItemRenderer.Item GLOBAL;
    private final LinkField linkField;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final boolean isFromGeneration;
    /**
     * A handler local to this panel, separate from the external one passed in, so selections made
     * here stay in this panel.
     */
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;

    private final MessageParamStringifier stringifier;

    /**
     * Created in createTablePanel. loadLOV later swaps its list-of-values helper each time the
     * linked generation or template changes.
     */
    private GenerationValueEditor editorProvider;
    private JComboBox scopeCombo;
    private PromptHelper promptHelper;
    private CardLayout detailedCardLayout;
    private JPanel detailedPanel;
    private JComboBox neededValidationCombo;
    private JMoLabel generationValidationLabel;
    private JLabel helpLabel;
    private JLabel checkLabel;
    /**
     * Full list of list-of-values rows kept from loadData. loadLOV can narrow the MoSet's own copy
     * to one template's subset, so later lookups filter this list instead.
     */
    private MoList lovMos;

    /**
     * Generation mode: the task links to a report generation, and the validation combo and
     * expert-query card become available.
     */
    public static JPanel createGenerationSelectionPanel(ManagedObject taskMo,
                                                        MoSet moSet,
                                                        MoAccess moAccess,
                                                        boolean rightReadOnly,
                                                        MoSelectionHandler selectionHandler) {
        final GenerationParametersPanelBuilder builder = new GenerationParametersPanelBuilder(taskMo, WFTaskParamType.GENERATION_ID, moAccess, moSet, rightReadOnly, true, selectionHandler);
        return builder.create();
    }

    /**
     * Template mode: the task links straight to a template, and the detail card is always the
     * prompt table.
     */
    public static JPanel createTemplateSelectionPanel(ManagedObject taskMo,
                                                      MoSet moSet,
                                                      MoAccess moAccess,
                                                      boolean rightReadOnly,
                                                      MoSelectionHandler selectionHandler) {
        final GenerationParametersPanelBuilder builder = new GenerationParametersPanelBuilder(taskMo, WFTaskParamType.TEMPLATE_ID, moAccess, moSet, rightReadOnly, false, selectionHandler);
        return builder.create();
    }

    private GenerationParametersPanelBuilder(ManagedObject taskMo,
                                             LinkField linkField,
                                             MoAccess moAccess,
                                             MoSet moSet,
                                             boolean rightReadOnly,
                                             boolean isFromGeneration,
                                             MoSelectionHandler externalSelectionHandler) {
        this.taskMo = taskMo;
        // The process template comes from the caller's last selection and is dereferenced a few
        // lines below, so one must already be selected. It also scopes the query checks and the
        // help text.
        this.processTemplateMo = externalSelectionHandler.getLastSelectedMo(WFProcessTemplateType.INSTANCE);
        this.linkField = linkField;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.isFromGeneration = isFromGeneration;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.stringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, null, moSet.getCurrentLocale());

        // Must run before the prompt helper and lovMos are used. It also reloads the reporting
        // types into the shared MoSet.
        loadData();
        final Integer templateTypeId = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        // The visitor derives the entity type from the process template type. That type's display
        // name fills both scope labels.
        final TProcessTemplateTypeType.EntityTypeDetectionVisitor typeDetectionVisitor = new TProcessTemplateTypeType.EntityTypeDetectionVisitor();
        TProcessTemplateTypeType.visitType(templateTypeId, typeDetectionVisitor);

        this.PER_ENTITY = new ComboItemRenderer.Item(ATRResource.getMessage("workflow.entity.based.reporting", descriptionHandler.getName(typeDetectionVisitor.getEntityType())));
        this.GLOBAL = new ComboItemRenderer.Item(ATRResource.getMessage("workflow.group.based.reporting", descriptionHandler.getName(typeDetectionVisitor.getEntityType())));

        // One listener serves updates to both task parameters and tasks. Its moUpdated filters for
        // this task's objects.
        final ParamChangeListener listener = new ParamChangeListener();
        moSet.addUpdateChangeListener(WFTaskParamType.INSTANCE, listener);
        moSet.addUpdateChangeListener(WFTaskType.INSTANCE, listener);
        // Selecting an expert query, whether by choosePanel or by the user, re-runs the query
        // check shown in checkLabel.
        this.selectionHandler.addListener(RepQueryType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject queryMo) {
                changeCheckLabelContent(queryMo, taskMo, stringifier);
            }
        });
    }

    /**
     * Builds an HTML list of check messages: red for errors and orange for anything else, each
     * followed by a line break. For one error and one warning the text becomes <html><font
     * color='red'>…</font><br><font color='#ff7f00'>…</font><br></html>. A null query only clears
     * the label.
     */
    private void changeCheckLabelContent(ManagedObject queryMo, final ManagedObject taskMo, MessageParamStringifier stringifier) {
        if (queryMo == null) {
            checkLabel.setText("");
            return;
        }
        final String query = queryMo.get(RepQueryType.CONTENT);
        final List<Message> messageList = WorkflowExpertQueryModifierImpl.checkQuery(query, taskMo, processTemplateMo);
        final StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        for (Message message : messageList) {
            if (message.getLevel().equals(Message.ERROR)) {
                sb.append("<font color='red'>");
            }
            else {
                sb.append("<font color='#ff7f00'>");
            }
            sb.append(message.format(stringifier));
            sb.append("</font>");
            sb.append("<br>");
        }
        sb.append("</html>");

        // The preferred size is cleared so the label measures the new text, and disableResize then
        // fixes the label at that size.
        checkLabel.setPreferredSize(null);
        checkLabel.setText(sb.toString());
        JComponentUtils.disableResize(checkLabel);
    }

    /**
     * Fetches six object types in one runQueries call. Generations are limited to live ones that
     * have a template, so a generation without a template never appears in the MoSet.
     */
    private void loadData() {
        final List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(RepGenerationType.INSTANCE, Constraints.and(Constraints.isNotNull(RepGenerationType.TEMPLATE_ID), Constraints.equal(RepGenerationType.IS_ALIVE, true))).selectAll(),    //limitation aux entités valides
                moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
                moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
                moAccess.startQuery(RepExpertInputType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
                moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll()});

        // Replaces the MoSet's cached objects of the listed types with the fresh results before
        // any editor reads them.
        moSet.reset(new ObjectType[]{RepGenerationType.INSTANCE, RepTemplateType.INSTANCE, RepTemplateVariableType.INSTANCE, RepTemplateVariableLgType.INSTANCE, RepExpertInputType.INSTANCE, RepQueryType.INSTANCE, RepListOfValueType.INSTANCE}, mos);

        // Created after the reset so that prompt logic sees the reloaded template variables.
        promptHelper = new PromptHelper(taskMo, WFTaskPromptType.PROMPT_TYPE_ID, moSet);
        lovMos = moSet.getAll(RepListOfValueType.INSTANCE);
    }

    /**
     * Order matters here. The parameter table, and with it editorProvider, is built before loadLOV
     * sets its helper. The task and parameter are force-selected before choosePanel so that the
     * editors and the validation combo's listener find them.
     */
    private JPanel create() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // The task's parameter row is found through the task's TASK_PARAM_ID, and its link field
        // holds the generation or template id.
        final ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));
        scopeCombo = createScopeCombo(editorFactory);
        final JMoComboBox entityCombo = (JMoComboBox) editorFactory.getEditor(linkField, false);
        final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(linkField), entityCombo, 2).newRow()
                .add(descriptionHandler.getName(WFTaskType.IS_SYNCHRO), editorFactory.getJMoLabel(WFTaskType.IS_SYNCHRO)).add(scopeCombo).newRow();
        if (isFromGeneration) {
            createNeededValidationCombo(paramMo);
            panelBuilder.add(descriptionHandler.getName(WFTaskParamType.GENERATION_VALIDATION), neededValidationCombo);
            panelBuilder.add(generationValidationLabel);
        }
        final JPanel panel = GUIGridPanelBuilder.init()
                .add(panelBuilder.getFilledPanel()).newRow()
                .add(createParameterTable(editorFactory), true)

                .getFilledPanel();

        // Stores IS_GLOBAL as true only when GLOBAL is chosen. It then re-checks the selected
        // query, because the check depends on the task, and re-measures both labels.
        scopeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final Object selectedItem = scopeCombo.getSelectedItem();
                moSet.update(taskMo.getKey(), WFTaskType.IS_GLOBAL, GLOBAL == selectedItem);

                final ManagedObject queryMo = selectionHandler.getLastSelectedMo(RepQueryType.INSTANCE);
                changeCheckLabelContent(queryMo, taskMo, stringifier);
                recomputeFixedSize();

                panel.repaint();
            }
        });
        // Fixes the combo's width to its widest item so that the width stays the same when the
        // selection changes.
        final Dimension dimension = JMoComboUtils.computeMaxDimension(scopeCombo, Stringifier.TO_STRING);
        scopeCombo.setMinimumSize(dimension);
        scopeCombo.setPreferredSize(dimension);

        // Sets up the list-of-values helper for the initially linked id before the prompt table is
        // shown.
        loadLOV(paramMo.get(linkField));
        selectionHandler.forceSelect(taskMo);
        selectionHandler.forceSelect(paramMo);
        choosePanel(paramMo.get(linkField));

        JComponentUtils.resizeComponent(entityCombo, new Dimension(400, 20));
        return panel;
    }

    /**
     * Clearing the preferred sizes and setting the same text again makes both labels re-measure
     * after a layout change, and then fixes them at the new size.
     */
    private void recomputeFixedSize() {
        helpLabel.setPreferredSize(null);
        checkLabel.setPreferredSize(null);

        helpLabel.setText(helpLabel.getText());
        checkLabel.setText(checkLabel.getText());

        JComponentUtils.disableResize(helpLabel);
        JComponentUtils.disableResize(checkLabel);
    }

    /**
     * The combo is only enabled for synchronised tasks. Its initial choice follows the stored
     * IS_GLOBAL flag.
     */
    private JComboBox createScopeCombo(JMoEditorFactory editorFactory) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(PER_ENTITY);
        model.addElement(GLOBAL);
        final JComboBox scopeCombo = editorFactory.getJComboBox(model);
        scopeCombo.setRenderer(new ComboItemRenderer());
        // A null IS_SYNCHRO counts as not synchronised, so the combo starts disabled.
        final boolean isSynchronized = Boolean.TRUE.equals(taskMo.get(WFTaskType.IS_SYNCHRO));
        scopeCombo.setEnabled(isSynchronized);
        scopeCombo.setSelectedItem(Boolean.TRUE.equals(taskMo.get(WFTaskType.IS_GLOBAL)) ? GLOBAL : PER_ENTITY);
        scopeCombo.setName("isGlobalCombo");
        return scopeCombo;
    }

    /**
     * Shared by every instance, and compared by identity in the combo listener.
     */
    private static final ComboItemRenderer.Item USE_GENERATION_VALIDATION = new ComboItemRenderer.Item(ATRResource.getString("workflow.reporting.generation.validation"));
    private static final ComboItemRenderer.Item NEEDED_VALIDATION = new ComboItemRenderer.Item(ATRResource.getString("key.Yes"));
    private static final ComboItemRenderer.Item NOT_NEEDED_VALIDATION = new ComboItemRenderer.Item(ATRResource.getString("key.No"));

    /**
     * Three-state override of the generation's own validation flag. A null GENERATION_VALIDATION
     * means the generation's flag applies, and the label showing that flag stays visible. Yes or
     * No stores true or false and hides the label.
     */
    private void createNeededValidationCombo(final ManagedObject paramMo) {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        final JMoLabel generationValidationLabel = editorFactory.getJMoLabel(RepGenerationType.HAS_TO_BE_VALIDATED);
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(USE_GENERATION_VALIDATION);
        model.addElement(NEEDED_VALIDATION);
        model.addElement(NOT_NEEDED_VALIDATION);
        final JComboBox neededValidationCombo = editorFactory.getJComboBox(model);
        neededValidationCombo.setRenderer(new ComboItemRenderer());
        neededValidationCombo.setName("neededValidationCombo");
        final Boolean neededValidation = paramMo.get(WFTaskParamType.GENERATION_VALIDATION);

        if (neededValidation == null) {
            neededValidationCombo.setSelectedItem(USE_GENERATION_VALIDATION);
        }
        else if (neededValidation) {
            neededValidationCombo.setSelectedItem(NEEDED_VALIDATION);
            generationValidationLabel.setVisible(false);
        }
        else {
            neededValidationCombo.setSelectedItem(NOT_NEEDED_VALIDATION);
            generationValidationLabel.setVisible(false);
        }
        neededValidationCombo.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final Object selectedItem = neededValidationCombo.getSelectedItem();
                // The parameter is read from the selection handler when the event fires. It is not
                // the paramMo argument captured at build time.
                final ManagedObject paramMo = selectionHandler.getLastSelectedMo(WFTaskParamType.INSTANCE);
                if (USE_GENERATION_VALIDATION == selectedItem) {
                    moSet.update(paramMo.getKey(), WFTaskParamType.GENERATION_VALIDATION, null);
                    generationValidationLabel.setVisible(true);
                }
                else if (NEEDED_VALIDATION == selectedItem) {
                    moSet.update(paramMo.getKey(), WFTaskParamType.GENERATION_VALIDATION, true);
                    generationValidationLabel.setVisible(false);
                }
                else if (NOT_NEEDED_VALIDATION == selectedItem) {
                    moSet.update(paramMo.getKey(), WFTaskParamType.GENERATION_VALIDATION, false);
                    generationValidationLabel.setVisible(false);
                }
            }
        });
        // The fields are assigned only after the combo and label are fully set up. create() then
        // adds them to its panel.
        this.neededValidationCombo = neededValidationCombo;
        this.generationValidationLabel = generationValidationLabel;
    }

    /**
     * Three cards: TABLE holds the prompt grid, EMPTY is a blank panel, and INFO shows the expert
     * query, its check output and the help text.
     */
    private JPanel createParameterTable(JMoEditorFactory editorFactory) {
        this.detailedCardLayout = new CardLayout();
        this.detailedPanel = new JPanel(detailedCardLayout);

        detailedPanel.add(TABLE, createTablePanel());
        detailedPanel.add(EMPTY, new JPanel());
        detailedPanel.add(INFO, createInfoPanel(editorFactory));

        return detailedPanel;
    }

    /**
     * The help text lists the query modifiers supported for this task and process template. The
     * listener rebuilds it whenever the task changes.
     */
    private JPanel createInfoPanel(JMoEditorFactory editorFactory) {
        final List<String> supportedVariableNames = WorkflowExpertQueryModifierImpl.getAllModifiers(taskMo, processTemplateMo);
        helpLabel = new JLabel(createHelp(supportedVariableNames));
        helpLabel.setName("helpLabel");
        JComponentUtils.disableResize(helpLabel);
        checkLabel = new JLabel("");
        checkLabel.setName("checkLabel");

        // The CONTENT editor gets the stretching cell, and the check and help labels span both
        // columns beneath it.
        return GUIGridPanelBuilder.init()
                .insertSizedSeparator(ATRResource.getString("workflow.reporting.expert.query"), 2)
                .add(descriptionHandler.getName(RepQueryType.NAME), editorFactory.getJMoLabel(RepQueryType.NAME)).newRow()
                .add(editorFactory.getEditor(RepQueryType.CONTENT, true, true), 2, true).newRow()
                .add(checkLabel, 2).newRow()
                .add(helpLabel, 2)
                .getPanel();
    }

    /**
     * Formats each name as an indented line, and the joined text fills the resource message. For
     * ["A", "B"] the inserted text is &nbsp;&nbsp;A<br>&nbsp;&nbsp;B<br>. An empty list inserts an
     * empty string.
     */
    private String createHelp(final List<String> supportedVariableNames) {
        final StringBuilder builder = new StringBuilder();
        for (String supportedVariableName : supportedVariableNames) {
            builder.append("&nbsp;&nbsp;").append(supportedVariableName).append("<br>");
        }
        return ATRResource.getMessage("workflow.task.variables", builder.toString());
    }

    /**
     * Shows only the prompts of this task's parameter, through the TASK_PARAM_ID filter. Only the
     * VALUE column is editable, through editorProvider, and promptHelper's filter decides which
     * rows may be edited.
     */
    private JPanel createTablePanel() {
        final RendererParameters rendererParams = promptHelper.getPromptRenderer();

        editorProvider = new GenerationValueEditor(isFromGeneration, promptHelper, moSet, moAccess, selectionHandler, rightReadOnly);
        final JMoTable table = JMoTableBuilder.init(WFTaskPromptType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .sortOnNextColumn()
                .addColorColumn(descriptionHandler.getName(WFTaskPromptType.INSTANCE), new NameStringifier(RepTemplateVariableType.INSTANCE, moSet, descriptionHandler), rendererParams)
                .addColorColumn(WFTaskPromptType.PROMPT_TYPE_ID, rendererParams)
                .addEditableColumn(WFTaskPromptType.VALUE, editorProvider, rendererParams)
                .setFilter(new MoFieldFilter(WFTaskPromptType.TASK_PARAM_ID, taskMo.get(WFTaskType.TASK_PARAM_ID))).setEditableRowFilter(promptHelper.getEditablePromptFilter()).getTable();
        table.setRowHeight(24);

        return GUIGridPanelBuilder.init().insertSeparator(ATRResource.getString("workflow.reporting.standard.prompt"))
                .add(new JScrollPane(table), true)
                .getPanel();
    }

    /**
     * Rebuilds the prompt rows after the linked id changes. It deletes every prompt of this task
     * parameter, then creates one prompt per variable of the resolved template, keyed by task
     * parameter id and variable id. The field type and prompt type are copied from the variable.
     * When no template can be resolved, no prompts remain.
     */
    private void recreatePrompts(final Integer id) {
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        final MoList promptMos = moSet.find(WFTaskPromptType.INSTANCE, WFTaskPromptType.TASK_PARAM_ID, taskParamId);
        for (ManagedObject promptMo : promptMos) {
            moSet.delete(promptMo.getKey());
        }

        // Shows the blank card first, and choosePanel then picks the card that fits the new id.
        detailedCardLayout.show(detailedPanel, EMPTY);
        choosePanel(id);

        final Integer templateId = getTemplateId(id);
        if (templateId == null) {
            return;
        }
        final MoList variableMos = moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, templateId);

        for (ManagedObject variableMo : variableMos) {
            final Key key= KeyBuilder.init(WFTaskPromptType.INSTANCE)
                    .set(WFTaskPromptType.TASK_PARAM_ID, taskParamId)
                    .set(WFTaskPromptType.PROMPT_ID, variableMo.get(RepTemplateVariableType.ID)).getKey();
            final ManagedObject promptMo = moSet.create(key);
            moSet.update(key, WFTaskPromptType.FIELD_TYPE_ID, variableMo.get(RepTemplateVariableType.FIELD_TYPE_ID));
            moSet.update(key, WFTaskPromptType.PROMPT_TYPE_ID, variableMo.get(RepTemplateVariableType.PROMPT_TYPE_ID));
            // VALUE is cleared unless promptHelper classes the prompt as filled by the user, so
            // prompts of other types start with no value.
            if (!promptHelper.isPromptFilledByUser(promptMo)) {
                moSet.update(key, WFTaskPromptType.VALUE, null);
            }
        }
    }

    /**
     * In template mode the prompt table is always shown. In generation mode an unknown id shows
     * the blank card, a generation with the MO_ARRAY data input type shows the table, and any
     * other type shows the expert query card.
     */
    private void choosePanel(final Integer id) {
        if (!isFromGeneration) {
            detailedCardLayout.show(detailedPanel, TABLE);
        }
        else {
            final ManagedObject generationMo = moSet.findMo(KeyBuilder.createSingle(RepGenerationType.INSTANCE, id));
            if (generationMo == null) {
                detailedCardLayout.show(detailedPanel, EMPTY);
                return;
            }
            if (TDataInputTypeType.MO_ARRAY_TYPE.get(TDataInputTypeType.ID).equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID))) {
                detailedCardLayout.show(detailedPanel, TABLE);
            }
            else {
                final MoList moList = moSet.find(RepExpertInputType.INSTANCE, RepExpertInputType.GENERATION_ID, generationMo.get(RepGenerationType.ID));
                // Only the first expert input of the generation is used to find the query shown.
                final ManagedObject expertInputMo = moList.getFirstOrNull();
                final ManagedObject queryMo = MoLinkUtils.findTargetMo(expertInputMo, RepExpertInputType.QUERY_ID, moSet);
                // The selection is cleared before a query is force-selected, so a query from a
                // previously linked generation does not stay selected when the new one has none.
                selectionHandler.clearSelection(RepQueryType.INSTANCE);
                if (queryMo != null) {
                    selectionHandler.forceSelect(queryMo);
                }
                detailedCardLayout.show(detailedPanel, INFO);
            }
        }
    }

    /**
     * In template mode the link id is already the template id. In generation mode the id goes
     * through the generation's TEMPLATE_ID, and the result is null when the generation is not in
     * the MoSet.
     */
    private Integer getTemplateId(final Integer id) {
        if (!isFromGeneration) {
            return id;
        }
        final ManagedObject generationMo = moSet.findMo(KeyBuilder.createSingle(RepGenerationType.INSTANCE, id));
        if (generationMo == null) {
            return null;
        }
        return generationMo.get(RepGenerationType.TEMPLATE_ID);
    }

    private class ParamChangeListener implements MoUpdateListener {
        public void moUpdated(ManagedObject mo, Field field, Object value) {
            // The key is rebuilt on each event from the task's current TASK_PARAM_ID.
            final Key paramKey = KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID));
            // Only a change to this panel's link field on this task's own parameter triggers a
            // reload. loadLOV runs before recreatePrompts so that the editor has the new helper
            // when the rows appear.
            if (mo.getKey().equals(paramKey) && linkField.equals(field)) {
                    loadLOV((Integer) value);
                    recreatePrompts((Integer) value);
            }
            // Any field change on this task refreshes the help text, because the supported
            // modifiers depend on the task.
            if (mo.getKey().equals(taskMo.getKey())) {
                if (WFTaskType.IS_SYNCHRO.equals(field)) {
                    final boolean isSynchronized = Boolean.TRUE.equals(value);
                    scopeCombo.setEnabled(isSynchronized);
                    // Turning synchronisation on selects GLOBAL and turning it off selects
                    // PER_ENTITY. A changed selection reaches the action listener added in create,
                    // which stores IS_GLOBAL to match.
                    scopeCombo.setSelectedItem(isSynchronized ? GLOBAL : PER_ENTITY);
                }
                final List<String> supportedVariableNames = WorkflowExpertQueryModifierImpl.getAllModifiers(taskMo, processTemplateMo);
                helpLabel.setText(createHelp(supportedVariableNames));
            }
        }
    }

    /**
     * The helper is cleared first, so every path that exits early leaves the value editor with no
     * list of values. A null id, an unknown generation or an expert SQL-query generation all end
     * with no helper.
     */
    private void loadLOV(Integer id) {
        editorProvider.setLovHelper(null);
        if (id == null) {
            return;
        }
        LOVHelper lovHelper;
        if (!isFromGeneration) {
            MoList lovMosRequiredForTemplate = findLovMosForTemplateId(id);
            // Narrows the MoSet's list-of-values rows to those the template uses, and the helper
            // is built from that same subset.
            moSet.reset(new ObjectType[]{RepListOfValueType.INSTANCE}, lovMosRequiredForTemplate);
            lovHelper = LOVHelper.initWithLovMos(moSet, moAccess, lovMosRequiredForTemplate);
        }
        else {
            final Key key = KeyBuilder.createSingle(RepGenerationType.INSTANCE, id);
            final ManagedObject generationMo = moSet.findMo(key);
            if (generationMo == null) {
                return;
            }
            final boolean isExpert = TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID));
            if (isExpert) {
                return;
            }
            // For table-input generations the helper is built from the generation's key.
            lovHelper = LOVHelper.initForGeneration(moAccess, moSet, key);
        }
        editorProvider.setLovHelper(lovHelper);
    }

    /**
     * Collects the distinct list-of-values ids referenced by the template's variables and keeps
     * the matching rows from lovMos. For example, variables of template 5 with LIST_OF_VALUE_ID 3,
     * 3 and 7 give {3, 7}, and the method returns the rows whose ID is 3 or 7.
     */
    private MoList findLovMosForTemplateId(Integer id) {
        final MoList templateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID, id));
        final Set<Integer> lovIds = templateVariableMos.getUniqueValues(RepTemplateVariableType.LIST_OF_VALUE_ID);
        return lovMos.filter(new InMoFilter(RepListOfValueType.ID, lovIds));
    }
}
