package com.brabetor.client.totalreturn.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.workflow.PanelParameterUtils;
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
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;

import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panneau spécifique permettant de configurer un calcul de KIID.
 *
 */
public class KiidPanelBuilder {

    /**
     * Built only through the static create method, and each instance configures the panel for a
     * single KIID task. All the prompt keys below are derived from this task's parameter id.
     */
    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;

    private Key settingGroupPromptKey;
    private Key customPeriodsPromptKey;
    private Key dateSelectionModePromptKey;
    private Key frequencyPromptKey;
    private Key periodsLotPromptKey;
    private Key periodsSettingPromptKey;

    private JMoEditorFactory editorFactory;
    private ExecutionCalculPeriodsPanel frequencyCalculPanel;

    /**
     * Créé le panneau des paramètres spécifiques au traitement KIID.
     *
     * @param taskMo L'objet de la tache en cours de configuration.
     * @param moSet {@link MoSet} des objets nécessaires au traitement.
     * @param moAccess {@link MoAccess}.
     * @param rightReadOnly Le panneau est-il en lecture seule ?
     *
     * @return Le panneau des paramètres spécifiques au traitement KIID.
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        // A new builder is created for every call, so no prompt keys or panel state leak from one
        // task to another.
        return new KiidPanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
    }

    /**
     * Méthode privée car le Builder est non instantiable en-dehors de la méthode create(..).
     */
    private KiidPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        // Prompt keys and reference data have to be loaded here, before create() builds the
        // editors that read them from the MoSet.
        loadData();
    }

    private void loadData() {
        // Récupération des clés de prompt editées dans le panneau
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Each prompt key pairs the task parameter id with two fixed numbers that select the
        // prompt; these pairs must stay in line with what the treatment reads.
        this.settingGroupPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 1, this.moSet);
        this.dateSelectionModePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 7, 2, this.moSet);
        this.frequencyPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 8, 1, this.moSet);
        this.periodsLotPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 1, this.moSet);
        this.customPeriodsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 9, this.moSet);
        this.periodsSettingPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 9, 1, this.moSet);

        // Charge le jeu de données à stocker dans le MoSet :
        final Collection<MoQuery> queries = SettingGroupType.getSettingGroupPanelQueries(this.moAccess);
        // Period lots are queried by name only, while their compositions are loaded whole.
        queries.add(this.moAccess.startQuery(PeriodLotType.INSTANCE).select(PeriodLotType.NAME));
        queries.add(this.moAccess.startQuery(PeriodLotCompoType.INSTANCE));

        final List<ManagedObject> mos = this.moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));

        // Les objets chargés en base sont ajoutés au MoSet.
        this.moSet.reset(new ObjectType[]{ SettingGroupType.INSTANCE, PeriodLotType.INSTANCE,
                PeriodLotCompoType.INSTANCE }, mos);
    }

    /**
     * Crée le panneau.
     */
    private JPanel create() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

        final JMoFilterableCombo settingGroupCombo = createSettingGroupCombo();

        // Both callbacks write the period prompts back from the panel. They can fire while the
        // constructor is still running, before this field is assigned, which is why
        // recomputePeriodPrompt checks for null.
        this.frequencyCalculPanel =
                new ExecutionCalculPeriodsPanel(moSet, editorFactory, new DateModeCallBack() {
                    @Override
                    public void dateModeChanged(boolean isMultiDate) {
                        recomputePeriodPrompt();
                    }

                    @Override
                    public void periodAndFrequencyChanged() {
                        recomputePeriodPrompt();
                    }
                }, LauncherContext.KIID_WORKFLOW, () -> getEntityMode(settingGroupCombo), moAccess, rightReadOnly);

        // Composition du panneau final.
        JPanel panel =
                GUIGridPanelBuilder.init().add(ATRResource.getString("settingGroup"), settingGroupCombo).newRow()
                        .add(frequencyCalculPanel, 2).getFilledPanel();

        // Force la sélection de la tâche
        selectionHandler.forceSelect(taskMo);

        // Gestion des valeurs par défaut :
        // Mode SETTING_GROUP selectionné d'origine:
        final ManagedObject lastSelectedSettingGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
        // When no setting group was selected before, the selection is cleared explicitly.
        // Listeners then receive null and the setting group prompt is reset to null.
        if (lastSelectedSettingGroupMo == null) {
            selectionHandler.clearSelection(SettingGroupType.INSTANCE);
        } else {
            selectionHandler.forceSelect(lastSelectedSettingGroupMo);
        }
        // Periode de calculs d'origine :
        final ManagedObject periodsMo = moSet.getMo(customPeriodsPromptKey);
        // A null or empty value here goes straight to readPeriods; this method does not guard it.
        final String periods = periodsMo.get(WFTaskPromptType.VALUE);
        final int[] periodIds =
                CalcOptionPeriodsParamTranslation
                        .translatePeriodsToDatabaseIds(CalcOptionPeriodsParamTranslation.initialise()
                                .readPeriods(periods));
        // Date ou Période de calculs d'origine (2 : multi-dates) :
        final ManagedObject promptMo = this.moSet.getMo(dateSelectionModePromptKey);
        // The prompt stores the mode as text, and 2 means multi-dates, for example "2" gives true
        // while "1" or "5" gives false.
        final boolean isMultiDates =
                IntegerUtils.equals(Integer.valueOf(2), IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE)));
        final ManagedObject periodSettingIdPromptMo = this.moSet.getMo(periodsSettingPromptKey);
        final Integer periodSettingId =
                IntegerUtils.getInteger(periodSettingIdPromptMo.get(WFTaskPromptType.VALUE));
        final ManagedObject periodGroupIdPromptMo = this.moSet.getMo(periodsLotPromptKey);
        final Integer periodGroupId =
                IntegerUtils.getInteger(periodGroupIdPromptMo.get(WFTaskPromptType.VALUE));
        final ManagedObject multiDatesFrequencyIdPromptMo = this.moSet.getMo(frequencyPromptKey);
        Integer multiDateFrequencyId =
                IntegerUtils.getInteger(multiDatesFrequencyIdPromptMo.get(WFTaskPromptType.VALUE));
        // The stored frequency only matters in multi-dates mode, so it is dropped otherwise to
        // keep a stale value out of the panel.
        if (!isMultiDates) {
            multiDateFrequencyId = null;
        }
        final boolean isFromSetting =
                TotalReturnStatisticsPanelBuilder.isFromSetting(periodIds, periodSettingId, periodGroupId, false);
        // Initialising the panel may fire the date mode callbacks, which rewrite every period
        // prompt from the panel's resulting state.
        frequencyCalculPanel.initialiseSelectionForWorkflow(false, periodIds, periodSettingId, periodGroupId,
                multiDateFrequencyId, false, isFromSetting);

        return panel;
    }

    /**
     * Permet de recalculer le prompt de tâche des dates du traitement KIID en fonction du mode de calcul choisi.
     */
    private void recomputePeriodPrompt() {
        // Callbacks fired while the panel is being constructed arrive before the field is set, and
        // those calls are ignored here.
        if (frequencyCalculPanel == null) {
            return;
        }

        final CalculationPeriods calculationPeriods = frequencyCalculPanel.getAttributionPeriods();
        final int[] frequencies = calculationPeriods.getPeriodIdsToCompute();
        // The period mode integer is used as an ordinal of PeriodMode, so the enum order must
        // match the values the panel produces.
        final PeriodMode periodMode = PeriodMode.values()[calculationPeriods.getPeriodMode()];

        final Integer multiDatesFrequency = frequencyCalculPanel.getMultiDatesFrequency();
        moSet.update(customPeriodsPromptKey, WFTaskPromptType.VALUE,
                TotalReturnStatisticsPanelBuilder.getPeriodIds(frequencies, periodMode));
        moSet.update(periodsSettingPromptKey, WFTaskPromptType.VALUE,
                String.valueOf(TotalReturnStatisticsPanelBuilder.getPeriodSettingId(frequencies, periodMode)));
        moSet.update(periodsLotPromptKey, WFTaskPromptType.VALUE,
                String.valueOf(TotalReturnStatisticsPanelBuilder.getPeriodGroupId(frequencies, periodMode)));
        // When the frequency is null this stores the string "null", not a null value.
        moSet.update(frequencyPromptKey, WFTaskPromptType.VALUE, String.valueOf(multiDatesFrequency));

        // Mode de sélection des dates : 2 multi-dates, 5 période de vie, 1 date unique
        if (!frequencyCalculPanel.isSingleDate()) {
            moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, String.valueOf(2));
        } else {
            if (periodMode == PeriodMode.LIFE_PERIOD_WIZARD) {
                moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, String.valueOf(5));
            } else {
                moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, String.valueOf(1));
            }
        }
    }

    /**
     * Instantie et renvoie une {@link JMoFilterableCombo} pour la sélection d'un groupe de partages.
     *
     * @return Une {@link JMoFilterableCombo} pour la sélection d'un groupe de partages.
     */
    private JMoFilterableCombo createSettingGroupCombo() {
        final JMoFilterableCombo settingGroupComboBox =
                editorFactory.getFilterableComboBox(
                        JMoFilterableComboBuilder.initWith(SettingGroupType.NAME).withName("settingGroupComboBox"));

        // Valeur par défaut.
        final ManagedObject promptMo = this.moSet.getMo(settingGroupPromptKey);
        final String promptValue = promptMo.get(WFTaskPromptType.VALUE);
        // A null prompt means no setting group. A non-numeric value goes through
        // IntegerUtils.getInteger, and an id missing from the MoSet passes whatever findMo returns
        // to the combo.
        if (promptValue != null) {
            final Integer shareGroupId = IntegerUtils.getInteger(promptValue);
            final ManagedObject shareGroupMo =
                    moSet.findMo(KeyBuilder.createSingle(SettingGroupType.INSTANCE, shareGroupId));
            settingGroupComboBox.setSelectedItem(shareGroupMo);
        } else {
            settingGroupComboBox.clearSelection();
        }

        // Ecoute la liste des objets.
        selectionHandler.addListener(SettingGroupType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                if (mo != null) {
                    // The id is stored as text in the prompt value.
                    moSet.update(settingGroupPromptKey, WFTaskPromptType.VALUE, mo.get(SettingGroupType.ID).toString());
                } else {
                    moSet.update(settingGroupPromptKey, WFTaskPromptType.VALUE, null);
                    // On doit réinitialiser aussi le panneau mode de calculs.
                    if ((frequencyCalculPanel != null)
                            && (PeriodMode.FROM_SETTING_GROUP == frequencyCalculPanel.getPeriodMode())) {
                        frequencyCalculPanel.useSettingGroupNoMoreValid();
                    }
                }
            }
        });
        return settingGroupComboBox;
    }

    /**
     * Renvoie le mode d'entités à utiliser selon la sélection d'un groupe de partages.
     *
     * @param settingGroupCombo La combo des groupes de partages.
     *
     * @return Le mode d'entités à utiliser.
     */
    private EntitySelectionMode getEntityMode(final JMoFilterableCombo settingGroupCombo) {
        // Without a setting group selected, entities are chosen by portfolio.
        final ManagedObject settingGroupMo = settingGroupCombo.getSelectedItem();
        if (settingGroupMo == null) {
            return EntitySelectionMode.PORTFOLIO;
        } else {
            return EntitySelectionMode.SETTING_GROUP;
        }
    }
}
