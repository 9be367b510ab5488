/*
 * Adds existing total-return settings to the selected setting group through a dialog, then reloads
 * the shared object set that feeds the settings table. The action is enabled only while a group is
 * selected. When it fires, it opens a settings browser panel inside a dialog. When the dialog is
 * dismissed, a listener either adds a composition row for each picked setting or just re-reads the
 * settings. Either way, the listener then resets the settings and their related entities in the
 * shared set and refreshes the table, so the table shows the current state of the group.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsTablePanel;
import com.brabetor.client.totalreturn.externalperf.settings.panels.TotalReturnSettingsPanelBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AddSettingsToGroupAction extends CustomAbstractAction {

    /**
     * Used both to build the browser panel and to run the reload queries after the dialog closes.
     */
    private final MoAccess moAccess;

    private final MoSelectionHandler groupSelectionHandler;

    /**
     * Shared with the settings table; holds the group's composition rows plus the settings and
     * entities the table displays, and is replaced type by type on every reload here.
     */
    private final MoSet moSet;

    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;

    private final TotalReturnSettingsTablePanel settingsTable;

    private final Component parent;

    /**
     * The action starts disabled. When isRightReadOnly is true no listener is registered, so it
     * stays disabled for the action's whole life.
     */
    public AddSettingsToGroupAction(final MoAccess moAccess, final MoSelectionHandler groupSelectionHandler, final MoSet moSet, boolean isRightReadOnly, final TotalReturnSettingFrameType.TotalReturnSettings settingsType, final TotalReturnSettingsTablePanel settingsTable, final Component parent) {
        this.moAccess = moAccess;
        this.groupSelectionHandler = groupSelectionHandler;
        this.moSet = moSet;
        this.settingsType = settingsType;
        this.settingsTable = settingsTable;
        this.parent = parent;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        final String name = ATRResource.getString("button.Insert");
        putValue(Action.NAME, name);
        putValue(Action.LONG_DESCRIPTION, name + "...");
        putValue(Action.SHORT_DESCRIPTION, name + "...");
        setEnabled(false);
        if (!isRightReadOnly) {
            this.groupSelectionHandler.addListener(SettingGroupType.INSTANCE, new MoSelectionListener() {
                @Override
                public void moSelected(final ManagedObject mo) {
                    // A single-selection event with null (group deselected) disables the action
                    // again; multi-selection events below leave the enabled state unchanged.
                    setEnabled(mo != null);
                }

                @Override
                public void mosSelected(final ManagedObject[] mos) {
                }
            });
        }
    }

    @Override
    public void actionPerformed() {
        GUIUtils.busyOn(parent);
        // The action can only fire after a group was selected, so groupMo is expected to be
        // non-null here; the dismiss listener reads its ID.
        final ManagedObject groupMo = groupSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
        // The browser panel is built fresh on each invocation in modal open mode, so no selection
        // or edits carry over between uses.
        final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel = TotalReturnSettingsPanelBuilder
                .init(moAccess, false, settingsType, false, AbstractTotalReturnSettingsPanel.OpenMode.MODAL).get();
        createDialog(groupMo, totalReturnSettingsPanel);
        GUIUtils.busyOff(parent);
    }

    private void createDialog(final ManagedObject groupMo, final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel) {
        final ATRDialog dialog = new AddSettingsToGroupPanel(totalReturnSettingsPanel);
        // The dismiss listener is attached before the dialog is shown, because it captures this
        // group and this panel for the work done when the dialog closes.
        dialog.addDialogDismissListener(createDialogDismissListener(groupMo, totalReturnSettingsPanel));
        dialog.getMainContainer().add(totalReturnSettingsPanel);
        dialog.setMinimumSize(new Dimension(800, 500));
        // The preferred size is the maximum dimension, so pack sizes the dialog as large as
        // allowed, with 800 by 500 as the floor.
        dialog.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        dialog.pack();
        dialog.centerFrame();
        dialog.setVisible(true);
    }

    /**
     * Builds the callback that runs once the dialog closes, bound to the group and panel of this
     * invocation.
     */
    private DialogDismissListener createDialogDismissListener(final ManagedObject groupMo, final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel) {
        return evt -> {
            // A cancel can follow Apply commits made inside the dialog, so the settings are still
            // re-read instead of leaving the table unchanged.
            if (evt.isCancelled()) {
                refreshSettingTable();
                return;
            }
            final MoSelectionHandler panelSelectionHandler = totalReturnSettingsPanel.getSelectionHandler();
            final ManagedObject[] selectedSettingMos = panelSelectionHandler.getLastSelectedMos(TotalReturnSettingType.INSTANCE);
            // OK with nothing selected is treated like cancel: nothing is added and only the
            // settings are reloaded.
            if (selectedSettingMos == null || selectedSettingMos.length == 0) {
                refreshSettingTable();
                return;
            }
            final Integer groupId = groupMo.get(SettingGroupType.ID);
            for (final ManagedObject selectedSettingMo : selectedSettingMos) {
                final Key compoKey = KeyBuilder.init(SettingGroupCompoType.INSTANCE)
                        .set(SettingGroupCompoType.SETTING_GROUP_ID, groupId)
                        .set(SettingGroupCompoType.PERF_SETTING_ID, selectedSettingMo.get(TotalReturnSettingType.ID)).getKey();
                // Duplicates are skipped by key. For example, with group 3 and picked settings 7
                // and 9, if the row (3, 7) is already in moSet, only (3, 9) is created.
                if (!moSet.contains(compoKey)) {
                    moSet.create(compoKey);
                }
            }
            // The ids come from every composition row held in moSet, old and newly created, so the
            // reload covers the whole group and not just the settings picked now.
            final List<Integer> settingIds = MoUtils.getValues(moSet.getAll(SettingGroupCompoType.INSTANCE), SettingGroupCompoType.PERF_SETTING_ID);
            // Reload the group's settings together with the entities they refer to (entity type ids 11, 2, 32 and 4)
            final List<ManagedObject> allMos = moAccess.runQueries( //
                    moAccess.startQuery(PortfolioShareClassType.INSTANCE, and(equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID), equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE), in(TotalReturnSettingType.ID, settingIds)))
                            .select(PortfolioShareClassType.PORTF_ID)
                            .select(PortfolioShareClassType.IS_ALIVE)
                            .select(PortfolioShareClassType.NAME)
                            .select(PortfolioShareClassType.PSH_CODE), //
                    moAccess.startQuery(PortfolioType.INSTANCE, and(equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID), equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE), in(TotalReturnSettingType.ID, settingIds)))
                            .select(PortfolioType.IS_ALIVE)
                            .select(PortfolioType.NAME)
                            .select(PortfolioType.CODE), //
                    moAccess.startQuery(BenchmarkType.INSTANCE, or(and(equal(BenchmarkType.BENCH_ID, TotalReturnSettingType.REF_ID), in(TotalReturnSettingType.ID, settingIds), or(equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK), equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK_IN_PORTF_SHARE))), and(equal(BenchmarkType.BENCH_ID, TotalReturnSettingType.ENTITY_ID), in(TotalReturnSettingType.ID, settingIds), equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK))))
                            .select(BenchmarkType.BENCH_NAME)
                            .select(BenchmarkType.CLOSING_DATE)
                            .select(BenchmarkType.BENCH_CODE), //
                    moAccess.startQuery(CompositeIndexType.INSTANCE, or(and(equal(CompositeIndexType.ID, TotalReturnSettingType.REF_ID), in(TotalReturnSettingType.ID, settingIds), equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.INDEX)), and(equal(CompositeIndexType.ID, TotalReturnSettingType.ENTITY_ID), in(TotalReturnSettingType.ID, settingIds), equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))))
                            .select(CompositeIndexType.INDEX_NAME)
                            .select(CompositeIndexType.CLOSE_DATE)
                            .select(CompositeIndexType.INDEX_CODE), //
                    moAccess.startQuery(TotalReturnSettingType.INSTANCE, and(in(TotalReturnSettingType.ID, settingIds))).selectAll()
            );
            // Only these five types are replaced by the query results; the composition rows
            // created above stay in moSet.
            moSet.reset(new ObjectType[]{
                    TotalReturnSettingType.INSTANCE,
                    PortfolioShareClassType.INSTANCE,
                    PortfolioType.INSTANCE,
                    BenchmarkType.INSTANCE,
                    CompositeIndexType.INSTANCE
            }, allMos);
            settingsTable.refresh();
        };
    }

    /**
     * Re-queries only the settings of the group's composition rows. It keeps the portfolio, share
     * class, benchmark and index objects already in moSet, so edits committed in the dialog show
     * without reloading those entities.
     */
    private void refreshSettingTable() {
        // The setting ids are taken from the composition rows currently in moSet.
        final MoList allMos = moAccess.startQuery(TotalReturnSettingType.INSTANCE, and(in(TotalReturnSettingType.ID, MoUtils.getValues(moSet.getAll(SettingGroupCompoType.INSTANCE), SettingGroupCompoType.PERF_SETTING_ID)))).selectAll().execute();
        // The existing entities are added to the fresh list because reset replaces all five types
        // with exactly the given objects.
        allMos.addAll(moSet.getAll(PortfolioShareClassType.INSTANCE));
        allMos.addAll(moSet.getAll(PortfolioType.INSTANCE));
        allMos.addAll(moSet.getAll(BenchmarkType.INSTANCE));
        allMos.addAll(moSet.getAll(CompositeIndexType.INSTANCE));
        moSet.reset(new ObjectType[]{
                TotalReturnSettingType.INSTANCE,
                PortfolioShareClassType.INSTANCE,
                PortfolioType.INSTANCE,
                BenchmarkType.INSTANCE,
                CompositeIndexType.INSTANCE
        }, allMos);
        settingsTable.refresh();
    }

    /**
     * The modal dialog that hosts the settings browser, with Insert, Apply and Cancel buttons.
     */
    private class AddSettingsToGroupPanel extends ATRDialog {

        final JButton btApply = new JButton("");

        private final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel;

        private AddSettingsToGroupPanel(AbstractTotalReturnSettingsPanel totalReturnSettingsPanel) {
            // The owner frame is found by walking up the component tree from the action's parent
            // component.
            super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), ATRResource.getString("settings.add"), true, 5);
            this.totalReturnSettingsPanel = totalReturnSettingsPanel;
            createLayout();
            btOk.setText(ATRResource.getString("insert.selected.settings"));
            btOk.setIcon(IconsResource.getImageIcon("Icon.Insert"));
            // Insert stays disabled until the panel reports a non-empty setting selection.
            btOk.setEnabled(false);
            btApply.setText(ATRResource.getString("Apply"));
            btApply.setIcon(IconsResource.getImageIcon("button.ok.icon"));
            btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
            // The inherited Close button is hidden, so Insert and Cancel are the ways out through
            // the buttons.
            btClose.setVisible(false);
        }

        private void createLayout() {
            // Keeps Insert in step with the panel's setting selection, for both single and
            // multiple selection events.
            totalReturnSettingsPanel.getSelectionHandler().addListener(TotalReturnSettingType.INSTANCE, new MoSelectionListener() {
                @Override
                public void moSelected(final ManagedObject mo) {
                    btOk.setEnabled(mo != null);
                }

                @Override
                public void mosSelected(final ManagedObject[] mos) {
                    btOk.setEnabled(mos != null && mos.length > 0);
                }
            });
            getMainContainer().setLayout(new BorderLayout());
            getMainContainer().add(pnCommand, BorderLayout.SOUTH);
            btOk.addActionListener(e -> btOk_actionPerformed());
            // Apply saves the panel's pending edits without closing the dialog.
            btApply.addActionListener(e -> totalReturnSettingsPanel.commit());
            btCancel.addActionListener(e -> btCancel_actionPerformed());
            pnCommand.add(btOk, null);
            pnCommand.add(btApply, null);
            pnCommand.add(btCancel, null);
        }

        @Override
        protected boolean accept() {
            if (totalReturnSettingsPanel.hasChanges()) {
                final int ret = JOptionPane.showConfirmDialog(
                        parent,
                        ATRResource.getString("answer.message.doYouWantToSaveModif"),
                        ATRResource.getString("answer.message.title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE
                );
                if (ret != JOptionPane.YES_OPTION) {
                    // On the Cancel path, cancelled is already true, so answering No still closes
                    // the dialog, but the edits are discarded without a commit.
                    return cancelled;
                }
                totalReturnSettingsPanel.commit();

            }
            return true;
        }

        @Override
        protected void btCancel_actionPerformed() {
            // The flag is set before accept so that the dismiss listener sees a cancelled event,
            // and so that declining to save does not keep the dialog open.
            cancelled = true;
            if (accept()) {
                // Notifying listeners before dispose runs the reload of the settings table while
                // the dialog still exists.
                this.fireDialogDismissed(0);
                dispose();
            }
        }

    }

}
