/*
 * Creates total-return settings for one or many portfolio share classes from a modal dialog. The
 * dialog pairs a selection panel, which switches between single-share and multi-share picking,
 * with a setting edition panel whose dummy setting acts as the template. When the dialog is
 * confirmed, the template is duplicated once per selected share, with listeners on the shared
 * MoSet paused during the batch. The parent's filter panel then reports whether any new setting
 * falls outside the current filter. Validation refuses an empty selection, and refuses shares
 * whose portfolio has no link to the chosen configuration that is flagged total return.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.PerfSettingUtils;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.action.SettingEditionPanel;
import com.brabetor.client.totalreturn.externalperf.settings.filter.TotalReturnSettingsFilterPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Action bound to a "new" button. The selectionPanel field is written by the dialog's constructor
 * and read again after the dialog closes, so each run of actionPerformed works on the panel of the
 * dialog it just built.
 */
public class NewShareSettingAction extends CustomAbstractAction {

    /**
     * Preferred sizes of the selection area, swapped in when the user switches between single and
     * multi selection.
     */
    private static final Dimension SIMPLE_SELECTION_DIMENSION = new Dimension(500, 120);
    private static final Dimension MULTI_SELECTION_DIMENSION = new Dimension(800, 400);

    private final AbstractTotalReturnSettingsPanel parent;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final StringificationSwitchFunctor stringificationSwitchFunctor;
    private final MoSelectionHandler selectionHandler;
    private final PostModificationFunctor postModificationFunctor;

    /**
     * Assigned inside CreateShareSettingsDialog's constructor rather than here, since the panel
     * needs the dialog's callbacks.
     */
    private SelectionPanel selectionPanel;

    NewShareSettingAction(final AbstractTotalReturnSettingsPanel parent, final MoSet moSet,
                          final MoAccess moAccess, final MoSelectionHandler selectionHandler,
                          final boolean isRightReadOnly, StringificationSwitchFunctor stringificationSwitchFunctor,
                          final PostModificationFunctor postModificationFunctor) {

        this.selectionHandler = selectionHandler;
        this.postModificationFunctor = postModificationFunctor;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.putValue(SMALL_ICON,
                IconsResource.getImageIcon("button-new"));
        final String name = ATRResource.getString("settings.creation");
        this.putValue(NAME, name);
        // Both descriptions reuse the action name with a trailing ellipsis, which marks that a
        // dialog follows.
        this.putValue(LONG_DESCRIPTION, name + "...");
        this.putValue(SHORT_DESCRIPTION, name + "...");

        this.parent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        // The action is disabled outright when the user only has read rights.
        setEnabled(!isRightReadOnly);
    }

    @Override
    public void actionPerformed() {
        parent.stopRefreshProcess();
        final CreateShareSettingsDialog dialog = new CreateShareSettingsDialog(parent);
        // The switch functor is attached after construction because it needs the dialog instance:
        // it re-packs the dialog after a mode switch and clears any alert.
        dialog.setSwitchFunctorOnSelectionPanel(new SwitchFunctor() {

            @Override
            public void run() {
                dialog.pack();
            }

            @Override
            public void clearLabel() {
                dialog.alertLabel.clear();
            }
        });
        dialog.setTitle(ATRResource.getString("settings.creation"));
        // The dialog is modal, so this call blocks until the user confirms or cancels.
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return;
        }
        final MoList shareMos = selectionPanel.getSelectedShareMos();
        // Ids are taken as one consecutive block sized to the selection, and newSettingId++ hands
        // them out in order. For example, three shares with a returned start of 40 produce
        // settings 40, 41 and 42.
        int newSettingId = moAccess.getNextId(TotalReturnSettingType.INSTANCE, shareMos.size());
        ManagedObject dummySettingMo = dialog.getSettingEditionPanel().getDummySettingMo();
        // Pausing listeners keeps observers from reacting to each intermediate creation in a bulk
        // insert.
        moSet.pauseListeners();
        ManagedObject lastDuplicatedSettingMo = null;

