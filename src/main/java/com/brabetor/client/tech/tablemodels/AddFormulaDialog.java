/*
 * Shows a modal dialog for creating or editing a formula column of a table model, backed by a
 * field managed object held in a shared MoSet. The two static factories choose the mode and a
 * ResultFunctor. The constructor builds the layout, and because the dialog is modal,
 * setVisible(true) blocks until it closes. dispose then calls the functor once, either to commit
 * the field to the edition model or to undo the change. While the dialog is open, Refresh scans
 * the formula for known column names to fill a parameter table, and Run evaluates a preview with
 * the values entered there. OK checks the name and syntax before writing the formula, type and
 * numeric flag into the MoSet. The advanced checkbox switches between plain and "exp:"-prefixed
 * formulas and widens the allowed fields and result types.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType;
import com.brabetor.client.tech.tablemodels.formula.FormulaCheckValueCellEditorProvider;
import com.brabetor.client.tech.tablemodels.formula.FormulaCheckValueCellRenderer;
import com.brabetor.client.tech.tablemodels.formula.IsSupportedAccessorFieldVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.operators.MathExpressionParser;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.stringifiers.OperationAccessorStringifier;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.enums.EnumElement;
import com.brabetor.gui.mo.combo.enums.EnumFilter;
import com.brabetor.gui.mo.combo.enums.JMoEnumComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumnBuilder;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class AddFormulaDialog extends JDialog {

    /**
     * Selection handler shared by the name, type and formula editors and the parameter table; the
     * constructor force-selects fieldMo in it, so those editors read and write that field.
     */
    private final MoSelectionHandler moSelectionHandler;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final ManagedObject fieldMo;
    private final ResultFunctor resultFunctor;
    /**
     * Same map instance the edition model owns, so removals made by AddFormulaResultFunctor on
     * cancel are seen here and by the model.
     */
    private final Map<Key, Field> modelFieldByFieldMoKey;
    private final ObjectType tableModelType;
    private final ObjectType dynamicModelType;

    private final boolean onCreation;
    private JTextArea formulaTextArea;
    private JMoEnumComboBox<TableModel.FormulaFormatType> typeComboBox;
    private JCheckBox advancedFormulaCheckBox;
    private JMoFilterableCombo fieldComboBox;
    private JTextArea testResultTextArea;
    private JMoTable parameterTable;
    /**
     * Three states: true until OK succeeds, false once OK has written the field, and null after
     * dispose has run the functor, so later dispose calls do nothing.
     */
    private Boolean isCanceled = true;

    /**
     * Callback run by dispose when the dialog closes: formulaCreated after a successful OK,
     * formulaCanceled otherwise, including closing the window.
     */
    interface ResultFunctor {
        void formulaCreated();
        void formulaCanceled();
    }

    /**
     * Used for a new formula whose field MO was already created before the dialog opened, so
     * cancelling has to remove it again.
     */
    private static class AddFormulaResultFunctor implements ResultFunctor {
        private final ManagedObject fieldMo;
        private final MoSet localMoSet;
        private final TableModelEditionInternalModel model;

        private AddFormulaResultFunctor(ManagedObject fieldMo, MoSet localMoSet, TableModelEditionInternalModel model) {
            this.fieldMo = fieldMo;
            this.localMoSet = localMoSet;
            this.model = model;
        }

        @Override
        public void formulaCreated() {
            model.updateFormulaField(
                    fieldMo,
                    model.getModelFieldByFieldMoKey()
            );
            // Looks the field up again by key in the local set and passes that instance on to the
            // model as a newly selected field, with both flags set.
            ManagedObject fieldMoInLocalMoSet = localMoSet.getMo(fieldMo.getKey());
            model.addNewSelectedField(
                    fieldMoInLocalMoSet,
                    true,
                    true
                    );
        }

        @Override
        public void formulaCanceled() {
            // Deletes the provisional field from the set and drops its map entry, leaving neither
            // in place after a cancelled add.
            localMoSet.delete(fieldMo.getKey());
            model.getModelFieldByFieldMoKey().remove(fieldMo.getKey());
        }
    }

    private static class EditFormulaResultFunctor implements ResultFunctor {
        private final MoSet localMoSet;
        private final ManagedObject fieldMo;
        private final ManagedObject selectedFieldMo;
        private final String oldFormula;
        private final TableModelEditionInternalModel model;

        private EditFormulaResultFunctor(MoSet localMoSet, ManagedObject fieldMo, ManagedObject selectedFieldMo, TableModelEditionInternalModel model) {
            this.localMoSet = localMoSet;
            this.fieldMo = fieldMo;
            this.selectedFieldMo = selectedFieldMo;
            // The formula is captured here, before the dialog exists, so the value restored on
            // cancel is the one stored before any editing.
            this.oldFormula = fieldMo.get(FieldType.FORMULA);
            this.model = model;
        }

        @Override
        public void formulaCreated() {
            model.updateFormulaField(
                    fieldMo,
                    model.getModelFieldByFieldMoKey()
            );
        }

        @Override
        public void formulaCanceled() {
            // Only the formula is put back; other attributes are not restored by this callback.
            localMoSet.update(fieldMo.getKey(), FieldType.FORMULA, oldFormula);
        }
    }

    /**
     * Finds the field MO whose key is built from the selected field's FIELD_ID and opens the
     * dialog in edit mode; the call returns only after the modal dialog has closed.
     */
    public static AddFormulaDialog initEditionDialog(MoSet localMoSet, TableModelEditionInternalModel tableModelEditionInternalModel, ManagedObject selectedFieldMo, MoDescriptionHandler descriptionHandler, JPanel parent) {
        // The cast assumes the panel's root component is a Frame.
        Frame jFrame = (Frame) SwingUtilities.getRoot(parent);

        ManagedObject fieldMo = localMoSet.findMo(KeyBuilder.createSingle(FieldType.INSTANCE, selectedFieldMo.get(SelectedFieldType.FIELD_ID)));

        return new AddFormulaDialog(
                localMoSet,
                tableModelEditionInternalModel,
                fieldMo,
                new EditFormulaResultFunctor(localMoSet, fieldMo, selectedFieldMo, tableModelEditionInternalModel),
                descriptionHandler,
                jFrame,
                false
        );
    }

    /**
     * Creates a provisional formula field named "MyFormula" with an empty formula and Double type,
     * then opens the dialog in add mode; AddFormulaResultFunctor removes that field again if the
     * dialog is cancelled.
     */
    public static AddFormulaDialog initAddDialog(MoSet localMoSet, TableModelEditionInternalModel tableModelEditionInternalModel, MoDescriptionHandler descriptionHandler, JPanel parent) {
        Frame jFrame = (Frame) SwingUtilities.getRoot(parent);

        final ManagedObject fieldMo = tableModelEditionInternalModel.createAvailableFieldMoForFormula("MyFormula" ,"", TableModel.FormulaFormatType.Double);
        return new AddFormulaDialog(
                localMoSet,
                tableModelEditionInternalModel,
                fieldMo,
                new AddFormulaResultFunctor(fieldMo, localMoSet, tableModelEditionInternalModel),
                descriptionHandler,
                jFrame,
                true
        );
    }

    public AddFormulaDialog(MoSet moSet, TableModelEditionInternalModel tableModelEditionInternalModel, ManagedObject fieldMo, ResultFunctor resultFunctor, MoDescriptionHandler descriptionHandler, Frame parent, boolean onCreation) {
        super(parent, ATRResource.getString(onCreation ? "tableModels.addFormulaButton" : "tableModels.modifyFormula"));
        // Clears any parameter MOs left from an earlier dialog, so the parameter table starts
        // empty.
        moSet.reset(FormulaCheckParameterType.INSTANCE, MoList.empty());
        this.resultFunctor = resultFunctor;
        this.fieldMo = fieldMo;
        this.modelFieldByFieldMoKey = tableModelEditionInternalModel.getModelFieldByFieldMoKey();
        this.tableModelType = tableModelEditionInternalModel.getTableModelType();
        this.dynamicModelType = tableModelEditionInternalModel.getDynamicModelType();
        this.onCreation = onCreation;
        moSelectionHandler = new MoSelectionHandler();
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        // The layout is built before fieldMo is selected, so the editors exist when the selection
        // reaches them.
        createLayout();
        moSelectionHandler.forceSelect(fieldMo);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);
        setSize(new Dimension(450, 480));
        setMinimumSize(new java.awt.Dimension(450, 480));
        // Because the dialog is modal, this call blocks until the dialog is disposed.
        setVisible(true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Undoes the tooltip registration made in createFormulaPanel.
        ToolTipManager.sharedInstance().unregisterComponent(formulaTextArea);
        // A null flag means the functor already ran; this guards against a second dispose, for
        // example after a button has already closed the dialog.
        if(isCanceled == null) {
            return;
        }
        if(isCanceled) {
            resultFunctor.formulaCanceled();
        }
        else {
            resultFunctor.formulaCreated();
           // Overwritten by the null assignment just below, so the net state after any first
           // dispose is null.
           isCanceled = true;
        }
        isCanceled = null;
    }

    /**
     * Creation order matters. The advanced checkbox must exist before the type combo's filter and
     * the field combo's filter read it. The type combo must exist before createFormulaPanel
     * selects the stored type in it. The parameter table and result area must exist before any
     * button listener runs.
     */
    private void createLayout() {
        // The name editor gets !onCreation as its flag, while the type and formula parts use a
        // factory with the flag false.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, !onCreation);
        JMoEditorFactory editorFactoryWithoutReaddOnly = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);

        JComponent nameEditor = editorFactory.getEditor(FieldType.NAME);
        nameEditor.setName("nameEditor");

        // This local variable shadows the field of the same name; the field itself is assigned
        // inside createAdvancedFormulaCheckBox.
        JComponent advancedFormulaCheckBox = createAdvancedFormulaCheckBox();

        JComboBox typeComboBox = createTypeComboBox(editorFactoryWithoutReaddOnly);

        JButton runButton = createRunButton();
        JPanel formulaCheck = GUIGridPanelBuilder.init()
                .add(createRefreshButton())
                .add(runButton)
                .insertBlank().newRow()
                .add(createFormulaCheckParameterTable(), 3, true).newRow()
                .add(createTestResultPanel(), 3, true).getPanel();
        JSplitPane formulaPanel = GUISplitPanelBuilder.initVertical()
                .setTop(createFormulaPanel(editorFactoryWithoutReaddOnly))
                .setBottom(formulaCheck).setDividerLocation(120).getSplitPane();

        JPanel settingPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("tableModels.formulaName"), nameEditor)
                .add(advancedFormulaCheckBox).newRow()
                .add(ATRResource.getString("tableModels.formulaType"), typeComboBox).newRow()
                .add(formulaPanel, 4, true).getPanel();

        JComboUtils.resize(this.typeComboBox);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(createSaveButton());
        buttonPanel.add(createCancelButton());

        getContentPane().add(settingPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    private JComponent createRefreshButton() {
        JButton refreshBtn =  new JButton(ATRResource.getString("batch.BatchPanel.btRefresh"), IconsResource.getImageIcon("refresh.icon"));
        Dimension dimension =  new Dimension (80,25);
        refreshBtn.setSize(dimension);
        refreshBtn.setMinimumSize(dimension);
        refreshBtn.setMaximumSize(dimension);
        refreshBtn.setPreferredSize(dimension);
        refreshBtn.setName("refreshButton");
        // Builds one parameter MO for each supported column name found in the formula, keeping
        // already-present MOs so values typed earlier survive. Fields are visited longest column
        // name first, and each match is replaced by "??" in a local copy. For example, with
        // PRICE_ADJ and PRICE and the text "PRICE_ADJ * 2", PRICE_ADJ matches first, the copy
        // becomes "?? * 2", and PRICE is not added. The text area itself is not changed.
        refreshBtn.addActionListener(e -> {
            MoList allFields = getAllSortedFields();
            String formulaText = formulaTextArea.getText();
            MoList mos = new MoList();
            for (ManagedObject field : allFields) {
                String columnName = field.get(FieldType.COLUMN_NAME);
                if(formulaText.contains(columnName)) {
                    ManagedObject newParameterMo = ManagedObjectBuilder.init(FormulaCheckParameterType.INSTANCE)
                            .set(FormulaCheckParameterType.FIELD_NAME,columnName)
                            .set(FormulaCheckParameterType.DATA_TYPE,field.get(FieldType.DATA_TYPE))
                            .getMo();
                    Key key = newParameterMo.getKey();
                    if(!moSet.contains(key)) {
                        mos.add(newParameterMo);
                    }
                    else {
                        mos.add(moSet.getMo(key));
                    }
                    formulaText = formulaText.replaceAll(
                            columnName,
                            "??"
                    );
                }
            }
            // Selection is cleared and the table refreshed before the reset, then refreshed again
            // after it, so the table never refers to rows that the reset removed.
            parameterTable.clearSelection();
            parameterTable.refresh();
            moSet.reset(FormulaCheckParameterType.INSTANCE, mos);
            parameterTable.refresh();
            // Ends with a syntax check that writes either the invalid-formula message or an empty
            // string into the result area.
            String fullFormulaText = getFullFormulaText();
            checkFormulaSyntax(fullFormulaText);
        });
        return refreshBtn;
    }

    private JButton createRunButton() {
        JButton checkBtn = new JButton(ATRResource.getString("testFormula.run"), IconsResource.getImageIcon("run"));
        Dimension dimension =  new Dimension (120,25);
        checkBtn.setSize(dimension);
        checkBtn.setMinimumSize(dimension);
        checkBtn.setMaximumSize(dimension);
        checkBtn.setPreferredSize(dimension);
        checkBtn.setName("runButton");
        // Runs only when the formula passes the syntax check. Each parameter whose name occurs in
        // the formula gets its value bound in the parsed expression, read from the edition field
        // given by the parameter's data type. The result is then formatted as the currently
        // selected format type would format it.
        checkBtn.addActionListener(e -> {
            String formulaText = getFullFormulaText();
            if (checkFormulaSyntax(formulaText)) {
                MoList sortedParameterMos = moSet.getAll(FormulaCheckParameterType.INSTANCE);
                // Parameters are bound longest field name first; unlike Refresh, this uses plain
                // containment on the unmodified text, so a short name that only occurs inside a
                // longer one is bound too.
                sortedParameterMos.sort(new Comparator<ManagedObject>() {
                    @Override
                    public int compare(ManagedObject o1, ManagedObject o2) {
                        return -1 * Integer.compare(
                                o1.get(FormulaCheckParameterType.FIELD_NAME).length(),
                                o2.get(FormulaCheckParameterType.FIELD_NAME).length());
                    }
                });
                MathExpressionParser.Expression expression = MathExpressionParser.parse(formulaText);
                MathExpressionParser.VariableSetter setter = expression.getVariableSetter();
                for (ManagedObject parameterMo : sortedParameterMos) {
                    String columnName = parameterMo.get(FormulaCheckParameterType.FIELD_NAME);
                    if (formulaText.contains(columnName)) {
                        FormulaCheckParameterType.Type type = parameterMo.get(FormulaCheckParameterType.DATA_TYPE);
                        setter.setVariableValue(
                                columnName,
                                parameterMo.get(type.getEditionField()),
                                type.getEditionField()
                        );
                    }
                }
                // A throwaway field of the selected format type, built on a temporary object type,
                // exists only to obtain the matching format stringifier.
                Field newField = typeComboBox.getSelectedEnum().createNewField(new ObjectTypeBuilder("check"), "tyty");
                Stringifier stringifier = OperationAccessorStringifier.getFormatStringifier(newField, OpStringifierProperties.DEFAULT_PROPERTY);
                // Any failure while evaluating or formatting, Errors included, is shown in the
                // result area as the word for error followed by the exception message, instead of
                // reaching the event thread.
                try {
                    testResultTextArea.setText(stringifier.toString(expression.evaluateForPreview(setter)));
                }
                catch (Throwable exception) {
                    testResultTextArea.setText(ATRResource.getString("error") + " : " + exception.getMessage());
                }
            }
        });
        return checkBtn;
    }

    /**
     * Validates against both the table model type and the dynamic model type and reports the
     * outcome in the result area; checkSyntaxFormula runs the same check but reports with a
     * message box.
     */
    private boolean checkFormulaSyntax(String formulaText) {
        Ops.FormulaOperation operation = Ops.formula(formulaText, tableModelType, dynamicModelType);
        boolean validFormula = operation.isValidFormula();
        if(!validFormula) {
            testResultTextArea.setText(ATRResource.getString("tableModels.invalidFormula"));
        }
        else {
            testResultTextArea.setText("");
        }
        return validFormula;
    }

    /**
     * Produces the stored form of the formula: the advanced prefix "exp:" is added here and
     * removed again for display in createFormulaPanel, so "a+b" in advanced mode is stored as
     * "exp:a+b".
     */
    private String getFullFormulaText() {
        String formulaText = formulaTextArea.getText();
        if(advancedFormulaCheckBox.isSelected()) {
            formulaText = "exp:" + formulaText;
        }
        return formulaText;
    }

    private MoList getAllSortedFields() {
        // Since && binds tighter than ||, a field qualifies if its support is BOTH, or if it is
        // ONLY_ADVANCED and the advanced box is ticked.
        MoList allFields = moSet.getAll(
                FieldType.INSTANCE,
                mo -> IsSupportedAccessorFieldVisitor.Supported.BOTH.equals(mo.get(FieldType.FORMULA_SUPPORTED))
                || IsSupportedAccessorFieldVisitor.Supported.ONLY_ADVANCED.equals(mo.get(FieldType.FORMULA_SUPPORTED))
                    && advancedFormulaCheckBox.isSelected()
        );
        // Sorted by descending column-name length, which the "??" replacement in Refresh relies
        // on.
        allFields.sort((o1, o2) -> -1 * Integer.compare(
                o1.get(FieldType.COLUMN_NAME).length(),
                o2.get(FieldType.COLUMN_NAME).length()));
        return allFields;
    }

    private JPanel createTestResultPanel() {
        testResultTextArea = new JTextArea();
        // Disabled so the result can be read but not typed into.
        testResultTextArea.setEnabled(false);
        testResultTextArea.setName("testResultTextArea");
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(testResultTextArea), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("testFormula.result")));
        return panel;
    }

    private JComponent createFormulaCheckParameterTable() {
        // The value column uses its own editor provider and renderer, both bound to the same
        // MoSet; the field-name column is display-only.
        FormulaCheckValueCellEditorProvider cellEditorProvider = new FormulaCheckValueCellEditorProvider(moSet);
        parameterTable = JMoTableBuilder.init(
                        FormulaCheckParameterType.INSTANCE,
                        moSet,
                        moSelectionHandler,
                        descriptionHandler,
                        MoStatusProvider.NULL,
                        false
        ).withTableCellRenderer(new DefaultJMoTableCellRenderer(MoStatusProvider.NULL, moSet, false))
         .addColumn(FormulaCheckParameterType.FIELD_NAME)
         .addEditableColumn(new JMoTableEditableColumnBuilder(
                          FormulaCheckParameterType.VALUE,
                          moSet,
                          descriptionHandler
                  ).setField(FormulaCheckParameterType.VALUE)
                  .setCellEditorProvider(cellEditorProvider)
                  .withSpecificCellRenderer(new FormulaCheckValueCellRenderer(moSet))
        ).getTable();

        final JScrollPane scrollTablePanel = new JScrollPane(parameterTable);
        scrollTablePanel.setPreferredSize(new Dimension(300, 300));
        return scrollTablePanel;
    }

    private JComponent createFormulaPanel(final JMoEditorFactory editorFactoryWithoutReaddOnly) {

        final JMoEditorFactory editorFactory = editorFactoryWithoutReaddOnly;

        final JToolBar toolbar = new JToolBar();
        toolbar.add(createFieldComboBox(editorFactory));

        // Shows the localized name of the field whose column name equals the trimmed selected
        // text, or no tooltip when nothing is selected or nothing matches.
        formulaTextArea = new JTextArea(){
            public String getToolTipText(MouseEvent me) {
                // The field is assigned only after this anonymous instance has been constructed,
                // so it is checked for null.
                if(formulaTextArea == null) {
                    return null;
                }
                if(formulaTextArea.getSelectedText() == null) {
                    return null;
                }
                String columnName = formulaTextArea.getSelectedText().trim();
                for (Map.Entry<Key, Field> keyFieldEntry : modelFieldByFieldMoKey.entrySet()) {
                    Field field = keyFieldEntry.getValue();
                    if (field.getColumnName().equals(columnName)) {
                        Key key = keyFieldEntry.getKey();
                        ManagedObject localFieldMo = moSet.findMo(key);
                        return localFieldMo.get(FieldType.LOCALIZED_NAME);
                    }
                }
                return null;
            }
        };
        formulaTextArea.setName("formulaEditor");
        // Registered explicitly because no static tooltip text is ever set, so the tooltip manager
        // would otherwise not query getToolTipText.
        ToolTipManager.sharedInstance().registerComponent(formulaTextArea);
        String formula = fieldMo.get(FieldType.FORMULA);
        formulaTextArea.setText(formula);
        // An advanced formula is displayed without its first "exp:" prefix; getFullFormulaText
        // puts the prefix back from the checkbox state.
        if(isAdvancedFormula(formula)) {
            formulaTextArea.setText(formula.replaceFirst("exp:",""));
        }
        // Needs typeComboBox, which createLayout builds before this panel.
        typeComboBox.setSelectedEnum(fieldMo.get(FieldType.TYPE));

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new JScrollPane(formulaTextArea), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("formula")));
        return panel;
    }

    private JComboBox createTypeComboBox(JMoEditorFactory editorFactoryWithoutReaddOnly) {
        this.typeComboBox = editorFactoryWithoutReaddOnly.getJMoEnumComboBox(FieldType.TYPE, false, new EnumFilter() {
            @Override
            public boolean accept(EnumElement enumElement) {
                // Outside advanced mode only the Double, Percent and Bp formats are offered;
                // advanced mode accepts every format type.
                if(!advancedFormulaCheckBox.isSelected()) {
                    return enumElement.getValue() == TableModel.FormulaFormatType.Double || enumElement.getValue() == TableModel.FormulaFormatType.Percent || enumElement.getValue() == TableModel.FormulaFormatType.Bp;
                }
                return true;
            }
        });

        this.typeComboBox.setName("type");
        return typeComboBox;
    }

    private JComponent createAdvancedFormulaCheckBox() {
        this.advancedFormulaCheckBox = new JCheckBox(ATRResource.getString("tableModels.advanced"));
        this.advancedFormulaCheckBox.setName("advancedFormulaCheckBox");
        this.advancedFormulaCheckBox.setEnabled(true);
        this.advancedFormulaCheckBox.setSelected(isAdvancedFormula(fieldMo.get(FieldType.FORMULA)));
        // Both combos filter on the checkbox, so they are refreshed when it toggles. The type is
        // reset to Double, which the filter accepts in either mode, so the selection is never a
        // type that has been filtered out. Calling setSelected does not fire action listeners, so
        // the setSelected calls around this listener do not run it.
        this.advancedFormulaCheckBox.addActionListener( e -> {
           if(fieldComboBox != null) {
               fieldComboBox.refresh();
           }
           if(typeComboBox != null) {
               typeComboBox.resetModel();
               typeComboBox.setSelectedEnum(TableModel.FormulaFormatType.Double);
           }
        });
        // A new formula starts in advanced mode; an edited one keeps the mode it was stored with.
        this.advancedFormulaCheckBox.setSelected(onCreation || isAdvancedFormula(fieldMo.get(FieldType.FORMULA)));
        return advancedFormulaCheckBox;
    }

    /**
     * Null or empty formulas count as plain.
     */
    private boolean isAdvancedFormula(String formula) {
        return StringUtils.isNotEmpty(formula)
                && formula.startsWith("exp:");
    }

    private JPanel createFieldComboBox(JMoEditorFactory editorFactory) {
        // The combo gets its own selection handler, so picking a field in it does not change the
        // dialog's selection, which holds fieldMo.
        fieldComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(FieldType.NAME, moSet, new MoSelectionHandler(), descriptionHandler)
                        .withMoFilter(new OnlySupportedFieldsFilter(advancedFormulaCheckBox))
        );

        // Appends the chosen field's column name at the end of the formula, with a separating
        // space unless the text is empty; for example, "A +" becomes "A + PRICE". Items without a
        // model field are ignored.
        fieldComboBox.addActionListener( e -> {
            ManagedObject mo = fieldComboBox.getSelectedItem();
            if(mo == null) {
                return;
            }
            Field field = modelFieldByFieldMoKey.get(mo.getKey());
            if(field == null) {
                return;
            }
            int length = formulaTextArea.getDocument().getLength();
            if(length>0) {
                formulaTextArea.insert(" " + mo.get(FieldType.COLUMN_NAME), length);
            }
            else {
                formulaTextArea.insert(mo.get(FieldType.COLUMN_NAME), 0);
            }
        });

        fieldComboBox.setName("fields");
        return GUIGridPanelBuilder.init().add(fieldComboBox).getFilledPanel();
    }

    /**
     * Accepts a field for the insertion combo only when it is not the field being edited, has a
     * model field, and has a formula support level that suits the current advanced mode.
     */
    private class OnlySupportedFieldsFilter implements MoFilter {

        private final JCheckBox advancedFormulaCheckBox;

        public OnlySupportedFieldsFilter(JCheckBox advancedFormulaCheckBox) {
            this.advancedFormulaCheckBox = advancedFormulaCheckBox;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            // Excluding the edited field keeps a formula from offering its own column.
            if(mo.getKey().equals(fieldMo.getKey())) {
                return false;
            }
            Field field = modelFieldByFieldMoKey.get(mo.getKey());
            if(field == null) {
                return false;
            }
            // This local fieldMo shadows the dialog's field; the lookup is by the model field's
            // name and uses the first match.
            ManagedObject fieldMo = moSet.find(
                    FieldType.INSTANCE,
                    FieldType.NAME,
                    field.getName()
            ).getFirstOrNull();
            if(fieldMo == null) {
                return false;
            }
            IsSupportedAccessorFieldVisitor.Supported supported = fieldMo.get(FieldType.FORMULA_SUPPORTED);
            if(supported == null) {
                return false;
            }
            switch (supported) {
                case ONLY_ADVANCED:
                    return advancedFormulaCheckBox.isSelected();
                case BOTH:
                    return true;
                default:
                    return false;
            }
        }
    }

    private String getTrimColumnName(String columnName) {
        return columnName.replace(' ', '_');
    }

    private JButton createCancelButton() {
        JButton cancelBtn = new JButton(ATRResource.getString("Cancel"), IconsResource.getImageIcon("cancelButton"));
        Dimension dimension =  new Dimension(80,25);
        cancelBtn.setSize(dimension);
        cancelBtn.setMinimumSize(dimension);
        cancelBtn.setMaximumSize(dimension);
        cancelBtn.setPreferredSize(dimension);
        cancelBtn.setName("cancelButton");
        // Leaves isCanceled at true, so dispose runs formulaCanceled.
        cancelBtn.addActionListener( e -> AddFormulaDialog.this.dispose());
        return cancelBtn;
    }

    private JButton createSaveButton() {
        JButton okBtn = new JButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
        Dimension dimension =  new Dimension (80,25);
        okBtn.setSize(dimension);
        okBtn.setMinimumSize(dimension);
        okBtn.setMaximumSize(dimension);
        okBtn.setPreferredSize(dimension);
        okBtn.setName("okButton");
        // Does nothing and keeps the dialog open if the name or syntax check fails. Otherwise it
        // writes the prefixed formula, copies the name into the localized name, derives the
        // numeric flag from the chosen format, sets the data type to STRING and stores the format.
        // Then it marks success, so dispose runs formulaCreated.
        okBtn.addActionListener(e -> {
            if(!checkNameInstance()) {
                return;
            }
            String formula = getFullFormulaText();
            if(!checkSyntaxFormula(formula)) {
                return;
            }
            moSet.update(
                    fieldMo.getKey(),
                    FieldType.FORMULA,
                    formula
            );
            moSet.update(
                    fieldMo.getKey(),
                    FieldType.LOCALIZED_NAME,
                    fieldMo.get(FieldType.NAME)
            );
            TableModel.FormulaFormatType formulaType = typeComboBox.getSelectedEnum();
            moSet.update(fieldMo.getKey(), FieldType.IS_NUMERIC, formulaType.isDoubleNumeric());
            moSet.update(fieldMo.getKey(), FieldType.DATA_TYPE, FormulaCheckParameterType.Type.STRING);
            moSet.update(fieldMo.getKey(), FieldType.TYPE, formulaType);
            isCanceled = false;
            AddFormulaDialog.this.dispose();
        });
        return okBtn;
    }

    /**
     * The edited field is itself one of the MOs found under its name, so more than one hit means
     * another field shares the name; for example, two fields both named "MyFormula" give a size of
     * 2 and an error message.
     */
    private boolean checkNameInstance() {
        final String newName = fieldMo.get(FieldType.NAME);
        MoList otherGroupMos = moSet.find(FieldType.INSTANCE, FieldType.NAME, newName);
        if (otherGroupMos.size() > 1) {
            JOptionPane.showMessageDialog(
                    this.getParent(),
                    ATRResource.getString("tableModels.nameAlreadyUsed"),
                    GUIResource.getGuiString("warning"),
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }

    private boolean checkSyntaxFormula(String formula) {
        Ops.FormulaOperation operation = Ops.formula(formula, tableModelType, dynamicModelType);
        if(!operation.isValidFormula()) {
            JOptionPane.showMessageDialog(
                    this.getParent(),
                    ATRResource.getString("tableModels.invalidFormula"),
                    GUIResource.getGuiString("warning"),
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }
}
