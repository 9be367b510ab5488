/*
 * Builds the settings panel of a workflow task from prompt objects held in the MO set. Each prompt
 * stores its value as a string under WFTaskPromptType.VALUE. The constructor first works out one
 * key per prompt from the task's parameter id. create then builds a configuration combo, a periods
 * panel and an options panel, and every widget writes its edits straight back to its prompt
 * through moSet.update. Changes on the periods panel come back through a callback and recompute
 * five prompts together. The options panel has to be built before the periods panel, because the
 * periods code uses the elementary-periods checkbox.
 */
package com.brabetor.client.fia.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.ConfigComboMoFilter;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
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
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel builder controlling Period Mode and Period selection by given MO set.
 */
class FIAPanelBuilder {

	private final ManagedObject taskMo;
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;

	/**
	 * These keys are assigned once in loadData and are used only to look up or update prompt
	 * objects in moSet.
	 */
	private Key periodsPromptKey;
	private Key usePeriodsSettingPromptKey;
	private Key remakeCalculationPromptKey;
	private Key configPromptKey;
	private Key onlyElementaryPeriodPromptKey;
	private Key periodsSettingIdPromptKey;
	private Key periodsGroupIdPromptKey;
	private Key frequencyIdPromptKey;

	/**
	 * This field is set only in createPeriodsPanel; until then it is null, which
	 * recomputePeriodPrompt guards against.
	 */
	private ExecutionCalculPeriodsPanel frequencyCalculPanel;
	private JMoEditorFactory editorFactory;
	private JCheckBox onlyElementaryPeriodsChk;

	public static JPanel create(
		final ManagedObject taskMo,
		final MoSet moSet,
		final MoAccess moAccess,
		final boolean rightReadOnly) {

		final FIAPanelBuilder builder = new FIAPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
		return builder.create();
	}

	private FIAPanelBuilder(
		final ManagedObject taskMo,
		final MoAccess moAccess,
		final MoSet moSet,
		final boolean rightReadOnly) {

		this.taskMo = taskMo;
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;

		loadData();
	}

