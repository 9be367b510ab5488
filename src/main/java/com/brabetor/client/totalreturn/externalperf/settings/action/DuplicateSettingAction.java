/*
 * Copies the selected total-return setting onto an entity the user picks in a modal dialog, then
 * reports whether the copy is hidden by the panel's filter. The constructor enables the action
 * only while a single setting is selected and rights are not read-only. actionPerformed builds a
 * benchmark/index or share target panel depending on settingsType. It reshows the same dialog
 * until an entity is chosen or the user cancels, then creates the copy with a fresh id through
 * PerfSettingUtils. Finally it checks the copy against the filter panel and always ends by calling
 * the PostModificationFunctor.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex.BenchmarkIndexSelectionPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.share.ShareSelectionPanel;
import com.brabetor.client.totalreturn.externalperf.settings.filter.TotalReturnSettingsFilterPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DuplicateSettingAction extends CustomAbstractAction {

    /**
     * Chooses the target panel: BENCHMARK_INDEX gets the benchmark/index panel, and every other
     * value gets the share panel.
     */
    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;
    /**
     * Called once at the end of every run, also after a cancel, with whether a new setting falls
     * outside the filter.
     */
    private final PostModificationFunctor postModificationFunctor;
    private final MoSelectionHandler externalSelectionHandler;
    private final AbstractTotalReturnSettingsPanel parent;
    private final StringificationSwitchFunctor stringificationSwitchFunctor;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final MoSet moSet;

    public DuplicateSettingAction(AbstractTotalReturnSettingsPanel parent,
                                  final MoSet moSet, MoAccess moAccess,
                                  MoSelectionHandler externalSelectionHandler,
                                  boolean isRightReadOnly,
                                  StringificationSwitchFunctor stringificationSwitchFunctor,
                                  final PostModificationFunctor postModificationFunctor,
                                  TotalReturnSettingFrameType.TotalReturnSettings settingsType) {
        super();
        this.postModificationFunctor = postModificationFunctor;
        this.settingsType = settingsType;
        // Taken from moAccess once and handed to whichever selection panel actionPerformed builds.
        this.descriptionHandler = moAccess.getDescriptionHandler();
        putValue(SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
        final String name = ATRResource.getString("setting.duplication"); //$NON-NLS-1$
        putValue(NAME, name);
        putValue(SHORT_DESCRIPTION, name + "...");
        putValue(LONG_DESCRIPTION, name + "...");

        this.externalSelectionHandler = externalSelectionHandler;
        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        this.parent = parent;
        this.moAccess = moAccess;
        this.moSet = moSet;

        if (!isRightReadOnly) {
            // A single-selection listener: the action is enabled only while one setting is
            // selected, so actionPerformed has a setting to copy.
            externalSelectionHandler.addListener(TotalReturnSettingType.INSTANCE,
                    new MoSingleSelectionListener() {
                        @Override
                        public void moSelected(ManagedObject mo) {
                            DuplicateSettingAction.this.setEnabled(mo != null);
                        }
                    });
        }
        // Runs after the listener is added, so the action starts disabled whatever the current
        // selection; with read-only rights nothing re-enables it.
        setEnabled(false);
    }


    @Override
    public void actionPerformed() {

        // setting selected for duplication
        ManagedObject settingToDuplicate = externalSelectionHandler
                .getLastSelectedMo(TotalReturnSettingType.INSTANCE);

        SelectionPanel selectionPanel;
        if (TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX == settingsType) {
            selectionPanel = BenchmarkIndexSelectionPanel.Builder.init(moSet, externalSelectionHandler, descriptionHandler).get();
        } else {
            // The share target offers only activated shares.
            selectionPanel = ShareSelectionPanel.Builder.init(moSet, externalSelectionHandler, descriptionHandler, stringificationSwitchFunctor).showOnlyActivatedShares().get();
        }

        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("target"))); //$NON-NLS-1$
        // create main panel containing label at bottom and the target selection panel

        JPanel mainPanel = new JPanel(new BorderLayout());

        AlertLabel alertLabel = new AlertLabel();
        mainPanel.add(alertLabel, BorderLayout.SOUTH);
        mainPanel.add(selectionPanel.getPanel(), BorderLayout.CENTER);

        JOptionPane optionPane = new JOptionPane(mainPanel, JOptionPane.DEFAULT_OPTION, JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog;
        dialog = optionPane.createDialog(parent, ATRResource.getString("setting.duplication")); //$NON-NLS-1$

        ManagedObject entityMo = null;
        Integer entityTypeId = null;

        // Each OK with no entity chosen reshows the same modal dialog and keeps the panel's
        // current choices; Cancel or closing the window leaves entityMo null and ends the loop.
        while (entityMo == null) {

            dialog.setVisible(true);

            // getValue holds Integer OK_OPTION only when OK was pressed; calling equals on the
            // constant also copes with a null value from closing the window.
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                break;
            }

            entityMo = selectionPanel.getSelectedEntityMo();
            entityTypeId = selectionPanel.getSelectedEntityTypeId();
            // The message is picked from the selected entity type and is only seen if the loop
            // goes round again, that is, when no entity was chosen.
            switch (entityTypeId) {
                case TEntityTypeType.INDEX:
                    alertLabel.error(ATRResource.getString("please.select.index")); //$NON-NLS-1$
                    break;
                case TEntityTypeType.BENCHMARK:
                    alertLabel.error(ATRResource.getString("please.select.benchmark")); //$NON-NLS-1$
                    break;
                case TEntityTypeType.PORTF_SHARE:
                    alertLabel.error(ATRResource.getString("please.select.share")); //$NON-NLS-1$
                    break;
                default:
                    break;
            }

            // Resizes the dialog so the new alert text fits before it is shown again.
            dialog.pack();
        }
        dialog.dispose();

        MoList newSettingMos = new MoList();

        // A copy is made only when an entity was confirmed; otherwise the list stays empty and the
        // filter check below finds nothing.
        if (entityMo != null) {

            // The new setting's id is fetched before the copy so that it can be passed to
            // duplicateSetting.
            final Integer newSettingId = moAccess.getNextId(TotalReturnSettingType.INSTANCE);

            // copy the selected setting onto the chosen entity
            ManagedObject duplicatedSettingMo = PerfSettingUtils.duplicateSetting(
                    entityMo, entityTypeId, settingToDuplicate, newSettingId, moSet);

            newSettingMos.add(duplicatedSettingMo);
        }

        // check whether the new settings are hidden by the filter
        boolean settingOutOfFilter = false;
        TotalReturnSettingsFilterPanel filterPanel = this.parent.getFilterPanel();
        if (filterPanel != null) {
            filterPanel.refreshExpertModeSettings();
            // A single rejected setting sets the flag; here the list holds at most one setting.
            for (ManagedObject newSettingMo : newSettingMos) {
                if (!filterPanel.accept(newSettingMo)) {
                    settingOutOfFilter = true;
                }
            }
        }

        postModificationFunctor.modificationFinished(settingOutOfFilter);
    }
}
