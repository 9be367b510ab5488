/*
 * Creates benchmark-index total-return settings in bulk from a modal dialog, either for one chosen
 * benchmark or index or for several chosen at once. The action builds a bulk-creation
 * SettingEditionPanel and a SelectionPanel, and the dialog reopens until at least one entity is
 * chosen or the user leaves without OK. It then duplicates the edited template setting once per
 * chosen entity, using a block of consecutive ids, while the MoSet listeners are paused. Finally
 * it selects the last created setting and reports through the PostModificationFunctor whether any
 * new setting falls outside the parent's current filter.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.PerfSettingUtils;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.action.SettingEditionPanel;
import com.brabetor.client.totalreturn.externalperf.settings.filter.TotalReturnSettingsFilterPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Swing action that opens the creation dialog; it is disabled up front when the user only has read
 * rights.
 */
public class NewBenchmarkIndexSettingAction extends CustomAbstractAction {
    /**
     * Fixed size of the selection area in single-entity mode; the multi-entity size below replaces
     * it when the user switches modes.
     */
    private static final Dimension SIMPLE_SELECTION_DIMENSION = new Dimension(500, 107);
    private static final Dimension MULTI_SELECTION_DIMENSION = new Dimension(800, 400);
    private final AbstractTotalReturnSettingsPanel parent;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Called once all new settings exist, with a flag saying whether any of them is hidden by the
     * active filter.
     */
    private final PostModificationFunctor postModificationFunctor;

    public NewBenchmarkIndexSettingAction(AbstractTotalReturnSettingsPanel parent, MoSet moSet,
                                          MoAccess moAccess, MoSelectionHandler selectionHandler,
                                          boolean isRightReadOnly,
                                          PostModificationFunctor postModificationFunctor) {
        this.selectionHandler = selectionHandler;
        this.postModificationFunctor = postModificationFunctor;
        descriptionHandler = moAccess.getDescriptionHandler();
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
        String name = ATRResource.getString("settings.creation");
        putValue(Action.NAME, name);
        putValue(LONG_DESCRIPTION, name + "...");
        putValue(SHORT_DESCRIPTION, name + "...");
        this.parent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // The action is only enabled when the caller does not pass a read-only right, so
        // actionPerformed cannot start from the button in that case.
        setEnabled(!isRightReadOnly);
    }

