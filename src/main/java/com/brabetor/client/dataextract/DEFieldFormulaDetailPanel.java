/*
 * Builds the Swing detail panel that shows and edits the formula of one selected-field object held
 * in the shared MoSet. A top-level card layout picks one of three cards: no formula, system
 * formula, or user formula. The user-formula card has its own card layout that switches between a
 * free SQL editor and an aggregation builder. The aggregation builder composes "FUNCTION(DISTINCT
 * VAR)" and writes it back on Apply. updateWithSelection must be called with the current field
 * before the aggregation listeners write anything, and the isInitialisation flag stops the panel's
 * own fills from being treated as user edits.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.field.syntaxhighlight.SQLStyleUpdater;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxAggregationModeType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.resources.IconsResource;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Card container whose cards are keyed by the three constants below; gfxFormatSelectedFieldMo is
 * the field every edit in this panel writes to.
 */
class DEFieldFormulaDetailPanel extends JPanel {

    /**
     * Card names for formulaCardLayout; the nested layout uses the literal names
     * "CUSTOM_USER_FORMULA" and "AGGREGATION_USER_FORMULA", and those same literals are what Apply
     * stores as EDITABLE_FORMULA_MODE.
     */
    private static final String NO_FORMULA = "NO_FORMULA";
    private static final String USER_FORMULA = "USER_FORMULA";
    private static final String SYSTEM_FORMULA = "SYSTEM_FORMULA";

    /**
     * Inserted right after the opening parenthesis and followed by a space, giving for example
     * "COUNT(DISTINCT VAR_0)".
     */
    private static final String SQL_DISTINCT = "DISTINCT";
    /**
     * Generated variable names are this prefix plus a counter: VAR_0, VAR_1 and so on.
     */
    private static final String VARIABLE_PREFIX = "VAR_";

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * The context's shared selection handler; the formula editor, type combo and distinct check
     * box are built against it, and its last selected field is the target of the mode Apply
     * button.
     */
    private final MoSelectionHandler selectionHandler;
    private final boolean readOnly;
    private final CardLayout formulaCardLayout = new CardLayout();
    private final CardLayout userFormulaCardLayout = new CardLayout();
    private final JMoEditorFactory editorFactory;
    private JMoComboBox aggregationRelatedFieldCombo;
    private JTextField variableNameTextField;
    private JMoComboBox formulaAggregationModeCombo;
    /**
     * Null until updateWithSelection is first called; the radio buttons and the mode combo skip
     * their writes while it is null.
     */
    private ManagedObject gfxFormatSelectedFieldMo;
    private JMoCheckBox isDistinctCheckBox;
    private JPanel userFormulaCardLayoutPanel;
    /**
     * Raised while the panel fills its own editors, so changeFormulaPanel and updateUserFormula
     * ignore the events that the fill fires.
     */
    private boolean isInitialisation = false;
    private JTextField aggregationFormulaTextField;
    /**
     * Built on localSelectionHandler instead of the context's handler, so the mode and
     * related-field combos report their selections only to this panel's listeners.
     */
    private final JMoEditorFactory localEditorFactory;
    private final MoSelectionHandler localSelectionHandler;
    /**
     * Inner card name last picked with a radio button; null until one is picked, and persisted
     * only when the mode Apply button is pressed.
     */
    private String currentMode;

