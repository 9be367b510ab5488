/*
 * Builds the editor panel for a classification check on an index, bound to two workflow task
 * prompts: a segment chosen in a filterable combo and a boolean flag in a checkbox. The
 * constructor first loads the non-external segments into the shared MoSet and resolves both prompt
 * keys. create() then reads the current prompt values to set up the widgets. It also wires
 * listeners that write every change back into the prompt MOs as strings, so the MoSet is the only
 * state the panel and its caller share.
 */
package com.brabetor.client.checks.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckClassificationIndexPanelBuilder {
    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    /**
     * Assigned in loadData, which the constructor runs, so it is set before create() reads it.
     */
    private Key useHeadStockPromptKey;
    private Key segmentIdPromptKey;

    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        return new CheckClassificationIndexPanelBuilder(taskMo, moSet, moAccess, isRightReadOnly).create();
    }

    private JPanel create() {
        // The factory and the segment listener below share the same selectionHandler, so the
        // combo's choice reaches that listener.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        JMoFilterableCombo classificationsCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME));
        JCheckBox useHeadStockCharacCheckBox = editorFactory.getJCheckBox("");
        ManagedObject SegmentIdPromptMo = moSet.getMo(segmentIdPromptKey);
        String segmentIdPromptValue = SegmentIdPromptMo.get(WFTaskPromptType.VALUE);
        if (segmentIdPromptValue != null) {
            // The prompt stores the segment ID as text, for example "42" becomes the single key
            // for segment 42; parseInt throws NumberFormatException if the text is not a decimal
            // integer.
            classificationsCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, Integer.parseInt(segmentIdPromptValue))));
        }
        else {
            classificationsCombo.clearSelection();
        }
        ManagedObject useHeadStockPromptMo = moSet.getMo(useHeadStockPromptKey);
        String useHeadStockPromptValue = useHeadStockPromptMo.get(WFTaskPromptType.VALUE);
        if (useHeadStockPromptValue != null) {
            // Boolean.parseBoolean gives true only for "true" in any case, so a stored value such
            // as "yes" shows as unchecked.
            useHeadStockCharacCheckBox.setSelected(Boolean.parseBoolean(useHeadStockPromptValue));
        }
        else {
            useHeadStockCharacCheckBox.setSelected(false);
        }
        // Writes "true" or "false" back to the prompt on each click, the same form that is parsed
        // above.
        useHeadStockCharacCheckBox.addActionListener(e -> moSet.update(useHeadStockPromptKey, WFTaskPromptType.VALUE, Boolean.toString(useHeadStockCharacCheckBox.isSelected())));
        // A chosen segment is stored as its ID in decimal text, for example ID 17 becomes "17";
        // clearing the combo stores null, which the next build shows as no selection.
        selectionHandler.addListener(UdSegmentType.INSTANCE, (MoSingleSelectionListener)segmentMo -> {
            if (segmentMo != null) {
                moSet.update(segmentIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(segmentMo.get(UdSegmentType.ID)));
            }
            else {
                moSet.update(segmentIdPromptKey, WFTaskPromptType.VALUE, null);
            }
        });
        // Two rows of label and widget; each Insets leaves 5 pixels below and to the right of its
        // cell.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Classification")), new Insets(0, 0, 5, 5))
                .add(classificationsCombo, new Insets(0, 0, 5, 5))
                .newRow()
                .add(new JLabel(ATRResource.getString("classification.check.useHeadStockCharacteristics")), new Insets(0, 0, 5, 5))
                .add(useHeadStockCharacCheckBox, new Insets(0, 0, 5, 5))
                .getFilledPanel();
        // Runs after the listeners are registered, so they already exist when the task is
        // selected.
        selectionHandler.forceSelect(taskMo);
        return panel;
    }

    public CheckClassificationIndexPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // Each builder gets its own handler rather than one passed in from outside.
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        loadData();
    }

    private void loadData() {
        // Replaces the segments held in the MoSet with the query result, limited to non-external
        // segments and with EXT_NAME loaded, the field the combo is built on.
        this.moSet.reset(UdSegmentType.INSTANCE, moAccess.runQueries(moAccess.startQuery(UdSegmentType.INSTANCE, UdSegmentType.getIsNotExternalConstraint()).select(UdSegmentType.EXT_NAME)));
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // The second argument is the prompt index: 1 for the segment and 2 for the flag below.
        segmentIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 2, moSet);
        useHeadStockPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 6, moSet);
    }
}
