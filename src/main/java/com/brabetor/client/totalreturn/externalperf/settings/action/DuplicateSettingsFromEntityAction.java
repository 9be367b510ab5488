/*
 * Copies all settings of one entity onto another entity chosen in a two-part modal dialog, then
 * reports whether any copy is hidden by the panel's filter. The action does not follow the
 * selection: it is enabled whenever rights are not read-only. actionPerformed builds source and
 * target panels either for shares or for benchmarks and indices. It reshows the dialog until both
 * entities are chosen or the user cancels, then passes the ids and type ids to
 * PerfSettingUtils.duplicateSettings. It always finishes by calling the PostModificationFunctor.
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
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DuplicateSettingsFromEntityAction extends CustomAbstractAction {

    private final PostModificationFunctor postModificationFunctor;
    private final MoSelectionHandler selectionHandler;
    private final AbstractTotalReturnSettingsPanel parent;
    private final StringificationSwitchFunctor stringificationSwitchFunctor;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final MoSet moSet;
    /**
     * SHARES selects the share panels, the action name and the dialog title; every other value
     * gets the benchmark/index variants.
     */
    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;

    public DuplicateSettingsFromEntityAction(AbstractTotalReturnSettingsPanel parent,
            final MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler,
            boolean isRightReadOnly,
            StringificationSwitchFunctor stringificationSwitchFunctor,
            final PostModificationFunctor postModificationFunctor,
            TotalReturnSettingFrameType.TotalReturnSettings settingsType) {
        super();
        this.postModificationFunctor = postModificationFunctor;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        this.settingsType = settingsType;

        putValue(SMALL_ICON, IconsResource.getImageIcon("duplicate.from.share"));
        final String name;
        // The same SHARES test picks the dialog title in actionPerformed, so the action name and
        // the title match.
        if (TotalReturnSettingFrameType.TotalReturnSettings.SHARES == settingsType) {
            name = ATRResource.getString("settings.duplication.from.share"); //$NON-NLS-1$
        } else {
            name = ATRResource.getString("settings.duplication.from.entity"); //$NON-NLS-1$
        }
        putValue(NAME, name);
        putValue(SHORT_DESCRIPTION, name + "...");
        putValue(LONG_DESCRIPTION, name + "...");

        this.parent = parent;
        this.moAccess = moAccess;
        this.moSet = moSet;

        this.selectionHandler = selectionHandler;
        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        // The enabled state is fixed here; no selection listener is registered.
        setEnabled(!isRightReadOnly);
    }

    @Override
    public void actionPerformed() {

        SelectionPanel sourceSelectionPanel;
        SelectionPanel targetSelectionPanel;

        if (TotalReturnSettingFrameType.TotalReturnSettings.SHARES == settingsType) {
            // The source may only be a share that already has settings, and only the source panel
            // gets the selection handler; the target receives null and lists activated shares.
            sourceSelectionPanel = ShareSelectionPanel.Builder.init(moSet, selectionHandler, descriptionHandler, stringificationSwitchFunctor).showOnlySharesInSettings().get();
            targetSelectionPanel = ShareSelectionPanel.Builder.init(moSet, null, descriptionHandler, stringificationSwitchFunctor).showOnlyActivatedShares().get();
        } else {
            // In the benchmark/index case the source is limited to entities that already have
            // settings, while the target is unrestricted.
            sourceSelectionPanel = BenchmarkIndexSelectionPanel.Builder.init(moSet, selectionHandler, descriptionHandler).showOnlyEntitiesInSettings().get();
            targetSelectionPanel = BenchmarkIndexSelectionPanel.Builder.init(moSet, null, descriptionHandler).get();
        }

        // Gives distinct component names to two panels of the same class.
        sourceSelectionPanel.setName("sourcePanel");
        targetSelectionPanel.setName("targetPanel");
        sourceSelectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("source"))); //$NON-NLS-1$

        targetSelectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("target"))); //$NON-NLS-1$

        // create main panel containing label at bottom and the shares panel
        // (containing source and target)
        JPanel sharesSelectionPanel = new JPanel(new BorderLayout());
        sharesSelectionPanel.add(sourceSelectionPanel.getPanel(), BorderLayout.NORTH);
        sharesSelectionPanel.add(targetSelectionPanel.getPanel(), BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new BorderLayout());

        AlertLabel alertLabel = new AlertLabel();
        mainPanel.add(alertLabel, BorderLayout.SOUTH);
        mainPanel.add(sharesSelectionPanel, BorderLayout.CENTER);

        JOptionPane optionPane = new JOptionPane(mainPanel, JOptionPane.DEFAULT_OPTION, JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog;
        if (TotalReturnSettingFrameType.TotalReturnSettings.SHARES == settingsType) {
            dialog = optionPane.createDialog(parent, ATRResource.getString("settings.duplication.from.share")); //$NON-NLS-1$
        } else {
            dialog = optionPane.createDialog(parent, ATRResource.getString("settings.duplication.from.entity")); //$NON-NLS-1$
        }

        Integer sourceEntityId = null;
        Integer targetEntityId = null;
        Integer sourceEntityTypeId = null;
        Integer targetEntityTypeId = null;
        // Both ids must be set to leave the loop normally; Cancel or closing the window breaks out
        // with whatever the last OK left, possibly only one id.
        while (sourceEntityId == null || targetEntityId == null) {

            dialog.setVisible(true);

            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                break;
            }

            // All four values are read again on each OK, so a corrected choice replaces the
            // previous one.
            sourceEntityId = sourceSelectionPanel.getSelectedEntityId();
            targetEntityId = targetSelectionPanel.getSelectedEntityId();

            sourceEntityTypeId = sourceSelectionPanel.getSelectedEntityTypeId();
            targetEntityTypeId = targetSelectionPanel.getSelectedEntityTypeId();

            // entity type 11 is a share
            if ((sourceEntityTypeId.intValue() == 11) ||
                    (targetEntityTypeId.intValue() == 11)) {
                alertLabel.error(ATRResource.getString("please.select.source.and.target.shares")); //$NON-NLS-1$
            } else {
                alertLabel.error(ATRResource.getString("please.select.source.and.target.entities")); //$NON-NLS-1$
            }

            // Resizes the dialog to fit the alert text before the next showing.
            dialog.pack();
        }
        dialog.dispose();

        // check whether the new settings are hidden by the filter
        boolean settingOutOfFilter = false;
        // Both ids are checked because a cancel after a partial OK can leave one of them set; e.g.
        // source 42 chosen with the target empty, then Cancel, copies nothing.
        if (sourceEntityId != null && targetEntityId != null) {

            // Returns the created settings, which are then tested against the filter.
            MoList newSettingMos = PerfSettingUtils.duplicateSettings(
                    sourceEntityId, sourceEntityTypeId, targetEntityId,
                    targetEntityTypeId, moSet, moAccess);

            TotalReturnSettingsFilterPanel filterPanel = this.parent.getFilterPanel();
            // Without a filter panel the flag stays false.
            if (filterPanel != null) {
                filterPanel.refreshExpertModeSettings();
                // One rejected setting is enough to set the flag; it is never reset to false.
                for (ManagedObject newSettingMo : newSettingMos) {
                    if (!filterPanel.accept(newSettingMo)) {
                        settingOutOfFilter = true;
                    }
                }
            }
        }
        // Reached after a cancel too, and then the flag is false.
        postModificationFunctor.modificationFinished(settingOutOfFilter);
    }
}
