/*
 * Builds the Swing editor for an IRR workflow task, where each setting lives as a string value on
 * a prompt object in the shared MoSet. The constructor resolves the prompt keys first. create()
 * then builds the editor factory, the calculation periods panel, the configuration combo and the
 * vintage checkbox, reading each widget's initial state from its prompt. Listeners write the
 * user's changes back as strings through moSet.update. Any change in the periods panel rewrites
 * five prompts at once through recomputePeriodPrompt.
 */
package com.brabetor.client.eqafia.workflow.irr;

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

public class IrrPanelBuilder {
    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Owned by this builder rather than taken from the caller; every editor made by editorFactory
     * shares it, and create() selects the task MO through it at the end.
     */
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    
    /**
     * Assigned once by loadData during construction; every later read and write of a prompt value
     * goes through one of these keys.
     */
    private Key periodsPromptKey;
    private Key usePeriodsSettingPromptKey;
    private Key configPromptKey;
    private Key isVintagePromptKey;
    
    private Key periodsSettingIdPromptKey;
    private Key periodsGroupIdPromptKey;
    private Key frequencyIdPromptKey;
    
    /**
     * Stays null until the ExecutionCalculPeriodsPanel constructor returns, which is why
     * recomputePeriodPrompt checks for null.
     */
    private ExecutionCalculPeriodsPanel frequencyCalculPanel;
    
