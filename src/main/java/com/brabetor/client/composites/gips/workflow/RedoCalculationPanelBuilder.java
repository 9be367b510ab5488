/*
 * Builds a one-checkbox panel for asking that a task's calculations be redone, and keeps the
 * choice as a text value on a prompt object in the MoSet. The constructor resolves the prompt key
 * first. The create step then builds the checkbox, wires its write-back and loads the stored value
 * into it.
 */
package com.brabetor.client.composites.gips.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Baut ein Paneel mit der Option zur Neuberechnung für Aufgaben.
 */
public class RedoCalculationPanelBuilder {

    private final ManagedObject taskMo;

    private final MoSet moSet;

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;

    private final boolean rightReadOnly;

    /**
     * Key für redoCalculations
     */
    private Key redoCalculationsPromptKey;

    /**
     * CheckBox für redoCalculations
     */
    private JCheckBox redoCalculationsCheckBox;

    /**
     * Each call makes a new builder and returns only the panel; the checkbox listener keeps the
     * builder reachable afterwards.
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        return new RedoCalculationPanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
    }

    /**
     * Erzeugt den Builder für das Neuberechnungs-Paneel.
     * 
     * @param taskMo Mo mit Daten der Aufgabe
     */
    private RedoCalculationPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {

        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // This handler belongs to the builder: it is handed to the editor factory and later used
        // to select the task MO.
        selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        // Must run here so that the prompt key exists before create reads or writes it.
        loadData();

    }

    /**
     * Ermittelt den Schlüssel des Prompts für die Neuberechnung.
     */
    private void loadData() {

        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Derives the prompt key from the task's parameter id; the two literal arguments are
        // passed through unchanged.
        redoCalculationsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 6, moSet);
    }

    /**
     * Erzeugt das Paneel mit der Checkbox für die Neuberechnung.
     */
    private JPanel create() {

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
                moAccess.getDescriptionHandler(), rightReadOnly);

        redoCalculationsCheckBox = editorFactory.getJCheckBox(ATRResource.getString("RemakeCalculations"));

        JPanel panel = GUIGridPanelBuilder.init().add(redoCalculationsCheckBox).getFilledPanel();

        // Fires on user clicks only; the setSelected call below does not fire action events, so
        // loading the stored value writes nothing back.
        redoCalculationsCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stores the state as the text true or false in the prompt's VALUE attribute.
                moSet.update(redoCalculationsPromptKey, WFTaskPromptType.VALUE,
                        Boolean.toString(redoCalculationsCheckBox.isSelected()));

            }
        });

        ManagedObject promptMo = moSet.getMo(redoCalculationsPromptKey);
        Boolean includeNoFeePaying = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
        // Anything other than a Boolean true, including a null result, leaves the box unchecked.
        redoCalculationsCheckBox.setSelected(Boolean.TRUE.equals(includeNoFeePaying));
        selectionHandler.forceSelect(taskMo);
        return panel;
    }
}