	private void loadData() {
		final Integer taskParamId = taskMo.get (WFTaskType.TASK_PARAM_ID);
		// Every key combines the task parameter id with fixed numeric arguments, passed through as
		// written; a null TASK_PARAM_ID is handed to PanelParameterUtils unchanged.
		periodsPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 2, 9, moSet);
		usePeriodsSettingPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 6, 6, moSet);
		configPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 4, 1, moSet);
		remakeCalculationPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 3, 6, moSet);
		onlyElementaryPeriodPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 5, 6, moSet);
		periodsSettingIdPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 7, 2, moSet);
		periodsGroupIdPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 8, 2, moSet);
		frequencyIdPromptKey = PanelParameterUtils.createPromptKey (taskParamId, 9, 2, moSet);
	}

	private JPanel create() {

		// The factory must exist before any editor is made, and it hands rightReadOnly on to every
		// widget it creates.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

		// The options panel must come first because it creates onlyElementaryPeriodsChk;
		// createPeriodsPanel and its date-mode callback call that checkbox, and with the order
		// reversed they would throw a NullPointerException.
		final JPanel optionsPanel = createOptionsPanel();

		final JPanel periodsPanel = createPeriodsPanel();

		final JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("configuration"), createConfigPanel())
				.newRow()
				.add(periodsPanel, 4)
				.newRow()
				.add(optionsPanel, 4)
				.getFilledPanel();

		// The task is selected in the shared selection handler only after every editor has been
		// built on that handler.
		selectionHandler.forceSelect(taskMo);

		return panel;
	}

	private JPanel createOptionsPanel() {

		final JCheckBox remakeCalculationChk = editorFactory.getJCheckBox (ATRResource.getString("RemakeCalculations"));
		remakeCalculationChk.setName("overwriteExistingCalculationChk");
		remakeCalculationChk.addActionListener(createCheckBoxListener(remakeCalculationPromptKey, remakeCalculationChk));

		// A prompt value that yields no Boolean leaves the box unchecked instead of failing on
		// unboxing.
		final ManagedObject promptMo = moSet.getMo (remakeCalculationPromptKey);
		final Boolean remakeCalculation = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));

		if (remakeCalculation == null) {
			remakeCalculationChk.setSelected(false);
		}
		else {
			remakeCalculationChk.setSelected(remakeCalculation);
		}

		onlyElementaryPeriodsChk = createOnlyCalculateElementaryPeriodsCheckBox();
		selectCheckbox (onlyElementaryPeriodsChk, onlyElementaryPeriodPromptKey);

		final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();

		guiGridPanelBuilder
			.add(remakeCalculationChk)
			.newRow()
			.add(onlyElementaryPeriodsChk);

		final JPanel filledPanel = guiGridPanelBuilder.getFilledPanel();
		filledPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		return filledPanel;
	}

	private void selectCheckbox(final JCheckBox checkBox, final Key promptKey) {
		final ManagedObject promptMo = moSet.getMo (promptKey);
		final Boolean isSelected = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
		// A null result counts as unchecked, because only Boolean.TRUE selects the box.
		checkBox.setSelected(Boolean.TRUE.equals(isSelected));
	}

	private JCheckBox createOnlyCalculateElementaryPeriodsCheckBox() {

		final JCheckBox onlyElementaryPeriodsChkBox = editorFactory.getJCheckBox(ATRResource.getString("calcul.ExecutionCalculPanel.cbElementaryCalcul"));
		onlyElementaryPeriodsChkBox.setName("onlyElementaryPeriodsChk");

		onlyElementaryPeriodsChkBox.addActionListener(createCheckBoxListener(onlyElementaryPeriodPromptKey, onlyElementaryPeriodsChkBox));

		return onlyElementaryPeriodsChkBox;
	}

	private ActionListener createCheckBoxListener(final Key promptKey, final JCheckBox checkBox) {
		// Each user click writes "true" or "false" into the prompt; calling setSelected in code
		// fires no ActionEvent and so writes nothing.
		return e -> moSet.update(promptKey, WFTaskPromptType.VALUE, Boolean.toString(checkBox.isSelected()));
	}

	private JPanel createPeriodsPanel() {

		frequencyCalculPanel = new ExecutionCalculPeriodsPanel(
			moSet,
			editorFactory,
			new DateModeCallBack() {

				@Override
				public void dateModeChanged(final boolean isMultiDate) {
					// Switching to multi-date clears the checkbox and also stores "false" by hand,
					// since setSelected does not reach the checkbox's action listener.
					if (isMultiDate) {
						onlyElementaryPeriodsChk.setSelected(false);
						moSet.update(onlyElementaryPeriodPromptKey, WFTaskPromptType.VALUE, Boolean.toString(false));
					}
					recomputePeriodPrompt();
				}

				@Override
				public void periodAndFrequencyChanged() {
					recomputePeriodPrompt();
				}
			},
			LauncherContext.ATTRIB_WORKFLOW,
			() -> EntitySelectionMode.PORTFOLIO,
			moAccess,
			rightReadOnly);

		final ManagedObject periodsMo = moSet.getMo(periodsPromptKey);
		final String periods = periodsMo.get(WFTaskPromptType.VALUE);
		// The stored period string is parsed and converted to database ids so the periods panel
		// can preselect them.
		final int[] periodIds = CalcOptionPeriodsParamTranslation.translatePeriodsToDatabaseIds(CalcOptionPeriodsParamTranslation.initialise().readPeriods(periods));

		final ManagedObject promptMo = moSet.getMo (usePeriodsSettingPromptKey);
		final boolean usePeriodsSetting = Boolean.TRUE.equals(BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE)));

		final ManagedObject periodSettingIdPromptMo = moSet.getMo (periodsSettingIdPromptKey);
		final Integer periodSettingId = IntegerUtils.getInteger(periodSettingIdPromptMo.get(WFTaskPromptType.VALUE));

		final ManagedObject periodGroupIdPromptMo = moSet.getMo (periodsGroupIdPromptKey);
		final Integer periodGroupId = IntegerUtils.getInteger(periodGroupIdPromptMo.get(WFTaskPromptType.VALUE));

		final ManagedObject multiDatesFrequencyIdPromptMo = moSet.getMo (frequencyIdPromptKey);
		final Integer multiDateFrequencyId = IntegerUtils.getInteger(multiDatesFrequencyIdPromptMo.get(WFTaskPromptType.VALUE));

		// The elementary-periods option is enabled only when no multi-date frequency is stored;
		// recomputePeriodPrompt applies the same rule again after every change.
		onlyElementaryPeriodsChk.setEnabled(multiDateFrequencyId == null);

		frequencyCalculPanel.initialiseSelectionForWorkflow(
			usePeriodsSetting,
			periodIds,
			periodSettingId,
			periodGroupId,
			multiDateFrequencyId,
			false,
			false);

		return frequencyCalculPanel;
	}

	/**
	 * This delegates to the periods panel, so it must only be called after create has run.
	 */
	public void dispose() {
		frequencyCalculPanel.dispose();
	}

	private JMoComboBox createConfigPanel() {

		final ConfigComboMoFilter configComboFilter = new ConfigComboMoFilter();

		final JMoComboBox configCbo = editorFactory.getSelectionComboBox(
			TPortfConfigType.EXT_NAME,
			configComboFilter,
			false,
			SelectionChange.NULL,
			new MoStringifier() {

				@Override
				public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
					if (mo == null) {
						return "";
					}

					final MoStringifier stringifier =
						moAccess.getDescriptionHandler().getStringifier (TPortfConfigType.INSTANCE);

					// The all-configurations entry shows the localized "all configs" text, every
					// other config uses the type's stringifier, and a null entry shows as empty
					// text.
					if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get (TPortfConfigType.ID))) {
						return stringifier.toString(mo, moSet);
					}

					return ATRResource.getString("ResultImpactDialog.allConfigs");

				}
			});

		final ManagedObject configPromptMo = moSet.getMo (configPromptKey);
		Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
		// A missing or non-integer value is looked up as id -1, so KeyBuilder never receives null.
		if (configId == null) {
			configId = -1;
		}

		final ManagedObject configMo = moSet.findMo (KeyBuilder.createSingle (TPortfConfigType.INSTANCE, configId));
		configCbo.setSelectedItem (configMo);
		configCbo.setName("configCombo");

		configCbo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				final ManagedObject portfConfigMo = (ManagedObject)configCbo.getSelectedItem();
				// The selected config's ID is stored as a string, so the prompt always holds a
				// config id and never the object itself.
				moSet.update(configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
			}
		});

		return configCbo;
	}

	private void recomputePeriodPrompt() {

		if (frequencyCalculPanel == null) {
			return;
		}

		// The panel's current selection is turned into five prompt values. Example: with mode
		// SELECTED_PERIODS_SETTING, ids [12] and no multi-date frequency, usePeriodsSetting
		// becomes "false", periods "", periodsSettingId "12", and both periodsGroupId and
		// frequencyId become "null", because String.valueOf of a null Integer gives "null".
		final CalculationPeriods calculationPeriods = frequencyCalculPanel.getAttributionPeriods();

		final int[] frequencies = calculationPeriods.getPeriodIdsToCompute();
		// getPeriodMode is used as an ordinal index into PeriodMode.values(), so it must lie
		// within the enum's range or an ArrayIndexOutOfBoundsException follows.
		final PeriodMode periodMode = PeriodMode.values()[calculationPeriods.getPeriodMode()];

		final Integer multiDatesFrequency = frequencyCalculPanel.getMultiDatesFrequency();
		onlyElementaryPeriodsChk.setEnabled(multiDatesFrequency == null);

		moSet.update(usePeriodsSettingPromptKey, WFTaskPromptType.VALUE, Boolean.toString(periodMode == PeriodMode.DEFAULT_PERIODS_SETTING));
		moSet.update(periodsPromptKey, WFTaskPromptType.VALUE, getPeriodIds(frequencies, periodMode));
		moSet.update(periodsSettingIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(getPeriodSettingId(frequencies, periodMode)));
		moSet.update(periodsGroupIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(getPeriodGroupId(frequencies, periodMode)));
		moSet.update(frequencyIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(multiDatesFrequency));
	}

	private String getPeriodIds(final int[] frequencies, final PeriodMode periodMode) {

		// Only custom and ad hoc modes store an explicit list of periods; every other mode clears
		// the prompt to an empty string.
		if (periodMode != PeriodMode.CUSTOM_PERIODS && periodMode != PeriodMode.AD_HOC) {
			return "";
		}

		return CalcOptionPeriodsParamTranslation.initialise().writePeriods(frequencies);
	}

	private Integer getPeriodSettingId(final int[] frequencies, final PeriodMode periodMode) {

		// This returns the first id only in SELECTED_PERIODS_SETTING mode with a non-empty array,
		// so [7, 9] gives 7; every other case gives null.
		return periodMode == PeriodMode.SELECTED_PERIODS_SETTING && frequencies.length > 0? frequencies[0]: null;
	}

	private Integer getPeriodGroupId(final int[] frequencies, final PeriodMode periodMode) {

		// The rule matches getPeriodSettingId but applies to SELECTED_PERIOD_GROUP, so [4] gives 4
		// and an empty array gives null.
		return periodMode == PeriodMode.SELECTED_PERIOD_GROUP && frequencies.length > 0? frequencies[0]: null;
	}
}
