/*
 * Builds the Swing panel that edits a total-return/statistics workflow task and stores every
 * choice as a WFTaskPrompt value in the shared MoSet. The constructor runs loadData, which
 * resolves the task's prompt keys, creates the option prompt if it is absent, and loads setting
 * groups plus period and indicator lots into the MoSet. create() then builds the option combo, the
 * setting-group combo, the period panel and the indicator chooser, lays them out, and primes each
 * from the stored prompt values. After that, edits flow back into the prompts: the option
 * listener, the setting-group selection listener and the period panel's callbacks (through
 * recomputePeriodPrompt) each rewrite their prompts. frequencyCalculPanel is only assigned in
 * create(), so dispose() depends on create() having run.
 */
package com.brabetor.client.totalreturn.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.totalreturn.externalperf.launch.IndicatorsChoicePanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.IndicatorsChoicePanelBuilder.IndicatorSelectionMode;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.taskFunctor.attrib.TotalReturnTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.TotalReturnTaskFunctor.Option;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TotalReturnStatisticsPanelBuilder {

	/**
	 * Supplies TASK_PARAM_ID, which every prompt key below shares, and is force-selected once the
	 * panel is built.
	 */
	private final ManagedObject taskMo;
	/**
	 * Holds the prompt rows and the loaded reference data; every user edit ends as an update on
	 * this set.
	 */
	private final MoSet moSet;
	private final MoAccess moAccess;
	
	private final MoSelectionHandler selectionHandler;
	private final boolean isRightReadOnly;

	/**
	 * Assigned in loadData before any UI exists; the prompts differ only by prompt id under the
	 * same task param id.
	 */
	private Key optionPromptKey;
	private Key settingGroupPromptKey;
	private Key customPeriodsPromptKey;
	private Key dateSelectionModePromptKey;
	private Key frequencyPromptKey;
	private Key periodsLotPromptKey;
	private Key indicatorsPromptKey;
	private Key indicatorsLotPromptKey;
	private Key periodsSettingPromptKey;

	/**
	 * These are assigned during create(), so listeners that can fire earlier must null-check the
	 * ones they touch.
	 */
	private JComboBox optionCombo;
	private JMoEditorFactory editorFactory;
	private JComboBox indicatorSelectionComboBox;
	private ExecutionCalculPeriodsPanel frequencyCalculPanel;

	
	/**
	 * The constructor loads prompts and reference data, then create() builds the panel; only the
	 * panel is returned to the caller.
	 */
	public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, final boolean isRightReadOnly) {
		return new TotalReturnStatisticsPanelBuilder(taskMo, moSet, moAccess, isRightReadOnly).create();
	}
	
	public void dispose() {
		frequencyCalculPanel.dispose();
	}
	
	private TotalReturnStatisticsPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, final boolean isRightReadOnly) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		selectionHandler = new MoSelectionHandler();
		this.isRightReadOnly = isRightReadOnly;
		
		// Runs in the constructor so that the prompt keys and the MoSet contents are ready before
		// create() reads them.
		loadData();
	}
	
	private void loadData() {
		final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
		optionPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE).set(WFTaskPromptType.TASK_PARAM_ID,  taskParamId).set(WFTaskPromptType.PROMPT_ID, 1).getKey();
		// The option prompt is created only when absent, so an option already stored for the task
		// is kept; a new task starts at TR_AND_STATS.
		if (!moSet.contains(optionPromptKey)) {
			moSet.create(optionPromptKey);
			moSet.update(optionPromptKey, WFTaskPromptType.PROMPT_TYPE_ID, TPromptTypeType.MO_UNDEFINED.getId());
			moSet.update(optionPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 2);
			moSet.update(optionPromptKey, WFTaskPromptType.VALUE, "TR_AND_STATS");
		}
		
		// The remaining prompts are keyed by this task's param id and prompt ids 2 to 9; create()
		// and recomputePeriodPrompt reach them only through these keys.
		settingGroupPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 1, moSet);
		customPeriodsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 9, moSet);
		dateSelectionModePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 7, 2, moSet);
		frequencyPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 8, 1, moSet);
		indicatorsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 5, 9, moSet);
		periodsLotPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 1, moSet);
		indicatorsLotPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 6, 1, moSet);
		periodsSettingPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 9, 1, moSet);

		// Setting-group and lot queries are collected so that they all run in a single runQueries
		// call.
		List<MoQuery> queries = new ArrayList<>();
		queries.addAll(SettingGroupType.getSettingGroupPanelQueries(moAccess));
		
		final MoQuery[] lotQueries = new MoQuery[] {
					moAccess.startQuery(PeriodLotType.INSTANCE).select(PeriodLotType.NAME),
					moAccess.startQuery(PeriodLotCompoType.INSTANCE),
					moAccess.startQuery(IndicatorLotType.INSTANCE).select(IndicatorLotType.NAME),
					moAccess.startQuery(IndicatorLotCompoType.INSTANCE),
				};
		queries.addAll(Arrays.asList(lotQueries));

		final List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()] ));

		// Indicator reference data is loaded by the indicator chooser itself rather than through
		// the batched queries.
		IndicatorsChoicePanelBuilder.loadRequiredData(moAccess, moSet);

		// Replaces these five object types in the MoSet with the fresh query results, which the
		// combos and panels read from.
		moSet.reset(new ObjectType[] {
				SettingGroupType.INSTANCE,
				PeriodLotType.INSTANCE,
				PeriodLotCompoType.INSTANCE,
				IndicatorLotType.INSTANCE,
				IndicatorLotCompoType.INSTANCE },
				mos);
		
	}
	
	private JPanel create() {
		
		// A single factory is used so that every editor shares the selection handler and honours
		// the read-only flag.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);

		final JMoFilterableCombo settingGroupCombo = createSettingGroupCombo();
		
		final EntitySelectionModeRetriever workflowEntitySelectionModeRetriever = new WorkflowEntitySelectionModeRetriever();
		
		// Both callbacks rewrite all period prompts from the panel's current state, whichever part
		// of the state changed.
		frequencyCalculPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, 
				new DateModeCallBack() {
					@Override
					public void dateModeChanged(boolean isMultiDate) {
						recomputePeriodPrompt();
					}
					@Override
					public void periodAndFrequencyChanged() {
						recomputePeriodPrompt();
					}
				}, 
				LauncherContext.TRS_WORKFLOW, 
				()-> getEntityMode(settingGroupCombo), 
				moAccess, 
				isRightReadOnly);
		
		// The indicator chooser writes into the indicators and indicators-lot prompts; its
		// checkers read those same two keys.
		final IndicatorsChoicePanelBuilder indicatorsChoicePanelBuilder = IndicatorsChoicePanelBuilder
				.init(moAccess, moSet, selectionHandler, null, 
						editorFactory, workflowEntitySelectionModeRetriever, settingGroupCombo,  
						new MoIndicatorCategoryTreePromptChecker(moSet, indicatorsPromptKey, indicatorsLotPromptKey), new MoIndicatorTreePromptChecker(moSet, indicatorsPromptKey, indicatorsLotPromptKey), true)
				.withKeys(indicatorsPromptKey, indicatorsLotPromptKey);
		
		final JPanel panel = GUIGridPanelBuilder
				.init()
				.add(new JLabel(ATRResource.getString("options")), new Insets(5, 10, 5, 5))
				.add(createOptionsCombo()).newRow()
				.add(ATRResource.getString("settingGroup"), settingGroupCombo).newRow()
				.add(frequencyCalculPanel, 2).newRow()
				.add(indicatorsChoicePanelBuilder.getPanel(), 2)
				.getFilledPanel();
		
		indicatorsChoicePanelBuilder.setParent(panel);
		indicatorSelectionComboBox = indicatorsChoicePanelBuilder.getIndicatorSelectionComboBox();

		// Listeners are attached after createOptionsCombo has set the initial selection, so
		// priming the combo does not write the option prompt back.
		addListeners();
		
		JComboUtils.resize(optionCombo);
		
		// Re-selecting the task, then restoring or clearing the setting group, drives the
		// selection listeners into a state consistent with the stored prompts.
		selectionHandler.forceSelect(taskMo);
		final ManagedObject lastSelectedSettingGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
		if (lastSelectedSettingGroupMo == null) {
			selectionHandler.clearSelection(SettingGroupType.INSTANCE);
		} else {
			selectionHandler.forceSelect(lastSelectedSettingGroupMo);
		}
		
		final ManagedObject periodsMo = moSet.getMo(customPeriodsPromptKey);
		final String periods =  periodsMo.get(WFTaskPromptType.VALUE);
		// The stored periods string is parsed into period ids before it is passed to the period
		// panel.
		int[] periodIds = CalcOptionPeriodsParamTranslation.translatePeriodsToDatabaseIds(CalcOptionPeriodsParamTranslation.initialise().readPeriods(periods));
		final ManagedObject periodSettingIdPromptMo =  moSet.getMo(periodsSettingPromptKey);
		final Integer periodSettingId = IntegerUtils.getInteger(periodSettingIdPromptMo.get(WFTaskPromptType.VALUE));
		final ManagedObject promptMo =  moSet.getMo(dateSelectionModePromptKey);
		// date selection mode prompt: 1 = single date, 2 = multi dates, 5 = life period
		final boolean isLifePeriod = IntegerUtils.equals(Integer.valueOf(5), IntegerUtils.getInteger( promptMo.get(WFTaskPromptType.VALUE) ) );  
		final boolean isMultiDates  = IntegerUtils.equals(Integer.valueOf(2), IntegerUtils.getInteger( promptMo.get(WFTaskPromptType.VALUE) ) );

		final ManagedObject periodGroupIdPromptMo = moSet.getMo(periodsLotPromptKey);
		Integer periodGroupId = IntegerUtils.getInteger(periodGroupIdPromptMo.get(WFTaskPromptType.VALUE));
		final ManagedObject multiDatesFrequencyIdPromptMo =  moSet.getMo(frequencyPromptKey);
		Integer multiDateFrequencyId = IntegerUtils.getInteger(multiDatesFrequencyIdPromptMo.get(WFTaskPromptType.VALUE));
		// The stored frequency only matters in multi-date mode; for example, with a date mode of 1
		// the frequency becomes null even if its prompt holds a number.
		if(!isMultiDates) {
			multiDateFrequencyId = null;
		}
		
		final boolean isFromSetting = isFromSetting(periodIds, periodSettingId, periodGroupId , isLifePeriod);
		
		// Passes every stored value so the period panel can restore the mode that was last saved.
		frequencyCalculPanel.initialiseSelectionForWorkflow(false, periodIds, periodSettingId, periodGroupId, multiDateFrequencyId, isLifePeriod, isFromSetting);

		return panel;
	}
	
	/**
	 * Returns true only when nothing explicit is stored and the mode is not life period; for
	 * example, an empty periodIds with both ids null gives true, and the same with isLifePeriod
	 * true gives false. Any stored period id, setting id or group id gives false.
	 */
	static boolean isFromSetting(final int[] periodIds, final Integer periodSettingId, final Integer periodGroupId, final boolean isLifePeriod) {
		if(periodIds != null && periodIds.length > 0) {
			return false;
		} else if(periodSettingId != null) {
			return false;
		} else if(periodGroupId != null) {
			return false;
		} else {
			return !isLifePeriod;
		}
	}

	private void recomputePeriodPrompt() {
		// The period panel can call back while its own constructor is still running, before this
		// field is assigned; those early calls are ignored.
		if(frequencyCalculPanel == null) {
			return;
		}
		final CalculationPeriods calculationPeriods = frequencyCalculPanel.getAttributionPeriods();
		final int[] frequencies = calculationPeriods.getPeriodIdsToCompute();
		// getPeriodMode returns an index into PeriodMode.values(); an index outside that range
		// throws ArrayIndexOutOfBoundsException.
		final PeriodMode periodMode = PeriodMode.values()[calculationPeriods.getPeriodMode()];
		Integer multiDatesFrequency = frequencyCalculPanel.getMultiDatesFrequency();
		// Each helper returns a value only for its own mode and null otherwise, so switching modes
		// clears the prompts of the mode that was left.
		moSet.update(customPeriodsPromptKey, WFTaskPromptType.VALUE, getPeriodIds(frequencies, periodMode));
		moSet.update(periodsSettingPromptKey, WFTaskPromptType.VALUE, String.valueOf(getPeriodSettingId(frequencies, periodMode)));
		moSet.update(periodsLotPromptKey, WFTaskPromptType.VALUE, String.valueOf(getPeriodGroupId(frequencies, periodMode)));
		moSet.update(frequencyPromptKey, WFTaskPromptType.VALUE, String.valueOf(multiDatesFrequency));
		// Multi-date takes precedence: any non-single-date state stores 2 whatever the period
		// mode; a single date stores 5 for LIFE_PERIOD_WIZARD and 1 otherwise.
		if(!frequencyCalculPanel.isSingleDate()) {
			moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, String.valueOf(2));
		} else if(periodMode == PeriodMode.LIFE_PERIOD_WIZARD){
			moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, String.valueOf(5));
		} else {
			moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, String.valueOf(1));
		}
	}
	
	/**
	 * Periods are only written for CUSTOM_PERIODS or AD_HOC; every other mode returns null, which
	 * clears the prompt.
	 */
	static String getPeriodIds(final int[] frequencies, final PeriodMode periodMode) {
		if(periodMode == PeriodMode.CUSTOM_PERIODS || periodMode == PeriodMode.AD_HOC) {
			return CalcOptionPeriodsParamTranslation.initialise().writePeriods(frequencies);
		}
		return null;
	}
	
	static Integer getPeriodSettingId(final int[] frequencies, final PeriodMode periodMode) {
		// Only the first id is kept; for example, SELECTED_PERIODS_SETTING with {12, 15} gives 12,
		// and an empty array gives null.
		return periodMode == PeriodMode.SELECTED_PERIODS_SETTING && frequencies.length > 0 ? frequencies[0] : null;
	}
	
	static Integer getPeriodGroupId(final int[] frequencies, final PeriodMode periodMode) {
		// Same rule as getPeriodSettingId, applied to SELECTED_PERIOD_GROUP.
		return periodMode == PeriodMode.SELECTED_PERIOD_GROUP && frequencies.length > 0 ? frequencies[0] : null;		
	}
	
	/**
	 * With no setting group selected, entities are chosen by portfolio.
	 */
	private EntitySelectionMode getEntityMode(final JMoFilterableCombo settingGroupCombo) {
		final ManagedObject settingGroupMo = settingGroupCombo.getSelectedItem();
		if (settingGroupMo == null) {
			return EntitySelectionMode.PORTFOLIO;
		} else {
			return EntitySelectionMode.SETTING_GROUP;
		}		
	}
	
	private void addListeners() {
		optionCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Option option = (Option) optionCombo.getSelectedItem();
				// Stores the key of the selected Option, which createOptionsCombo reads back
				// through TotalReturnTaskFunctor.getOption.
				moSet.update(optionPromptKey, WFTaskPromptType.VALUE, option.getKey());
			}
		});
	}
	
	
	private JComboBox createOptionsCombo() {
		// The combo is primed from the stored option prompt, which loadData guarantees exists.
		optionCombo = editorFactory.getJComboBox(new DefaultComboBoxModel<Option>(new Option[] { Option.TR_AND_STATS, Option.TOTAL_RETURN_ONLY, Option.STATISTICS_ONLY } ));
		optionCombo.setName("optionCombo");
		final ManagedObject optionPromptMo = moSet.findMo(optionPromptKey);
		optionCombo.setSelectedItem(TotalReturnTaskFunctor.getOption(optionPromptMo));
		return optionCombo;
	}
	
	private JMoFilterableCombo createSettingGroupCombo() {
		final JMoFilterableCombo settingGroupComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(SettingGroupType.NAME).withName("settingGroupComboBox"));
		
		final ManagedObject promptMo = moSet.getMo(settingGroupPromptKey);
		String promptValue = promptMo.get(WFTaskPromptType.VALUE);
		
		// A stored value is parsed as a setting group id and looked up among the loaded setting
		// groups; a null value leaves the combo empty.
		if(promptValue != null) {
			final Integer shareGroupId = IntegerUtils.getInteger(promptValue);
			final ManagedObject shareGroupMo = moSet.findMo(KeyBuilder.createSingle(SettingGroupType.INSTANCE, shareGroupId));
			settingGroupComboBox.setSelectedItem(shareGroupMo);
		} else {
			settingGroupComboBox.clearSelection();		
		}
		selectionHandler.addListener(SettingGroupType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				// A selection stores the group id as a string; a cleared selection stores null.
				if (mo != null) {
					moSet.update(settingGroupPromptKey, WFTaskPromptType.VALUE, mo.get(SettingGroupType.ID).toString());	
				} else {
					moSet.update(settingGroupPromptKey, WFTaskPromptType.VALUE, null);
					// Both fields are still null when this listener is registered, so the
					// dependent-mode fallback is skipped until create() has assigned them.
					if(frequencyCalculPanel != null && indicatorSelectionComboBox != null) {
						// Modes that depend on a setting group are moved off it once none is
						// selected: the period panel is told that its setting group is no longer
						// valid, and indicator selection falls back to GROUP_OF_INDICATORS.
						if(PeriodMode.FROM_SETTING_GROUP == frequencyCalculPanel.getPeriodMode()) {
							frequencyCalculPanel.useSettingGroupNoMoreValid();
						}
						if(IndicatorSelectionMode.SETTING_GROUP_BASED == indicatorSelectionComboBox.getSelectedItem()) {
							indicatorSelectionComboBox.setSelectedItem(IndicatorSelectionMode.GROUP_OF_INDICATORS);
						}
						indicatorSelectionComboBox.updateUI();
					}
				}
				
			}
		});
		return settingGroupComboBox;
	}
	
	/**
	 * Always reports SETTING_GROUP; the indicator chooser gets this fixed mode, while the period
	 * panel gets the selection-dependent mode from getEntityMode.
	 */
	private static class WorkflowEntitySelectionModeRetriever implements EntitySelectionModeRetriever {
		@Override
		public EntitySelectionMode getCurrentSelectionMode() {
			return EntitySelectionMode.SETTING_GROUP;
		}
	}
	
}
