/*
 * Builds the period part of a launcher form. A mode combo picks how periods are chosen, and a row
 * of mode-specific editors is shown or hidden to match: a custom periods button with an info
 * label, a single period combo, and a setting combo and a group combo, each with a view button.
 * Every mode change goes through updateState, which runs reset to hide all editors and clear the
 * setting and group ids, then shows the new mode's editors and maps the mode to a PeriodMode.
 * getPeriodIds and checkDateAndPeriodMissing read back periodMode, periodIds, periodSettingId and
 * periodGroupId, and selection changes are reported through PeriodSelected. dispose unregisters
 * the changes listener and is wired as the closeable of the button row.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.periods.AttribFrequencyFilter;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PeriodSettingFrameType;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.client.panels.launcher.DateMode;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.panels.launcher.LauncherUtils;
import com.brabetor.client.utils.PanelCloseableUtil;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Closeable;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PeriodCalculPanel {


    /**
     * Callback run after each mode change, after setSelectedPeriods, and after each pick in the
     * single period, setting or group combo; the flag is true only when periodMode is AD_HOC, and
     * the combo callbacks always pass false.
     */
    public interface PeriodSelected {

        /**
         * No-op listener for callers that do not react to period changes.
         */
        PeriodSelected NULL = selected -> {};

        /**
         * this method is called when the period mode changed
         *
         * @param onePeriodSelected true when the ad hoc period mode is selected
         */
        void periodModeChanged(boolean onePeriodSelected);
    }


    /**
     * False only in MULTI_DATES date mode; passed to GUIPeriodModes.getPeriodModes when the mode
     * combo's entries are built.
     */
    private final boolean withAdHoc;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    private final PeriodSelected periodSelected;
    private final DateMode dateMode;
    private final MoSelectionHandler selectionHandler;
    private final LauncherContext launcherContext;
    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    private final LocalChangesListener changesListener;
    /**
     * Built once from every TFrequencyType object in moSet; it filters the single period combo in
     * total return launches and is handed to the custom periods selection.
     */
    private final CalculPeriodFilter periodFilter;
    private final EntitySelectionModeRetriever entitySelectionModeRetriever;

    /**
     * Only changeComponentsAndStates changes this; ONE_PERIOD also maps to CUSTOM_PERIODS, so
     * those two modes differ only in which editor is shown.
     */
    private PeriodMode periodMode = PeriodMode.CUSTOM_PERIODS;
    /**
     * Explicit period ids used by the custom modes; an empty array means none chosen.
     */
    private int[] periodIds = new int[0];
    /**
     * Both ids are nulled by reset on every mode change and then set from the selection handler or
     * from their combos.
     */
    private Integer periodSettingId = null;
    private Integer periodGroupId = null;

    private JComboBox<GUIPeriodModes> periodModeCombo;
    private JButton customPeriodsButton;
    private JButton viewSettingPanelBtn;
    private JMoFrameButton viewPeriodGroupCharacteristicsButton;
    private CustomPeriodsInfos customPeriodsInfos;
    private JMoComboBox periodsSettingCombo;
    private JMoComboBox periodsGroupCombo;
    private JMoComboBox periodsCombo;


    public PeriodCalculPanel(GUIGridPanelBuilder guiGridPanelBuilder, DateMode dateMode, MoSet moSet,
                             PeriodSelected periodSelected, LauncherContext launcherContext,
                             EntitySelectionModeRetriever entitySelectionModeRetriever, MoAccess moAccess, boolean rightReadOnly) {
        this.launcherContext = launcherContext;
        this.entitySelectionModeRetriever = entitySelectionModeRetriever;
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.dateMode = dateMode;

        // Passing MULTI_DATES leaves the ad hoc mode out of the mode combo.
        this.withAdHoc = dateMode != DateMode.MULTI_DATES;
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.periodSelected = periodSelected;
        this.periodFilter = CalculPeriodFilter.initialise(moSet.getAll(TFrequencyType.INSTANCE));
        createLayout(guiGridPanelBuilder);
        // createLayout must run first, because the listener receives periodsGroupCombo, which
        // createLayout creates.
        changesListener = new LocalChangesListener(moSet, periodsGroupCombo);
        moAccess.registerChangesListener(changesListener);
    }

    public void dispose() {
        // Undoes the registration made in the constructor; the button row's closeable property
        // calls this when the panel is closed.
        moAccess.unregisterChangesListener(changesListener);
    }



    /**
     * Falls back to custom periods when the "from setting group" mode is selected but is no longer valid.
     */
    public void useSettingGroupNoMoreValid() {
        GUIPeriodModes mode = (GUIPeriodModes) periodModeCombo.getSelectedItem();
        if (GUIPeriodModes.FROM_SETTING_GROUP == mode) {
            // setSelectedItem fires the combo's action listener, so updateState runs and swaps the
            // shown editors to the custom periods ones.
            periodModeCombo.setSelectedItem(GUIPeriodModes.CUSTOM_PERIODS);
        }
    }


    public PeriodMode getPeriodMode() {
        return periodMode;
    }


    public int[] getPeriodIds() {
        // Ids depend on the mode: {117} for AD_HOC; empty for the default setting and from setting
        // group modes; a one-element array with the setting or group id, or -1 when none is
        // chosen, for the selected setting or group modes; otherwise periodIds. For example,
        // SELECTED_PERIOD_GROUP with no group chosen gives {-1}.
        if (periodMode == PeriodMode.AD_HOC) {
            return new int[]{117};
        }
        if (periodMode == PeriodMode.DEFAULT_PERIODS_SETTING) {
            return new int[0];
        }
        if (periodMode == PeriodMode.FROM_SETTING_GROUP) {
            return new int[0];
        }
        if (periodMode == PeriodMode.SELECTED_PERIODS_SETTING) {
            return new int[]{periodSettingId == null ? -1 : periodSettingId};
        }
        if (periodMode == PeriodMode.SELECTED_PERIOD_GROUP) {
            return new int[]{periodGroupId == null ? -1 : periodGroupId};
        }
        return periodIds;
    }



    /**
     * @param usePeriodsSetting whether the default periods setting is used
     * @param periodSettingId   the period setting to use
     * @param periodGroupId     the period lot we must use
     */
    public void setUsePeriodsSetting(boolean usePeriodsSetting, Integer periodSettingId, Integer periodGroupId,
                                     int[] periodIds, boolean lifePeriodWizard, boolean fromSettingGroup) {
        // The cases are tried in order, so usePeriodsSetting wins over lifePeriodWizard, then
        // fromSettingGroup, then a setting id, then a group id; periodIds are applied only when
        // all of these are unset.
        if (usePeriodsSetting) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.DEFAULT_PERIODS_SETTING);
        } else if (lifePeriodWizard) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.LIFE_PERIOD_WIZARD);
        } else if (fromSettingGroup) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.FROM_SETTING_GROUP);
        } else if (periodSettingId != null) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.SELECTED_PERIODS_SETTING);
            // The mode is chosen before the setting object because the mode change runs reset,
            // which nulls periodSettingId; if moSet has no setting with this id, the setting combo
            // is left as it is.
            ManagedObject periodSettingMo = moSet.findMo(KeyBuilder.createSingle(PeriodSettingType.INSTANCE, periodSettingId));
            if (periodSettingMo != null) {
                periodsSettingCombo.setSelectedItem(periodSettingMo);
            }
        } else if (periodGroupId != null) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.SELECTED_PERIOD_GROUP);
            ManagedObject periodGroupMo = moSet.findMo(KeyBuilder.createSingle(PeriodLotType.INSTANCE, periodGroupId));
            if (periodGroupMo != null) {
                periodsGroupCombo.setSelectedItem(periodGroupMo);
            }
        } else {
            setPeriodIds(periodIds);
        }
    }


    /**
     * @param periodId null for no selected period
     */
    public void setPeriodId(Integer periodId) {
        // A null id clears the ids and returns to the custom periods editor with nothing chosen.
        if (periodId == null) {
            periodIds = new int[0];
            periodModeCombo.setSelectedItem(GUIPeriodModes.CUSTOM_PERIODS);
            return;
        }
        // The id 117 selects the ad hoc mode instead of a period, and periodIds is emptied.
        if (periodId == 117) {
            periodIds = new int[0];
            periodModeCombo.setSelectedItem(GUIPeriodModes.AD_HOC);
            return;
        }
        // Goes through setPeriodIds so the single-period combo and the selection handler also
        // show the id.
        setPeriodIds(new int[]{periodId});
    }


    private void setPeriodIds(int[] periodIds) {
        // Examples: {} selects CUSTOM_PERIODS with no ids; {117, 5} selects AD_HOC and empties
        // periodIds because 117 anywhere wins; {5} selects ONE_PERIOD; {5, 8} selects
        // CUSTOM_PERIODS with both ids. The array is kept as given, not copied.
        if (periodIds.length == 0) {
            this.periodIds = new int[0];
            periodModeCombo.setSelectedItem(GUIPeriodModes.CUSTOM_PERIODS);
            return;
        }
        for (int periodId : periodIds) {
            if (periodId == 117) {
                this.periodIds = new int[0];
                periodModeCombo.setSelectedItem(GUIPeriodModes.AD_HOC);
                return;
            }
        }
        if (periodIds.length == 1) {
            // periodIds is stored before the mode change, since reset leaves periodIds untouched.
            // If no TFrequencyType object with this id exists, the id is kept but the single
            // period combo shows nothing.
            this.periodIds = periodIds;
            periodModeCombo.setSelectedItem(GUIPeriodModes.ONE_PERIOD);
            ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodIds[0]));
            if (mo != null) {
                selectionHandler.forceSelect(mo);
                periodsCombo.setSelectedItem(mo);
            }
            return;
        }
        this.periodIds = periodIds;
        periodModeCombo.setSelectedItem(GUIPeriodModes.CUSTOM_PERIODS);
    }


    void setSelectedPeriods(int[] periods) {
        // Stores the ids without touching the mode combo, then reports the current ad hoc flag.
        this.periodIds = periods;
        periodSelected.periodModeChanged(periodMode == PeriodMode.AD_HOC);
    }


    /**
     * @param calculDate the calculation date
     * @param beginDate  the begin date
     * @throws CheckException when a date or a period is missing or invalid
     */
    public void checkDateAndPeriodMissing(Date calculDate, Date beginDate) throws CheckException {
        // The checks run in order and the first failure is thrown, so a missing custom period is
        // reported before any date problem.
        GUIPeriodModes selectedIndex = (GUIPeriodModes) periodModeCombo.getSelectedItem();
        // ONE_PERIOD keeps its id in periodIds just like CUSTOM_PERIODS, so both fail when
        // getPeriodIds returns an empty array.
        if ((selectedIndex == GUIPeriodModes.CUSTOM_PERIODS || selectedIndex == GUIPeriodModes.ONE_PERIOD) && getPeriodIds().length == 0) {
            throw new CheckException(ATRResource.getString("missing.calculation.frequency"));
        }
        // A begin date is needed in the ad hoc mode, and in MULTI_DATES date mode whatever the
        // period mode; a begin date later than the calculation date is rejected, while equal dates
        // pass.
        if (selectedIndex == GUIPeriodModes.AD_HOC || dateMode == DateMode.MULTI_DATES) {
            if (beginDate == null) {
                throw new CheckException(ATRResource.getString("missing.BeginDate"));
            }
            if (beginDate.after(calculDate)) {
                throw new CheckException(ATRResource.getString("Message.InvalidBeginOrEndDate"));
            }
        }
        if (selectedIndex == GUIPeriodModes.SELECTED_PERIODS_SETTING && periodSettingId == null) {
            throw new CheckException(ATRResource.getString("missing.calculation.frequency"));
        }
        if (selectedIndex == GUIPeriodModes.SELECTED_PERIOD_GROUP) {
            if (periodGroupId == null) {
                throw new CheckException(ATRResource.getString("externalPerf.noGroupOfPeriods"));
            }
            // A chosen group passes only if at least one PeriodLotCompo object in moSet links it
            // to a period.
            MoList periodLotCompoMos = moSet.getAll(PeriodLotCompoType.INSTANCE, new MoFieldFilter(PeriodLotCompoType.PERIOD_LOT_ID, periodGroupId));
            List<Integer> periodIdList = MoUtils.getValues(periodLotCompoMos, PeriodLotCompoType.PERIOD_ID);
            if (periodIdList.isEmpty()) {
                throw new CheckException(ATRResource.getString("externalPerf.emptyGroupOfPeriods"));
            }
        }
    }


    private void createLayout(GUIGridPanelBuilder guiGridPanelBuilder) {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
        createPeriodSettingCombo(editorFactory);
        createPeriodLotCombo(editorFactory);
        createCustomPeriodsButton(editorFactory);
        // updateState touches every editor built here, including the info label and periodsCombo
        // created after this combo, so the mode combo must not change its selection before this
        // method ends.
        createPeriodModeCombo(editorFactory);

        createCustomPeriodsInfo();
        createPeriodsCombo(editorFactory);

        JPanel periodButtonPanel = GUIGridPanelBuilder.init()
                .add(customPeriodsButton)
                .add(customPeriodsInfos.getCustomPeriodsInfoLabel(), new Insets(3, 3, 3, 0))
                .add(periodsCombo)
                .add(periodsSettingCombo)
                .add(viewSettingPanelBtn)
                .add(periodsGroupCombo)
                .add(viewPeriodGroupCharacteristicsButton)
                .insertGlue()
                .getFilledPanel();
        // Closing the panel through this property calls dispose, which unregisters the changes
        // listener.
        periodButtonPanel.putClientProperty(PanelCloseableUtil.CLOSEABLE_PANEL, (Closeable) this::dispose);

        guiGridPanelBuilder.add(new JLabel(ATRResource.getString("attribution.launch.periods.selection")))
                .add(periodModeCombo, new Insets(3, 3, 3, 0))
                .add(periodButtonPanel, new Insets(3, 0, 3, 0));
        JComponentUtils.resizeComponent(customPeriodsButton, new Dimension(120, 20));
    }

    private void createCustomPeriodsInfo() {
        // The supplier reads the periodIds field at each call, so the label follows later
        // reassignments of periodIds.
        this.customPeriodsInfos = new CustomPeriodsInfos(moSet, selectionHandler, descriptionHandler, () -> periodIds);
        this.viewPeriodGroupCharacteristicsButton = createViewPeriodGroupCharacteristicsButton();
    }

    private void createPeriodModeCombo(JMoEditorFactory editorFactory) {
        periodModeCombo = editorFactory.getJComboBox(new DefaultComboBoxModel<>(
                GUIPeriodModes.getPeriodModes(launcherContext.isForTotalReturn(), launcherContext.isForKiid(), withAdHoc)));
        periodModeCombo.setName(LauncherUtils.nameOf("periodModeCombo", dateMode));
        periodModeCombo.setRenderer(new PeriodModeCellRenderer(entitySelectionModeRetriever));
        // Every change of the mode selection, whether by the user or by code, runs updateState.
        periodModeCombo.addActionListener(e -> updateState());
    }


    /** called when period mode has changed */
    private void updateState() {
        GUIPeriodModes selectedIndex = (GUIPeriodModes) periodModeCombo.getSelectedItem();

        // The renderer only greys unsupported entries, so they can still be picked; picking one
        // falls back to CUSTOM_PERIODS. setSelectedItem re-enters updateState for CUSTOM_PERIODS,
        // and the local is overwritten so this outer call applies the same mode.
        if (selectedIndex == GUIPeriodModes.LIFE_PERIOD_WIZARD && !PeriodModeCellRenderer.isLifePeriodsWizardSupported(this.entitySelectionModeRetriever)) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.CUSTOM_PERIODS);
            selectedIndex = GUIPeriodModes.CUSTOM_PERIODS;
        }
        if (selectedIndex == GUIPeriodModes.FROM_SETTING_GROUP && !PeriodModeCellRenderer.isCurentEntityIsSettingGroup(this.entitySelectionModeRetriever)) {
            periodModeCombo.setSelectedItem(GUIPeriodModes.CUSTOM_PERIODS);
            selectedIndex = GUIPeriodModes.CUSTOM_PERIODS;
        }

        // reset must come first, so only the new mode's editors stay visible and old setting and
        // group ids do not leak into the new mode.
        reset();

        changeComponentsAndStates(selectedIndex);
        // The listener is told only after periodMode has been updated, so the flag it receives
        // matches the new mode.
        periodSelected.periodModeChanged(periodMode == PeriodMode.AD_HOC);
    }


    private void changeComponentsAndStates(GUIPeriodModes selectedIndex) {
        if (selectedIndex == GUIPeriodModes.SELECTED_PERIODS_SETTING) {
            periodsSettingCombo.setVisible(true);
            // reset has just nulled periodSettingId, so the id is read through LauncherUtils.getId
            // from the shared selection handler, which the setting combo updates with forceSelect.
            periodSettingId = LauncherUtils.getId(PeriodSettingType.ID, selectionHandler);
            periodMode = PeriodMode.SELECTED_PERIODS_SETTING;
            viewSettingPanelBtn.setVisible(true);

        } else if (selectedIndex == GUIPeriodModes.SELECTED_PERIOD_GROUP) {
            periodsGroupCombo.setVisible(true);
            viewPeriodGroupCharacteristicsButton.setVisible(true);
            periodGroupId = LauncherUtils.getId(PeriodLotType.ID, selectionHandler);
            periodMode = PeriodMode.SELECTED_PERIOD_GROUP;

        } else if (selectedIndex == GUIPeriodModes.DEFAULT_PERIODS_SETTING) {
            periodMode = PeriodMode.DEFAULT_PERIODS_SETTING;

        } else if (selectedIndex == GUIPeriodModes.LIFE_PERIOD_WIZARD) {
            periodMode = PeriodMode.LIFE_PERIOD_WIZARD;

        } else if (selectedIndex == GUIPeriodModes.FROM_SETTING_GROUP) {
            periodMode = PeriodMode.FROM_SETTING_GROUP;

        } else if (selectedIndex == GUIPeriodModes.CUSTOM_PERIODS) {
            periodMode = PeriodMode.CUSTOM_PERIODS;
            customPeriodsButton.setVisible(true);
            customPeriodsInfos.getCustomPeriodsInfoLabel().setVisible(true);

        } else if (selectedIndex == GUIPeriodModes.ONE_PERIOD) {
            periodMode = PeriodMode.CUSTOM_PERIODS;
            periodsCombo.setVisible(true);

        } else {
            periodMode = PeriodMode.AD_HOC;
        }
    }


    private void reset() {
        periodsGroupCombo.setVisible(false);
        viewPeriodGroupCharacteristicsButton.setVisible(false);
        periodsSettingCombo.setVisible(false);
        periodsCombo.setVisible(false);
        viewSettingPanelBtn.setVisible(false);
        customPeriodsButton.setVisible(false);
        customPeriodsInfos.getCustomPeriodsInfoLabel().setVisible(false);
        // periodIds is left as it was, so custom ids survive a switch to another mode and back.
        periodGroupId = null;
        periodSettingId = null;
    }


    private void createCustomPeriodsButton(JMoEditorFactory editorFactory) {
        // The selection gets this panel and the shared selection handler, so it can work on this
        // panel's period choice.
        CustomPeriodsSelection customPeriodsSelection = new CustomPeriodsSelection(moSet, descriptionHandler, selectionHandler, launcherContext, editorFactory, periodFilter, this);
        customPeriodsButton = customPeriodsSelection.createButton();
        customPeriodsButton.setName(LauncherUtils.nameOf("customPeriodsButton", dateMode));
        customPeriodsButton.setEnabled(true);
    }


    private void createPeriodLotCombo(JMoEditorFactory editorFactory) {
        // Keeps periodGroupId and the selection handler in step with the combo; a null object
        // clears both. The flag is false because this combo is shown only in the group mode.
        periodsGroupCombo = editorFactory.getSelectionComboBox(PeriodLotType.NAME, MoFilter.ALL, false, mo -> {
            if (mo == null) {
                periodGroupId = null;
                selectionHandler.clearSelection(PeriodLotType.INSTANCE);
            } else {
                periodGroupId = mo.get(PeriodLotType.ID);
                selectionHandler.forceSelect(mo);
            }
            periodSelected.periodModeChanged(false);
        });
        periodsGroupCombo.setVisible(false);
        periodsGroupCombo.setName(LauncherUtils.nameOf("periodsGroupCombo", dateMode));
    }


    private void createPeriodsCombo(JMoEditorFactory editorFactory) {
        // Total return launches replace the default frequency filter with the period filter built
        // in the constructor.
        MoFilter filter = new AttribFrequencyFilter();
        if (launcherContext.isForTotalReturn()) {
            filter = mo -> periodFilter.isAcceptable(mo.get(TFrequencyType.ID));
        }

        periodsCombo = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, filter, false, mo -> {
            if (mo == null) {
                periodIds = new int[0];
                selectionHandler.clearSelection(TFrequencyType.INSTANCE);
            } else {
                // The id is unboxed into a one-element array, so picking a period replaces any
                // earlier custom ids.
                periodIds = new int[]{(int) mo.get(TFrequencyType.ID)};
                selectionHandler.forceSelect(mo);
            }
            periodSelected.periodModeChanged(false);
        });
        periodsCombo.setVisible(false);
        periodsCombo.setName(LauncherUtils.nameOf("periodsCombo", dateMode));
    }


    private JMoFrameButton createViewPeriodGroupCharacteristicsButton() {
        EntityGroupCharacteristicsAction viewPeriodGroupAction = new EntityGroupCharacteristicsAction(moAccess, IconsResource.getImageIcon("Icon.period.lots"));
        JMoFrameButton viewPeriodGroupBtn = new JMoFrameButton(viewPeriodGroupAction, PeriodLotType.INSTANCE, selectionHandler);

        viewPeriodGroupBtn.setName(LauncherUtils.nameOf("viewPeriodGroupBtn", dateMode));
        viewPeriodGroupBtn.setText("");
        viewPeriodGroupBtn.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // The button starts disabled and hidden; changeComponentsAndStates shows it only in the
        // group mode.
        viewPeriodGroupBtn.setEnabled(false);
        viewPeriodGroupBtn.setVisible(false);
        return viewPeriodGroupBtn;
    }


    private void createPeriodSettingCombo(JMoEditorFactory editorFactory) {
        viewSettingPanelBtn = editorFactory.getJButton(JButtonBuilder.init()
                .withIcon(IconsResource.getImageIcon("period.settings"))
                .withTooltip(ATRResource.getStringWithEllipse("menus.periodManagement.name"))
                .withActionListener(e -> {
                    // Clicks do nothing while no setting is chosen; the button is also disabled
                    // until the setting combo gives an object.
                    if (periodSettingId == null) {
                        return;
                    }
                    ManagedObject periodSettingFrameMo = PeriodSettingFrameType.frameMo(periodSettingId);
                    FrameManager.open(periodSettingFrameMo);
                }));
        viewSettingPanelBtn.setVisible(false);
        viewSettingPanelBtn.setEnabled(false);
        // Choosing or clearing a setting also enables or disables the view button, so it stays
        // usable only while periodSettingId is set.
        periodsSettingCombo = editorFactory.getSelectionComboBox(PeriodSettingType.EXT_NAME, MoFilter.ALL, false, mo -> {
            if (mo == null) {
                periodSettingId = null;
                selectionHandler.clearSelection(PeriodSettingType.INSTANCE);
                viewSettingPanelBtn.setEnabled(false);
            } else {
                periodSettingId = mo.get(PeriodSettingType.ID);
                selectionHandler.forceSelect(mo);
                viewSettingPanelBtn.setEnabled(true);
            }
            periodSelected.periodModeChanged(false);
        });
        periodsSettingCombo.setVisible(false);
        periodsSettingCombo.setName(LauncherUtils.nameOf("periodsSettingCombo", dateMode));
    }

}
