/*
 * Builds the Swing form for mixed-source analytics generation: four indicator-kind check boxes, a
 * single-date or multi-date choice, and begin and end date pickers. It runs in two modes. In
 * workflow mode the initial states come from prompt records in a MoSet, and each user toggle is
 * written back to that set as "true" or "false"; the date pickers are not added to the layout. In
 * standalone mode everything starts from fixed defaults, toggles persist nothing, and callers read
 * the dates and flags through the package-private getters. createLayout must create the radio
 * buttons first, because the begin-date label text depends on which one is selected.
 */
package com.brabetor.client.datamgt.integration.mixedsources;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.workflow.MixedSourcesAnalyticsGenerationPanelBuilder.ParametersKey;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

public class MixedSourcesAnalyticsGenerationParameterPanel extends JPanel {

    /**
     * Initial states are captured once in the constructors and applied when the components are
     * built; afterwards the components themselves hold the live state.
     */
    private final boolean isUserDefinedSelectedAtInitialization;
    private final boolean isKeyRateSelectedAtInitialization;
    private final boolean isQuoteSelectedAtInitialization;
    private final boolean isIndicatorSelectedAtInitialization;
    private final boolean isMultiDatesSelectedAtInitialization;
    /**
     * Callbacks invoked when the matching control changes; in workflow mode they update the stored
     * prompt value, otherwise they are no-ops.
     */
    private final OnSelectionFunctor userDefinedIndicatorFunctor;
    private final OnSelectionFunctor keyRateFunctor;
    private final OnSelectionFunctor quoteFunctor;
    private final OnSelectionFunctor indicatorFunctor;
    private final OnSelectionFunctor isMultiDatesFunctor;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * When true, the date combos are created and kept up to date but never placed in the panel.
     */
    private final boolean isWorkflow;
    private JRadioButton singleDateRadioButton;
    private GUIDateComboBox beginDateComboBox;
    private GUIDateComboBox endDateComboBox;
    private JCheckBox userDefinedIndicatorCheckBox;
    private JCheckBox keyRateCheckBox;
    private JCheckBox quoteCheckBox;
    private JCheckBox indicatorCheckBox;
    private JLabel beginDateComboBoxLabel;
    private JLabel endDateComboBoxLabel;