    @Override
    public void actionPerformed() {
        // The edition panel holds a template setting that every created setting is later copied
        // from.
        final SettingEditionPanel settingEditionPanel = SettingEditionPanel.Builder.
                initForBulkCreation(moSet, moAccess).
                withSettingsType(TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX).get();
        // Stops the parent's refresh before the dialog opens.
        parent.stopRefreshProcess();
        // In single-entity mode, picking an index or benchmark copies that entity's defaults into
        // the template shown in the edition panel.
        final SelectionPanel selectionPanel = new SelectionPanel(new SelectionFunctor() {
            @Override
            public void indexSelected(ManagedObject indexMo) {
                settingEditionPanel.setIndexDefaultValues(indexMo);
            }

            @Override
            public void benchmarkSelected(ManagedObject benchmarkMo) {
                settingEditionPanel.setBenchmarkDefaultValues(benchmarkMo);
            }
        });
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(selectionPanel, BorderLayout.NORTH);
        mainPanel.add(settingEditionPanel, BorderLayout.CENTER);
        final AlertLabel alertLabel = new AlertLabel();
        mainPanel.add(alertLabel, BorderLayout.SOUTH);
        final JOptionPane optionPane = new JOptionPane(mainPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = optionPane.createDialog(parent,
                ATRResource.getString("settings.creation"));
        dialog.setResizable(false);
        dialog.pack();
        // Switching between single and multi mode resizes the selection panel, so the dialog is
        // packed again to fit the new size.
        selectionPanel.setSwitchFunctor(new SwitchFunctor() {
            @Override
            public void run() {
                dialog.pack();
            }
        });

        MoList entityMos = new MoList();
        // Reopens the dialog after an OK with nothing selected; the loop ends on the first OK with
        // a non-empty selection or on any close that is not OK, leaving the list empty.
        while (entityMos.isEmpty()) {
            dialog.setVisible(true);
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                break;
            }
            entityMos = selectionPanel.getSelectedEntityMos();
            // The error text is set before packing, so a reopened dialog shows the prompt to
            // choose entities.
            alertLabel.error(ATRResource.getString("please.select.entity.names"));
            dialog.pack();
        }
        dialog.dispose();
        if (entityMos.isEmpty()) { // User has clicked on cancel button
            return;
        }
        // Reserves one id per entity; for example, three entities and a returned id of 100 give
        // the new settings ids 100, 101 and 102 through the newSettingId++ below.
        int newSettingId = moAccess.getNextId(TotalReturnSettingType.INSTANCE, entityMos.size());
        ManagedObject dummySettingMo = settingEditionPanel.getDummySettingMo();

        MoList newSettingMos = new MoList();
        // Pausing listeners keeps each duplication from firing its own change events.
        moSet.pauseListeners();
        ManagedObject lastDuplicatedSettingMo = null;
        try {
            int created = 0;
            for (ManagedObject indexOrBenchmarkMo : entityMos) {
                // do not resume listeners until last duplication
                if (created == entityMos.size() - 1) {
                    moSet.resumeListeners();
                }
                // The entity type is read on each pass, and it is the same type for every entity
                // in the batch.
                Integer entityTypeId = selectionPanel.getSelectedEntityTypeId();
                ManagedObject duplicatedSettingMo = PerfSettingUtils.duplicateSetting(indexOrBenchmarkMo, entityTypeId, dummySettingMo, newSettingId++, moSet);
                PerfSettingUtils.updateDefaultValues(indexOrBenchmarkMo, duplicatedSettingMo, entityTypeId, moSet);
                newSettingMos.add(duplicatedSettingMo);
                lastDuplicatedSettingMo = duplicatedSettingMo;
                created++;
            }
        } finally {
            // Runs even if a duplication throws, so listeners are never left paused; resuming here
            // again also covers the normal path, where listeners were already resumed for the last
            // copy.
            moSet.resumeListeners();
            if (lastDuplicatedSettingMo != null) {
                // Selects the last setting created, or nothing if the first duplication failed.
                selectionHandler.select(lastDuplicatedSettingMo);
            }
        }
        modificationFinished(newSettingMos);
    }

    /**
     * Refreshes the filter's expert-mode settings, then tests each new setting against the filter.
     * The flag is true if at least one setting is rejected, and false when the parent has no
     * filter panel.
     */
    private void modificationFinished(MoList newSettingMos) {
        TotalReturnSettingsFilterPanel filterPanel = parent.getFilterPanel();
        boolean settingOutOfFilter = false;
        if (filterPanel != null) {
            filterPanel.refreshExpertModeSettings();
            for (ManagedObject newSettingMo : newSettingMos) {
                if (!filterPanel.accept(newSettingMo)) {
                    settingOutOfFilter = true;
                }
            }
        }
        postModificationFunctor.modificationFinished(settingOutOfFilter);
    }

    /**
     * Stacks a mode-switch link, the single-entity picker and the multi-entity container
     * vertically; only one of the two pickers is visible at a time, and selectionMode records
     * which one.
     */
    private class SelectionPanel extends JPanel {
        private final BenchmarkIndexSelectionPanel benchmarkIndexSelectionPanel;
        private final JPanel multiEntitySelectionPanel;
        private final CardLayout entityCardLayout;
        private JComboBox multiEntityTypeComboBox;
        /**
         * Starts in SIMPLE mode, which matches the multi container being hidden in the
         * constructor.
         */
        private SelectionMode selectionMode = SelectionMode.SIMPLE;
        /**
         * Set after construction by setSwitchFunctor; processLinkPressed calls it without a null
         * check.
         */
        private SwitchFunctor switchFunctor;
        private final JMoEditorFactory editorFactory;
        private final BenchmarkIndexMultiSelectionPanel benchmarkMultiSelectionPanel;
        private final BenchmarkIndexMultiSelectionPanel indexMultiSelectionPanel;
        private final JPanel multiSelectionPanelContainer;
        private JHyperLinkLabel switchLabel;

