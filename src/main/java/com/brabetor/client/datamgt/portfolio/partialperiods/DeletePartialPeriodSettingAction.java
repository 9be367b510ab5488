/*
 * Swing action that lets the user pick a partial period setting and delete it together with its
 * detail rows, first clearing the setting reference on every portfolio that uses it.
 * actionPerformed runs the selection dialog, then loadImpactedPortfolios replaces the portfolios
 * in the shared set with those loaded from the backend, then asks for confirmation and applies the
 * updates and deletions before refreshing. pendingDeletedSettingIds carries state between
 * invocations so that settings deleted earlier in the same unsaved session are still treated as
 * gone.
 */
package com.brabetor.client.datamgt.portfolio.partialperiods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Callback;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingDetailsType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class DeletePartialPeriodSettingAction extends CustomAbstractAction {

    private final MoSet moSet;
    private final Callback refreshCallback;
    private final boolean rightReadOnly;
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final Component parent;
    private final MoAccess moAccess;
    /**
     * IDs of settings this action deleted; an ID leaves the set once that setting is found in the
     * MoSet again.
     */
    private final Set<Integer> pendingDeletedSettingIds = new HashSet<Integer>();

    DeletePartialPeriodSettingAction(MoSet moSet, MoAccess moAccess, Callback refreshCallback, boolean rightReadOnly, Component parent) {
        super(ActionInfoBuilder.init()
                .withLabel("")
                .withTooltip(ATRResource.getString("partial.period.delete.setting.shortDescription"))
                .withIcon(IconsResource.getImageIcon("button-delete"))
                .get());

        this.moSet = moSet;
        this.refreshCallback = refreshCallback;
        this.rightReadOnly = rightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.moAccess = moAccess;
        this.descriptionHandler = this.moAccess.getDescriptionHandler();
        this.parent = parent;

        // Enabled only for write rights and when at least one setting exists; callers in this
        // package can call resetEnabled again after the set changes.
        resetEnabled();
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    }

    @Override
    public void actionPerformed() {
        boolean ok = createAndShowDeleteDialog();

        if (ok) {

            // The selection made through the combo in the dialog.
            ManagedObject partialPeriodSettingsToDelete = selectionHandler.getLastSelectedMo(PartialPeriodSettingsType.INSTANCE);
            if (partialPeriodSettingsToDelete != null) {

                int settingIdToDelete = partialPeriodSettingsToDelete.get(PartialPeriodSettingsType.ID);

                // Must run before the getAll below, because it replaces the set's portfolios with
                // the freshly loaded ones.
                loadImpactedPortfolios(settingIdToDelete);
                MoList impactedPortfolioMos = moSet.getAll(PortfolioType.INSTANCE,
                        new MoFieldFilter(PortfolioType.PARTIAL_PERIOD_SETTING_ID, settingIdToDelete));
                boolean allowDeletion;
                // When portfolios use the setting, the confirmation lists their names; otherwise a
                // plain yes/no message is shown.
                if (impactedPortfolioMos.isNotEmpty()) {
                    PortfolioPanel panel = new PortfolioPanel(partialPeriodSettingsToDelete.get(PartialPeriodSettingsType.NAME), impactedPortfolioMos);
                    JOptionPane optionPane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
                    JDialog dialog = optionPane.createDialog(parent,
                            ATRResource.getString("dialog.title.confirm_delete"));
                    dialog.setVisible(true);
                    // 0 is the YES option; No or closing the dialog refuse deletion.
                    allowDeletion = Integer.valueOf(0).equals(optionPane.getValue());
                } else {
                    int answer = JOptionPane.showConfirmDialog(parent,
                            ATRResource.getMessage("partial.period.delete.setting.confirmation", partialPeriodSettingsToDelete.get(PartialPeriodSettingsType.NAME)),
                            ATRResource.getString("dialog.title.confirm_delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    allowDeletion = answer == JOptionPane.YES_OPTION;
                }

                if (allowDeletion) {

                    // Update the impacted portfolio setting ID, and delete partial period setting and its details
                    for (ManagedObject portfolioMoToModify : impactedPortfolioMos) {
                        // Portfolios are unlinked first, then every detail row with this setting
                        // ID is deleted, and the setting itself last.
                        moSet.update(portfolioMoToModify.getKey(), PortfolioType.PARTIAL_PERIOD_SETTING_ID, null);
                    }
                    MoList partialPeriodDetailsMos = moSet.find(PartialPeriodSettingDetailsType.INSTANCE,
                            PartialPeriodSettingDetailsType.SETTING_ID, settingIdToDelete);
                    for (ManagedObject partialPeriodDetailsMo : partialPeriodDetailsMos) {
                        moSet.delete(partialPeriodDetailsMo.getKey());
                    }
                    moSet.delete(partialPeriodSettingsToDelete.getKey());
                    // Remembered so a later deletion in this session clears the reference again on
                    // portfolios reloaded from the backend that still point at this setting.
                    pendingDeletedSettingIds.add(settingIdToDelete);
                }

                // Refresh runs whether or not deletion was confirmed.
                refreshCallback.run();
            }
        }
    }

    void resetEnabled() {
        setEnabled(!rightReadOnly && moSet.getAll(PartialPeriodSettingsType.INSTANCE).isNotEmpty());
    }



    private boolean createAndShowDeleteDialog() {
        // Clears any earlier pick so the combo starts empty unless exactly one setting exists.
        selectionHandler.clearSelection(PartialPeriodSettingsType.INSTANCE);

        // if there is only one settingMo in the moSet, select it by default
        MoList allSettings = moSet.getAll(PartialPeriodSettingsType.INSTANCE);
        if (allSettings.size() == 1) {
            selectionHandler.select(allSettings.getFirstOrNull());
        }

        JMoFilterableComboBuilder filterableComboBuilder = JMoFilterableComboBuilder
                .initWith(PartialPeriodSettingsType.CODE)
                .withSwitchStringification();
        JMoFilterableCombo filterableComboBox = editorFactory.getFilterableComboBox(filterableComboBuilder);
        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PartialPeriodSettingsType.NAME), filterableComboBox)
                .newRow()
                .getPanel();

        boolean codeSelected = false;
        boolean ok = true;
        // Reopens the dialog until a setting is selected or the user leaves without confirming.
        while (ok && !codeSelected) {

            JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = optionPane.createDialog(parent,
                    ATRResource.getMessage("partial.period.delete.setting"));
            dialog.setVisible(true);
            ok = Integer.valueOf(0).equals(optionPane.getValue());

            if (ok) {
                codeSelected = checkSelection();
            }
        }

        return ok;
    }

    private boolean checkSelection() {
        ManagedObject partialPeriodSettingsToDelete = selectionHandler.getLastSelectedMo(PartialPeriodSettingsType.INSTANCE);
        // With no selection the mandatory-field error is shown and false makes the caller reopen
        // the dialog.
        if (partialPeriodSettingsToDelete == null) {
            JOptionPane.showMessageDialog(parent,
                    Message.error("msg.portfolio.partial.period.check.mandatory.field").set("FIELD",
                            PartialPeriodSettingsType.ID),
                    ATRResource.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    private void loadImpactedPortfolios(int settingIdToDelete) {
        // Settings deleted earlier are still pending only while they are absent from the set.
        Iterator<Integer> pendingIterator = pendingDeletedSettingIds.iterator();
        while (pendingIterator.hasNext()) {
            Integer pendingId = pendingIterator.next();
            if (moSet.find(PartialPeriodSettingsType.INSTANCE, PartialPeriodSettingsType.ID, pendingId).isNotEmpty()) {
                pendingIterator.remove();
            }
        }
        // One query for the setting being deleted plus one per pending ID, all run in a single
        // runQueries call.
        List<MoQuery> queries = new ArrayList<MoQuery>();
        queries.add(createPortfolioQuery(settingIdToDelete));
        for (Integer pendingId : pendingDeletedSettingIds) {
            queries.add(createPortfolioQuery(pendingId));
        }
        MoSetBuilder moSetBuilder = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.runQueries(queries.toArray(new MoQuery[0])));

        MoSet impactedPorfolios = moSetBuilder.getMoSet();
        // Replaces all portfolios in the set with just those using this setting or a setting
        // deleted but not yet saved, with only ID, name and setting ID filled.
        moSet.reset(PortfolioType.INSTANCE, impactedPorfolios.getAll(PortfolioType.INSTANCE));
        for (Integer pendingId : pendingDeletedSettingIds) {
            MoList pendingPortfolioMos = moSet.getAll(PortfolioType.INSTANCE,
                    new MoFieldFilter(PortfolioType.PARTIAL_PERIOD_SETTING_ID, pendingId));
            for (ManagedObject pendingPortfolioMo : pendingPortfolioMos) {
                moSet.update(pendingPortfolioMo.getKey(), PortfolioType.PARTIAL_PERIOD_SETTING_ID, null);
            }
        }
    }

    /**
     * Only ID, name and setting ID are selected, so other fields of the reset portfolios are not
     * filled.
     */
    private MoQuery createPortfolioQuery(int settingId) {
        return moAccess
                .startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.PARTIAL_PERIOD_SETTING_ID, settingId))
                .select(PortfolioType.ID)
                .select(PortfolioType.NAME)
                .select(PortfolioType.PARTIAL_PERIOD_SETTING_ID);
    }

    /**
     * Confirmation content: message naming the setting, a table of impacted portfolio names, and
     * the yes/no question.
     */
    private class PortfolioPanel extends JPanel {

        private final MoSet moSet;

        private PortfolioPanel(String partialPeriodSettingsName, MoList groupMos) {
            super();
            setLayout(new BorderLayout());

            // The table reads from its own MoSet built from the impacted list, with its own
            // selection handler, so the action's handler is not touched.
            moSet = MoSetBuilder.init().addAll(groupMos).getMoSet();

            JLabel msgLabel = new JLabel(ATRResource.getMessage("partial.period.delete.setting.used",
                    partialPeriodSettingsName));
            msgLabel.setName("title");
            add(msgLabel, BorderLayout.NORTH);
            add(createGroupTable(), BorderLayout.CENTER);
            JLabel questionLabel = new JLabel(ATRResource.getString("do.you.really.want.to.delete.it"));
            questionLabel.setName("question");
            add(questionLabel, BorderLayout.SOUTH);
        }

        private JScrollPane createGroupTable() {
            return JMoTableBuilder
                    .init(PortfolioType.INSTANCE, moSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, false)
                    .addColumn(PortfolioType.NAME)
                    .getScrollTablePanel();
        }
    }
}