    /**
     * Every field used by the builders must be assigned before createLayout, since the builders
     * read moSet, the handlers and both editor factories.
     */
    DEFieldFormulaDetailPanel(MoPanelContext panelContext, JMoEditorFactory editorFactory) {
        moSet = panelContext.getMoSet();
        descriptionHandler = panelContext.getDescriptionHandler();
        this.selectionHandler = panelContext.getSelectionHandler();
        this.localSelectionHandler = new MoSelectionHandler();
        this.readOnly = panelContext.isReadOnly();
        this.editorFactory = editorFactory;
        this.localEditorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, readOnly);
        createLayout();
    }

    void updateWithSelection(ManagedObject gfxFormatSelectedFieldMo) {
        this.gfxFormatSelectedFieldMo = gfxFormatSelectedFieldMo;
        // Selecting the stored group-by function in the local handler first lets the
        // aggregation-mode listener set the distinct check box before any card is shown.
        ManagedObject targetMo = DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION.findTargetMo(moSet, gfxFormatSelectedFieldMo);
        localSelectionHandler.forceSelectOrClear(targetMo, DEGfxAggregationModeType.INSTANCE);

        Boolean isUserFormula = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA);
        Boolean isSystemFormula = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_SYSTEM_FORMULA);
        // A null IS_USER_FORMULA counts as a user formula: only an explicit false leads to the
        // system or no-formula cards. For example, false with IS_SYSTEM_FORMULA true shows
        // SYSTEM_FORMULA, and false with it false or null shows NO_FORMULA.
        if ((isUserFormula != null) && (!Boolean.TRUE.equals(isUserFormula))) {
            if (Boolean.TRUE.equals(isSystemFormula)) {
                formulaCardLayout.show(this, SYSTEM_FORMULA);
            } else {
                formulaCardLayout.show(this, NO_FORMULA);
            }
        } else {
            formulaCardLayout.show(this, USER_FORMULA);
            if (!DEGfxFormatSelectedFieldType.isAggregatedFormula(gfxFormatSelectedFieldMo)) {
                initCustomUserFormulaPanel();
            } else {
                initAggregationFormulaPanel(gfxFormatSelectedFieldMo);
            }
        }
    }

    /**
     * Only switches the inner card; the flag is raised so that any event this fires is not taken
     * as a mode change.
     */
    private void initCustomUserFormulaPanel() {
        isInitialisation = true;
        userFormulaCardLayout.show(userFormulaCardLayoutPanel, "CUSTOM_USER_FORMULA");
        isInitialisation = false;
    }

    private void initAggregationFormulaPanel(ManagedObject gfxFormatSelectedFieldMo) {
        // Listeners are paused and the flag is raised for the whole fill, so setting the combos,
        // check box and text fields programmatically does not rebuild or reset the formula.
        moSet.pauseListeners();
        isInitialisation = true;
        String aggregatedFieldVariableName = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME);
        Integer formulaGroupByFunction = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION);
        userFormulaCardLayout.show(userFormulaCardLayoutPanel, "AGGREGATION_USER_FORMULA");
        // The related field is found by the stored variable name; if no field matches, the combo
        // and the variable text field are cleared.
        ManagedObject relatedFieldMo = getRelatedFieldMo(aggregatedFieldVariableName);
        aggregationRelatedFieldCombo.setSelectedItem(relatedFieldMo);
        variableNameTextField.setText(relatedFieldMo != null ? relatedFieldMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME) : null);
        ManagedObject aggregationModeMo = moSet.findMoByIntId(DEGfxAggregationModeType.INSTANCE, formulaGroupByFunction);
        formulaAggregationModeCombo.setSelectedItem(aggregationModeMo);
        isDistinctCheckBox.setSelected(gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_DISTINCT));
        aggregationFormulaTextField.setText(gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.USER_FORMULA));
        isInitialisation = false;
        moSet.resumeListeners();
    }

    /**
     * Returns the first field whose VARIABLE_NAME equals the given name, or null when none does.
     */
    private ManagedObject getRelatedFieldMo(String aggregatedFieldVariableName) {
        return moSet.find(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.VARIABLE_NAME, aggregatedFieldVariableName).getFirstOrNull();
    }

    private void createLayout() {
        // Each card is wrapped in a scroll pane; the system-formula card holds only the variable
        // warning label, spanning two grid columns.
        setLayout(formulaCardLayout);
        JLabel warningLabel2 = new JLabel(ATRResource.getString("data.extract.formula.variable"));
        JPanel noFormulaPanel = createNoFormulaPanel();
        JPanel withFormulaPanel = createWithFormulaPanel();
        JPanel systemFormula = GUIGridPanelBuilder.init().add(warningLabel2, 2).getFilledPanel();
        add(new JScrollPane(noFormulaPanel), NO_FORMULA);
        add(new JScrollPane(withFormulaPanel), USER_FORMULA);
        add(new JScrollPane(systemFormula), SYSTEM_FORMULA);
    }

    private JPanel createNoFormulaPanel() {
        return new JPanel();
    }

    /**
     * Builds the user-formula card: a mode picker (label, radio buttons, Apply) above the nested
     * custom/aggregation card panel, with a warning label in between.
     */
    private JPanel createWithFormulaPanel() {
        JPanel customUserFormulaPanel = createCustomUserFormulaPanel();
        JPanel aggregationUserFormulaPanel = createAggregationUserFormulaPanel();
        userFormulaCardLayoutPanel = new JPanel(userFormulaCardLayout);
        userFormulaCardLayoutPanel.setBorder(new TitledBorder(ATRResource.getString("formula")));
        userFormulaCardLayoutPanel.add(new JScrollPane(customUserFormulaPanel), "CUSTOM_USER_FORMULA");
        userFormulaCardLayoutPanel.add(new JScrollPane(aggregationUserFormulaPanel), "AGGREGATION_USER_FORMULA");

        JButton validateChoice = new JButton(ATRResource.getString("Apply"), IconsResource.getImageIcon("button.ok.icon"));
        validateChoice.setName("applyFormulaType");
        // Each radio reacts only to becoming selected; it switches the inner card through
        // changeFormulaPanel and enables Apply, which stays disabled until a choice is made.
        GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory, new FlowLayout(FlowLayout.LEFT))
                .addRadioButton(ATRResource.getString("custom"), isSelected -> {
                    if (isSelected) {
                        changeFormulaPanel("CUSTOM_USER_FORMULA");
                        validateChoice.setEnabled(true);
                    }
                })
                .addRadioButton(ATRResource.getString("aggregation"), isSelected -> {
                    if (isSelected) {
                        changeFormulaPanel("AGGREGATION_USER_FORMULA");
                        validateChoice.setEnabled(true);
                    }
                });

        JLabel warningLabel = new JLabel(ATRResource.getString("data.extract.formula.variable"));
        // Built with no radio preselected and hidden at first; the selection listener below
        // decides when it appears.
        JPanel radioButtonFormulaPanel = radioButtonPanelBuilder.getPanelWithoutSelection();
        radioButtonFormulaPanel.setVisible(false);
        JLabel label = new JLabel(ATRResource.getString("workflow.graph.mode"));
        // Stores the chosen mode on the field last selected in the shared handler, then hides the
        // picker and reveals the formula cards.
        validateChoice.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(DEGfxFormatSelectedFieldType.INSTANCE);
                moSet.update(selectedMo.getKey(), DEGfxFormatSelectedFieldType.EDITABLE_FORMULA_MODE, currentMode);
                showHideModeSelection(warningLabel, validateChoice, label, false, radioButtonFormulaPanel);
            }
        });
        JPanel withFormulaPanel = GUIGridPanelBuilder.init()
                .add(label)
                .add(radioButtonFormulaPanel).newRow()
                .add(validateChoice).newRow()
                .add(warningLabel, 2).newRow()
                .add(userFormulaCardLayoutPanel, 2)
                .getFilledPanel();
        // On every non-null field selection the radios are cleared and the picker is shown only
        // when the field has no EDITABLE_FORMULA_MODE yet; otherwise the warning and formula cards
        // are shown.
        selectionHandler.addListener(DEGfxFormatSelectedFieldType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
            radioButtonPanelBuilder.getButtonGroup().clearSelection();
            String formulaMode = mo.get(DEGfxFormatSelectedFieldType.EDITABLE_FORMULA_MODE);
            showHideModeSelection(warningLabel, validateChoice, label, formulaMode == null, radioButtonFormulaPanel);
        });
        withFormulaPanel.setName("withFormulaPanel");
        // The custom SQL card is the default inner card until updateWithSelection chooses
        // otherwise.
        userFormulaCardLayout.show(userFormulaCardLayoutPanel, "CUSTOM_USER_FORMULA");
        return withFormulaPanel;
    }

    /**
     * With show true, the mode label, radios and Apply are visible while the warning and formula
     * cards are hidden; with false, the reverse. Apply is always disabled here and becomes enabled
     * again only through a radio selection.
     */
    private void showHideModeSelection(JLabel warningLabel, JButton validateChoiceButton, JLabel label,
            boolean show, JPanel radioButtonFormulaPanel) {
        label.setVisible(show);
        radioButtonFormulaPanel.setVisible(show);
        validateChoiceButton.setEnabled(false);
        validateChoiceButton.setVisible(show);
        warningLabel.setVisible(!show);
        userFormulaCardLayoutPanel.setVisible(!show);
    }

    /**
     * Ignored until a field is set and while a fill is running; otherwise it records the mode,
     * switches the inner card and clears the aggregation editors so no values from the previous
     * choice remain visible.
     */
    private void changeFormulaPanel(String name) {
        if ((gfxFormatSelectedFieldMo != null) && (!isInitialisation)) {
            currentMode = name;
            userFormulaCardLayout.show(userFormulaCardLayoutPanel, name);
            resetFormulaFields();
        }
    }

    private void resetFormulaFields() {
        // Clears only the aggregation builder's editors; the custom SQL editor is left untouched.
        aggregationFormulaTextField.setText(null);
        aggregationRelatedFieldCombo.setSelectedItem(null);
        formulaAggregationModeCombo.setSelectedItem(null);
        isDistinctCheckBox.setSelected(false);
        variableNameTextField.setText(null);
    }

    // ------------------------------------------------------------
    // -- custom user formula panel
    // ------------------------------------------------------------

    private JPanel createCustomUserFormulaPanel() {
        // Both editors come from shared-handler sources, so they show and edit TYPE_ID and
        // USER_FORMULA of the field selected in the context.
        JComboBox typeCombo = (JComboBox) editorFactory.getEditor(DEGfxFormatSelectedFieldType.TYPE_ID, false);
        Dimension descriptionDimension = new Dimension(350, 200);
        JMoStyledTextPane formulaEditor = new JMoStyledTextPane(DEGfxFormatSelectedFieldType.USER_FORMULA,
                moSet, selectionHandler, descriptionHandler, readOnly, new SQLStyleUpdater(14, false));
        JScrollPane editorPane = new JScrollPane(formulaEditor);
        JComponentUtils.resizeComponent(editorPane, descriptionDimension);
        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(DEGfxFormatSelectedFieldType.TYPE_ID), typeCombo).newRow()
                .add(descriptionHandler.getName(DEGfxFormatSelectedFieldType.USER_FORMULA), editorPane)
                .getFilledPanel();
        panel.setName("customUserFormulaPanel");
        return panel;
    }

    // ------------------------------------------------------------
    // -- aggregation user formula panel
    // ------------------------------------------------------------

    private JPanel createAggregationUserFormulaPanel() {
        // Both text fields are read-only; only the panel's code changes them, from the related
        // field and from the composed formula.
        variableNameTextField = JMoEditorFactory.getJTextFieldReadOnly("variableNameTextField");
        aggregationFormulaTextField = JMoEditorFactory.getJTextFieldReadOnly("aggregationFormulaTextField");
        isDistinctCheckBox = createIsDistinctCheckBox();
        formulaAggregationModeCombo = createFormulaAggregationModeCombo();
        aggregationRelatedFieldCombo = createAggregationRelatedFieldCombo();
        // With no mode selected the distinct box is disabled and cleared. MIN or MAX also disable
        // and clear it and store IS_DISTINCT false on the current field. Any other mode enables
        // the box and keeps its current value.
        localSelectionHandler.addListener(DEGfxAggregationModeType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                isDistinctCheckBox.setEnabled(false);
                isDistinctCheckBox.setSelected(false);
                return;
            }
            int id = mo.get(DEGfxAggregationModeType.ID);
            if ((id == DEGfxAggregationModeType.MO_MIN.getId()) || (id == DEGfxAggregationModeType.MO_MAX.getId())) {
                isDistinctCheckBox.setEnabled(false);
                isDistinctCheckBox.setSelected(false);
                moSet.update(gfxFormatSelectedFieldMo.getKey(), DEGfxFormatSelectedFieldType.IS_DISTINCT, false);
            } else {
                isDistinctCheckBox.setEnabled(true);
            }
        });
        // Rows: related-field combo and its variable name; aggregation mode and distinct; the
        // Apply button; the composed formula spanning three columns.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME))).add(aggregationRelatedFieldCombo, 2).add(variableNameTextField).newRow()
                .add(new JLabel(descriptionHandler.getName(DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION))).add(formulaAggregationModeCombo).add(isDistinctCheckBox, new Insets(0, 5, 0, 0)).newRow()
                .add(createApplyFormulaButton(), new Insets(5, 5, 5, 5)).newRow()
                .add(descriptionHandler.getName(DEGfxFormatSelectedFieldType.USER_FORMULA), aggregationFormulaTextField, 3)
                .getFilledPanel();
        JComponentUtils.resizeComponent(aggregationFormulaTextField, new Dimension(447, 20));
        panel.setName("aggregationUserFormulaPanel");
        return panel;
    }

    private JMoCheckBox createIsDistinctCheckBox() {
        // Comes from the shared editor factory, so it is bound to IS_DISTINCT of the context's
        // selected field.
        JMoCheckBox checkBox = (JMoCheckBox) editorFactory.getEditor(DEGfxFormatSelectedFieldType.IS_DISTINCT);
        checkBox.setName("isDistinctCheckBox");
        return checkBox;
    }

    private JMoComboBox createFormulaAggregationModeCombo() {
        // The filter lets every mode through when there is no current field, no variable name or
        // no field with that name; otherwise it keeps only the modes compatible with that field's
        // DataType. It reads variableNameTextField, which must therefore be created first.
        formulaAggregationModeCombo = (JMoComboBox) localEditorFactory.getEditor(DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION, false,
                mo -> {
                    if (gfxFormatSelectedFieldMo == null) {
                        return true;
                    }
                    String variableName = variableNameTextField.getText();
                    if (variableName == null) {
                        return true;
                    }
                    ManagedObject selectedRelatedFieldMo = getRelatedFieldMo(variableName);
                    if (selectedRelatedFieldMo == null) {
                        return true;
                    }
                    DataType dataType = selectedRelatedFieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID);
                    List<ManagedObject> compatibleAggregationModeMos = DEGfxAggregationModeType.getCompatibleAggregationModeMos(dataType);
                    return (compatibleAggregationModeMos.contains(mo));
                });
        // Stores the chosen mode's ID as GROUP_BY_FUNCTION and mirrors the choice in the local
        // handler to drive the distinct listener; a null choice is not stored but still clears the
        // local selection.
        formulaAggregationModeCombo.addActionListener(e -> {
            ManagedObject selectedMo = formulaAggregationModeCombo.getSelectedMo();
            if (gfxFormatSelectedFieldMo != null) {
                Key moKey = gfxFormatSelectedFieldMo.getKey();
                if (selectedMo != null) {
                    moSet.update(moKey, DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION, selectedMo.get(DEGfxAggregationModeType.ID));
                }
                localSelectionHandler.forceSelectOrClear(selectedMo, DEGfxAggregationModeType.INSTANCE);
            }
        });
        formulaAggregationModeCombo.setName("formulaAggregationModeCombo");
        JComponentUtils.resizeComponent(formulaAggregationModeCombo, new Dimension(60, 20));
        return formulaAggregationModeCombo;
    }

    /**
     * Does nothing during a fill, with no current field, with no related field or mode chosen, or
     * when the related field's variable name is empty.
     */
    private void updateUserFormula() {
        if ((gfxFormatSelectedFieldMo == null) || (isInitialisation)) {
            return;
        }
        Key key = gfxFormatSelectedFieldMo.getKey();
        ManagedObject relatedFieldMo = aggregationRelatedFieldCombo.getSelectedMo();
        ManagedObject selectedAggregationModeMo = formulaAggregationModeCombo.getSelectedMo();
        if ((relatedFieldMo == null) || (selectedAggregationModeMo == null) || StringUtils.isEmptyString(relatedFieldMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME))) {
            return;
        }
        String variableName = relatedFieldMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME);
        String aggregationSqlFunction = selectedAggregationModeMo.get(DEGfxAggregationModeType.SQL_FUNCTION);
        boolean isDistinct = isDistinctCheckBox.isSelected();
        // If the mode's SQL_FUNCTION is SUM and the variable is VAR_2, this gives "SUM(DISTINCT
        // VAR_2)" with distinct checked and "SUM(VAR_2)" without.
        String userFormula = aggregationSqlFunction + "(" + (isDistinct ? SQL_DISTINCT + " " : "") + variableName + ")";
        aggregationFormulaTextField.setText(userFormula);
        // The formula, the referenced variable name and the result type are all written to the
        // current field, so updateWithSelection can rebuild the builder from them later.
        moSet.update(key, DEGfxFormatSelectedFieldType.USER_FORMULA, userFormula);
        moSet.update(key, DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME, variableName);
        Integer aggregationModeId = selectedAggregationModeMo.get(DEGfxAggregationModeType.ID);
        DataType fieldDataType = relatedFieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID);
        // A COUNT result is typed INTEGER whatever the counted field's type; every other mode
        // keeps the related field's type.
        if (DEGfxAggregationModeType.MO_COUNT.getId().equals(aggregationModeId)) {
            fieldDataType = DataType.INTEGER;
        }
        moSet.update(key, DEGfxFormatSelectedFieldType.TYPE_ID, fieldDataType);
    }

    private JMoComboBox createAggregationRelatedFieldCombo() {
        // Offers only fields whose IS_USER_FORMULA and IS_SYSTEM_FORMULA are both false, sorted by
        // ORDER; choosing one calls refreshVariableAndFunction.
        JMoComboBox comboBox = localEditorFactory.getSelectionComboBox(DEGfxFormatSelectedFieldType.ID, new AndFilter(new MoFilter[]{
                new MoFieldFilter(DEGfxFormatSelectedFieldType.IS_USER_FORMULA, false),
                new MoFieldFilter(DEGfxFormatSelectedFieldType.IS_SYSTEM_FORMULA, false)}), false, this::refreshVariableAndFunction,
                (fieldMo, moSet) -> {
                    if (fieldMo == null) {
                        return "";
                    }
                    // Label is "ORDER - section name - name", using the custom COLUMN_NAME when it
                    // is not empty and the field name otherwise; for example, order 3 in a section
                    // named Header gives "3 - Header - " followed by that name.
                    ManagedObject sectionMo = DEGfxFormatSelectedFieldType.getSectionMo(fieldMo, moSet);
                    String customHeaderName = fieldMo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME);
                    String fieldName;
                    if (StringUtils.isNotEmpty(customHeaderName)) {
                        fieldName = customHeaderName;
                    } else {
                        fieldName = DEGfxFormatSelectedFieldType.getFieldName(fieldMo, moSet);
                    }
                    return fieldMo.get(DEGfxFormatSelectedFieldType.ORDER) + " - " + DEGfxFormatSelectedFieldType.getSectionName(sectionMo, moSet) + " - " + fieldName;
                }, new MoComparableProviderImpl(DEGfxFormatSelectedFieldType.ORDER));
        comboBox.setName("aggregationRelatedFieldCombo");
        return comboBox;
    }

    /**
     * Gives the chosen field a variable name when it has none and stores it on that field, so the
     * composed formula can reference it.
     */
    private void refreshVariableAndFunction(ManagedObject relatedFieldMo) {
        if (relatedFieldMo != null) {
            String variableName = relatedFieldMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME);
            if (StringUtils.isEmptyString(variableName)) {
                variableName = findVariableUniqueName(0);
                moSet.update(relatedFieldMo.getKey(), DEGfxFormatSelectedFieldType.VARIABLE_NAME, variableName);
            }
            // The text is set before the combo refresh because the mode filter reads the variable
            // name from this field.
            variableNameTextField.setText(variableName);
        } else {
            variableNameTextField.setText(null);
        }
        // Re-runs the mode filter so the list matches the newly chosen field's type.
        formulaAggregationModeCombo.refresh();
    }

    private JButton createApplyFormulaButton() {
        final JButton applyFormulaButton = new JButton(ATRResource.getString("Apply"), IconsResource.getImageIcon("button.ok.icon"));
        applyFormulaButton.setToolTipText(ATRResource.getString("apply.formula"));
        applyFormulaButton.setName("applyFormulaButton");
        applyFormulaButton.addActionListener(e -> updateUserFormula());
        // In read-only mode the button is disabled, so the formula is never composed or stored
        // from this panel.
        applyFormulaButton.setEnabled(!readOnly);
        JComponentUtils.resizeComponent(applyFormulaButton, new Dimension(70, 20));
        return applyFormulaButton;
    }

    /**
     * Tries VAR_0, VAR_1 and so on, and returns the first name no field already uses. For example,
     * with VAR_0 and VAR_1 taken it returns VAR_2; each taken name adds one level of recursion.
     */
    private String findVariableUniqueName(int count) {
        String variableUniqueName = VARIABLE_PREFIX + count;
        if (moSet.hasObjects(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.VARIABLE_NAME, variableUniqueName)) {
            return findVariableUniqueName(count + 1);
        }
        return variableUniqueName;
    }

}
