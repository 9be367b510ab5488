/*
 * Edits the value of a workflow task prompt, choosing a plain text editor, a LOV combo editor or a
 * typed editor from the template variable that the prompt points to. Two selection listeners
 * rebuild the LOV prompt hierarchy and its root whenever a generation or a template is selected.
 * getEditor then uses that hierarchy in two ways: it clears the values of dependent child prompts,
 * and it narrows a child LOV combo to the code already chosen in its parent prompt. The template
 * id comes from the selected generation or from the selected template, depending on
 * isFromGeneration.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.attrib.client.panels.reporting.generation.editor.AbstractValueEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.client.workflow.PromptHelper;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComboBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Value editor bound to WFTaskPromptType.VALUE whose editor and display both depend on the
 * template variable referenced by the prompt.
 */
class GenerationValueEditor extends AbstractValueEditor {
    private static final Log LOG = LogFactory.getLog(GenerationValueEditor.class);
    private final PromptHelper promptHelper;
    /**
     * Top of the LOV prompt hierarchy; it stays null until a generation or template is selected,
     * and getEditor then returns LOV editors unfiltered.
     */
    private LovPrompt root;
    /**
     * Decides whether getTemplateId reads the selected generation or the selected template.
     */
    private final boolean isFromGeneration;

    /**
     * Set held from construction, used by the helper queries and written to by resetSubLovMos; it
     * is distinct from the moSet parameter passed to getEditor.
     */
    private final MoSet moSet;

    /**
     * Replaced as a whole by each selection listener; getLovPrompt and resetSubLovMos iterate it,
     * so getEditor relies on a selection event having fired first.
     */
    private HashSet<LovPrompt> lovPrompts;

