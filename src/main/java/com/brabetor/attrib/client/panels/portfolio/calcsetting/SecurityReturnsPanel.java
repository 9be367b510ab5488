/*
 * Builds the returns-calculation settings panel and binds it to a calc-option managed object
 * through editors from a JMoEditorFactory. The constructor creates the derivative helper first,
 * then lays out grouped sub-panels: derivative analysis modes, buy-and-hold, local currency
 * valuation, control thresholds and cash-flow weighting. initialiseComponents must be called after
 * construction, with the selected calc option or null, to set which editors are enabled. Combo
 * listeners fetch the last selected calc option from the selection handler to choose info
 * messages. A listener registered on the MoSet keeps the future zero-return and cost-of-carry
 * flags coupled.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.DefaultMoComboRenderer;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.internaltypology.TCurrencyValuationType;
import com.brabetor.metamodel.typology.internaltypology.TDerivativeAnalysisModeType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panneau de configuration des paramètres définissant la méthode de calcul des rendements en sortie du calcul.
 */
class SecurityReturnsPanel extends JPanel {

    /**
     * Source of every field editor on this panel; the same instance is handed to the derivative
     * helper.
     */
    private final JMoEditorFactory editorFactory;

    /**
     * Shared set of managed objects; the derivative helper listens to it and writes back into it
     * to keep two flags consistent.
     */
    private final MoSet moSet;

    /**
     * Supplies field display names for titled borders and labels, and the default stringifier for
     * analysis-mode values.
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Listeners ask this for the last selected calc option each time they fire, so the panel holds
     * no reference of its own to the edited object.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Must be assigned before createLayout runs, because the layout reads the helper's two
     * checkbox fields when building the future panel.
     */
    private final DerivativeAdjustmentConfiguration derivativeAdjustment;

    /**
     * Receives the explanatory message chosen by the currency valuation combo listener.
     */
    private AlertLabel currencyValuationInfoLabel;

    /** Combo box pour la date de fin de la détention (buy and hold) pour les actions. */
    private GUIDateComboBox equityBuyAndHoldEndDateComboBox;

    /**
     * The fields must be assigned before createLayout is called, because the layout and its
     * listeners read them.
     */
    SecurityReturnsPanel(JMoEditorFactory editorFactory, MoSet moSet, MoDescriptionHandler descriptionHandler,
            MoSelectionHandler selectionHandler) {
        this.editorFactory = editorFactory;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        // Created here rather than in createLayout so its checkboxes exist before the future
        // adjustment panel is built.
        this.derivativeAdjustment = new DerivativeAdjustmentConfiguration(editorFactory);

        createLayout();
    }

    /**
     * Sets enabled states from the given calc option; must run after the constructor, since the
     * end-date combo is only assigned during layout.
     */
    void initialiseComponents(ManagedObject calcOptionMo) {
        if (calcOptionMo == null) {
            equityBuyAndHoldEndDateComboBox.setEnabled(false);
        } else {
            // Boolean.TRUE.equals treats a null buy-and-hold flag like false, so a missing value
            // disables the end date instead of failing on unboxing.
            equityBuyAndHoldEndDateComboBox.setEnabled(Boolean.TRUE.equals(calcOptionMo.get(CalcOptionType.BRINSON_BUY_AND_HOLD_MODE)));
        }

        // Passing null is allowed: the helper returns early and leaves its checkboxes as they
        // were.
        derivativeAdjustment.initialiseComponents(calcOptionMo);
    }