        final MoList newSettingMos = new MoList();
        try {
            int created = 0;
            for (final ManagedObject shareMo : shareMos) {
                // Listeners are resumed before the last creation so that it gets notified
                if (created == shareMos.size() - 1) {
                    moSet.resumeListeners();
                }
                ManagedObject duplicatedSettingMo = PerfSettingUtils
                        .duplicateSetting(shareMo, 11, dummySettingMo, newSettingId++, moSet);
                PerfSettingUtils.updateDefaultValues(shareMo, duplicatedSettingMo, 11, moSet);
                newSettingMos.add(duplicatedSettingMo);
                lastDuplicatedSettingMo = duplicatedSettingMo;
                created++;
            }
        } finally {
            // Runs even if a duplication throws, so the MoSet is never left with its listeners
            // paused. If no setting was created, nothing is selected.
            moSet.resumeListeners();
            // Select the last duplicated Mo
            if (lastDuplicatedSettingMo != null) {
                selectionHandler.select(lastDuplicatedSettingMo);
            }
        }
        modificationFinished(newSettingMos);
    }

    /**
     * Sets settingOutOfFilter if at least one new setting is rejected by the filter. The loop
     * keeps going after a match, but the result is the same. With no filter panel the flag stays
     * false.
     */
    private void modificationFinished(MoList newSettingMos) {
        //We have to check if one of the new setting MO is out of filter
        final TotalReturnSettingsFilterPanel expertModeFilterPanel = parent.getFilterPanel();
        boolean settingOutOfFilter = false;
        if (expertModeFilterPanel != null) {
            // The expert-mode settings are refreshed before accept() is tested, so the filter is
            // checked against the state that includes the new settings.
            expertModeFilterPanel.refreshExpertModeSettings();
            for (final ManagedObject newSettingMo : newSettingMos) {
                if (!expertModeFilterPanel.accept(newSettingMo)) {
                    settingOutOfFilter = true;
                }
            }
        }
        postModificationFunctor.modificationFinished(settingOutOfFilter);
    }

    /**
     * Modal dialog whose layout is the selection panel at the top, the edition panel in the
     * centre, and the alert label at the bottom. accept() decides whether the user may close it
     * with a confirmation.
     */
    private class CreateShareSettingsDialog extends ATRDialog {

        private final SettingEditionPanel settingEditionPanel;
        private final AlertLabel alertLabel;

        private CreateShareSettingsDialog(final JPanel parent) {
            super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("new.ptf"), true);
            // The edition panel is built in bulk-creation mode. Its dummy setting is the template
            // that actionPerformed duplicates.
            settingEditionPanel = SettingEditionPanel.Builder.initForBulkCreation(moSet, moAccess).get();

            // Forwards the user's portfolio and share picks in single mode to the edition panel,
            // so that its default values follow the selection.
            ShareSelectionFunctor shareSelectionFunctor = new ShareSelectionFunctor() {
                @Override
                public void shareSelected(ManagedObject shareMo) {
                    settingEditionPanel.setShareDefaultValues(shareMo);
                }

                @Override
                public void portfSelected(ManagedObject portfMo) {
                    settingEditionPanel.setPortfDefaultValues(portfMo);
                }
            };

            // Shows a warning when the multi selection contains a linked fund and clears it
            // otherwise, then re-packs so the dialog fits the label. It reads alertLabel when
            // called, and that field is only assigned further down.
            ShareMultiSelectionPanel.LinkedFundFunctor linkedFundFunctor = new ShareMultiSelectionPanel.LinkedFundFunctor() {
                @Override
                public void containsLinkedFund(boolean value) {
                    if (value) {
                        alertLabel.warning(ATRResource.getString("settings.linkedFund.defaultValue"));
                    } else {
                        alertLabel.clear();
                    }
                    pack();
                }
            };

            selectionPanel = new SelectionPanel(shareSelectionFunctor, linkedFundFunctor);
            final JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(selectionPanel, BorderLayout.NORTH);
            mainPanel.add(settingEditionPanel, BorderLayout.CENTER);
            alertLabel = new AlertLabel();
            mainPanel.add(alertLabel, BorderLayout.SOUTH);
            getMainContainer().add(mainPanel);

            pack();
            // Resizing is disabled, so every change of content (mode switch, alert text) relies on
            // pack() to resize the window.
            setResizable(false);
            GUIUtils.centerWindow(this);
        }

        void setSwitchFunctorOnSelectionPanel(SwitchFunctor switchFunctor) {
            selectionPanel.setSwitchFunctor(switchFunctor);
        }

        SettingEditionPanel getSettingEditionPanel() {
            return settingEditionPanel;
        }

        @Override
        protected boolean accept() {
            final MoList selectedShares = selectionPanel.getSelectedShareMos();
            if (!selectedShares.isNotEmpty()) {
                alertLabel.error(ATRResource.getString("please.select.shares"));
                pack();
                alertLabel.setVisible(true);
                return false;
            } else {
                List<ManagedObject> selectedSharesWithNonTotalReturnConfig = getSelectedSharesWithoutTrConfig(settingEditionPanel);
                if (!selectedSharesWithNonTotalReturnConfig.isEmpty()) {
                    String message = ATRResource.getString("msg.portfolio.noTotalReturnFlaggedConfig");
                    message = message + "<br/>" + stringifyShareMos(selectedSharesWithNonTotalReturnConfig);
                    // The message is wrapped in html tags so that the <br/> renders as a line
                    // break in the Swing label.
                    alertLabel.error("<html>" + message + "</html>");
                    pack();
                    alertLabel.setVisible(true);
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Joins the shares' PSH_CODE values with commas and no trailing separator. For example, codes
     * A, B and C give "A,B,C", and an empty list gives an empty string.
     */
    private String stringifyShareMos(List<ManagedObject> shareMos) {
        StringBuilder builder = new StringBuilder();
        Iterator<ManagedObject> shareIterator = shareMos.iterator();
        while (shareIterator.hasNext()) {
            builder.append(shareIterator.next().get(PortfolioShareClassType.PSH_CODE));
            if (shareIterator.hasNext()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private List<ManagedObject> getSelectedSharesWithoutTrConfig(SettingEditionPanel settingEditionPanel) {
        List<ManagedObject> selectedSharesWithNonTotalReturnConfig = new ArrayList<>();
        // When no portfolio configuration is selected, the list stays empty and validation passes.
        ManagedObject portfConfigMo = settingEditionPanel.getSelectedPortfolioConfigurationOrNull();
        if (portfConfigMo != null) {
            selectedSharesWithNonTotalReturnConfig =
                    findSelectedSharesWithoutTrConfig(selectionPanel.getSelectedShareMos(), portfConfigMo);
        }
        return selectedSharesWithNonTotalReturnConfig;
    }

    /**
     * For each share, the code looks up its portfolio through PORTF_ID and scans that portfolio's
     * ATTRLinkAttrPtfBenchType rows. The share counts as covered only if one of those rows has
     * IS_TOTAL_RETURN set and a PORTF_CONFIG_ID equal to the chosen configuration's ID. For
     * example, a portfolio with one link that is flagged but points to another configuration, and
     * one link that matches but is not flagged, is reported.
     */
    private List<ManagedObject> findSelectedSharesWithoutTrConfig(MoList selectedShareMos, ManagedObject portfConfigMo) {
        List<ManagedObject> selectedSharesWithoutTrConfig = new ArrayList<>();
        selectedShareMos.forEachMoRun(share -> {
            ManagedObject shareMo = share;
            ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, shareMo.get(PortfolioShareClassType.PORTF_ID)));
            // A one-element array lets the inner lambda set the flag, since a captured local must
            // be effectively final.
            final boolean[] configMoTotalReturnFlagged = {false};
            moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.ATPTF_ID,
                    portfolioMo.get(PortfolioType.ID)).forEachMoRun(config -> {
                ManagedObject configMo = config;
                if (configMo.get(ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN) &&
                        configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).equals(portfConfigMo.get(TPortfConfigType.ID))) {
                    configMoTotalReturnFlagged[0] = true;
                }
            });
            if (!configMoTotalReturnFlagged[0]) {
                selectedSharesWithoutTrConfig.add(shareMo);
            }
        });
        return selectedSharesWithoutTrConfig;
    }

    /**
     * SIMPLE shows the single-share picker and MULTI shows the multi-share list. Only one of the
     * two is visible at a time.
     */
    private enum SelectionMode {
        SIMPLE,
        MULTI
    }

    /**
     * Stacks a mode-switch link above both pickers. selectionMode decides which picker
     * getSelectedShareMos reads from.
     */
    private class SelectionPanel extends JPanel {

        private final ShareSelectionPanel shareSelectionPanel;
        private final ShareMultiSelectionPanel shareMultiSelectionPanel;
        private SelectionMode selectionMode = SelectionMode.SIMPLE;
        /**
         * Set through setSwitchFunctor after construction. processLinkPressed calls it on every
         * switch, so it must be set before the link is clicked.
         */
        private SwitchFunctor switchFunctor;
        private final ShareSelectionFunctor shareSelectionFunctor;
        private JHyperLinkLabel switchLabel;

        private SelectionPanel(ShareSelectionFunctor shareSelectionFunctor,
                               ShareMultiSelectionPanel.LinkedFundFunctor linkedFundFunctor) {
            this.shareSelectionFunctor = shareSelectionFunctor;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            shareSelectionPanel = ShareSelectionPanel.Builder.init(moSet, selectionHandler, descriptionHandler, stringificationSwitchFunctor)
                    .withShareSelectionFunctor(shareSelectionFunctor).showOnlyActivatedShares().get();
            shareMultiSelectionPanel = new ShareMultiSelectionPanel(moSet, descriptionHandler, linkedFundFunctor);
            shareMultiSelectionPanel.setVisible(false);

            add(createOneOrMultipleEntitiesPanel());
            add(shareSelectionPanel);
            add(shareMultiSelectionPanel);

            // The panel starts in SIMPLE mode, so it takes the simple size.
            JComponentUtils.resizeComponent(this, SIMPLE_SELECTION_DIMENSION);
        }

        private JPanel createOneOrMultipleEntitiesPanel() {
            switchLabel = new JHyperLinkLabel(null, ATRResource.getString("choose.many.entities"), new MultiEntitiesHyperLinkFunctor());
            switchLabel.setName("switchModeLabel");
            switchLabel.setFont(switchLabel.getFont().deriveFont(Font.BOLD));
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 10));
            panel.add(switchLabel);
            return panel;
        }

        /**
         * Normalises both modes to a MoList: in single mode, one selected share gives a singleton
         * and no selection gives an empty list.
         */
        MoList getSelectedShareMos() {
            switch (selectionMode) {
                case SIMPLE:
                    ManagedObject selectedShareMo = shareSelectionPanel.getSelectedEntityMo();
                    if (selectedShareMo == null) {
                        return new MoList();
                    } else {
                        return MoList.singleton(selectedShareMo);
                    }
                case MULTI:
                    return shareMultiSelectionPanel.getSelectedShareMos();
                default:
                    return new MoList();
            }
        }

        void setSwitchFunctor(SwitchFunctor switchFunctor) {
            this.switchFunctor = switchFunctor;
        }

        private class MultiEntitiesHyperLinkFunctor implements LabelHyperLinkFunctor {

            @Override
            public boolean requiredHyperLink(Field field) {
                return true;
            }

            @Override
            public Color getForegroundColor(Field field) {
                return Color.BLUE;
            }

            @Override
            public String getTooltip(Field field) {
                return null;
            }

            /**
             * Toggles between the two modes and resizes the panel. Entering multi mode clears the
             * edition panel's portfolio and share defaults by passing null, then asks the multi
             * panel to report linked funds again so the warning matches its current list.
             * Returning to single mode restores the defaults from the single picker's current
             * portfolio and share, and clears the alert.
             */
            @Override
            public void processLinkPressed(Field field) {
                switch (selectionMode) {
                    case SIMPLE:
                        selectionMode = SelectionMode.MULTI;
                        shareMultiSelectionPanel.setVisible(true);
                        shareSelectionPanel.setVisible(false);
                        switchLabel.setText(ATRResource.getString("choose.only.one.share"));
                        JComponentUtils.resizeComponent(SelectionPanel.this, MULTI_SELECTION_DIMENSION);
                        shareSelectionFunctor.portfSelected(null);
                        shareSelectionFunctor.shareSelected(null);
                        shareMultiSelectionPanel.containsLinkedFund();
                        break;
                    case MULTI:
                        selectionMode = SelectionMode.SIMPLE;
                        shareMultiSelectionPanel.setVisible(false);
                        shareSelectionPanel.setVisible(true);
                        switchLabel.setText(ATRResource.getString("choose.many.shares"));
                        JComponentUtils.resizeComponent(SelectionPanel.this, SIMPLE_SELECTION_DIMENSION);
                        shareSelectionFunctor.portfSelected(shareSelectionPanel.getSelectedPortfolioMo());
                        shareSelectionFunctor.shareSelected(shareSelectionPanel.getSelectedEntityMo());
                        switchFunctor.clearLabel();
                        break;
                }
                // Runs after either branch so the non-resizable dialog re-packs to the new panel
                // size.
                switchFunctor.run();
            }

            @Override
            public void processFreeTypoLinkPressed(Field field, Integer selectedId) {
                //nothing
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        }
    }

    /**
     * Callback from the selection panel to its dialog: run() re-packs the dialog, and clearLabel()
     * empties its alert.
     */
    private interface SwitchFunctor {
        void run();

        void clearLabel();
    }

    /**
     * Receives portfolio and share picks. A null argument means the selection was cleared, as on a
     * switch to multi mode.
     */
    interface ShareSelectionFunctor {

        /**
         * Shared no-op implementation, for a picker that needs no callback.
         */
        ShareSelectionFunctor NULL = new ShareSelectionFunctor() {
            @Override
            public void shareSelected(ManagedObject shareMo) {
                //nothing
            }

            @Override
            public void portfSelected(ManagedObject portfMo) {
                //nothing
            }
        };

        void shareSelected(ManagedObject shareMo);

        void portfSelected(ManagedObject portfMo);
    }

}