    /**
     * Each prompt follows the same three steps: build its key from the set and task parameter id,
     * read the stored VALUE (falling back to the key's default selection), and keep a callback
     * that writes the new state back under the same key. The keys are captured by the lambdas, so
     * later writes go to the same prompt records that were read here.
     */
    public MixedSourcesAnalyticsGenerationParameterPanel(MoDescriptionHandler descriptionHandler, MoSet moSet, Integer taskParamId) {
        super(new BorderLayout());

        // initialize keyRate prompt
        Key keyRateKey = ParametersKey.KeyRates.createPrompKey(moSet, taskParamId);
        // getBooleanValue receives the stored value together with the prompt's own default, so a
        // prompt with no stored value starts in its default state rather than simply unticked.
        this.isKeyRateSelectedAtInitialization = BooleanUtils.getBooleanValue(moSet.getMo(keyRateKey).get(WFTaskPromptType.VALUE),
                ParametersKey.KeyRates.isDefaultSelection());
        // The boolean is stored as its String form, so a later read through getBooleanValue sees
        // "true" or "false".
        this.keyRateFunctor = isSelected -> moSet.update(keyRateKey, WFTaskPromptType.VALUE, String.valueOf(isSelected));

        // initialize quotes prompt
        Key quoteKey = ParametersKey.Quotes.createPrompKey(moSet, taskParamId);
        this.isQuoteSelectedAtInitialization = BooleanUtils.getBooleanValue(moSet.getMo(quoteKey).get(WFTaskPromptType.VALUE),
                ParametersKey.Quotes.isDefaultSelection());
        this.quoteFunctor = isSelected -> moSet.update(quoteKey, WFTaskPromptType.VALUE, String.valueOf(isSelected));

        // initialize user defined indicators prompt
        Key userDefinedIndicatorKey = ParametersKey.UserDefinedIndicator.createPrompKey(moSet, taskParamId);
        this.isUserDefinedSelectedAtInitialization= BooleanUtils.getBooleanValue(moSet.getMo(userDefinedIndicatorKey).get(WFTaskPromptType.VALUE),
                ParametersKey.UserDefinedIndicator.isDefaultSelection());
        this.userDefinedIndicatorFunctor = isSelected -> moSet.update(userDefinedIndicatorKey, WFTaskPromptType.VALUE, String.valueOf(isSelected));

        // initialize indicators prompt
        Key indicatorKey = ParametersKey.Indicator.createPrompKey(moSet, taskParamId);
        this.isIndicatorSelectedAtInitialization = BooleanUtils.getBooleanValue(moSet.getMo(indicatorKey).get(WFTaskPromptType.VALUE),
                ParametersKey.Indicator.isDefaultSelection());
        this.indicatorFunctor = isSelected -> moSet.update(indicatorKey, WFTaskPromptType.VALUE, String.valueOf(isSelected));

        // initialize multi-dates prompt
        Key isMultiDatesKey = ParametersKey.MultiDate.createPrompKey(moSet, taskParamId);
        this.isMultiDatesSelectedAtInitialization = BooleanUtils.getBooleanValue(moSet.getMo(isMultiDatesKey).get(WFTaskPromptType.VALUE),
                ParametersKey.MultiDate.isDefaultSelection());
        this.isMultiDatesFunctor = isSelected -> moSet.update(isMultiDatesKey, WFTaskPromptType.VALUE, String.valueOf(isSelected));

        this.descriptionHandler = descriptionHandler;
        this.isWorkflow = true;
        createLayout(moSet.getCurrentLocale());
    }

    /**
     * Standalone defaults: all indicator kinds ticked and single-date mode, with no-op callbacks,
     * so toggling controls changes only the form and not any stored data.
     */
    MixedSourcesAnalyticsGenerationParameterPanel(Locale locale, MoDescriptionHandler descriptionHandler) {
        super(new BorderLayout());
        this.isUserDefinedSelectedAtInitialization = true;
        this.isKeyRateSelectedAtInitialization = true;
        this.isQuoteSelectedAtInitialization = true;
        this.isIndicatorSelectedAtInitialization = true;
        this.isMultiDatesSelectedAtInitialization = false;
        this.userDefinedIndicatorFunctor = OnSelectionFunctor.NULL;
        this.keyRateFunctor = OnSelectionFunctor.NULL;
        this.quoteFunctor = OnSelectionFunctor.NULL;
        this.indicatorFunctor = OnSelectionFunctor.NULL;
        this.isMultiDatesFunctor = OnSelectionFunctor.NULL;
        this.descriptionHandler = descriptionHandler;
        this.isWorkflow = false;
        createLayout(locale);
    }

    /**
     * The sequence matters: the components are created, placed in the grid, set to their initial
     * states, and only then given listeners. getBeginDateLabel reads singleDateRadioButton, so
     * createDatesRadioButtons must run before initializeDatesComponents.
     */
    private void createLayout(Locale locale) {
        final JRadioButton multiDatesRadioButton = createDatesRadioButtons();

        createBeginDateComboBox(locale);
        createEndDateComboBox(locale);
        createIndicatorsCheckboxes();

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .insertSizedSeparator(ATRResource.getString("options"), 4)
                    .add(userDefinedIndicatorCheckBox).add(keyRateCheckBox)
                    .newRow()
                    .add(quoteCheckBox).add(indicatorCheckBox)
                .newRow()
                    .insertSizedSeparator(ATRResource.getString("periods"), 4)
                    .add(singleDateRadioButton).add(multiDatesRadioButton);

        // This runs after createDatesRadioButtons forced single-date selection, so the initial
        // multi-date flag overrides that default and decides which label text and end-date
        // visibility apply.
        initializeDatesComponents(multiDatesRadioButton);

        // In workflow mode the grid holds only the option check boxes and the period radio
        // buttons.
        if (!isWorkflow) {
            addDatesComboBoxes(builder);
        }

        JPanel panel = builder.getFilledPanel();

        // Listeners are attached after the initial states are set, so setting up the form does not
        // pass through the callbacks.
        addListeners(multiDatesRadioButton);

        panel.setName("mainPanel");
        add(panel, BorderLayout.CENTER);

    }