    /**
     * Assembles every sub-panel into a two-column grid inside a BorderLayout.
     */
    private void createLayout() {
        // Dérivés
        Insets insets = new Insets(2, 17, 2, 2);
        // The future panel gets both attribution checkboxes and relabels the no-offset mode with
        // the "no_offset_margin" key.
        JPanel futureAdjustementPanel = derivativeAdjustment.createAdjustmentPanel(insets, CalcOptionType.FUTURE_ANALYSIS_MODE,
                derivativeAdjustment.futureZeroReturnCheckBox, "futureDerivativesAnalysisModeLabel",
                derivativeAdjustment.derivativeCostOfCarryCheckBox,
                new DerivativeAnalysisStringifier("no_offset_margin"));
        // The option panel passes null editors, so createAdjustmentPanel adds no attribution
        // section, and it relabels no-offset with the "no_offset_premium" key.
        JPanel optionAdjustementPanel = derivativeAdjustment.createAdjustmentPanel(insets, CalcOptionType.OPTION_ANALYSIS_MODE, null,
                "optionDerivativesAnalysisModeLabel", null, new DerivativeAnalysisStringifier("no_offset_premium"));

        // + Inputs Controls
        JPanel currencyValuationPanel = createCurrencyValuationPanel();
        JPanel buyAndHoldPanel = createBuyAndHoldPanel();
        JPanel limitCaseThresholdPanel = createLimitCaseThresholdPanel();
        JPanel dataInputControlThresholdPanel = createDataInputControlThresholdPanel();
        JPanel dataOutputControlThresholdPanel = createDataOutputControlThresholdPanel();

        // + Calculs de poids (pour cash-flows)
        JPanel ptfCachFlowPanel = GUIGridPanelBuilder.init()
                .addField(editorFactory, CalcOptionType.INTERNAL_CASH_FLOW).newRow()
                .addField(editorFactory, CalcOptionType.EXTERNAL_CASH_FLOW).resizeAllComboBox().getFilledPanel();

        // Titled border separating portfolio-level cash flows from the transaction-level group
        // built next.
        ptfCachFlowPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Portfolio")));

        JPanel transacCachFlowPanel = GUIGridPanelBuilder.init()
                .addField(editorFactory, CalcOptionType.PURCHASE_CASH_FLOW)
                .addField(editorFactory, CalcOptionType.SALE_CASH_FLOW).newRow()
                .addField(editorFactory, CalcOptionType.INCOME_CASH_FLOW)
                .addField(editorFactory, CalcOptionType.FEES_CASH_FLOW).newRow()
                .addField(editorFactory, CalcOptionType.REDEMPTION_CASH_FLOW)
                .addField(editorFactory, CalcOptionType.SUBSCRIPTION_CASH_FLOW).resizeAllComboBox().getFilledPanel();
        transacCachFlowPanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("transaction.level")));

        // BorderLayout lets the filled grid take the whole area in the CENTER position.
        setLayout(new BorderLayout());

        JComponent fiaDataControlPanel = createFiaDataControlPanel();

        // Separators span both columns (width 2); paired panels take one column each, and the two
        // threshold panels span the full width.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init() //
                .add(CalculationSettingPanel.createSeparatorPanel(ATRResource.getString("LaunchDerivatePanel.title")),
                        2).newRow() //
                .add(futureAdjustementPanel, 1).add(optionAdjustementPanel, 1).newRow() //
                .add(buyAndHoldPanel, 1).add(currencyValuationPanel, 1).newRow() //
                .add(limitCaseThresholdPanel, 1).add(fiaDataControlPanel, 1).newRow() //
                .add(dataInputControlThresholdPanel, 2).newRow() //
                .add(dataOutputControlThresholdPanel, 2).newRow() //
                .add(CalculationSettingPanel.createSeparatorPanel(ATRResource.getString("cash.flow.weighting")),
                        2).newRow() //
                .add(ptfCachFlowPanel, 1).add(transacCachFlowPanel, 1);

        add(builder.getFilledPanel(), BorderLayout.CENTER);

        // Component name for this panel, distinct from any visible title.
        setName("Performance");
    }

    /**
     * Single field for the data control template, in its own bordered panel.
     */
    private JComponent createFiaDataControlPanel() {
        JPanel panel = GUIGridPanelBuilder.init().addField(editorFactory, CalcOptionType.FIA_DATA_CONTROL_TEMPLATE).getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fiaDataControls")));
        return panel;
    }

    /**
     * Holds only the internal large cash-flow threshold.
     */
    private JPanel createLimitCaseThresholdPanel() {
        JPanel panel = GUIGridPanelBuilder.init().addField(editorFactory, CalcOptionType.INTERNAL_LARGE_CASH_FLOW)
                .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("limitCaseThreshold.title")));
        return panel;
    }

    /**
     * Two fields per row, with the transaction check precision alone on the last row.
     */
    private JPanel createDataInputControlThresholdPanel() {
        JPanel panel = GUIGridPanelBuilder.init()
                // Seuil de détection des anomalies d'inventaire.
                .addField(editorFactory, CalcOptionType.INVENTORY_CHECK_PRECISION)
                .addField(editorFactory, CalcOptionType.SMS_CHECK_PRECISION).newRow() // Seuil de détection des anomalies d'importation.
                .addField(editorFactory, CalcOptionType.EXTERNAL_LARGE_CASH_FLOW)
                .addField(editorFactory, CalcOptionType.SMS_CHECK_CASH_THRESHOLD).newRow() // Seuil de détection de cashflow importés
                // Seuil de détection des anomalies de transactions.
                .addField(editorFactory, CalcOptionType.TRANSACTION_CHECK_PRECISION).getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dataInputControlThreshold.title")));
        return panel;
    }

    /**
     * Market-movement significance thresholds on the first row, reconciliation threshold on the
     * second.
     */
    private JPanel createDataOutputControlThresholdPanel() {
        JPanel panel = GUIGridPanelBuilder.init()
                // Seuils de significativité des markets movement
                .addField(editorFactory, CalcOptionType.PTF_SIGNIFICANT_RETURN_ELEMENTARY)
                .addField(editorFactory, CalcOptionType.PTF_SIGNIFICANT_RETURN_MONTHLY).newRow().
                // Seuils de significativité de la reconciliation
                addField(editorFactory, CalcOptionType.RETURNS_RECONCILIATION_THRESHOLD) //
                .getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dataOutputControlThreshold.title")));
        return panel;
    }

    /**
     * Builds the currency valuation combo with an info label below it that explains the chosen
     * conversion method.
     */
    private JPanel createCurrencyValuationPanel() {
        JComboBox currencyValuationComboBox = (JComboBox) editorFactory.getEditor(CalcOptionType.CURRENCY_VALUATION,
                false, false);
        currencyValuationInfoLabel = new AlertLabel();
        // The message is chosen from the value stored on the selected calc option, not from the
        // combo's own item; with no selection or an unrecognised value, the label keeps its
        // previous text.
        currencyValuationComboBox.addActionListener(e -> {
            ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
            if (calcOptionMo != null // Devise de base
                    && TCurrencyValuationType.MO_IN_BASE_CURRENCY_ONLY.getId().equals(calcOptionMo.get(CalcOptionType.CURRENCY_VALUATION))) {
                currencyValuationInfoLabel.info(ATRResource.getString("securityLocalCurrencyConversion.base"));
            } else if (calcOptionMo != null // Taux de change calculé
                    && TCurrencyValuationType.MO_COMPUTE_AMOUNTS_IN_LOCAL_CURRENCY.getId()
                    .equals(calcOptionMo.get(CalcOptionType.CURRENCY_VALUATION))) {
                currencyValuationInfoLabel.info(ATRResource.getString("securityLocalCurrencyConversion.compute"));
            } else if (calcOptionMo != null // Taux de change globaux
                    && TCurrencyValuationType.MO_FILL_AMOUNTS_IN_LOCAL_CURRENCY.getId()
                    .equals(calcOptionMo.get(CalcOptionType.CURRENCY_VALUATION))) {
                currencyValuationInfoLabel.info(ATRResource.getString("securityLocalCurrencyConversion.fill"));
            }
        });
        // The info label spans both columns under the name and combo pair.
        JPanel currencyValuationPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(CalcOptionType.CURRENCY_VALUATION), currencyValuationComboBox)
                .newRow() //
                .add(currencyValuationInfoLabel, 2).getFilledPanel();
        currencyValuationPanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("localValuation.title")));
        return currencyValuationPanel;
    }

    /**
     * Stacks the equity and fixed-income buy-and-hold settings, each under its own separator.
     */
    private JPanel createBuyAndHoldPanel() {
        JPanel panel = GUIGridPanelBuilder.init()
                .add(CalculationSettingPanel.createSeparatorPanel(ATRResource.getString("menu.attrib_action"))) //
                .newRow() //
                .add(createEquityBuyAndHoldPanel()).newRow() //
                .add(CalculationSettingPanel.createSeparatorPanel(ATRResource.getString("menu.attrib_taux"))) //
                .newRow() //
                .add(createFixedIncomeBuyAndHoldPanel()).getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("buyAndHoldCalculationMode.title")));

        return panel;
    }

    /**
     * Also assigns equityBuyAndHoldEndDateComboBox, which initialiseComponents later enables or
     * disables.
     */
    private JPanel createEquityBuyAndHoldPanel() {
        JMoCheckBox buyAndHoldCheckBox = (JMoCheckBox) editorFactory.getEditor(CalcOptionType.BRINSON_BUY_AND_HOLD_MODE);
        equityBuyAndHoldEndDateComboBox = (GUIDateComboBox) editorFactory.getEditor(CalcOptionType.BRINSON_BUY_AND_HOLD_END_DATE);
        // Toggling the checkbox enables the end date immediately; initialiseComponents applies the
        // same rule when a calc option is loaded.
        buyAndHoldCheckBox
                .addActionListener(e -> equityBuyAndHoldEndDateComboBox.setEnabled(buyAndHoldCheckBox.isSelected()));
        return GUIGridPanelBuilder.init()
                .add(buyAndHoldCheckBox, new Insets(5, 10, 5, 2))
                .add(new JLabel(ATRResource.getString("until")), new Insets(5, 2, 5, 5))
                .add(equityBuyAndHoldEndDateComboBox).getFilledPanel();
    }

    /**
     * Left inset of 10 matches the equity checkbox indent so both groups line up.
     */
    private JPanel createFixedIncomeBuyAndHoldPanel() {
        return GUIGridPanelBuilder.init()
                .add(editorFactory.getEditor(CalcOptionType.FACTOR_BASED_BUY_AND_HOLD_MODE), 2,
                        new Insets(0, 10, 0, 0))
                .getFilledPanel();
    }

    /**
     * Holds the future zero-return and cost-of-carry checkboxes, builds the future and option
     * analysis-mode panels, and keeps the two flags coupled through a MoSet listener.
     */
    private class DerivativeAdjustmentConfiguration {

        private final JMoCheckBox futureZeroReturnCheckBox;

        /**
         * Same factory instance as the outer panel's.
         */
        private final JMoEditorFactory editorFactory;

        private final JMoCheckBox derivativeCostOfCarryCheckBox;

        /**
         * Creates both checkboxes and registers one update listener for every calc-option change
         * in moSet.
         */
        DerivativeAdjustmentConfiguration(JMoEditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            futureZeroReturnCheckBox = editorFactory.getJMoCheckBox(CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE);
            // Both checkboxes carry the same tooltip text.
            futureZeroReturnCheckBox.setToolTipText(ATRResource.getString("derivativesAnalysisMode.supportedFutures"));

            derivativeCostOfCarryCheckBox = editorFactory.getJMoCheckBox(CalcOptionType.DERIVATIVE_COST_OF_CARRY);
            derivativeCostOfCarryCheckBox.setToolTipText(ATRResource.getString("derivativesAnalysisMode.supportedFutures"));

            // Coupling rule: when one flag is true, the other checkbox is disabled; when one
            // becomes false, the other is forced to false in moSet.
            moSet.addUpdateChangeListener(CalcOptionType.INSTANCE, (calcOptionMo, field, value) -> {
                if (((Object) CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE).equals(field)) {
                    Boolean zeroReturnOnOffsetFuture = calcOptionMo.get(CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE);
                    // Example: ticking zero return gives true, so the cost-of-carry checkbox is
                    // disabled.
                    derivativeCostOfCarryCheckBox.setEnabled(!zeroReturnOnOffsetFuture);
                    // Example: unticking zero return gives false, so cost of carry is also written
                    // as false for the same key.
                    if (BooleanUtils.isFalseOrNull(zeroReturnOnOffsetFuture)) {
                        // Alors DERIVATIVE_COST_OF_CARRY doit être faux
                        SecurityReturnsPanel.this.moSet.update(calcOptionMo.getKey(), CalcOptionType.DERIVATIVE_COST_OF_CARRY, false);
                    }
                } else if (((Object) CalcOptionType.DERIVATIVE_COST_OF_CARRY).equals(field)) {
                    Boolean derivativeCostOfCarry = calcOptionMo.get(CalcOptionType.DERIVATIVE_COST_OF_CARRY);
                    // Mirror of the branch above: a true cost of carry disables the zero-return
                    // checkbox.
                    futureZeroReturnCheckBox.setEnabled(!derivativeCostOfCarry);
                    if (BooleanUtils.isFalseOrNull(derivativeCostOfCarry)) {
                        // Alors ZERO_RETURN_ON_OFFSET_FUTURE doit être faux
                        SecurityReturnsPanel.this.moSet.update(calcOptionMo.getKey(), CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE,
                                false);
                    }
                }
            });
        }

        /**
         * Applies the same enable rule as the listener when a calc option is loaded; both flags
         * are unboxed, so each must hold a value.
         */
        void initialiseComponents(ManagedObject calcOptionMo) {
            if (calcOptionMo == null) {
                return;
            }
            derivativeCostOfCarryCheckBox.setEnabled(!calcOptionMo.get(CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE));
            futureZeroReturnCheckBox.setEnabled(!calcOptionMo.get(CalcOptionType.DERIVATIVE_COST_OF_CARRY));
        }

        /**
         * The derivativeCostOfCarryCheckBox parameter shadows the field; the option panel passes
         * null for it and for zeroReturnEditor.
         */
        private JPanel createAdjustmentPanel(Insets insets, LinkField analysisModeField, JComponent zeroReturnEditor,
                String derivativesAnalysisModeLabelName, JMoCheckBox derivativeCostOfCarryCheckBox,
                MoStringifier moStringifier) {
            // A new label is created per panel, so the future and option panels each show their
            // own message.
            AlertLabel derivativesAnalysisModeAlertLabel = getDerivativesAnalysisModeAlertLabel(
                    derivativesAnalysisModeLabelName);

            // Whether the combo offers an empty choice follows the field's own null rule.
            JComboBox analysisModeCbo = (JComboBox) editorFactory.getEditor(analysisModeField,
                    analysisModeField.isNullAllowed(), false);

            // Permet de remplacer le label du mode d'analyse "Qté d'offset nulle" par "Marge nulle"/"Prime nulle"
            DefaultMoComboRenderer previousRenderer = (DefaultMoComboRenderer) analysisModeCbo.getRenderer();
            // Reuses the factory renderer's model and set, so only item text changes through the
            // supplied stringifier; the cast expects the factory to install a
            // DefaultMoComboRenderer.
            analysisModeCbo.setRenderer(
                    new DefaultMoComboRenderer(previousRenderer.getModel(), previousRenderer.getMoSet(), moStringifier));

            // With no selected calc option, or any mode other than without-offset, the label shows
            // exposure text; the option field uses its own exposure message.
            analysisModeCbo.addActionListener(e -> {
                ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
                if (calcOptionMo != null && TDerivativeAnalysisModeType.isAnalysisWithoutOffsetMode(
                        calcOptionMo.get(analysisModeField))) {
                    derivativesAnalysisModeAlertLabel
                            .info(ATRResource.getString("derivativesAnalysisMode.valuation"));
                } else {
                    String label = ATRResource.getString("derivativesAnalysisMode.exposure");
					if (Objects.equals(analysisModeField, CalcOptionType.OPTION_ANALYSIS_MODE)) {
						label = ATRResource.getString("derivativesAnalysisMode.option.exposure");
					}
                    derivativesAnalysisModeAlertLabel.info(label);
                }
            });

            // Combo on the first row and its info label on the second, both with the caller's
            // indent.
            GUIGridPanelBuilder analysisModePanelBuilder = GUIGridPanelBuilder.init().add(analysisModeCbo, insets)
                    .newRow()
                    .add(GUIGridPanelBuilder.init().add(derivativesAnalysisModeAlertLabel).getFilledPanel(), insets);
            // The attribution section is added only when both editors are given, which in this
            // class is the future panel.
            if (zeroReturnEditor != null && derivativeCostOfCarryCheckBox != null) {
                analysisModePanelBuilder
                        .insertSeparator(ATRResource.getString("calcOption.attribution.setting")).newRow()
                        .add(zeroReturnEditor, insets).newRow().add(derivativeCostOfCarryCheckBox, insets);
            }

            JPanel analysisModePanel = analysisModePanelBuilder.getFilledPanel();
            // Border title is the analysis-mode field's display name.
            analysisModePanel.setBorder(
                    BorderFactory.createTitledBorder(descriptionHandler.getName(analysisModeField)));
            return analysisModePanel;
        }

        /**
         * Names the label with the given string and starts it on the exposure message, matching
         * the listener's fallback branch.
         */
        private AlertLabel getDerivativesAnalysisModeAlertLabel(String infoLabelName) {
            AlertLabel derivativesAnalysisModeInfoLabel = new AlertLabel();
            derivativesAnalysisModeInfoLabel.setName(infoLabelName);
            // par défaut en exposition
            derivativesAnalysisModeInfoLabel.info(ATRResource.getString("derivativesAnalysisMode.exposure"));
            return derivativesAnalysisModeInfoLabel;
        }
    }

    /**
     * Renders analysis-mode values with the default text, except that the no-offset mode is shown
     * under a caller-chosen translation key.
     */
    private class DerivativeAnalysisStringifier implements MoStringifier {

        private final MoStringifier defaultStringifier;

        private final String noOffsetLabelKey;

        DerivativeAnalysisStringifier(String labelKey) {
            // Default rendering comes from the description handler for the analysis-mode type.
            this.defaultStringifier = descriptionHandler.getStringifier(TDerivativeAnalysisModeType.INSTANCE);
            this.noOffsetLabelKey = labelKey;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // The default text is computed first and returned for every value except null and
            // no-offset.
            String stringified = defaultStringifier.toString(mo, moSet);
            if (mo == null) {
                // A null item, such as an empty combo entry, renders as an empty string.
                return "";
            } else {
                // Example: in the future combo, the no-offset item is rendered as the translation
                // of "no_offset_margin" for the set's current locale, under the item's type name.
                if (mo.get(TDerivativeAnalysisModeType.ID).equals(TDerivativeAnalysisModeType.MO_NO_OFFSET.getId())) {
                    ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
                    return resource.translate(mo.getObjectType().getName(), noOffsetLabelKey);
                } else {
                    return stringified;
                }
            }
        }
    }
}