    GenerationValueEditor(boolean isFromGeneration, PromptHelper promptHelper,
                          MoSet moSet, MoAccess moAccess,
                          MoSelectionHandler selectionHandler,
                          boolean rightReadOnly) {
        super(WFTaskPromptType.VALUE, null, moAccess, selectionHandler, rightReadOnly);

        this.isFromGeneration = isFromGeneration;
        this.moSet = moSet;
        this.promptHelper = promptHelper;

        // rebuild the LOV prompt hierarchy whenever the generation or template selection changes
        selectionHandler.addListener(RepGenerationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject generationMo) {
                // A null selection (deselection) keeps the previous hierarchy instead of clearing
                // it.
                if (generationMo == null) return;
                lovPrompts = getLovPrompts();
                root = LovPrompt.getRoot(lovPrompts);
            }
        });

        selectionHandler.addListener(RepTemplateType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject templateMo) {
                if (templateMo == null) return;
                lovPrompts = getLovPrompts();
                root = LovPrompt.getRoot(lovPrompts);
            }
        });
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) {
        // The prompt being edited is read from the isolated handler, while parent lookups below
        // use the shared selectionHandler.
        ManagedObject taskPromptMo = isolatedSelectionHandler.getLastSelectedMo(WFTaskPromptType.INSTANCE);
        ManagedObject editedVariableMo = getEditedVariable(taskPromptMo, moSet);
        // A prompt with no matching template variable falls back to free text.
        if (editedVariableMo == null) {
            return super.getTextEditor(moSet, isolatedSelectionHandler);
        } else {
            ManagedObject lovMo = getLov(editedVariableMo, moSet);
            // When the parent LOV prompt is not filled by the user, the LOV editor is skipped and
            // the typed editor for the variable's field type is used instead.
            boolean parentFilledByWorkflow = isParentFilledByWorkflow(moSet, lovMo);

            if (lovMo != null && lovHelper != null && !parentFilledByWorkflow) {
                try {
                    String name = editedVariableMo.get(RepTemplateVariableType.NAME);
                    LovPrompt currentLovPrompt = getLovPrompt(name);
                    // Opening this prompt's editor clears every descendant prompt's value, because
                    // a new choice here can invalidate codes picked further down the chain.
                    resetSubLovMos(currentLovPrompt);

                    Component lovEditor = getLOVEditor(lovMo);

                    /** if root is not null, it means that we are not simply freeing the values of subLovs due to the parent being a workflow param
                     * but due to the parent being in a higher hierarchy in the template.
                     */
                    if (root == null || root.getPromptName().equals(name)) {
                        return lovEditor;
                    } else {
                        // From here on this prompt is a child, so its choices are restricted by
                        // what the parent prompt holds.
                        LovPrompt parentLovMo = currentLovPrompt.getParentLovPrompt();
                        String parentPromptName = parentLovMo.getPromptName();
                        MoList parentVariableMos = getTemplatVariableMos(moSet, parentPromptName);

                        // If the parent variable is not in the current template, nothing can
                        // restrict the list, so the full editor is returned.
                        if (!parentVariableMos.isNotEmpty()) return lovEditor;

                        ManagedObject parentVariableMo = parentVariableMos.get(0);
                        // Finds the parent's prompt row under the currently selected task
                        // parameter.
                        MoList parentTaskPromptMos = getTaskPromptMos(selectionHandler.getLastSelectedMo(WFTaskParamType.INSTANCE).get(WFTaskParamType.ID),
                                parentVariableMo.get(RepTemplateVariableType.ID));

                        if (!parentTaskPromptMos.isNotEmpty()) return lovEditor;

                        // The parent's stored value is the code used to filter this child's list.
                        String code = parentTaskPromptMos.get(0).get(WFTaskPromptType.VALUE);

                        // With no parent value chosen yet, no editor is returned, so the child
                        // cannot be edited before its parent.
                        if (!StringUtils.isNotEmpty(code)) return null;

                        // Only a combo box model can be narrowed; any other editor is returned as
                        // is.
                        if (!(lovEditor instanceof JComboBox)) return lovEditor;
                        lovHelper.updateModelForSubLovs(lovMo, (JComboBox) lovEditor, code);
                        return lovEditor;
                    }
                } catch (Exception e) {
                    // Any failure while building or filtering is logged, and the cell gets no
                    // editor.
                    LOG.error("Can't build the LOV editor", e);
                    return null;
                }
            } else {
                // Non-LOV case: the editor is picked from the variable's FIELD_TYPE_ID.
                return getTypedEditor(getVariableType(editedVariableMo, moSet), taskPromptMo, moSet, isolatedSelectionHandler);
            }
        }
    }

    @Override
    protected ManagedObject getEditedVariable(ManagedObject taskPromptMo, ReadOnlyMoSet moSet) {
        // PROMPT_ID holds the id of a template variable, so the variable is found directly by its
        // key.
        Integer promptId = taskPromptMo.get(WFTaskPromptType.PROMPT_ID);
        return moSet.findMo(KeyBuilder.createSingle(RepTemplateVariableType.INSTANCE, promptId));
    }

    @Override
    protected ManagedObject getLov(ManagedObject mo, ReadOnlyMoSet moSet) {
        return LOVHelper.getLOVMoFromVariable(mo, moSet);
    }

    @Override
    protected Integer getVariableType(ManagedObject mo, ReadOnlyMoSet moSet) {
        return mo.get(RepTemplateVariableType.FIELD_TYPE_ID);
    }

    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
        // The LOV-aware stringifier is wrapped by the prompt helper, which gets the final say on
        // how the value is displayed.
        return promptHelper.getPromptStringifier(new LOVCompatibleStringifier(handler));
    }


    /**
     * Both filters must match: the prompt of one template variable within one task parameter.
     */
    private MoList getTaskPromptMos(Integer taskParamId, Integer templateVariableId) {
        return moSet.getAll(WFTaskPromptType.INSTANCE,
                new AndFilter(
                        new MoFilter[]{
                                new MoFieldFilter(WFTaskPromptType.PROMPT_ID, templateVariableId),
                                new MoFieldFilter(WFTaskPromptType.TASK_PARAM_ID, taskParamId)}));
    }

    /**
     * Variables are matched by name only within the current template, so prompts with the same
     * name in other templates are ignored.
     */
    private MoList getTemplatVariableMos(MoSet moSet, String parentPromptName) {
        return moSet.getAll(RepTemplateVariableType.INSTANCE,
                new AndFilter(
                        new MoFilter[]{
                                new MoFieldFilter(RepTemplateVariableType.NAME, parentPromptName),
                                new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID, getTemplateId())}));
    }

    /**
     * With isFromGeneration true, this is the TEMPLATE_ID field of the selected generation;
     * otherwise it is the ID of the selected template itself.
     */
    private Integer getTemplateId() {
        if (isFromGeneration) {
            return selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE).get(RepGenerationType.TEMPLATE_ID);
        } else {
            return selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE).get(RepTemplateType.ID);
        }
    }

    /**
     * Linear scan by prompt name that returns the first match, or null when no prompt has that
     * name.
     */
    private LovPrompt getLovPrompt(String name) {
        for (LovPrompt lovPrompt : lovPrompts) {
            if (lovPrompt.getPromptName().equals(name))
                return lovPrompt;
        }
        return null;
    }

    /**
     * Depth-first: each child's own descendants are cleared before the child. For a chain A→B→C,
     * editing A clears C first, then B.
     */
    private void resetSubLovMos(LovPrompt currentLovPrompt) {
        List<LovPrompt> children = LovPrompt.getChildren(lovPrompts, currentLovPrompt);

        ManagedObject taskParamMo = selectionHandler.getLastSelectedMo(WFTaskParamType.INSTANCE);
        for (LovPrompt child : children) {
            String promptName = child.getPromptName();
            resetSubLovMos(child);
            MoList variableMos = getTemplatVariableMos(moSet, promptName);
            ManagedObject variableMo = variableMos.get(0);
            MoList taskPromptParamMos = getTaskPromptMos(taskParamMo.get(WFTaskParamType.ID), variableMo.get(RepTemplateVariableType.ID));
            if (taskPromptParamMos.isNotEmpty()) {
                // Nulling VALUE on the held set removes the stale code, so the child must be
                // chosen again.
                moSet.update(taskPromptParamMos.get(0).getKey(), WFTaskPromptType.VALUE, null);
            }
        }
    }

    /**
     * Returns true only when a parent LOV, its variable in this template and its prompt row all
     * exist and the prompt helper says the user did not fill that prompt. Every missing link (no
     * query, no parent code, no LOV, no variable, no prompt) returns false.
     */
    private boolean isParentFilledByWorkflow(MoSet moSet, ManagedObject lovMo) {
        ManagedObject queryMo = MoLinkUtils.findTargetMo(lovMo, RepListOfValueType.QUERY_ID, moSet);
        if (queryMo == null) return false;

        // The parent LOV code is derived from the text of the LOV's query.
        String parentLovCode = LovPromptUtils.getParentLovCode(queryMo.get(RepQueryType.CONTENT), moSet);

        if (StringUtils.isNotEmpty(parentLovCode)) {
            // Only the first LOV carrying that code is considered.
            MoList lovMos = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, parentLovCode);
            if (lovMos.isNotEmpty()) {
                ManagedObject parentLovMo = lovMos.get(0);
                // Finds the variable in the current template that uses the parent LOV.
                MoList parentVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE,
                        new AndFilter(
                                new MoFilter[]{
                                        new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID, getTemplateId()),
                                        new MoFieldFilter(RepTemplateVariableType.LIST_OF_VALUE_ID, parentLovMo.get(RepListOfValueType.ID))}));
                if (parentVariableMos.isNotEmpty()) {
                    ManagedObject parentVariableMo = parentVariableMos.get(0);
                    ManagedObject taskParamMo = selectionHandler.getLastSelectedMo(WFTaskParamType.INSTANCE);

                    MoList parentPromptMos = getTaskPromptMos(
                            taskParamMo.get(WFTaskParamType.ID), parentVariableMo.get(RepTemplateVariableType.ID));

                    if (parentPromptMos.isNotEmpty()) {
                        ManagedObject parentPromptMo = parentPromptMos.get(0);

                        // A parent prompt not filled by the user is taken to be filled by the
                        // workflow.
                        return !promptHelper.isPromptFilledByUser(parentPromptMo);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the hierarchy from the variables of the prompts under the selected task parameter.
     * Each name is mapped to itself as its column label, and only the current template id is
     * passed in.
     */
    private HashSet<LovPrompt> getLovPrompts() {
        HashMap<String, String> columnLabelByPromptName = new HashMap<>();

        ManagedObject taskParamMo = selectionHandler.getLastSelectedMo(WFTaskParamType.INSTANCE);
        MoList taskPromptMos = moSet.getAll(WFTaskPromptType.INSTANCE,
                new MoFieldFilter(WFTaskPromptType.TASK_PARAM_ID, taskParamMo.get(WFTaskParamType.ID)));
        // Prompt PROMPT_ID values are the ids of template variables, so they select the variables
        // directly.
        List<Integer> variableIds = MoUtils.getValues(taskPromptMos, WFTaskPromptType.PROMPT_ID);
        MoList variableMos = moSet.getAll(RepTemplateVariableType.INSTANCE,
                new InMoFilter(RepTemplateVariableType.ID, variableIds));

        for (ManagedObject variableMo : variableMos) {
            String name = variableMo.get(RepTemplateVariableType.NAME);
            columnLabelByPromptName.put(name, name);
        }

        List<Integer> templateIds = new ArrayList<>();
        Integer templateId = getTemplateId();
        templateIds.add(templateId);

        // The utility is built for a single template, and the prompts of that same template are
        // then requested.
        LovPromptUtils lovPromptUtils = LovPromptUtils.init(columnLabelByPromptName, templateIds, moSet);
        return lovPromptUtils.getLovPrompts(templateId);
    }


    /**
     * Displays a prompt value through the LOV's stringifier when the variable has an LOV, and
     * otherwise through the generic VALUE stringifier.
     */
    private class LOVCompatibleStringifier implements MoStringifier {

        private final MoDescriptionHandler handler;

        private LOVCompatibleStringifier(MoDescriptionHandler handler) {
            this.handler = handler;
        }

        @Override
        public String toString(ManagedObject taskPromptMo, ReadOnlyMoSet moSet) {

            MoList templateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE,
                    new AndFilter(
                            new MoFilter[]{
                                    new MoFieldFilter(RepTemplateVariableType.ID, taskPromptMo.get(WFTaskPromptType.PROMPT_ID)),
                                    new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID, getTemplateId())}));
            // A prompt whose variable does not belong to the current template shows as an empty
            // string.
            if (templateVariableMos.isEmpty()) return "";


            ManagedObject lovMo = getLov(getEditedVariable(taskPromptMo, moSet), moSet);
            if (lovMo != null && lovHelper != null) {
                // The LOV stringifier can display the label for the stored code instead of the raw
                // value.
                return lovHelper.getStringifier(lovMo, WFTaskPromptType.VALUE).toString(taskPromptMo, moSet);
            } else {
                return handler.getStringifier(WFTaskPromptType.VALUE).toString(taskPromptMo, moSet);
            }
        }
    }
}
