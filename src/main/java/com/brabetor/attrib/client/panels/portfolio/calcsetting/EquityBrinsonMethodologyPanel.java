/*
 * Builds the Swing panel that edits a calc option's equity Brinson settings: the
 * arithmetic-versus-geometric approach, method, linking algorithm, investment style, off-benchmark
 * bet and three flags. It keeps each editor's enabled and visible state in step with the current
 * selections. The editors come from JMoEditorFactory instances bound to the MoSet and the
 * MoSelectionHandler. Selections reported by the handler drive refreshEquityMethodPanelComponents
 * and the nested NoRiskFreeRateListener, which writes the no-risk-free-rate flag back into the
 * MoSet. Construction order matters: createAttribMethodPanel must assign the combo and checkbox
 * fields before the listeners that use them are created. The owner supplies a ComponentHandler for
 * the fund-in-fund checkbox and the benchmark official numbers.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TInvestmentStyleType;
import com.brabetor.metamodel.typology.internaltypology.TOffBenchmarkBetType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

class EquityBrinsonMethodologyPanel extends JPanel {
    private final JMoEditorFactory editorFactory;
    private final NavigationShortcutBuilder shortcutBuilder;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Within this class, only the methodologies editor factory built in createAttribMethodPanel
     * receives this flag.
     */
    private final boolean isRightReadOnly;
    /**
     * When true, the shared-methodology alert row is left out and the hierarchical-compatibility
     * alert is never shown.
     */
    private final boolean forSimulation;

    private final ComponentHandler componentHandler;

    private JMoComboBox linkingAlgoCombo;
    private JMoComboBox brinsonMethodCombo;
    /**
     * Placeholder only: createAttribMethodPanel replaces it with the built grid before
     * createLayout adds it, so the selection listener revalidates the replacement.
     */
    private JPanel equityAttribMethodPanel = new JPanel(new BorderLayout());
    private JMoComboBox offBenchmarkBetCombo;
    private JMoCheckBox interactionEffectCheckBox;
    private JMoCheckBox contributionDiscrepancyCheckBox;
    private JMoCheckBox noRiskFreeRateCheckBox;
    /**
     * Visible only while local Brinson-Fachler is the selected method, whatever the arithmetic or
     * geometric choice.
     */
    private JPanel noBenchmarkCurrencyReturnPanel;

    EquityBrinsonMethodologyPanel(final JMoEditorFactory editorFactory, final NavigationShortcutBuilder shortcutBuilder,
                                  final MoSelectionHandler selectionHandler,
                                  final MoDescriptionHandler descriptionHandler, final MoSet moSet,
                                  final ComponentHandler componentHandler,
                                  final boolean isRightReadOnly, final boolean forSimulation) {
        this.editorFactory = editorFactory;
        this.shortcutBuilder = shortcutBuilder;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.componentHandler = componentHandler;
        this.isRightReadOnly = isRightReadOnly;
        this.forSimulation = forSimulation;
        setLayout(new BorderLayout());
        createLayout(moSet);
    }

    private void createLayout(final MoSet moSet) {

        // Comes from the outer factory, so the read-only rule set on the methodologies factory
        // does not apply to it.
        final JMoComboBox arithVsGeomComboBox = (JMoComboBox) editorFactory
                .getEditor(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC, false);

        // The argument always evaluates to true, so the first refresh treats the approach as
        // arithmetic with neither special method selected until a selection event arrives.
        createAttribMethodPanel(isArithmeticMethod(TBrinsonArithmeticVersusGeometricType.MO_ARITHMETIC.getId()),
                shortcutBuilder, moSet);

        final JPanel calculationMethodologies = GUIGridPanelBuilder.init()
                .add(new JLabel(this.descriptionHandler.getName(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC)),
                        new Insets(5, 10, 5, 5))
                .add(arithVsGeomComboBox).newRow(5)
                .add(equityAttribMethodPanel, 3).getFilledPanel();

        calculationMethodologies.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("methodologies")));
        calculationMethodologies.setName("calculationMethodologies");

        // One listener serves both the approach type and the method type; each event re-reads both
        // from the handler rather than using the passed object.
        final MoSingleSelectionListener listener = new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                refreshEquityMethodPanelComponents(isArithmetic(), isSingerKarnosky(), isLocalBrinsonFachler());
                equityAttribMethodPanel.revalidate();
            }
        };

        this.selectionHandler.addListener(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC.getTargetType(), listener);
        this.selectionHandler.addListener(CalcOptionType.BRINSON_METHOD.getTargetType(), listener);

        // Created only after createAttribMethodPanel has assigned the checkbox and the combo,
        // because its constructor attaches itself to both as an action listener.
        NoRiskFreeRateListener noRiskFreeRateListener = new NoRiskFreeRateListener(moSet, noRiskFreeRateCheckBox, brinsonMethodCombo);
        noRiskFreeRateListener.registerInSelectionHandler(this.selectionHandler);

        this.add(calculationMethodologies);
    }

    private void createAttribMethodPanel(final boolean arithmeticMethod,
                                         final NavigationShortcutBuilder shortcutBuilder, final MoSet moSet) {

        // A separate factory so that its read-only rule covers only the linking algorithm,
        // interaction effect, no-risk-free-rate and method editors.
        final JMoEditorFactory methodologiesEditorFactory = new JMoEditorFactory(moSet, this.selectionHandler,
                this.descriptionHandler, this.isRightReadOnly);

        // The lambda reads the last selected approach each time it is evaluated; with no approach
        // selected isArithmetic is false, so these editors count as read-only.
        methodologiesEditorFactory.setReadOnlyFunctor(() -> !isArithmetic());

        this.linkingAlgoCombo = (JMoComboBox) methodologiesEditorFactory.getEditor(CalcOptionType.BRINSON_LINKING_ALGORITHM, false);

        final JMoComboBox investmentStyleCombo = (JMoComboBox) this.editorFactory.getEditor(CalcOptionType.BRINSON_INVESTMENT_STYLE,
                false);
        this.interactionEffectCheckBox = (JMoCheckBox) methodologiesEditorFactory
                .getEditor(CalcOptionType.BRINSON_INTERACTION_EFFECT, false);

        this.contributionDiscrepancyCheckBox = (JMoCheckBox) this.editorFactory
                .getEditor(CalcOptionType.BRINSON_CONTRIBUTION_DISCREPANCY, false);
        this.noRiskFreeRateCheckBox = (JMoCheckBox) methodologiesEditorFactory
                .getEditor(CalcOptionType.EQUITY_NO_RISK_FREE_RATE, false);
        this.brinsonMethodCombo = (JMoComboBox) methodologiesEditorFactory.getEditor(CalcOptionType.BRINSON_METHOD, false);

        // Must run after brinsonMethodCombo and contributionDiscrepancyCheckBox are assigned
        // above, since it uses both.
        createBrinsonArithmeticGeometricPanels();

        final JButton viewClassificationSettingBtn = shortcutBuilder
                .createBucketCalculViewClassificationSettingEquityShortcut();

        final JButton viewOffBenchmarkBetSettingBtn = shortcutBuilder
                .createBucketOffBencharkBetViewClassificationSettingEquityShortcut();

        this.noBenchmarkCurrencyReturnPanel = AlertLabelBuilder.init("equity.noBenchmarkCurrencyReturn").get();
        noBenchmarkCurrencyReturnPanel.setName("noBenchmarkCurrencyReturnPanel");

        // If the re-selection inside the refresh fires an action event, the method combo listener
        // finds offBenchmarkBetCombo still null, which its null check covers.
        refreshEquityMethodPanelComponents(arithmeticMethod, false, false);

        // Must precede createSharedMethodologyOptions, which places this.offBenchmarkBetCombo in
        // its grid.
        this.offBenchmarkBetCombo = createOffBenchmarkBetCombo();

        this.equityAttribMethodPanel = GUIGridPanelBuilder.init()
                .add(this.descriptionHandler.getName(CalcOptionType.BRINSON_METHOD), this.brinsonMethodCombo).newRow()
                .add(this.descriptionHandler.getName(CalcOptionType.BRINSON_LINKING_ALGORITHM), this.linkingAlgoCombo)
                .newRow()
                .add(createSharedMethodologyOptions(investmentStyleCombo, viewClassificationSettingBtn,
                        viewOffBenchmarkBetSettingBtn)
                    , 2).newRow()
                .add(this.interactionEffectCheckBox, 2).newRow()
                .add(this.contributionDiscrepancyCheckBox, 2).newRow()
                .add(this.noRiskFreeRateCheckBox, 2).newRow()
                .add(this.noBenchmarkCurrencyReturnPanel, 2)
                .resizeAllComboBox()
                .getFilledPanel();

        this.equityAttribMethodPanel.setName("arithmeticPanel");
    }

    private JPanel createSharedMethodologyOptions(JMoComboBox investmentStyleCombo,
                                                  JButton viewClassificationSettingBtn,
                                                  JButton viewOffBenchmarkBetSettingBtn) {

        final JPanel alertHierarchicalCompatibilityOptions = AlertLabelBuilder.init("equity.hierarchicMethodCompatibility")
                .get();
        // Stays hidden until the investment style listener below sees the hierarchical style.
        alertHierarchicalCompatibilityOptions.setVisible(false);
        alertHierarchicalCompatibilityOptions.setName("alertHierarchicalMethodCompatibility");

        GUIGridPanelBuilder init = GUIGridPanelBuilder.init();
        if (!this.forSimulation) {
            init.add(AlertLabelBuilder.init("equity.sharedMethodologyOptions").name("alertSharedMethodologyOptions").get(), 4).newRow();
        }
        final JPanel sharedMethodologyOptions = init
                .add(alertHierarchicalCompatibilityOptions, 4).newRow()
                .add(this.descriptionHandler.getName(CalcOptionType.BRINSON_INVESTMENT_STYLE), investmentStyleCombo)
                .add(viewClassificationSettingBtn).insertGlue().newRow()
                .add(this.descriptionHandler.getName(CalcOptionType.BRINSON_OFF_BENCHMARK_BET), this.offBenchmarkBetCombo)
                .add(viewOffBenchmarkBetSettingBtn).insertGlue()
                .resizeAllComboBox().getFilledPanel();


        sharedMethodologyOptions.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(UIManager.getBorder("")),
                        BorderFactory.createEmptyBorder(0, 0, 2, 0)));

        this.selectionHandler.addListener(TInvestmentStyleType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Compares identifiers, so any other style, or a missing id, hides the alert
                // again.
                final boolean isHierarchical = TInvestmentStyleType.MO_HIERARCHICAL.getId().equals(mo.get(TInvestmentStyleType.ID));
                alertHierarchicalCompatibilityOptions.setVisible(isHierarchical && !forSimulation);
            }
        });
        return sharedMethodologyOptions;
    }

    private JMoComboBox createOffBenchmarkBetCombo() {
        final JMoComboBox offBenchmarkBetComboBox = (JMoComboBox) this.editorFactory.getEditor(CalcOptionType.BRINSON_OFF_BENCHMARK_BET, false);
        this.selectionHandler.addListener(TOffBenchmarkBetType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // Only the selection variant of the off-benchmark bet is checked; every other
                // value does nothing.
                if (TOffBenchmarkBetType.MO_SELECTION.getId().equals(mo.get(TOffBenchmarkBetType.ID))) {
                    final ManagedObject optionMo = EquityBrinsonMethodologyPanel.this.selectionHandler
                            .getLastSelectedMo(CalcOptionType.INSTANCE);
                    // With no calc option selected there is no fund-in-fund flag to check, so no
                    // warning is shown.
                    if (optionMo == null) {
                        return;
                    }
                    // The dialog only warns; the chosen off-benchmark bet is kept.
                    if (optionMo.get(CalcOptionType.BRINSON_FUND_IN_FUND)) {
                        JOptionPane.showMessageDialog(EquityBrinsonMethodologyPanel.this,
                                ATRResource.getString("fundInFund.investment.warning"),
                                ATRResource.getString("answer.message.title"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        return offBenchmarkBetComboBox;
    }

    void refreshEquityMethodPanelComponents(final boolean isArithmeticMethod,
                                            final boolean isSingerKarnosky,
                                            final boolean isLocalBrinsonFachler) {
        // Under standard JComboBox behaviour, re-selecting the current item fires an action event.
        // This reruns the combo's action listeners, including NoRiskFreeRateListener.
        final ManagedObject mo = (ManagedObject) this.brinsonMethodCombo.getSelectedItem();
        this.brinsonMethodCombo.setSelectedItem(mo);

        this.brinsonMethodCombo.setEnabled(isArithmeticMethod);
        this.linkingAlgoCombo.setEnabled(isArithmeticMethod);
        this.interactionEffectCheckBox.setEnabled(isArithmeticMethod);
        // Example: arithmetic with Singer-Karnosky or local Brinson-Fachler enables it. Geometric
        // disables it whatever the method, as it disables the three editors above.
        this.contributionDiscrepancyCheckBox.setEnabled(isArithmeticMethod && (isSingerKarnosky || isLocalBrinsonFachler));
        this.noBenchmarkCurrencyReturnPanel.setVisible(isLocalBrinsonFachler);

        // The owner is told on every refresh, including the initial one from
        // createAttribMethodPanel.
        this.componentHandler.updateBenchmarkOfficialNumbers(isArithmeticMethod);
    }

    private void createBrinsonArithmeticGeometricPanels() {
        this.brinsonMethodCombo.addActionListener(e -> {
            // Null while createAttribMethodPanel is still running, because that combo is created
            // after this listener is attached.
            if (EquityBrinsonMethodologyPanel.this.offBenchmarkBetCombo != null) {
                EquityBrinsonMethodologyPanel.this.offBenchmarkBetCombo.setEnabled(true);
            }
            final ManagedObject calcOptionMo = EquityBrinsonMethodologyPanel.this.selectionHandler
                    .getLastSelectedMo(CalcOptionType.INSTANCE);
            // Without a selected calc option the benchmark update is skipped, but the fund-in-fund
            // checkbox is still re-enabled.
            if (calcOptionMo == null) {
                componentHandler.getFundInFundCheckBox().setEnabled(true);
                return;
            }
            // Reads the approach stored on the calc option object itself, not the last selected
            // approach type that isArithmetic uses.
            final boolean isArithmetic = TBrinsonArithmeticVersusGeometricType.MO_ARITHMETIC.getId().equals(calcOptionMo.get(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC));
            componentHandler.updateBenchmarkOfficialNumbers(isArithmetic);
            componentHandler.getFundInFundCheckBox().setEnabled(true);
        });

        // Enabled only when arithmetic and Singer-Karnosky are the last selections; with nothing
        // selected both checks are false.
        this.contributionDiscrepancyCheckBox
                .setEnabled(isArithmetic() && isSingerKarnosky());
    }

    /**
     * Test if the Geometric method is the last selected one.
     *
     * @return true if Geometric is selected, false otherwise.
     */
    public boolean isGeometricSelected() {
        final ManagedObject selectedMo = this.selectionHandler
                .getLastSelectedMo(TBrinsonArithmeticVersusGeometricType.INSTANCE);
        // Compares the selected object itself with the geometric constant, not its id; with no
        // selection the result is false.
        return TBrinsonArithmeticVersusGeometricType.MO_GEOMETRIC.equals(selectedMo);
    }

    private boolean isArithmeticMethod(final Integer methodId) {
        return IntegerUtils.equals(TBrinsonArithmeticVersusGeometricType.MO_ARITHMETIC.getId(), methodId);
    }

    /**
     * False when no approach has been selected yet, which also makes the methodologies editors
     * read-only.
     */
    private boolean isArithmetic() {
        final ManagedObject equityMethodApproachMo = this.selectionHandler
                .getLastSelectedMo(TBrinsonArithmeticVersusGeometricType.INSTANCE);

        return equityMethodApproachMo != null
                && isArithmeticMethod(equityMethodApproachMo
                .get(TBrinsonArithmeticVersusGeometricType.ID));
    }

    /**
     * Both method checks return false until a method type has been selected.
     */
    public boolean isSingerKarnosky() {
        final ManagedObject methodMo = this.selectionHandler.getLastSelectedMo(TBrinsonMethodType.INSTANCE);
        return methodMo != null && TBrinsonMethodType.isSingerAndKarnosky(methodMo.get(TBrinsonMethodType.ID));
    }

    public boolean isLocalBrinsonFachler() {
        final ManagedObject methodMo = this.selectionHandler.getLastSelectedMo(TBrinsonMethodType.INSTANCE);
        return methodMo != null && TBrinsonMethodType.isLocalBrinsonFachler(methodMo.get(TBrinsonMethodType.ID));
    }

    /**
     * Callbacks to the owning panel. The fund-in-fund checkbox is re-enabled on every method combo
     * action. Benchmark official numbers are updated on each refresh, and on method combo actions
     * while a calc option is selected.
     */
    public interface ComponentHandler {

        JMoCheckBox getFundInFundCheckBox();

        void updateBenchmarkOfficialNumbers(boolean isArithmetic);
    }

    /**
     * Keeps the no-risk-free-rate checkbox and the MoSet flag in step for the last selected calc
     * option. A method change sets the box to match local Brinson-Fachler, user toggles are copied
     * to the MoSet, and the box is editable only under Singer-Karnosky.
     */
    private static class NoRiskFreeRateListener implements MoSelectionListener, ActionListener {

        private final MoSet moset;
        private final JMoCheckBox noRiskFreeRateCheckBox;
        private final JMoComboBox brinsonMethodCombo;

        /**
         * Method id of currentMo as last seen; a combo action resets the flag only when the
         * selected method differs from it.
         */
        private Integer methodId;
        /**
         * Calc option being edited; null until the first calc option selection, and actions are
         * ignored until then.
         */
        private ManagedObject currentMo;

        private NoRiskFreeRateListener(final MoSet moset, final JMoCheckBox noRiskFreeRateCheckBox, final JMoComboBox brinsonMethodCombo) {
            this.moset = moset;
            this.noRiskFreeRateCheckBox = noRiskFreeRateCheckBox;
            this.brinsonMethodCombo = brinsonMethodCombo;
            this.brinsonMethodCombo.addActionListener(this);
            this.noRiskFreeRateCheckBox.addActionListener(this);
        }

        @Override
        public void moSelected(ManagedObject mo) {
            if (mo == null) {
                return;
            }
            // Selections of any other object type are ignored.
            if (CalcOptionType.INSTANCE.equals(mo.getObjectType())) {
                this.currentMo = mo;
                this.methodId = mo.get(CalcOptionType.BRINSON_METHOD);
                // setSelected fires no action event, so actionPerformed does not run and the flag
                // is written to the MoSet directly on the next line.
                this.noRiskFreeRateCheckBox.setSelected(mo.get(CalcOptionType.EQUITY_NO_RISK_FREE_RATE));
                this.moset.update(mo.getKey(), CalcOptionType.EQUITY_NO_RISK_FREE_RATE, this.noRiskFreeRateCheckBox.isSelected());

                // Example: for a calc option using local Brinson-Fachler, the checkbox shows its
                // stored flag but stays disabled.
                this.noRiskFreeRateCheckBox.setEnabled(TBrinsonMethodType.isSingerAndKarnosky(this.methodId));
            }
        }

        @Override
        public void mosSelected(ManagedObject[] mos) {

        }

        public void registerInSelectionHandler(MoSelectionHandler selectionHandler) {
            selectionHandler.addListener(CalcOptionType.INSTANCE, this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final ManagedObject mo = (ManagedObject) this.brinsonMethodCombo.getSelectedItem();
            // Nothing to do while the combo is empty or before any calc option has been selected.
            if (mo == null || this.currentMo == null) {
                return;
            }
            // Ignore events while the combo still shows another calc option
            if (!Objects.equals(this.brinsonMethodCombo.getSourceMo(), this.currentMo)) {
                return;
            }
            final Integer currentMethodId = mo.get(TBrinsonMethodType.ID);
            // Example: switching the method from Singer-Karnosky to local Brinson-Fachler checks
            // the box, stores true and then disables it. Switching back unchecks it, stores false
            // and enables it.
            if (!Objects.equals(currentMethodId, this.methodId) && this.brinsonMethodCombo.getActionCommand().equals(e.getActionCommand())) {
                this.methodId = currentMethodId;
                this.noRiskFreeRateCheckBox.setSelected(TBrinsonMethodType.isLocalBrinsonFachler(this.methodId));
                this.moset.update(this.currentMo.getKey(), CalcOptionType.EQUITY_NO_RISK_FREE_RATE, this.noRiskFreeRateCheckBox.isSelected());
            } else if (this.noRiskFreeRateCheckBox.getActionCommand().equals(e.getActionCommand())) {
                this.moset.update(this.currentMo.getKey(), CalcOptionType.EQUITY_NO_RISK_FREE_RATE, this.noRiskFreeRateCheckBox.isSelected());
            }
            // Runs for every event that passes the checks above, so the checkbox stays editable
            // only under Singer-Karnosky.
            this.noRiskFreeRateCheckBox.setEnabled(TBrinsonMethodType.isSingerAndKarnosky(this.methodId));
        }
    }
}