        private SelectionPanel(SelectionFunctor selectionFunctor) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
            benchmarkIndexSelectionPanel = BenchmarkIndexSelectionPanel.Builder.
                    init(moSet, selectionHandler, descriptionHandler).
                    withBenchmarkIndexSelectionFunctor(selectionFunctor).get();
            // The two multi-selection panels share one editor factory and differ only in the
            // integer passed as their last argument.
            benchmarkMultiSelectionPanel = new BenchmarkIndexMultiSelectionPanel(moSet, selectionHandler, descriptionHandler, editorFactory, 2);
            indexMultiSelectionPanel = new BenchmarkIndexMultiSelectionPanel(moSet, selectionHandler, descriptionHandler, editorFactory, 4);
            entityCardLayout = new CardLayout();
            multiEntitySelectionPanel = new JPanel();
            multiEntitySelectionPanel.setLayout(entityCardLayout);
            // Each multi panel is registered as a card under its BenchmarkIndexSelectionMode name,
            // which the combo listener uses to show the matching card.
            multiEntitySelectionPanel.add(BenchmarkIndexSelectionMode.BENCHMARK.name(), benchmarkMultiSelectionPanel);
            multiEntitySelectionPanel.add(BenchmarkIndexSelectionMode.INDEX.name(), indexMultiSelectionPanel);
            // createEntityTypeCombo also assigns multiEntityTypeComboBox, which
            // getSelectedEntityMos and getSelectedEntityTypeId read in MULTI mode.
            multiSelectionPanelContainer = GUIGridPanelBuilder.init().add(descriptionHandler.getName(TEntityTypeType.INSTANCE),
                    createEntityTypeCombo()).newRow().
                    add(multiEntitySelectionPanel, 2).getFilledPanel();
            multiSelectionPanelContainer.setBorder(new TitledBorder(ATRResource.getString("Entity.Selection")));

            add(createOneOrMultipleEntitiesPanel());
            add(benchmarkIndexSelectionPanel);
            add(multiSelectionPanelContainer);
            // The multi container is hidden until the link switches to MULTI mode.
            multiSelectionPanelContainer.setVisible(false);

            JComponentUtils.resizeComponent(this, SIMPLE_SELECTION_DIMENSION);
        }


        /**
         * Returns an empty list, never null, when nothing is chosen; the dialog loop in
         * actionPerformed treats empty as "ask again". In MULTI mode the list comes from whichever
         * panel matches the combo's current item.
         */
        MoList getSelectedEntityMos() {
            switch (selectionMode) {
                case SIMPLE:
                    ManagedObject selectedEntityMo = benchmarkIndexSelectionPanel.getSelectedEntityMo();
                    if (selectedEntityMo == null) {
                        return new MoList();
                    }
                    return MoList.singleton(selectedEntityMo);
                case MULTI:
                    // The enum constants are compared by identity, which is correct because they
                    // are singletons.
                    if (BenchmarkIndexSelectionMode.BENCHMARK == multiEntityTypeComboBox.getSelectedItem()) {
                        return benchmarkMultiSelectionPanel.getSelectedEntityMos();
                    } else if (BenchmarkIndexSelectionMode.INDEX == multiEntityTypeComboBox.getSelectedItem()) {
                        return indexMultiSelectionPanel.getSelectedEntityMos();
                    }
                    break;
            }
            return new MoList();
        }

