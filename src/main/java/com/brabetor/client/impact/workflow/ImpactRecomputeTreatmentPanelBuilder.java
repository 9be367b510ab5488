/*
 * Builds a Swing panel that edits three prompts of a workflow task: a minimum calculation date, a
 * maximum calculation date and a flag to use the workflow dates. The constructor first resolves
 * the three prompt keys from the task's parameter id. Then create() reads each prompt's current
 * string value from the shared MoSet into a date combo box or a checkbox. Listeners write each
 * user change straight back into that MoSet under the same key, so the MoSet, not the components,
 * holds the edited values. Selecting the flag clears and disables both date boxes.
 */
package com.brabetor.client.impact.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds the panel for the Recompute Treatment workflow.
 */
public class ImpactRecomputeTreatmentPanelBuilder {
    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    /**
     * The three prompt keys are assigned once by loadData() during construction, then read by
     * create() and by the listeners it registers, so they cannot be final.
     */
    private Key minimumCalculationDatePromptKey;
    private Key maximumCalculationDatePromptKey;
    private Key useWorkflowDatesPromptKey;

    /**
     * Creates the panel for the Recompute Treatment workflow.
     * @param taskMo the task mo
     * @param moSet the Mo set
     * @param moAccess the mo access
     * @param isRightReadOnly true if the date fields must be read only
     * @return the created panel
     */
    public static JPanel create(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess,
            final boolean isRightReadOnly) {
        // Each call makes a new builder, which resolves the prompt keys in its constructor, and
        // builds its panel at once, so callers never see a builder whose keys are not yet loaded.
        return new ImpactRecomputeTreatmentPanelBuilder(taskMo, moSet, moAccess, isRightReadOnly).create();
    }

    /**
     * Initializes the panel builder.
     * @param taskMo the task mo
     * @param moSet the Mo set
     * @param moAccess the mo access
     * @param isRightReadOnly true if the date fields must be read only
     */
    public ImpactRecomputeTreatmentPanelBuilder(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess,
            final boolean isRightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        // This must run before create(), because create() and its listeners look up and update
        // prompts only through the keys set here.
        loadData();
    }

    /**
     * Creates the panel.
     */
    private JPanel create() {
        final GUIDateComboBox minimumCalculationDateComboBox = createDateComboBox("minimumCalculationDateComboBox",
                moAccess.getLocale(), isRightReadOnly);
        final GUIDateComboBox maximumCalculationDateComboBox = createDateComboBox("maximumCalculationDateComboBox",
                moAccess.getLocale(), isRightReadOnly);
        final JCheckBox useWorkflowDatesCheckBox = new JCheckBox();
        useWorkflowDatesCheckBox.setName("useWorkflowDatesCheckBox");
        useWorkflowDatesCheckBox.setEnabled(!isRightReadOnly);

        // Dates are stored in the prompt as strings and parsed here, and the date listeners below
        // write them back with DateUtils.format, so the parse and format calls must stay paired.
        final ManagedObject minimumCalculationDatePromptMo = moSet.getMo(minimumCalculationDatePromptKey);
        minimumCalculationDateComboBox.setDate(DateUtils.parse(minimumCalculationDatePromptMo
                .get(WFTaskPromptType.VALUE)));

        final ManagedObject maximumCalculationDatePromptMo = moSet.getMo(maximumCalculationDatePromptKey);
        maximumCalculationDateComboBox.setDate(DateUtils.parse(maximumCalculationDatePromptMo
                .get(WFTaskPromptType.VALUE)));

        final ManagedObject useWorkflowDatesPromptMo = moSet.getMo(useWorkflowDatesPromptKey);
        // Boolean.parseBoolean returns true only for "true" in any letter case and false
        // otherwise, including for null, so a missing or odd value leaves the box cleared.
        useWorkflowDatesCheckBox.setSelected(Boolean.parseBoolean(useWorkflowDatesPromptMo
                .get(WFTaskPromptType.VALUE)));

        // The date fields are enabled only when the checkbox is cleared and the user does not
        // have read-only rights.
        minimumCalculationDateComboBox.setEnabled(!isRightReadOnly && !useWorkflowDatesCheckBox.isSelected());
        maximumCalculationDateComboBox.setEnabled(!isRightReadOnly && !useWorkflowDatesCheckBox.isSelected());

        // The dates are cleared before the boxes are disabled, and then the new flag is stored.
        // The checkbox itself is disabled under read-only rights, so the enabling here does not
        // test isRightReadOnly.
        useWorkflowDatesCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (useWorkflowDatesCheckBox.isSelected()) {
                    minimumCalculationDateComboBox.setDate(null);
                    maximumCalculationDateComboBox.setDate(null);
                }
                minimumCalculationDateComboBox.setEnabled(!useWorkflowDatesCheckBox.isSelected());
                maximumCalculationDateComboBox.setEnabled(!useWorkflowDatesCheckBox.isSelected());
                moSet.update(useWorkflowDatesPromptKey, WFTaskPromptType.VALUE, Boolean.toString(useWorkflowDatesCheckBox
                        .isSelected()));
            }
        });

        minimumCalculationDateComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Every date change is pushed to the MoSet at once, keyed by this prompt, with no
                // separate save step in this panel.
                moSet.update(minimumCalculationDatePromptKey, WFTaskPromptType.VALUE, DateUtils
                        .format(minimumCalculationDateComboBox.getDate()));
            }
        });

        maximumCalculationDateComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                moSet.update(maximumCalculationDatePromptKey, WFTaskPromptType.VALUE, DateUtils
                        .format(maximumCalculationDateComboBox.getDate()));
            }
        });

        // Row one holds the flag's label and its checkbox with a 4-pixel left inset. Rows two and
        // three each pair a label with a date box.
        final JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("recompute.use.workflow.dates")))
                .add(useWorkflowDatesCheckBox, new Insets(0, 4, 0, 0))
                .newRow()
                .add(ATRResource.getString("recompute.minimum.calculationDate"), minimumCalculationDateComboBox)
                .newRow()
                .add(ATRResource.getString("recompute.maximum.calculationDate"), maximumCalculationDateComboBox)
                .getFilledPanel();

        JComponentUtils.resizeAllPanelLabels(panel);

        selectionHandler.forceSelect(taskMo);

        return panel;
    }

    /**
     * Loads the data from the given task mo.
     */
    private void loadData() {
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // arguments: parameter position, data type code
        minimumCalculationDatePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 7, moSet);
        // Positions 1 and 2 share one data type code. The flag at position 3 uses a different one,
        // so reordering the task's parameters means changing these arguments together.
        maximumCalculationDatePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 7, moSet);
        useWorkflowDatesPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 6, moSet);
    }

    /**
     * The enabled state set here covers only the read-only right. create() recomputes it once the
     * flag's value is known.
     */
    private GUIDateComboBox createDateComboBox(final String name, final Locale locale, final boolean isRightReadOnly) {
        final GUIDateComboBox dateComboBox = new GUIDateComboBox(locale);
        dateComboBox.setName(name);
        dateComboBox.setEnabled(!isRightReadOnly);
        return dateComboBox;
    }
}