    private JMoEditorFactory editorFactory;

    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        final IrrPanelBuilder builder = new IrrPanelBuilder(taskMo, moSet, moAccess, rightReadOnly);
        return builder.create();
    }

    private IrrPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        
        // Keys must be resolved here, before create() runs, because every panel-building method
        // looks prompts up by these keys.
        loadData();
    }
    
    private void loadData() {       
    	final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
    	// Each key combines the task's parameter id with a fixed pair of numbers per prompt,
    	// resolved against moSet.
    	periodsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 9, moSet);
        usePeriodsSettingPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 6, moSet);
        configPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 1, moSet);
        isVintagePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 6, moSet);

        periodsSettingIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 5, 2, moSet);
        periodsGroupIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 6, 2, moSet);
        frequencyIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 7, 2, moSet);
    }

    private JPanel create() {
        // The factory has to exist before the periods, config and options panels are built,
        // because all three take their editors from it.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
        
        // Run before the grid is assembled because the grid adds the frequencyCalculPanel field
        // directly, while the other two sub-panels are built inline.
        this.createPeriodsPanel();
        
        final JPanel panel = GUIGridPanelBuilder.init().
                add(ATRResource.getString("configuration"), createConfigPanel()).newRow().
                insertSeparator(ATRResource.getString("CalculPeriodicity"), 15).
                add(frequencyCalculPanel, 2).newRow().
                add(createOptionsPanel(), 2).
                getFilledPanel();

        // Done after every editor exists, so each one bound to the shared selection handler sees
        // the task MO.
        selectionHandler.forceSelect(taskMo);
        return panel;
    }

    private JPanel createOptionsPanel() {
        final JCheckBox vintageChk = editorFactory.getJCheckBox(ATRResource.getString("CalculateIrrPanel.Label.vintage"));
        vintageChk.setName("vintageChk");
        // The initial tick comes from the stored prompt, and the listener then stores each user
        // toggle back into the same prompt.
        selectCheckbox(vintageChk, isVintagePromptKey);
        vintageChk.addActionListener(createCheckBoxListener(isVintagePromptKey, vintageChk));

        final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        guiGridPanelBuilder.add(vintageChk).newRow();
        
        final JPanel filledPanel = guiGridPanelBuilder.getFilledPanel();
        filledPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        
        return filledPanel;   
    }
    
    private void selectCheckbox(final JCheckBox checkBox, final Key promptKey) {
        final ManagedObject promptMo = moSet.getMo(promptKey);
        // The prompt holds text, so it is converted here; a null result leaves the box unticked.
        final Boolean isSelected = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));

        checkBox.setSelected(Boolean.TRUE.equals(isSelected));
    }

    private ActionListener createCheckBoxListener(final Key promptKey, final JCheckBox checkBox) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The prompt receives the text "true" or "false", in the same form that
                // selectCheckbox reads back.
                moSet
                        .update(promptKey, WFTaskPromptType.VALUE, Boolean.toString(checkBox.isSelected()));
            }
        };
    }
    
    private JMoComboBox createConfigPanel() {        
        final ConfigComboMoFilter configComboFilter = new ConfigComboMoFilter();
        
        // The stringifier shows an empty label for a null item, and a localized all-configurations
        // label for the sentinel config; every other config keeps the type's usual description.
        final JMoComboBox configCbo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, SelectionChange.NULL, new MoStringifier() {

            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                if (mo == null) {
                    return "";
                }
                final MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);

                if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
                	return stringifier.toString(mo, moSet);
                }
                return ATRResource.getString("ResultImpactDialog.allConfigs");
            }
            
        });

        final ManagedObject configPromptMo = moSet.getMo(configPromptKey);
        Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
        // When the prompt holds no integer, -1 is used as the config id for the lookup below.
        if (configId == null) {
        	configId = -1;
        }

        final ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
        configCbo.setSelectedItem(configMo);
        configCbo.setName("configCombo");
        configCbo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The selected config's id is stored as text, so id 12 becomes "12".
                final ManagedObject portfConfigMo = (ManagedObject) configCbo.getSelectedItem();
                moSet.update(configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
            }
        });
        
        return configCbo;
    }
    
    private void createPeriodsPanel() {
    	// Both callbacks recompute the same prompts. The multi-date flag is ignored because
    	// recomputePeriodPrompt reads the whole state back from the panel. The panel is fixed to
    	// the attribution workflow context and portfolio selection.
    	frequencyCalculPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, new DateModeCallBack() {

			@Override
			public void periodAndFrequencyChanged() {
				recomputePeriodPrompt();
						
			}

            @Override
            public void dateModeChanged(final boolean isMultiDate) {
                recomputePeriodPrompt();
            }
        }, LauncherContext.ATTRIB_WORKFLOW, () -> EntitySelectionMode.PORTFOLIO, moAccess, rightReadOnly);

        final ManagedObject periodsMo = moSet.getMo(periodsPromptKey);
        final String periods = periodsMo.get(WFTaskPromptType.VALUE);
        // The stored periods text is parsed and then translated into database period ids for the
        // panel.
        final int[] periodIds = CalcOptionPeriodsParamTranslation.translatePeriodsToDatabaseIds(
				CalcOptionPeriodsParamTranslation.initialise().readPeriods(periods));
        
        final ManagedObject promptMo = moSet.getMo(usePeriodsSettingPromptKey);
        // Counts as true only when the prompt value reads as Boolean TRUE; a null or false value
        // gives false.
        final boolean usePeriodsSetting = Boolean.TRUE.equals(BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE)));
        
        final ManagedObject periodSettingIdPromptMo = moSet.getMo(periodsSettingIdPromptKey);
        final Integer periodSettingId = IntegerUtils.getInteger(periodSettingIdPromptMo.get(WFTaskPromptType.VALUE));
        
        final ManagedObject periodGroupIdPromptMo = moSet.getMo(periodsGroupIdPromptKey);
        final Integer periodGroupId = IntegerUtils.getInteger(periodGroupIdPromptMo.get(WFTaskPromptType.VALUE));
        
        final ManagedObject multiDatesFrequencyIdPromptMo = moSet.getMo(frequencyIdPromptKey);
        final Integer multiDateFrequencyId = IntegerUtils.getInteger(multiDatesFrequencyIdPromptMo.get(WFTaskPromptType.VALUE));
        
        // Restores the panel from the five stored prompts; the two trailing false flags are passed
        // unchanged.
        frequencyCalculPanel.initialiseSelectionForWorkflow(usePeriodsSetting, periodIds, periodSettingId, periodGroupId, multiDateFrequencyId, false, false);
    }
    
    /**
     * Calling this before create() has built the periods panel fails on the null field.
     */
    public void dispose() {
    	frequencyCalculPanel.dispose();
    }
    
    private void recomputePeriodPrompt() {
        if (frequencyCalculPanel == null) {
            return;
        }
        final CalculationPeriods calculationPeriods = frequencyCalculPanel.getAttributionPeriods();
        final int[] frequencies = calculationPeriods.getPeriodIdsToCompute();
        // The panel's mode number is used as an index into PeriodMode.values(), so a number
        // outside that range throws.
        final PeriodMode periodMode = PeriodMode.values()[calculationPeriods.getPeriodMode()];
        final Integer multiDatesFrequency = frequencyCalculPanel.getMultiDatesFrequency();
        
        // Stores "true" only for DEFAULT_PERIODS_SETTING and "false" for every other mode.
        moSet.update(usePeriodsSettingPromptKey, WFTaskPromptType.VALUE, Boolean.toString(periodMode
                == PeriodMode.DEFAULT_PERIODS_SETTING));

        // Each prompt is cleared or filled according to the mode. String.valueOf turns a null id
        // or frequency into the text "null".
        moSet.update(periodsPromptKey, WFTaskPromptType.VALUE, getPeriodIds(frequencies, periodMode));
        moSet.update(periodsSettingIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(getPeriodSettingId(frequencies, periodMode)));
        moSet.update(periodsGroupIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(getPeriodGroupId(frequencies, periodMode)));
        moSet.update(frequencyIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(multiDatesFrequency));
    }

    private String getPeriodIds(int[] frequencies, PeriodMode periodMode) {
		// Only CUSTOM_PERIODS and AD_HOC keep an explicit period list; every other mode stores an
		// empty string.
		if (periodMode != PeriodMode.CUSTOM_PERIODS && periodMode != PeriodMode.AD_HOC) {
			return "";
		}
		return CalcOptionPeriodsParamTranslation.initialise().writePeriods(frequencies);
	}
	
	private Integer getPeriodSettingId(int[] frequencies, PeriodMode periodMode) {
		// In SELECTED_PERIODS_SETTING mode the first computed id is the setting id, so {42} gives
		// 42. An empty array or any other mode gives null.
		return (periodMode == PeriodMode.SELECTED_PERIODS_SETTING && frequencies.length > 0) ? frequencies[0] : null;
	}
	
	private Integer getPeriodGroupId(int[] frequencies, PeriodMode periodMode) {
		// Same rule as getPeriodSettingId, but for SELECTED_PERIOD_GROUP: {7} gives 7, and
		// otherwise the result is null.
		return (periodMode == PeriodMode.SELECTED_PERIOD_GROUP && frequencies.length > 0) ? frequencies[0] : null;
	}
}