    private void addDatesComboBoxes(GUIGridPanelBuilder builder) {
        // add dates controls
        builder.newRow()
            .add(beginDateComboBoxLabel).add(beginDateComboBox, 4)
        .newRow()
            .add(endDateComboBoxLabel).add(endDateComboBox, 4);
    }

    private void initializeDatesComponents(final JRadioButton multiDatesRadioButton) {
        // The two buttons share a group and are set to opposite values, so exactly one of them
        // reflects the initial flag.
        singleDateRadioButton.setSelected(!isMultiDatesSelectedAtInitialization);
        multiDatesRadioButton.setSelected(isMultiDatesSelectedAtInitialization);
        // initialize labels and visibility
        endDateComboBox.setVisible(isMultiDatesSelectedAtInitialization);
        endDateComboBoxLabel.setVisible(isMultiDatesSelectedAtInitialization);
        beginDateComboBoxLabel.setText(getBeginDateLabel());
    }

    @NotNull
    private JRadioButton createDatesRadioButtons() {
        singleDateRadioButton = new JRadioButton(ATRResource.getString("attribution.launch.single.date"));
        JRadioButton multiDatesRadioButton = new JRadioButton(ATRResource.getString("attribution.launch.multi.dates"));
        singleDateRadioButton.setName("singleDateRadioButton");
        multiDatesRadioButton.setName("multiDatesRadioButton");

        // group the radio buttons.
        final ButtonGroup actionRadioGroup = new ButtonGroup();
        actionRadioGroup.add(singleDateRadioButton);
        actionRadioGroup.add(multiDatesRadioButton);
        // Single date is the default selection here; initializeDatesComponents later replaces it
        // with the configured initial state.
        singleDateRadioButton.setSelected(true);
        return multiDatesRadioButton;
    }

    private void createIndicatorsCheckboxes() {
        // The check box is built as ticked and then set to the initial flag, so the flag decides
        // the final state; its label comes from the type's description name.
        userDefinedIndicatorCheckBox = new JCheckBox(descriptionHandler.getName(InstrFreeIndicatorsType.INSTANCE), true);
        userDefinedIndicatorCheckBox.setName("userDefinedIndicatorCheckBox");
        userDefinedIndicatorCheckBox.setSelected(isUserDefinedSelectedAtInitialization);

        keyRateCheckBox = new JCheckBox(descriptionHandler.getName(KeyRatesType.INSTANCE), true);
        keyRateCheckBox.setName("keyRateCheckBox");
        keyRateCheckBox.setSelected(isKeyRateSelectedAtInitialization);

        quoteCheckBox = new JCheckBox(descriptionHandler.getName(QuoteType.INSTANCE), true);
        quoteCheckBox.setName("quoteCheckBox");
        quoteCheckBox.setSelected(isQuoteSelectedAtInitialization);

        indicatorCheckBox = new JCheckBox(descriptionHandler.getName(InstrumentIndicatorsType.INSTANCE), true);
        indicatorCheckBox.setName("indicatorCheckBox");
        indicatorCheckBox.setSelected(isIndicatorSelectedAtInitialization);
    }

    private void createEndDateComboBox(Locale locale) {
        endDateComboBox = new GUIDateComboBox(locale);
        // Both pickers start at the current date, so a launch made without changing them covers
        // today in either mode.
        endDateComboBox.setDate(new Date());
        endDateComboBox.setName("endDateComboBox");

        endDateComboBoxLabel = new JLabel(ATRResource.getString("endDate"));
        endDateComboBoxLabel.setName("endDateComboBoxLabel");
    }

