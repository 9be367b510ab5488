/*
 * Edits a benchmark's rebalancing versions: rows of BenchmarkRebalancingGraphicType that each have
 * a begin date and either a frequency (with an optional balance type) or a portfolio. The table,
 * toolbar, edit form and alert label all read and write one shared MoSet and follow one
 * MoSelectionHandler, so selecting a row in the table drives the editors and the delete button. A
 * BEGIN_DATE listener keeps END_DATE chained across rows. Callers use
 * checkIfErrorsExistInRebalancingData to show the first problem, or removeErroneousRebalancingData
 * to delete every reported row; both go through one checkErrors pass.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkRebalancingGraphicType;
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
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TBalanceTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Présente les couples {date_de_début ; type de rebalancement} valables pour un benchmark.
 */

class BenchmarkRebalancingVersionsPanel extends JPanel {

    /**
     * Edit set shared with the caller; every row created, updated or deleted here goes through it,
     * and the table and editors render from it.
     */
    private final MoSet moSet;

    private final MoDescriptionHandler descriptionHandler;

    private final ManagedObject benchmarkMo;

    private final boolean isRightReadonly;

    /**
     * A single selection model shared by the table, the edit form and the delete action, so a row
     * picked in the table is the one edited or deleted.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Starting key value for rows created by the New button; the action keeps its own incrementing
     * copy, so this field itself never changes.
     */
    private final int nextBenchmarkRebalancingId;

    /**
     * Not final because it is built inside createLayout; the constructor builds the layout before
     * anything can call the error check that writes to it.
     */
    private AlertLabel alertLabel;

    BenchmarkRebalancingVersionsPanel(ManagedObject benchmarkMo
            , int nextBenchmarkRebalancingId
            , MoSet moSet
            , boolean isRightReadonly
            , MoAccess moAccess) {
        super(new BorderLayout());

        this.benchmarkMo = benchmarkMo;
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadonly = isRightReadonly;
        this.selectionHandler = new MoSelectionHandler();
        this.nextBenchmarkRebalancingId = nextBenchmarkRebalancingId;

        // Layout must exist before listeners are registered, since the selection and edit
        // components are wired during layout.
        createLayout();
        registerListeners();
    }

    /**
     * Returns true if any rebalancing error is found, and shows a message for the first one only,
     * because the functor asks checkErrors to stop after one report.
     */
    boolean checkIfErrorsExistInRebalancingData() {
        // Clears any earlier message so a successful check leaves the label empty.
        alertLabel.clear();

        ErrorFunctor checkErrorFunctor = new ErrorFunctor() {
            private boolean hasError = false;

            @Override
            public void run(RebalancingError error, Key keyInError) {
                hasError = true;
                switch (error) {
                    case EXISTING_BEGIN_DATE:
                        BenchmarkRebalancingVersionsPanel.this.alertLabel
                                .error(ATRResource.getString("dialog.beginDateExists"));
                        break;
                    case BEGIN_DATE_NOT_SET:
                        BenchmarkRebalancingVersionsPanel.this.alertLabel
                                .error(ATRResource.getString("dialog.beginDateMustBeSet"));
                        break;
                    case NO_FREQUENCY_SELECTED:
                        BenchmarkRebalancingVersionsPanel.this.alertLabel
                                .error(ATRResource.getString("NoFrequencySelected"));
                        break;
                    // Every RebalancingError constant has its own case above.
                    default:
                        break;
                }
            }

            @Override
            public boolean stopOnError() {
                return true;
            }

            @Override
            public boolean isInError() {
                return hasError;
            }
        };

        checkErrors(checkErrorFunctor);

        return checkErrorFunctor.isInError();
    }

    /**
     * Collects every reported key in one full pass and then deletes them, so no row is removed
     * while checkErrors is still iterating over the set.
     */
    void removeErroneousRebalancingData() {
        List<Key> keysInError = new ArrayList<Key>();

        ErrorFunctor checkErrorFunctor = new ErrorFunctor() {
            private boolean hasError = false;

            @Override
            public void run(RebalancingError error, Key keyInError) {
                hasError = true;
                keysInError.add(keyInError);
            }

            @Override
            public boolean stopOnError() {
                // Never stops, so all duplicate-date, missing-date and missing-frequency rows are
                // gathered.
                return false;
            }

            @Override
            public boolean isInError() {
                return hasError;
            }
        };

        checkErrors(checkErrorFunctor);

        for (Key keyInError : keysInError) {
            moSet.delete(keyInError);
        }
    }

