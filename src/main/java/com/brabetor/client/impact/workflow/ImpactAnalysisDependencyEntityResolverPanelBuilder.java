/*
 * Builds a workflow task panel with one checkbox whose state is stored as a true or false string
 * in a task prompt. The constructor resolves the prompt key from the task's parameter id through
 * loadData. create then reads the prompt's value to set the checkbox, and the checkbox listener
 * writes each change back into the same MoSet. The static create runs both steps.
 */
package com.brabetor.client.impact.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ImpactAnalysisDependencyEntityResolverPanelBuilder {
    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;

    /**
     * Set by loadData during construction; create and the checkbox listener both read the prompt
     * through it.
     */
    private Key resolverPromptKey;

    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        return new ImpactAnalysisDependencyEntityResolverPanelBuilder(taskMo, moSet, moAccess, isRightReadOnly).create();
    }

    public ImpactAnalysisDependencyEntityResolverPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;

        loadData();
    }

    private JPanel create() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        final JCheckBox resolverCheckBox = editorFactory.getJCheckBox(ATRResource.getString("WFImpactResolver.panel.check.withResolver"));
        final ManagedObject promptMo = moSet.getMo(resolverPromptKey);
        // A null value leaves the box unchecked, and any text other than true, ignoring case, also
        // reads as unchecked through parseBoolean.
        final String promptValue = promptMo.get(WFTaskPromptType.VALUE);
        if (promptValue != null) {
            resolverCheckBox.setSelected(Boolean.parseBoolean(promptValue));
        } else {
            resolverCheckBox.setSelected(false);
        }
        resolverCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Writes the new state as "true" or "false" under the same prompt key, so the
                // panel shows it again when rebuilt from this set.
                moSet.update(resolverPromptKey, WFTaskPromptType.VALUE, Boolean.toString(resolverCheckBox.isSelected()));
            }
        });

        JPanel panel = GUIGridPanelBuilder.init().add(resolverCheckBox).getFilledPanel();
        // Selects the task in the panel's own selection handler, the one the editor factory was
        // created with.
        selectionHandler.forceSelect(taskMo);
        return panel;
    }

    private void loadData() {
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Key from the task parameter id with the fixed arguments 1 and 6; the id is passed on
        // unchanged even when the task has none.
        resolverPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 6, moSet);
    }

}
