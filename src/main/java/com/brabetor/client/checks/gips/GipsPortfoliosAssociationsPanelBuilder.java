/*
 * Builds a Swing panel with a single check box that records whether non-fee-paying portfolios are
 * included, stored as a prompt value of the workflow task. The constructor builds the prompt key
 * from the task's parameter id. create() labels and adds the check box, wires a listener that
 * writes its state into the shared MoSet, sets the box from the stored value and force-selects the
 * task.
 */
package com.brabetor.client.checks.gips;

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
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosAssociationsTreatmentType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class GipsPortfoliosAssociationsPanelBuilder {

    private final ManagedObject taskMo;

    private final MoSet moSet;

    private final MoAccess moAccess;

    private final MoSelectionHandler selectionHandler;

    private final boolean rightReadOnly;

    // prompts
    private Key includeNoFeePayingPromptKey;

    // gui components
    private JCheckBox includeNoFeePayingCheckBox;

    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        return new GipsPortfoliosAssociationsPanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
    }

    private GipsPortfoliosAssociationsPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        loadData();
    }

    private void loadData() {
        // load prompt data
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Prompt id 1 and a fixed 6 are passed as is; this builder's reads and writes both go
        // through the resulting key.
        includeNoFeePayingPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 6, moSet);
    }

    /**
     * The label comes from the description of the non-fee-paying attribute of the treatment type.
     */
    private JPanel create() {

        // mo text used for check box name
        String label = moAccess.getDescriptionHandler().getName(GipsPortfoliosAssociationsTreatmentType.CHECK_NON_FEE_PAYING);

        // based on metamodel
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

        // create checkbox
        includeNoFeePayingCheckBox = editorFactory.getJCheckBox(label);

        // build panel
        JPanel panel = GUIGridPanelBuilder.init().add(includeNoFeePayingCheckBox).getFilledPanel();

        // update prompt values
        includeNoFeePayingCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Stores "true" or "false". Action events come from user clicks, so the
                // setSelected call below does not trigger this write.
                moSet.update(includeNoFeePayingPromptKey, WFTaskPromptType.VALUE,
                        Boolean.toString(includeNoFeePayingCheckBox.isSelected()));
            }
        });
        ManagedObject promptMo = moSet.getMo(includeNoFeePayingPromptKey);
        Boolean includeNoFeePaying = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
        // Only a stored value that BooleanUtils maps to true checks the box; a value mapped to
        // null or false leaves it unchecked.
        includeNoFeePayingCheckBox.setSelected(Boolean.TRUE.equals(includeNoFeePaying));

        // force selection of the task
        selectionHandler.forceSelect(taskMo);

        return panel;

    }
}