    private void createBeginDateComboBox(Locale locale) {
        beginDateComboBox = new GUIDateComboBox(locale);
        beginDateComboBox.setDate(new Date());
        beginDateComboBox.setName("beginDateComboBox");

        // The label starts empty; its text is set by initializeDatesComponents and updated
        // whenever the period choice changes.
        beginDateComboBoxLabel = new JLabel();
        beginDateComboBoxLabel.setName("beginDateComboBoxLabel");
    }


    /**
     * Each check box forwards its new state to its callback, so in workflow mode every click
     * updates the stored prompt right away.
     */
    private void addListeners(final JRadioButton multiDatesRadioButton) {
        userDefinedIndicatorCheckBox.addActionListener(e -> userDefinedIndicatorFunctor.select(userDefinedIndicatorCheckBox.isSelected()));

        keyRateCheckBox.addActionListener(e -> keyRateFunctor.select(keyRateCheckBox.isSelected()));

        quoteCheckBox.addActionListener(e -> quoteFunctor.select(quoteCheckBox.isSelected()));

        indicatorCheckBox.addActionListener(e -> indicatorFunctor.select(indicatorCheckBox.isSelected()));

        singleDateRadioButton.addActionListener(e -> {
            // The computed value is true only when single date is not selected, so clicking the
            // single-date button hides the end-date controls and records multi-dates as false. The
            // label text is refreshed from the current selection.
            boolean isSingleDateSelected = !singleDateRadioButton.isSelected();
            endDateComboBox.setVisible(isSingleDateSelected);
            endDateComboBoxLabel.setVisible(isSingleDateSelected);
            isMultiDatesFunctor.select(isSingleDateSelected);
            beginDateComboBoxLabel.setText(getBeginDateLabel());
        });
        // Clicking the multi-date button shows the end-date controls, records multi-dates as true,
        // and switches the label to the begin-date text.
        multiDatesRadioButton.addActionListener(e -> {
            boolean isLocalMultiDatesSelected = multiDatesRadioButton.isSelected();
            endDateComboBox.setVisible(isLocalMultiDatesSelected);
            endDateComboBoxLabel.setVisible(isLocalMultiDatesSelected);
            isMultiDatesFunctor.select(isLocalMultiDatesSelected);
            beginDateComboBoxLabel.setText(getBeginDateLabel());
        });
    }

    /**
     * The picker's date is returned unchanged; commit rejects a null value.
     */
    Date getBeginDate() {
        return beginDateComboBox.getDate();
    }

    /**
     * In single-date mode the begin date is reused as the end date, so the range has a length of
     * zero and the order check in commit always passes.
     */
    Date getEndDate() {
        if (singleDateRadioButton.isSelected()) {
            return getBeginDate();
        } else {
            return endDateComboBox.getDate();
        }
    }

    boolean isUserDefinedIndicatorSelected() {
        return userDefinedIndicatorCheckBox.isSelected();
    }

    boolean isKeyRateSelected() {
        return keyRateCheckBox.isSelected();
    }

    boolean isQuoteSelected() {
        return quoteCheckBox.isSelected();
    }

    boolean isIndicatorSelected() {
        return indicatorCheckBox.isSelected();
    }

    public interface OnSelectionFunctor {
        /**
         * A shared do-nothing callback used by the standalone constructor so the listeners can
         * call select without checking for null.
         */
        OnSelectionFunctor NULL =isSelected -> {};
        void select(boolean isSelected);
    }

    private String getBeginDateLabel() {
        // The label reads "Date" when one date is used and "begin_date" when a range is chosen,
        // using those keys in the resource bundle.
        return ATRResource.getString(singleDateRadioButton.isSelected() ? "Date" : "begin_date");
    }

}
