/*
 * Edits a benchmark's rebalancing settings in a Swing panel. A checkbox turns rebalancing on or
 * off, a mode combo picks frequency mode or portfolio mode, and a card layout shows the matching
 * editors. A listener on the MoSet copies every change of the benchmark's frequency, portfolio or
 * balance type into the rebalancing version record with the latest BEGIN_DATE, creating a first
 * version if none exists. A hyperlink opens a modal dialog for editing versions; on OK, the
 * version in effect at the current date is written back onto the benchmark and the panel is
 * re-initialised. The constructor builds the components, but initialiseSelection must bind a
 * benchmark before any listener that reads benchMo can run.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkRebalancingGraphicType;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Owns the components and listeners; callers place getComponentPanel, the checkbox and the
 * hyperlink label in their own layout.
 */
final class RebalancingPanel {

    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadonly;
    /**
     * Supplies ids for new rebalancing version records, both when the update listener creates a
     * first version and when the versions dialog opens.
     */
    private final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider;
    /**
     * Gives the date the dialog uses on OK to pick the version currently in effect.
     */
    private final CurrentDateProvider currentDateProvider;
    /**
     * Owner of the error and confirmation dialogs; its Frame ancestor also owns the versions
     * dialog.
     */
    private final JComponent parent;

    private JComponent frequencyCombo;
    private JComponent balanceTypeCombo;
    private JComponent portfCombo;
    private JComboBox rebalancingOptionCombo;
    /**
     * Null until initialiseSelection runs; the checkbox handler, the mode combo handler and the
     * dialog all dereference it.
     */
    private ManagedObject benchMo;
    private JPanel componentPanel;
    private JCheckBox rebalancingOptionsCheckBox;
    private JHyperLinkLabel rebalancingHyperlinkLabel;

    RebalancingPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider, CurrentDateProvider currentDateProvider, boolean isRightReadonly, JComponent parent) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadonly = isRightReadonly;
        this.benchmarkGraphicDataIdProvider = benchmarkGraphicDataIdProvider;
        this.currentDateProvider = currentDateProvider;
        this.parent = parent;
        // Building the components must come first, because the checkbox and combo fields are read
        // by later calls and listeners.
        createRebalancingPanel();
        registerListener();
    }

    /**
     * Rebinds the panel to a benchmark; the dialog also calls it after OK to refresh the mode
     * combo and checkbox from the benchmark's new values.
     */
    void initialiseSelection(ManagedObject benchMo) {
        this.benchMo = benchMo;
        // The mode is derived from PORTFOLIO_ID alone, so a benchmark holding a portfolio opens in
        // portfolio mode even if a frequency is also set.
        rebalancingOptionCombo.setSelectedItem(getRebalancingType(benchMo));
        updateRebalancingComboBoxes();
    }

    /**
     * Fails, after showing an error, only when the box is ticked and neither a frequency nor a
     * portfolio is set; a balance type alone does not count, and an unticked box always passes.
     */
    boolean checkRebalancingOption() {
        if (rebalancingOptionsCheckBox.isSelected() &&
                benchMo.get(BenchmarkType.FREQUENCY_ID) == null && benchMo.get(BenchmarkType.PORTFOLIO_ID) == null) {
            MessageDialog.showMessageDialog(parent,
                    Message.error("msg.benchmark.select.frequency"));
            return false;
        }
        return true;
    }

    private void createRebalancingPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadonly);

        // Only non-period frequencies among the supported frequency identifiers
        frequencyCombo = editorFactory.getEditor(BenchmarkType.FREQUENCY_ID, false, new AndFilter(
                new MoFieldFilter(TFrequencyType.IS_PERIOD, false),

                new InMoFilter(TFrequencyType.ID,
                        new Object[]{Integer.valueOf(-2), Integer.valueOf(1),
                                Integer.valueOf(2), Integer.valueOf(3),
                                Integer.valueOf(5), Integer.valueOf(6),
                                Integer.valueOf(7)})));

        // This combo has no filter; its visibility follows the frequency selection listener
        // registered below.
        balanceTypeCombo = editorFactory.getEditor(BenchmarkType.BALANCE_TYPE_ID, false);
        JLabel balanceTypeLabel = new JLabel(ATRResource.getString("Benchmark.Rubric.MethodRebalancementLabel"));

        // Built as a filterable combo, which updateRebalancedComboBoxes relies on when it casts to
        // JMoFilterableCombo.
        portfCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(BenchmarkType.PORTFOLIO_ID)
                .withName(MoGuiUtils.getFieldFullName(BenchmarkType.PORTFOLIO_ID)));

        JPanel frequencyPanel = GUIGridPanelBuilder.init()
                .add(frequencyCombo, new Insets(0, 0, 0, 0))
                .add(balanceTypeLabel, new Insets(0, 5, 0, 1))
                .add(balanceTypeCombo).getFilledPanel();

        // Card names are the enum labels, so cardLayout.show with the selected option's toString
        // finds the matching card; the two labels must differ.
        CardLayout cardLayout = new CardLayout();
        final JPanel rebalancedPanel = new JPanel(cardLayout);
        rebalancedPanel.add(frequencyPanel, RebalancingOption.WITH_FREQUENCY.toString());
        rebalancedPanel.add(GUIGridPanelBuilder.init().add(portfCombo).getFilledPanel(),
                RebalancingOption.WITH_PORTF_FREQUENCY.toString());

        DefaultComboBoxModel rebalancingComboModel = new DefaultComboBoxModel();
        rebalancingComboModel.addElement(RebalancingOption.WITH_FREQUENCY);
        rebalancingComboModel.addElement(RebalancingOption.WITH_PORTF_FREQUENCY);
        rebalancingOptionCombo = editorFactory.getJComboBox(rebalancingComboModel);
        rebalancingOptionCombo.setName("rebalancingOptionCombo");
        // Switching mode nulls the fields that belong to the other mode, e.g. choosing
        // WITH_PORTF_FREQUENCY clears FREQUENCY_ID and BALANCE_TYPE_ID. These updates go through
        // moSet, so the registerListener listener mirrors them into the latest version.
        rebalancingOptionCombo.addActionListener(e -> {
            RebalancingOption rebalancingOption = (RebalancingOption) rebalancingOptionCombo.getSelectedItem();
            rebalancingOption.process(benchMo, moSet);
            cardLayout.show(rebalancedPanel, rebalancingOption.toString());
        });

        // Created before the hyperlink label, because the link functor's isEnabled reads this
        // checkbox.
        rebalancingOptionsCheckBox = createRebalancingOptionsCheckBox();
        rebalancingHyperlinkLabel = new JHyperLinkLabel(BenchmarkType.BENCH_ID,
                ATRResource.getString("rebalancing.options"),
                new RebalancingHyperLinkFunctor(moSet, selectionHandler, moAccess, isRightReadonly));
        rebalancingHyperlinkLabel.setName("rebalancingHyperlinkLabel");

        // Hides the balance type combo and its label when the selected frequency's ID equals 1,
        // and shows them otherwise; a null selection leaves visibility unchanged.
        selectionHandler.addListener(TFrequencyType.INSTANCE, (MoSingleSelectionListener) frequencyMo -> {
            if (frequencyMo == null) {
                return;
            }
            boolean isNotDaily = !IntegerUtils.equals(Integer.valueOf(1), frequencyMo.get(TFrequencyType.ID));
            balanceTypeCombo.setVisible(isNotDaily);
            balanceTypeLabel.setVisible(isNotDaily);
        });

        componentPanel = GUIGridPanelBuilder.init()
                .add(rebalancingOptionCombo)
                .add(rebalancedPanel).getFilledPanel();
    }

    JCheckBox getRebalancingOptionsCheckBox() {
        return rebalancingOptionsCheckBox;
    }

    JHyperLinkLabel getRebalancingHyperlinkLabel() {
        return rebalancingHyperlinkLabel;
    }

    JPanel getComponentPanel() {
        return componentPanel;
    }

    private JCheckBox createRebalancingOptionsCheckBox() {
        // Assigns the field directly, because the listener below reads it; the caller's assignment
        // of the return value stores the same instance.
        rebalancingOptionsCheckBox = new JCheckBox();
        rebalancingOptionsCheckBox.setName("rebalancingOptionsCheckBox");
        // When the box is unticked, the benchmark's three rebalancing fields are cleared and its
        // versions are deleted. With more than one version the user is asked to confirm first.
        // Answering No, or closing the dialog, ticks the box again and leaves everything unchanged.
        rebalancingOptionsCheckBox.addActionListener(actionEvent -> {
            // Runs on every click and looks up the versions belonging to the bound benchmark by
            // matching its BENCH_ID.
            MoList benchmarkRebalancingMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE,
                    new MoFieldFilter(BenchmarkRebalancingGraphicType.BENCHMARK_ID,
                            benchMo.get(BenchmarkType.BENCH_ID)));

            boolean isSelected = rebalancingOptionsCheckBox.isSelected();
            if (!isSelected) {
                // Confirmation is asked only with two or more versions; with zero or one version,
                // unticking clears everything without a prompt.
                if (benchmarkRebalancingMos.size() > 1) {
                    int choice = JOptionPane.showConfirmDialog(parent,
                            ATRResource.getString("benchmarkRebalancingPanel.msg.delete.allRebalancing.confirmation"),
                            ATRResource.getString("answer.message.title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE
                    );
                    if (choice != JOptionPane.YES_OPTION) {
                        rebalancingOptionsCheckBox.setSelected(true);
                        return;
                    }
                }
                // Each of these three updates fires the registerListener listener while the
                // versions still exist, so nulls are written into the latest version before the
                // loop below deletes the versions.
                moSet.update(benchMo.getKey(), BenchmarkType.FREQUENCY_ID, null);
                moSet.update(benchMo.getKey(), BenchmarkType.PORTFOLIO_ID, null);
                moSet.update(benchMo.getKey(), BenchmarkType.BALANCE_TYPE_ID, null);
                for (ManagedObject benchmarkRebalancingMo : benchmarkRebalancingMos) {
                    moSet.delete(benchmarkRebalancingMo.getKey());
                }

            }
            // Also runs on ticking, which enables the editors but sets no field, so
            // checkRebalancingOption keeps failing until a frequency or portfolio is chosen.
            rebalancingOptionCombo.setEnabled(isSelected);
            balanceTypeCombo.setEnabled(isSelected);
            portfCombo.setEnabled(isSelected);
            frequencyCombo.setEnabled(isSelected);
        });
        // Read-only rights only disable the checkbox here; the editors get the read-only flag
        // through the editor factory.
        rebalancingOptionsCheckBox.setEnabled(!isRightReadonly);
        return rebalancingOptionsCheckBox;
    }

    /**
     * Derives the checkbox from data: ticked when a frequency or portfolio is set. A benchmark
     * holding only a balance type ends up unticked, and that balance type is then cleared.
     */
    private void updateRebalancingComboBoxes() {
        boolean rebalancingOptionsCheckBoxMustBeSelected =
                benchMo.get(BenchmarkType.FREQUENCY_ID) != null || benchMo.get(BenchmarkType.PORTFOLIO_ID) != null;
        rebalancingOptionsCheckBox.setSelected(rebalancingOptionsCheckBoxMustBeSelected);
        updateRebalancedComboBoxes(rebalancingOptionsCheckBoxMustBeSelected, balanceTypeCombo, portfCombo, frequencyCombo);
    }

    /**
     * The combo parameters are the same components as the fields they shadow. When unticked, the
     * three fields are nulled through moSet, which also passes through the update listener.
     */
    private void updateRebalancedComboBoxes(boolean checkBoxIsSelected, JComponent balanceTypeCombo, JComponent portfCombo, JComponent frequencyCombo) {
        if (!checkBoxIsSelected) {
            moSet.update(benchMo.getKey(), BenchmarkType.FREQUENCY_ID, null);
            moSet.update(benchMo.getKey(), BenchmarkType.PORTFOLIO_ID, null);
            moSet.update(benchMo.getKey(), BenchmarkType.BALANCE_TYPE_ID, null);
        }
        rebalancingOptionCombo.setEnabled(checkBoxIsSelected);
        balanceTypeCombo.setEnabled(checkBoxIsSelected);
        portfCombo.setEnabled(checkBoxIsSelected);

        // Pushes the linked portfolio into the filterable combo's selection whenever the link
        // resolves; when it resolves to no object, the combo's selection is left as it was.
        ManagedObject portfolioMo = MoLinkUtils.findTargetMo(benchMo, BenchmarkType.PORTFOLIO_ID, moSet);
        if (portfolioMo != null) {
            ((JMoFilterableCombo) portfCombo).getSelectionHandler().forceSelect(portfolioMo);
        }
        frequencyCombo.setEnabled(checkBoxIsSelected);
    }

    /**
     * A null PORTFOLIO_ID means frequency mode; any portfolio id means portfolio mode.
     */
    private RebalancingOption getRebalancingType(ManagedObject benchMo) {
        Integer portfId = benchMo.get(BenchmarkType.PORTFOLIO_ID);
        if (portfId == null) {
            return RebalancingOption.WITH_FREQUENCY;
        }
        return RebalancingOption.WITH_PORTF_FREQUENCY;
    }

    private void registerListener() {
        // Reacts to updates of BenchmarkType objects only, so the updates written below on version
        // records do not re-enter this listener.
        moSet.addUpdateChangeListener(BenchmarkType.INSTANCE, (benchmarkMo, field, value) -> {
            if (BenchmarkType.FREQUENCY_ID.equals(field) || BenchmarkType.PORTFOLIO_ID.equals(field)
                    || BenchmarkType.BALANCE_TYPE_ID.equals(field)) {
                // Takes every rebalancing version in the set, sorted by BEGIN_DATE descending, so
                // the first is the one with the latest start.
                ManagedObject benchmarkRebalancingMo =
                        moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE)
                                .sort(MoSorter.initWithField(BenchmarkRebalancingGraphicType.BEGIN_DATE)
                                        .withSortingType(SortingType.DESCENDING)).getFirstOrNull();
                Key key = null;
                if (benchmarkRebalancingMo != null) {
                    key = benchmarkRebalancingMo.getKey();
                } else if (benchmarkMo.get(BenchmarkType.FREQUENCY_ID) != null
                        || benchmarkMo.get(BenchmarkType.PORTFOLIO_ID) != null) {
                    key = KeyBuilder.createSingle(BenchmarkRebalancingGraphicType.INSTANCE,
                            benchmarkGraphicDataIdProvider.getNextRebalancingId());
                    moSet.create(key);
                    moSet.update(key, BenchmarkRebalancingGraphicType.BENCHMARK_ID, benchmarkMo.get(BenchmarkType.BENCH_ID));
                    moSet.update(key, BenchmarkRebalancingGraphicType.BEGIN_DATE, benchmarkMo.get(BenchmarkType.BENCH_CREATION_DATE));
                }
                if (key != null) {
                    // All three fields are copied on every change, not just the changed one, so
                    // the version always mirrors the benchmark's full current state.
                    moSet.update(key, BenchmarkRebalancingGraphicType.FREQUENCY_ID, benchmarkMo.get(BenchmarkType.FREQUENCY_ID));
                    moSet.update(key, BenchmarkRebalancingGraphicType.PORTFOLIO_ID, benchmarkMo.get(BenchmarkType.PORTFOLIO_ID));
                    moSet.update(key, BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID, benchmarkMo.get(BenchmarkType.BALANCE_TYPE_ID));
                }
            }
        });
    }

    /**
     * Draws the link in dark gray for every field and enables it only while the rebalancing
     * checkbox is ticked.
     */
    private class RebalancingHyperLinkFunctor implements LabelHyperLinkFunctor {

        private final MoSet moSet;
        private final MoSelectionHandler selectionHandler;
        private final MoAccess moAccess;
        private final boolean isRightReadonly;

        private RebalancingHyperLinkFunctor(MoSet moSet, MoSelectionHandler selectionHandler,
                                            MoAccess moAccess,
                                            boolean isRightReadonly) {
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.moAccess = moAccess;
            this.isRightReadonly = isRightReadonly;
        }

        public boolean requiredHyperLink(Field field) {
            return true;
        }

        public Color getForegroundColor(Field field) {
            return Color.DARK_GRAY;
        }

        public String getTooltip(Field field) {
            return ATRResource.getString("edit.rebalancing.options");
        }

        public void processLinkPressed(Field field) {
            // Uses the last benchmark selected in the selection handler rather than benchMo, and
            // does nothing when none is selected.
            ManagedObject benchmarkMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
            if (benchmarkMo != null) {
                // A new rebalancing id is taken from the provider each time the dialog opens and
                // is passed to the versions panel.
                BenchmarkRebalancingVersionsPanel benchmarkRebalancingPanel = new BenchmarkRebalancingVersionsPanel(
                        benchmarkMo, benchmarkGraphicDataIdProvider.getNextRebalancingId(), moSet, isRightReadonly,
                        moAccess);
                ATRDialog dialog = new BenchmarkRebalancingDialog(benchmarkRebalancingPanel);
                dialog.getMainContainer().add(benchmarkRebalancingPanel);
                dialog.pack();
                dialog.centerFrame();
                dialog.setVisible(true);
            }
        }

        /**
         * Free-typology link presses are ignored.
         */
        public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
        }

        public boolean isEnabled() {
            return rebalancingOptionsCheckBox.isSelected();
        }

    }

    /**
     * Each option lists the fields of the other mode, which process nulls; the label serves both
     * as combo text and as card name.
     */
    enum RebalancingOption {

        WITH_FREQUENCY(ATRResource.getString("Benchmark.Rubric.WithRebalancementFrequency"), BenchmarkType.PORTFOLIO_ID),
        WITH_PORTF_FREQUENCY(ATRResource.getString("Benchmark.Rubric.WithRebalancementPortfolio"),
                BenchmarkType.FREQUENCY_ID, BenchmarkType.BALANCE_TYPE_ID);

        private final String label;
        private final LinkField[] fieldsToReset;

        RebalancingOption(String label, LinkField... fieldsToReset) {
            this.label = label;
            this.fieldsToReset = fieldsToReset;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Resets the listed fields through moSet, so the update listener copies the nulls into the
         * latest version.
         */
        public void process(ManagedObject benchMo, MoSet moSet) {
            for (LinkField fieldToReset : fieldsToReset) {
                moSet.update(benchMo.getKey(), fieldToReset, null);
            }
        }
    }

    /**
     * Modal dialog owned by the Frame ancestor of parent; it shows only OK, and closing the window
     * routes to the cancel handler.
     */
    private class BenchmarkRebalancingDialog extends ATRDialog {
        private final BenchmarkRebalancingVersionsPanel benchmarkRebalancingPanel;

        private BenchmarkRebalancingDialog(BenchmarkRebalancingVersionsPanel benchmarkRebalancingPanel) {
            super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), ATRResource.getString("rebalancing.options"), true,
                    1);
            this.benchmarkRebalancingPanel = benchmarkRebalancingPanel;
            createLayout();
            // Closing the window must still let the versions panel drop erroneous data, because no
            // cancel button is visible.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    btCancel_actionPerformed();
                }
            });
            btOk.setText(ATRResource.getString("button.ok"));
            btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
            btCancel.setVisible(false);
        }

        private void createLayout() {
            getMainContainer().setLayout(new BorderLayout());
            getMainContainer().add(pnCommand, BorderLayout.SOUTH);
            btOk.addActionListener(e -> btOk_actionPerformed());
            pnCommand.add(btOk, null);
            pnCommand.add(btCancel, null);
        }

        /**
         * Delegates cleanup to the versions panel; the dialog itself writes nothing to the
         * benchmark on cancel.
         */
        protected void btCancel_actionPerformed() {
            benchmarkRebalancingPanel.removeErroneousRebalancingData();
        }

        /**
         * The dialog stays open while the versions panel reports errors; it is disposed only after
         * the current version has been copied to the benchmark.
         */
        protected void btOk_actionPerformed() {
            cancelled = false;
            if (!benchmarkRebalancingPanel.checkIfErrorsExistInRebalancingData()) {
                updateBenchmarkRebalancingWithLastVersion();
                dispose();
            }
        }

        /**
         * Copies the version in effect now onto the benchmark, or clears all three fields if none
         * is in effect. Example: with version A begun before today and open-ended, and version B
         * beginning after today, B fails the begin-date test and A's values are copied.
         */
        private void updateBenchmarkRebalancingWithLastVersion() {
            MoList benchmarkRebalancingMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE, MoFilter.ALL)
                    .sort(MoSorter.initWithField(BenchmarkRebalancingGraphicType.BEGIN_DATE)
                            .withSortingType(SortingType.DESCENDING));
            ManagedObject currentBenchmarkRebalancingMo = getCurrentRebalancingMo(benchmarkRebalancingMos, currentDateProvider);
            benchmarkRebalancingMos.getFirstOrNull();
            if (currentBenchmarkRebalancingMo == null) {
                updateBenchmarkRebalancingData(null, null, null);
            } else {
                Integer lastFrequencyId = currentBenchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.FREQUENCY_ID);
                Integer lastPortfolioId = currentBenchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.PORTFOLIO_ID);
                Integer lastBalanceTypeId = currentBenchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID);
                // These updates fire the registerListener listener, which writes the same values
                // into the version with the latest BEGIN_DATE.
                updateBenchmarkRebalancingData(lastFrequencyId, lastPortfolioId, lastBalanceTypeId);
            }
            // Refreshes the mode combo, the checkbox and the editors' enabled state from the
            // values just written.
            initialiseSelection(benchMo);
        }

        /**
         * Keeps versions begun before the current date whose END_DATE is either null or after it.
         * Because the list is sorted by BEGIN_DATE descending, the first match is the most
         * recently started one; the result is null when no version is in effect.
         */
        private ManagedObject getCurrentRebalancingMo(MoList benchmarkRebalancingMos, CurrentDateProvider currentDateProvider) {
            Date currentDate = currentDateProvider.get();
            return benchmarkRebalancingMos.filter(
                    new AndFilter(
                            new LesserThanFilter(BenchmarkRebalancingGraphicType.BEGIN_DATE, currentDate),
                            new OrFilter(
                                    new GreaterThanFilter(BenchmarkRebalancingGraphicType.END_DATE, currentDate),
                                    new IsNullFilter(BenchmarkRebalancingGraphicType.END_DATE)
                            )
                    )
            ).getFirstOrNull();
        }

        /**
         * Writes frequency, portfolio and balance type in that order; each write passes through
         * the update listener separately.
         */
        private void updateBenchmarkRebalancingData(Integer lastFrequencyId, Integer lastPortfolioId, Integer lastBalanceTypeId) {
            moSet.update(benchMo.getKey(), BenchmarkType.FREQUENCY_ID, lastFrequencyId);
            moSet.update(benchMo.getKey(), BenchmarkType.PORTFOLIO_ID, lastPortfolioId);
            moSet.update(benchMo.getKey(), BenchmarkType.BALANCE_TYPE_ID, lastBalanceTypeId);
        }
    }
}
