/*
 * Builds the Swing panel that edits an equity attribution workflow task, keeping every setting as
 * the text VALUE of a prompt object in the shared MoSet. The static create entry point makes a
 * builder whose constructor resolves all prompt keys from the task's parameter id before any
 * widget exists. The instance create then builds the option checkboxes and save-type combo, then
 * the periods panel, then the configuration combo, and lays them out in one grid. Widgets start
 * from stored prompt values, with defaults when a value is absent, and listeners write each change
 * back through moSet.update. Callbacks from the periods panel recompute the period prompts and
 * enable or disable the elementary-period controls.
 */
package com.brabetor.client.eqafia.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.ConfigComboMoFilter;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.attrib.TElementaryResultsSaveType;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class EquityPanelBuilder {

    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    /**
     * Each prompt key below is set once in loadData and names one prompt object in moSet whose
     * VALUE holds a setting as text.
     */
    private Key periodsPromptKey;
    private Key usePeriodsSettingPromptKey;

    private Key configPromptKey;

    private Key remakeCalculationPromptKey;
    private Key onlyElementaryPeriodPromptKey;
    private Key redoPeerGroupPromptKey;
    private Key elementaryResultsSaveTypePrompKey;
    private Key periodsSettingIdPromptKey;
    private Key periodsGroupIdPromptKey;
    private Key frequencyIdPromptKey;
    /**
     * Stays null until createPeriodsPanel assigns it, which is why recomputePeriodPrompt checks it
     * before use.
     */
    private ExecutionCalculPeriodsPanel frequencyCalculPanel;
    private JMoEditorFactory editorFactory;
    private JCheckBox remakeCalculationChk;
    private JCheckBox onlyElementaryPeriodsChk;
    private JCheckBox redoPeerGroupsChk;
    /**
     * The save-type combo; createOptionsPanel must build it before createPeriodsPanel, which
     * enables or disables it.
     */
    private JMoComboBox selectionComboBox;

    /**
     * Each call makes a fresh builder, so every panel gets its own selection handler, prompt keys
     * and widgets.
     */
    public static JPanel create(
            ManagedObject taskMo,
            MoSet moSet,
            MoAccess moAccess,
            boolean rightReadOnly) {
        EquityPanelBuilder builder = new EquityPanelBuilder(taskMo, moSet, moAccess, rightReadOnly);
        return builder.create();
    }

    private EquityPanelBuilder(
            ManagedObject taskMo,
            MoSet moSet,
            MoAccess moAccess,
            boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // A private handler rather than the caller's; create force-selects taskMo on it once the
        // layout is built.
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        loadData();
    }

    /**
     * Keys are only computed here; later methods pass them to moSet.getMo and dereference the
     * result without a null check, so each prompt object must already be in moSet.
     */
    private void loadData() {
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        periodsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 9, moSet);
        usePeriodsSettingPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 7, 6, moSet);
        configPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 1, moSet);
        remakeCalculationPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 6, moSet);
        redoPeerGroupPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 5, 6, moSet);
        onlyElementaryPeriodPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 6, moSet);
        elementaryResultsSaveTypePrompKey = PanelParameterUtils.createPromptKey(taskParamId, 6, 1, moSet);
        periodsSettingIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 8, 2, moSet);
        periodsGroupIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 9, 2, moSet);
        frequencyIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 10, 2, moSet);
    }

    /**
     * Order matters: editorFactory must exist before any widget, and createOptionsPanel must run
     * before createPeriodsPanel, because the periods setup reads and changes
     * onlyElementaryPeriodsChk and selectionComboBox.
     */
    private JPanel create() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
        JPanel optionsPanel = createOptionsPanel();
        createPeriodsPanel();
        JPanel panel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("configuration"), createConfigPanel())
                .newRow()
                .insertSeparator(ATRResource.getString("CalculPeriodicity"), 15)
                .add(frequencyCalculPanel, 2)
                .newRow()
                .add(optionsPanel, 2)
                .getFilledPanel();

        selectionHandler.forceSelect(taskMo);
        return panel;
    }

    /**
     * Wires each checkbox to its own prompt, loads the stored states, then stacks the three boxes
     * above the save-type combo inside a titled border.
     */
    private JPanel createOptionsPanel() {
        remakeCalculationChk = editorFactory.getJCheckBox(ATRResource.getString("RemakeCalculationsIncludingElementaryPeriods"));
        remakeCalculationChk.setName("overwriteExistingCalculationChk");
        redoPeerGroupsChk = editorFactory.getJCheckBox(ATRResource.getString("RemakePeerGroups"));
        redoPeerGroupsChk.setName("remakePeerGroupsChk");
        onlyElementaryPeriodsChk = editorFactory.getJCheckBox(ATRResource
                .getString("calcul.ExecutionCalculPanel.cbElementaryCalcul"));
        onlyElementaryPeriodsChk.setName("onlyElementaryPeriodsChk");
        // Listeners are attached before initCheckBox runs, but setSelected fires no ActionEvent,
        // so loading the stored states does not write them back.
        remakeCalculationChk.addActionListener(createCheckBoxListener(remakeCalculationPromptKey, remakeCalculationChk));
        redoPeerGroupsChk.addActionListener(createCheckBoxListener(redoPeerGroupPromptKey, redoPeerGroupsChk));
        onlyElementaryPeriodsChk.addActionListener(createCheckBoxListener(onlyElementaryPeriodPromptKey,
                onlyElementaryPeriodsChk));
        initCheckBox();
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        guiGridPanelBuilder.add(remakeCalculationChk)
                .newRow()
                .add(onlyElementaryPeriodsChk)
                .newRow()
                .add(redoPeerGroupsChk)
                .newRow()
                .add(moAccess.getDescriptionHandler().getName(TElementaryResultsSaveType.INSTANCE),
                        createElementaryResultsSaveTypeCombo());
        JPanel filledPanel = guiGridPanelBuilder.getFilledPanel();
        filledPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        return filledPanel;
    }

    /**
     * Unlike the other two boxes, remake-calculation defaults to checked when its prompt yields no
     * Boolean.
     */
    private void initCheckBox() {
        // initialize default value
        ManagedObject promptMo = moSet.getMo(remakeCalculationPromptKey);
        Boolean remakeCalculation = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
        // A null result (no usable stored value) checks the box; a stored false leaves it
        // unchecked.
        if (remakeCalculation == null) {
            remakeCalculationChk.setSelected(true);
        } else {
            remakeCalculationChk.setSelected(remakeCalculation);
        }
        selectCheckbox(redoPeerGroupsChk, redoPeerGroupPromptKey);
        selectCheckbox(onlyElementaryPeriodsChk, onlyElementaryPeriodPromptKey);

    }

    /**
     * Only an explicit TRUE selects the box; null and FALSE both clear it.
     */
    private void selectCheckbox(JCheckBox checkBox, Key promptKey) {
        ManagedObject promptMo = moSet.getMo(promptKey);
        Boolean isSelected = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
        checkBox.setSelected(Boolean.TRUE.equals(isSelected));
    }

    private ActionListener createCheckBoxListener(final Key promptKey, final JCheckBox checkBox) {
        // Reads isSelected when the event fires and stores it as the text true or false.
        return e -> moSet.update(promptKey, WFTaskPromptType.VALUE, Boolean.toString(checkBox.isSelected()));
    }

    /**
     * Builds the save-type combo over every TElementaryResultsSaveType object and preselects the
     * stored id.
     */
    private JMoComboBox createElementaryResultsSaveTypeCombo() {
        selectionComboBox = editorFactory.getSelectionComboBox(TElementaryResultsSaveType.ID, MoFilter.ALL, false,
                new SelectionChange() {
                    @Override
                    public void selected(ManagedObject mo) {
                        // A null selection is ignored, so the prompt keeps the last id written.
                        if (mo != null) {
                            moSet.update(elementaryResultsSaveTypePrompKey, WFTaskPromptType.VALUE,
                                    mo.get(TElementaryResultsSaveType.ID).toString());
                        }
                    }
                });
        ManagedObject elementaryResultsSaveTypePromptMo = moSet.getMo(elementaryResultsSaveTypePrompKey);
        Integer elementaryResultsSaveTypeId = IntegerUtils.getInteger(elementaryResultsSaveTypePromptMo
                .get(WFTaskPromptType.VALUE));
        // With no stored id the lookup key uses id 2.
        if (elementaryResultsSaveTypeId == null) {
            // default save type when no value is stored
            elementaryResultsSaveTypeId = 2;
        }
        ManagedObject elementaryResultsSaveTypeMo = moSet.findMo(KeyBuilder.createSingle(
                TElementaryResultsSaveType.INSTANCE,
                elementaryResultsSaveTypeId));
        selectionComboBox.setSelectedItem(elementaryResultsSaveTypeMo);
        return selectionComboBox;
    }

    /**
     * Returns the configuration combo itself, filtered by ConfigComboMoFilter; the special
     * all-configurations entry shows a localized label and every other entry uses the type's own
     * stringifier.
     */
    private JMoComboBox createConfigPanel() {
        ConfigComboMoFilter configComboFilter = new ConfigComboMoFilter();
        final JMoComboBox configCbo = editorFactory.getSelectionComboBox(
                TPortfConfigType.EXT_NAME,
                configComboFilter,
                false,
                SelectionChange.NULL,
                new MoStringifier() {
                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        if (mo == null) {
                            return "";
                        }
                        MoStringifier stringifier =
                                moAccess.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);

                        // The special entry is recognised by comparing ids, not by object
                        // identity.
                        if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
                            return stringifier.toString(mo, moSet);
                        } else {
                            return ATRResource.getString("ResultImpactDialog.allConfigs");
                        }
                    }
                });

        ManagedObject configPromptMo = moSet.getMo(configPromptKey);

        Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
        // With no stored configuration the lookup key uses id -1.
        if (configId == null) {
            configId = -1;
        }

        ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
        configCbo.setSelectedItem(configMo);
        configCbo.setName("configCombo");
        // Added after setSelectedItem, so the initial preselection does not fire this listener or
        // write to the prompt; later selections store the chosen configuration id as text.
        configCbo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ManagedObject portfConfigMo = (ManagedObject) configCbo.getSelectedItem();

                moSet.update(configPromptKey, WFTaskPromptType.VALUE,
                        portfConfigMo.get(TPortfConfigType.ID).toString());
            }
        });
        return configCbo;
    }

    /**
     * Creates the period and frequency panel, wires its callbacks, then restores its selection
     * from five prompts: the period list, the use-periods-setting flag, the period setting id, the
     * period group id and the multi-date frequency id.
     */
    private void createPeriodsPanel() {
        frequencyCalculPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, new DateModeCallBack() {

            @Override
            public void dateModeChanged(boolean isMultiDate) {
                // Entering multi-date mode clears only-elementary both on screen and in its
                // prompt, and disables the save-type combo; re-enabling happens in
                // recomputePeriodPrompt.
                if (isMultiDate) {
                    // do not handle elementary periods in this mode.
                    onlyElementaryPeriodsChk.setSelected(false);
                    moSet.update(onlyElementaryPeriodPromptKey, WFTaskPromptType.VALUE, Boolean.toString(false));
                    selectionComboBox.setEnabled(false);
                }
                // Runs on every date-mode change, not just the switch into multi-date, so the
                // prompts always follow the panel.
                recomputePeriodPrompt();
            }

            @Override
            public void periodAndFrequencyChanged() {
                recomputePeriodPrompt();
            }
        }, LauncherContext.ATTRIB_WORKFLOW, () -> EntitySelectionMode.PORTFOLIO, moAccess, rightReadOnly);

        ManagedObject periodsMo = moSet.getMo(periodsPromptKey);

        String periods = periodsMo.get(WFTaskPromptType.VALUE);
        // The stored period text is parsed and translated to database ids, the form
        // initialiseSelectionForWorkflow takes.
        int[] periodIds = CalcOptionPeriodsParamTranslation.translatePeriodsToDatabaseIds(
                CalcOptionPeriodsParamTranslation.initialise().readPeriods(periods));

        ManagedObject promptMo = moSet.getMo(usePeriodsSettingPromptKey);
        boolean usePeriodsSetting = Boolean.TRUE.equals(BooleanUtils.getBoolean(promptMo
                .get(WFTaskPromptType.VALUE)));

        ManagedObject periodSettingIdPromptMo = moSet.getMo(periodsSettingIdPromptKey);
        Integer periodSettingId = IntegerUtils.getInteger(periodSettingIdPromptMo.get(WFTaskPromptType.VALUE));

        ManagedObject periodGroupIdPromptMo = moSet.getMo(periodsGroupIdPromptKey);
        Integer periodGroupId = IntegerUtils.getInteger(periodGroupIdPromptMo.get(WFTaskPromptType.VALUE));

        ManagedObject multiDatesFrequencyIdPromptMo = moSet.getMo(frequencyIdPromptKey);
        Integer multiDateFrequencyId = IntegerUtils.getInteger(multiDatesFrequencyIdPromptMo
                .get(WFTaskPromptType.VALUE));
        // A stored multi-date frequency starts the elementary-period controls disabled, the same
        // rule recomputePeriodPrompt applies later.
        onlyElementaryPeriodsChk.setEnabled(multiDateFrequencyId == null);
        selectionComboBox.setEnabled(multiDateFrequencyId == null);
        frequencyCalculPanel.initialiseSelectionForWorkflow(usePeriodsSetting, periodIds, periodSettingId,
                periodGroupId, multiDateFrequencyId, false, false);
    }

    public void dispose() {
        // Only the periods panel is released here.
        frequencyCalculPanel.dispose();
    }

    private void recomputePeriodPrompt() {
        if (frequencyCalculPanel == null) {
            // in constructor, a part of the computation can be initiated before all settings are created
            return;
        }

        // Every period prompt is rewritten on each call, so values left over from another mode are
        // overwritten.
        CalculationPeriods calculationPeriods = frequencyCalculPanel.getAttributionPeriods();
        int[] frequencies = calculationPeriods.getPeriodIdsToCompute();
        // getPeriodMode is used as an index into PeriodMode.values(), so the enum's declaration
        // order must match the panel's numbering.
        PeriodMode periodMode = PeriodMode.values()[calculationPeriods.getPeriodMode()];
        Integer multiDatesFrequency = frequencyCalculPanel.getMultiDatesFrequency();

        onlyElementaryPeriodsChk.setEnabled(multiDatesFrequency == null);
        selectionComboBox.setEnabled(multiDatesFrequency == null);

        // Example: in SELECTED_PERIOD_GROUP mode with frequencies {12}, the flag is written false,
        // the periods text empty, the setting id as "null" and the group id as "12".
        moSet.update(usePeriodsSettingPromptKey, WFTaskPromptType.VALUE,
                Boolean.toString(periodMode == PeriodMode.DEFAULT_PERIODS_SETTING));
        moSet.update(periodsPromptKey, WFTaskPromptType.VALUE, getPeriodIds(frequencies, periodMode));
        moSet.update(periodsSettingIdPromptKey, WFTaskPromptType.VALUE,
                String.valueOf(getPeriodSettingId(frequencies, periodMode)));
        moSet.update(periodsGroupIdPromptKey, WFTaskPromptType.VALUE,
                String.valueOf(getPeriodGroupId(frequencies, periodMode)));
        // A null multi-date frequency is written as the text "null" by String.valueOf.
        moSet.update(frequencyIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(multiDatesFrequency));
    }

    private String getPeriodIds(int[] frequencies, PeriodMode periodMode) {
        // Only custom and ad hoc modes keep an explicit period list; every other mode stores an
        // empty string.
        if (periodMode == PeriodMode.CUSTOM_PERIODS || periodMode == PeriodMode.AD_HOC) {
            return CalcOptionPeriodsParamTranslation.initialise().writePeriods(frequencies);
        }
        return "";
    }

    private Integer getPeriodSettingId(int[] frequencies, PeriodMode periodMode) {
        // The first element is taken as the setting id only in SELECTED_PERIODS_SETTING mode; any
        // other mode, or an empty array, gives null.
        return periodMode == PeriodMode.SELECTED_PERIODS_SETTING && frequencies.length > 0 ? frequencies[0] : null;
    }

    private Integer getPeriodGroupId(int[] frequencies, PeriodMode periodMode) {
        // Same rule as getPeriodSettingId, applied to SELECTED_PERIOD_GROUP mode.
        return periodMode == PeriodMode.SELECTED_PERIOD_GROUP && frequencies.length > 0 ? frequencies[0] : null;
    }

}