    /**
     * Nothing is checked unless the rebalancing type is among the set's changed types, so an
     * untouched set never reports errors. The duplicate-date pass runs over all rows before the
     * per-row checks, which fixes the order in which errors are reported.
     */
    private void checkErrors(ErrorFunctor functor) {
        if (Arrays.asList(moSet.getChangedTypes()).contains(BenchmarkRebalancingGraphicType.INSTANCE)) {
            MoList benchmarkRebalancingMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE);

            for (ManagedObject benchmarkRebalancingMo : benchmarkRebalancingMos) {
                Date beginDate = benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.BEGIN_DATE);
                // Re-queries the set for every row with the same begin date; a row whose group has
                // only itself passes this check.
                MoList rebalancingMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE)
                        .filter(BenchmarkRebalancingGraphicType.BEGIN_DATE, beginDate);

                // Every row of a group that shares one begin date reaches this branch. Each row
                // other than the one with the lowest ID in that group reports its own key.
                if (rebalancingMos.size() > 1) {
                    Key keyInError = benchmarkRebalancingMo.getKey();
                    // Example: rows with IDs 4 and 7 share one begin date; sorting by ID puts 4
                    // first, so row 7 is reported and row 4 is kept.
                    Key keptKey = rebalancingMos.sort(MoSorter.initWithField(BenchmarkRebalancingGraphicType.ID))
                            .getFirstOrNull().getKey();
                    if (!keyInError.equals(keptKey)) {
                        functor.run(RebalancingError.EXISTING_BEGIN_DATE, keyInError);
                        if (functor.stopOnError()) {
                            return;
                        }
                    }
                }
            }

            for (ManagedObject benchmarkRebalancingMo : benchmarkRebalancingMos) {
                if (benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.BEGIN_DATE) == null) {
                    functor.run(RebalancingError.BEGIN_DATE_NOT_SET, benchmarkRebalancingMo.getKey());
                    if (functor.stopOnError()) {
                        return;
                    }
                }
                // A balance type without a frequency is an error; a row with neither, or with only
                // a portfolio, passes this check.
                if (benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID) != null && benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.FREQUENCY_ID) == null) {
                    functor.run(RebalancingError.NO_FREQUENCY_SELECTED, benchmarkRebalancingMo.getKey());
                    if (functor.stopOnError()) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Example with begin dates D1 < D2 < D3: sorted descending, D3 gets a null end date, D2 ends
     * at D3 and D1 ends at D2. The loop rewrites END_DATE on every row after any begin-date
     * change.
     */
    private void registerListeners() {
        // Each version ends on the begin date of the next, more recent one
        moSet.addUpdateChangeListener(BenchmarkRebalancingGraphicType.INSTANCE, (currentBenchmarkRebalancingMo, field, value) -> {
            // Only BEGIN_DATE changes recompute; the END_DATE updates made below also reach this
            // listener but fail this test, so they cause no further recomputation.
            if (BenchmarkRebalancingGraphicType.BEGIN_DATE.equals(field)) {
                MoList benchmarkRebalancingMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE).sort(MoSorter.initWithField(BenchmarkRebalancingGraphicType.BEGIN_DATE).withSortingType(SortingType.DESCENDING));
                Date previsouBeginDate = null;
                for (ManagedObject benchmarkRebalancingMo : benchmarkRebalancingMos) {
                    moSet.update(benchmarkRebalancingMo.getKey(), BenchmarkRebalancingGraphicType.END_DATE, previsouBeginDate);
                    previsouBeginDate = benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.BEGIN_DATE);
                }
            }
        });
    }

    private void createLayout() {
        // BoxLayout replaces the BorderLayout set in the constructor; it ignores the position
        // constraints passed to add, so toolbar, table, edit form and alert label stack top to
        // bottom in the order added.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JMoTableBuilder rebalancingTableBuilder = JMoTableBuilder.init(BenchmarkRebalancingGraphicType.INSTANCE,
                        moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadonly)
                .sortOnNextColumn()
                .addColumn(BenchmarkRebalancingGraphicType.BEGIN_DATE)
                .addColumn(BenchmarkRebalancingGraphicType.END_DATE)
                .addColumn(ATRResource.getString("benchmarkRebalancingPanel.rebalancing"), new RebalancingStringifier())
                .disableSort();

        JMoTablePanel rebalancingTablePanel = rebalancingTableBuilder.getTablePanel(JMoFilterDialog.ParentProvider.NULL);
        // Columns 0 and 1 are the begin and end dates; the rebalancing description column takes
        // the remaining width.
        TableUtils.fixSizeColumn(rebalancingTablePanel.getTable(), 0, 100);
        TableUtils.fixSizeColumn(rebalancingTablePanel.getTable(), 1, 100);

        add(createTableToolbar(), BorderLayout.NORTH);
        add(rebalancingTablePanel, BorderLayout.CENTER);
        add(createEditPanel(), BorderLayout.SOUTH);
        add(createAlertPanel(), BorderLayout.SOUTH);

        JComponentUtils.resizeComponent(this, new Dimension(800, 200));
    }

    private JPanel createAlertPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("alertLabelPanel");

        alertLabel = new AlertLabel();
        panel.add(alertLabel);

        return panel;
    }

    private JPanel createEditPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                isRightReadonly);
        JComponent beginDateSelector = editorFactory.getEditor(BenchmarkRebalancingGraphicType.BEGIN_DATE);
        JLabel beginDateLabel = editorFactory.getLabel(BenchmarkRebalancingGraphicType.BEGIN_DATE);

        // The frequency choices are limited to entries whose IS_PERIOD is false and whose ID is in
        // the listed set.
        JComponent frequencyCombo = editorFactory.getEditor(BenchmarkRebalancingGraphicType.FREQUENCY_ID, false,
                new AndFilter(new MoFieldFilter(TFrequencyType.IS_PERIOD, false),
                        new InMoFilter(TFrequencyType.ID, -2, 1, 2, 3, 5, 6, 7)));
        JComponent balanceTypeCombo = editorFactory.getEditor(BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID, false);
        JLabel balanceTypeLabel = new JLabel(ATRResource.getString("Benchmark.Rubric.MethodRebalancementLabel"));

        JMoFilterableComboBuilder ptfComboBuilder = JMoFilterableComboBuilder.initWith(BenchmarkRebalancingGraphicType.PORTFOLIO_ID)
                .withName(MoGuiUtils.getFieldFullName(BenchmarkRebalancingGraphicType.PORTFOLIO_ID));
        JComponent portfolioCombo = editorFactory.getFilterableComboBox(ptfComboBuilder);

        JPanel frequencyPanel = GUIGridPanelBuilder.init()
                .add(frequencyCombo, new Insets(0, 0, 0, 0))
                .add(balanceTypeLabel)
                .add(balanceTypeCombo)
                .getFilledPanel();

        // Two cards share one area: frequency plus balance type, or portfolio; the option combo
        // decides which card shows.
        CardLayout cardLayout = new CardLayout();
        JPanel rebalancedPanel = new JPanel(cardLayout);
        rebalancedPanel.add(frequencyPanel, RebalancingOption.WITH_FREQUENCY.toString());
        rebalancedPanel.add(GUIGridPanelBuilder.init().add(portfolioCombo).getFilledPanel(), RebalancingOption.WITH_PORTF_FREQUENCY.toString());

        DefaultComboBoxModel rebalancingComboModel = new DefaultComboBoxModel();
        rebalancingComboModel.addElement(RebalancingOption.WITH_FREQUENCY);
        rebalancingComboModel.addElement(RebalancingOption.WITH_PORTF_FREQUENCY);
        JComboBox rebalancingOptionCombo = editorFactory.getJComboBox(rebalancingComboModel);
        rebalancingOptionCombo.setName("rebalancingOptionCombo");
        // Disabled until a row is selected; the row selection listener below turns it on.
        rebalancingOptionCombo.setEnabled(false);
        // Applies the chosen option to the selected row, clearing the fields of the other mode,
        // then shows the matching card. It uses the last selected row, so it relies on a row being
        // selected while the combo is enabled.
        rebalancingOptionCombo.addActionListener(e -> {
            RebalancingOption rebalancingOption = (RebalancingOption) rebalancingOptionCombo.getSelectedItem();
            ManagedObject benchmarkRebalancingMo = selectionHandler.getLastSelectedMo(BenchmarkRebalancingGraphicType.INSTANCE);
            rebalancingOption.process(benchmarkRebalancingMo, moSet);

            cardLayout.show(rebalancedPanel, rebalancingOption.toString());
        });

        // On selection, the combo is set to the portfolio option when the row links a portfolio
        // and to the frequency option otherwise; deselection disables it again. Read-only rights
        // keep it disabled.
        selectionHandler.addListener(BenchmarkRebalancingGraphicType.INSTANCE, (MoSingleSelectionListener) benchmarkRebalancingMo -> {
            if (benchmarkRebalancingMo == null) {
                rebalancingOptionCombo.setEnabled(false);
                return;
            }
            rebalancingOptionCombo.setEnabled(!isRightReadonly);
            if (benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.PORTFOLIO_ID) != null) {
                rebalancingOptionCombo.setSelectedItem(RebalancingOption.WITH_PORTF_FREQUENCY);
            } else {
                rebalancingOptionCombo.setSelectedItem(RebalancingOption.WITH_FREQUENCY);
            }
        });
        // When the chosen frequency has ID 1, the balance type label and combo are hidden; any
        // other frequency shows them. A null selection leaves their visibility unchanged.
        selectionHandler.addListener(TFrequencyType.INSTANCE, (MoSingleSelectionListener) frequencyMo -> {
            if (frequencyMo == null) {
                return;
            }
            boolean isNotDaily = !IntegerUtils.equals(1, frequencyMo.get(TFrequencyType.ID));
            balanceTypeCombo.setVisible(isNotDaily);
            balanceTypeLabel.setVisible(isNotDaily);
        });
        return GUIGridPanelBuilder.init()
                .add(beginDateLabel)
                .add(beginDateSelector)
                .add(rebalancingOptionCombo)
                .add(rebalancedPanel)
                .getFilledPanel();
    }

    private JPanel createTableToolbar() {
        JPanel toolbarPanel = new JPanel(new BorderLayout());

        JToolBar toolBar = new JToolBar();
        toolBar.add(new NewBenchmarkRebalancingAction(nextBenchmarkRebalancingId, benchmarkMo, moSet, isRightReadonly)).setName("createRebalancingButton");
        toolBar.add(new DeleteBenchmarkRebalancingAction(selectionHandler, moSet, isRightReadonly)).setName("deleteRebalancingButton");
        toolBar.addSeparator();
        toolbarPanel.add(toolBar, BorderLayout.NORTH);

        return toolbarPanel;
    }

    /**
     * Each option lists the link fields that belong to the other option; process sets them to null
     * so a row keeps only one rebalancing mode.
     */
    enum RebalancingOption {
        WITH_FREQUENCY(ATRResource.getString("Benchmark.Rubric.WithRebalancementFrequency")
                , BenchmarkRebalancingGraphicType.PORTFOLIO_ID),

        WITH_PORTF_FREQUENCY(ATRResource.getString("Benchmark.Rubric.WithRebalancementPortfolio")
                , BenchmarkRebalancingGraphicType.FREQUENCY_ID
                , BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID);

        /**
         * Shown in the combo through toString, and also used as the card name in the CardLayout,
         * so each label must be distinct.
         */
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
         * Clears each listed field on the given row through the MoSet, so the change is tracked
         * like any user edit.
         */
        public void process(ManagedObject benchmarkRebalancingMo, MoSet moSet) {
            for (LinkField fieldToReset : fieldsToReset) {
                moSet.update(benchmarkRebalancingMo.getKey(), fieldToReset, null);
            }
        }
    }

    /**
     * Builds the third table column: a portfolio link takes precedence over a frequency, a
     * frequency is shown with its balance type when one is linked, and a row with neither is shown
     * as having no rebalancing.
     */
    private class RebalancingStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject benchmarkRebalancingMo, ReadOnlyMoSet moSet) {
            if (benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.PORTFOLIO_ID) != null) {
                ManagedObject portfolioMo = MoLinkUtils.findTargetMo(benchmarkRebalancingMo, BenchmarkRebalancingGraphicType.PORTFOLIO_ID, moSet);
                String portfolio = descriptionHandler.getStringifier(PortfolioType.INSTANCE).toString(portfolioMo, moSet);
                return ATRResource.getMessage("benchmarkRebalancingPanel.type.portfolio",
                        portfolio);
            } else if (benchmarkRebalancingMo.get(BenchmarkRebalancingGraphicType.FREQUENCY_ID) != null) {
                ManagedObject frequencyMo = MoLinkUtils.findTargetMo(benchmarkRebalancingMo, BenchmarkRebalancingGraphicType.FREQUENCY_ID, moSet);
                String frequency = descriptionHandler.getStringifier(TFrequencyType.INSTANCE).toString(frequencyMo, moSet);

                ManagedObject balanceMo = MoLinkUtils.findTargetMo(benchmarkRebalancingMo, BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID, moSet);
                if (balanceMo != null) {
                    String rebalanceType = descriptionHandler.getStringifier(TBalanceTypeType.INSTANCE)
                            .toString(balanceMo, moSet);
                    return ATRResource.getMessage("benchmarkRebalancingPanel.type.frequency",
                            new Object[]{frequency, rebalanceType});
                }
                return ATRResource.getMessage("benchmarkRebalancingPanel.type.frequency.undefinedType", frequency);
            } else {
                return ATRResource.getString("benchmarkRebalancingPanel.noRebalancing");
            }
        }

    }

    private static class NewBenchmarkRebalancingAction extends CustomAbstractAction {

        /**
         * Not final: incremented after each creation so consecutive clicks use consecutive key
         * values.
         */
        private int nextBenchmarkRebalancingId;

        private final ManagedObject benchmarkMo;

        private final MoSet moSet;

        private NewBenchmarkRebalancingAction(int nextBenchmarkRebalancingId, ManagedObject benchmarkMo, MoSet moSet, boolean isRightReadonly) {
            this.nextBenchmarkRebalancingId = nextBenchmarkRebalancingId;
            this.benchmarkMo = benchmarkMo;
            this.moSet = moSet;

            putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            setEnabled(!isRightReadonly);
        }

        /**
         * Creates a row keyed with the current counter, then links it to the benchmark by copying
         * BENCH_ID into BENCHMARK_ID. The new row has no begin date, so checkErrors reports it as
         * BEGIN_DATE_NOT_SET until one is entered.
         */
        @Override
        public void actionPerformed() {
            Key key = KeyBuilder.createSingle(BenchmarkRebalancingGraphicType.INSTANCE
                    , nextBenchmarkRebalancingId++);
            moSet.create(key);
            moSet.update(key,
                    BenchmarkRebalancingGraphicType.BENCHMARK_ID,
                    benchmarkMo.get(BenchmarkType.BENCH_ID));
        }

    }

    private static class DeleteBenchmarkRebalancingAction extends CustomAbstractAction {

        private final MoSelectionHandler selectionHandler;

        private final MoSet moSet;

        private DeleteBenchmarkRebalancingAction(MoSelectionHandler selectionHandler
                , MoSet moSet
                , boolean isRightReadOnly) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;

            putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));

            // Enabled only while a row is selected and editing is allowed; it starts disabled
            // because no row is selected at construction.
            selectionHandler.addListener(BenchmarkRebalancingGraphicType.INSTANCE,
                    (MoSingleSelectionListener) mo -> setEnabled(mo != null && !isRightReadOnly));

            setEnabled(false);
        }

        /**
         * Reads whether the row is the open-ended one before deleting it, since its end date can't
         * be read after deletion.
         */
        @Override
        public void actionPerformed() {
            ManagedObject selectedBenchmarkRebalancingGraphicMo = selectionHandler.getLastSelectedMo(BenchmarkRebalancingGraphicType.INSTANCE);

            boolean isLastRebalancing = isLastRebalancing(selectedBenchmarkRebalancingGraphicMo);

            moSet.delete(selectedBenchmarkRebalancingGraphicMo.getKey());

            // After deleting the row with no end date, another row takes over as the open-ended
            // one.
            if (isLastRebalancing) {
                setLastEndDateToNull();
            }
        }

        /**
         * Sorts the remaining rows with MoFieldComparator on END_DATE and clears the end date of
         * the first one; with no rows left there is nothing to update.
         */
        private void setLastEndDateToNull() {
            MoList rebalancingGraphicMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE);

            if (rebalancingGraphicMos.isNotEmpty()) {
                rebalancingGraphicMos.sort(new MoFieldComparator(BenchmarkRebalancingGraphicType.END_DATE, false));
                ManagedObject rebalancingGraphicMo = rebalancingGraphicMos.getFirstOrNull();
                moSet.update(rebalancingGraphicMo.getKey(), BenchmarkRebalancingGraphicType.END_DATE, null);
            }
        }

        /**
         * The open-ended row is the one the BEGIN_DATE listener gives a null end date, that is the
         * row with the latest begin date.
         */
        private boolean isLastRebalancing(ManagedObject selectedBenchmarkRebalancingGraphicMo) {
            return selectedBenchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.END_DATE) == null;
        }

    }

    /**
     * Callback for checkErrors: run receives each error with the row key, stopOnError is checked
     * after every report to decide whether to return at once, and isInError tells the caller
     * afterwards whether anything was reported.
     */
    private interface ErrorFunctor {
        void run(RebalancingError error, Key keyInError);

        boolean stopOnError();

        boolean isInError();
    }

    /**
     * Kinds of problem checkErrors reports: a begin date shared with a lower-ID row, a missing
     * begin date, and a balance type set without a frequency.
     */
    private enum RebalancingError {
        EXISTING_BEGIN_DATE,
        BEGIN_DATE_NOT_SET,
        NO_FREQUENCY_SELECTED
    }
}