        private JComboBox createEntityTypeCombo() {
            // The combo offers the two selection modes, BENCHMARK first, so its initial item
            // matches the first card added to the card layout.
            multiEntityTypeComboBox = editorFactory.getJComboBox(new DefaultComboBoxModel(
                    new Object[]{BenchmarkIndexSelectionMode.BENCHMARK, BenchmarkIndexSelectionMode.INDEX}));
            multiEntityTypeComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    BenchmarkIndexSelectionMode benchmarkIndexSelectionMode =
                            (BenchmarkIndexSelectionMode) multiEntityTypeComboBox.getSelectedItem();
                    // Switches on the entity type id, not the enum, so an id other than BENCHMARK or INDEX
                    // leaves the card unchanged.
                    switch (benchmarkIndexSelectionMode.getEntityTypeId()) {
                        case TEntityTypeType.BENCHMARK:
                            entityCardLayout.show(multiEntitySelectionPanel, BenchmarkIndexSelectionMode.BENCHMARK.name());
                            break;
                        case TEntityTypeType.INDEX:
                            entityCardLayout.show(multiEntitySelectionPanel, BenchmarkIndexSelectionMode.INDEX.name());
                            break;
                    }
                }
            });
            multiEntityTypeComboBox.setName("multiEntityTypeCombo");
            return multiEntityTypeComboBox;
        }

        /**
         * In SIMPLE mode the type comes from the single picker, and in MULTI mode from the combo's
         * enum. The final null is only returned if selectionMode matches neither case.
         */
        public Integer getSelectedEntityTypeId() {
            switch (selectionMode) {
                case SIMPLE:
                    return benchmarkIndexSelectionPanel.getSelectedEntityTypeId();
                case MULTI:
                    return ((BenchmarkIndexSelectionMode) multiEntityTypeComboBox.getSelectedItem()).getEntityTypeId();
            }
            return null;
        }

        /**
         * Must be called before the user can press the switch link, which actionPerformed does
         * before the dialog is first shown.
         */
        public void setSwitchFunctor(SwitchFunctor switchFunctor) {
            this.switchFunctor = switchFunctor;
        }

        private JPanel createOneOrMultipleEntitiesPanel() {
            // The link text starts with the prompt for choosing many entities and is swapped on
            // each toggle.
            switchLabel = new JHyperLinkLabel(null, ATRResource.getString("choose.many.entities"),
                    new MultiEntitiesHyperLinkFunctor());
            switchLabel.setName("switchModeLabel");
            switchLabel.setFont(switchLabel.getFont().deriveFont(Font.BOLD));
            // Left-aligned flow layout with no horizontal gap and a 10-pixel vertical gap around
            // the link.
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 10));
            panel.add(switchLabel);
            return panel;
        }

        /**
         * Makes the label behave as a plain blue, always enabled link with no tooltip; the Field
         * argument is ignored because the link is not bound to a model field.
         */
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

            @Override
            public void processLinkPressed(Field field) {
                // Toggles the mode, swaps which picker is visible, updates the link text to offer
                // the opposite mode, and resizes the panel to that mode's fixed dimension.
                switch (selectionMode) {
                    case SIMPLE:
                        selectionMode = SelectionMode.MULTI;
                        multiSelectionPanelContainer.setVisible(true);
                        benchmarkIndexSelectionPanel.setVisible(false);
                        switchLabel.setText(ATRResource.getString("choose.only.one.entity"));
                        JComponentUtils.resizeComponent(SelectionPanel.this, MULTI_SELECTION_DIMENSION);
                        break;
                    case MULTI:
                        selectionMode = SelectionMode.SIMPLE;
                        multiSelectionPanelContainer.setVisible(false);
                        benchmarkIndexSelectionPanel.setVisible(true);
                        switchLabel.setText(ATRResource.getString("choose.many.entities"));
                        JComponentUtils.resizeComponent(SelectionPanel.this, SIMPLE_SELECTION_DIMENSION);
                        break;
                }
                // Lets the dialog pack itself to the new panel size.
                switchFunctor.run();
            }

            @Override
            public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
                //nothing
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        }
    }

    /**
     * Notifies which kind of entity the single picker selected, so the caller can apply that
     * entity's defaults.
     */
    interface SelectionFunctor {
        /**
         * A shared callback that does nothing, for callers that do not need selection
         * notifications.
         */
        SelectionFunctor NULL = new SelectionFunctor() {
            @Override
            public void indexSelected(ManagedObject indexMo) {
            }

            @Override
            public void benchmarkSelected(ManagedObject benchmarkMo) {
            }
        };

        void indexSelected(ManagedObject indexMo);

        void benchmarkSelected(ManagedObject benchmarkMo);
    }

    /**
     * Shrinks or Enlarges the current size of selection panel
     */
    private interface SwitchFunctor {
        void run();
    }

    /**
     * SIMPLE means a single entity chosen in the picker; MULTI means several entities of one type
     * chosen through the combo and its card panels.
     */
    private enum SelectionMode {
        SIMPLE,
        MULTI
    }
}
