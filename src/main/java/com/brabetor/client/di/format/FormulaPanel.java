/*
 * An editor for a formula stored on a parameter object, with buttons that compile it against the
 * selected source format's stream and run it on test values. The constructor builds a separate
 * scratch set holding one formatted-data row for that stream. Compiling adds one variable row per
 * formula parameter and shows a table where test values are typed into that formatted-data row.
 * Running copies those values into the compiled formula, evaluates it through the provider, and
 * shows either the result or the recorded messages. A card layout switches between empty, message
 * and variable views. Any update to an object of the provider's parameter type drops the compiled
 * formula, so a run always needs a fresh compile.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.Formula;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.utils.RecordingFollowupHandler;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.field.syntaxhighlight.JavaStyleUpdater;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel used to edit (perform the test of) a formula.
 *
 */
public class FormulaPanel extends JPanel {

    private final ObjectType formatedDataType;
    private final Dictionary.Stream stream;
    /**
     * Scratch set kept apart from the main set; it holds the formatted-data row and the variable
     * rows, so test values never enter the main set.
     */
    private final MoSet tempMoSet;
    /**
     * Key 1 of the stream's formatted-data type in the scratch set: the one row that holds the
     * test value of every formula variable.
     */
    private final Key formatedDataKey;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final ManagedObject parameterMo;
    private final FormulaProvider provider;
    private JButton compileButton;
    private CardLayout cardLayout;
    private JPanel contextualPanel;
    private JEditorPane msgsPanel;
    /**
     * Current compiled formula; after a reset or a failed compile it equals the provider's null
     * formula, which the compile handler checks for.
     */
    private Formula compileExpression;
    private JButton runButton;
    private JTextField result;

    /**
     * Card names used to switch the views in contextualPanel.
     */
    private static final String VARIABLES = "VARIABLES";
    private static final String EMPTY = "EMPTY";
    private static final String MSG = "MSG";


    /**
     * Default constructor.
     *
     * @param dictionary Dictionary
     * @param moSet MoSet
     * @param selectionHandler MoSelectionHandler
     * @param descriptionHandler DescriptionHandler
     * @param parameterMo Formula Mo
     * @param provider FormulaProvider
     */
    public FormulaPanel(final Dictionary dictionary,
                            final MoSet moSet,
                            final MoSelectionHandler selectionHandler,
                            final MoDescriptionHandler descriptionHandler,
                            final ManagedObject parameterMo,
                            final FormulaProvider provider) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.parameterMo = parameterMo;
        this.provider = provider;
        setLayout(new BorderLayout());
        // A source format must already be selected, because it decides which dictionary stream and
        // formatted-data type the panel tests against.
        final ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        formatedDataType = dictionary.getObjectType(stream.getName());
        // The scratch set uses the main set's locale, so test values display the same way as real
        // data.
        tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        formatedDataKey = KeyBuilder.createSingle(formatedDataType, 1L);
        final ManagedObject formatedDataMo = tempMoSet.create(formatedDataKey);
        // The scratch row is force-selected in the shared handler before the layout is built;
        // parameterMo is selected last, once the editors and the listener exist.
        selectionHandler.forceSelect(formatedDataMo);
        createLayout();
        // Any update to an object of the parameter type resets the panel: it hides the result
        // area, enables compile, disables run, and replaces the compiled formula with the null
        // formula. This stops a stale compile from running against edited text.
        moSet.addUpdateChangeListener(provider.getParamObjectType(), (mo, field, value) -> {
            cardLayout.show(contextualPanel, FormulaPanel.EMPTY);
            compileButton.setEnabled(true);
            runButton.setEnabled(false);
            compileExpression = provider.getNullFormula(compileExpression);
        });

        selectionHandler.forceSelect(parameterMo);
    }

    private void createLayout() {
        // Each stream field name is registered as a variable so the highlighter can mark it in the
        // formula text.
        final JavaStyleUpdater updater = new JavaStyleUpdater(14, true);
        final Dictionary.StreamField[] fields = stream.getFields();
        for (final Dictionary.StreamField field : fields) {
            updater.addVariableName(field.getName());
        }
        // The text pane edits the provider's formula field through the main set and the shared
        // selection handler.
        final JMoStyledTextPane pane = new JMoStyledTextPane(provider.getFormulaField(), moSet, selectionHandler,
            descriptionHandler, false, updater);

        final JScrollPane editorPane = new JScrollPane(pane);
        // Three grid rows: the labelled formula editor, the right-aligned compile and run buttons,
        // and the result cards spanning both columns.
        final JPanel filledPanel = GUIGridPanelBuilder
            .init()
            .add(descriptionHandler.getName(provider.getFormulaField()), editorPane)
            .newRow()
            .add(GUIGridPanelBuilder.initAnchorRight().add(getCompileButton(parameterMo)).add(getRunButton()).getPanel(),
                2).newRow().add(createResultPanel(), 2).newRow().getFilledPanel();

        editorPane.setMinimumSize(new Dimension(590, 180));
        editorPane.setPreferredSize(new Dimension(590, 180));
        editorPane.setName("formula");

        add(filledPanel);
    }

    private JButton getCompileButton(final ManagedObject parameterMo) {
        compileButton = new JButton(ATRResource.getString("testFormula.compile"), IconsResource.getImageIcon("check"));
        compileButton.addActionListener(e -> {
            // The output field names the stream field the formula's result targets. It and the
            // expression are read when the button is clicked, not when the panel is built.
            final String streamFieldName = parameterMo.get(provider.getOutputField());
            final Dictionary.StreamField field = stream.getField(streamFieldName);
            final String expression = parameterMo.get(provider.getFormulaField());
            final RecordingMessageHandler messageHandler = new RecordingMessageHandler();
            // Compile messages are recorded instead of being shown, so they can be listed in the
            // message card if compilation fails.
            compileExpression = provider.compileFormula(expression, field, stream, messageHandler);
            // Compilation has failed when the result is the same instance the provider returns as
            // its null formula.
            if (compileExpression == provider.getNullFormula(compileExpression)) {
                runButton.setEnabled(false);
                compileButton.setEnabled(true);
                final List<Message> messages = messageHandler.getMessages();
                showErrors(messages);
            } else {
                // After a successful compile, compile stays disabled until a parameter update
                // resets the panel.
                runButton.setEnabled(true);
                compileButton.setEnabled(false);
                fillMoSetWithVariables();
                cardLayout.show(contextualPanel, FormulaPanel.VARIABLES);
            }
        });
        compileButton.setName("compileBtn");
        return compileButton;
    }

    /**
     * Switches to the message card and puts each message on its own line; an empty list leaves the
     * pane blank.
     */
    private void showErrors(final List<Message> messages) {
        cardLayout.show(contextualPanel, FormulaPanel.MSG);
        final StringBuilder stringBuffer = new StringBuilder();
        for (final Message msg : messages) {
            stringBuffer.append(msg.toString()).append("\n");
        }
        msgsPanel.setText(stringBuffer.toString());
    }

    private void fillMoSetWithVariables() {
        // Variable rows from an earlier compile are reset away, then one row is created per
        // parameter name of the new formula. The values themselves are held on the formatted-data
        // row, not on these rows.
        tempMoSet.reset(new ObjectType[] {VarType.INSTANCE}, Collections.emptyList());
        final String[] params = compileExpression.getParams();
        for (final String param : params) {
            tempMoSet.create(KeyBuilder.init(VarType.INSTANCE).set(VarType.NAME, param).getKey());
        }
    }

    private JButton getRunButton() {
        runButton = new JButton(ATRResource.getString("testFormula.run"), IconsResource.getImageIcon("run"));
        runButton.setEnabled(false);
        runButton.addActionListener(e -> {
            // Each parameter is matched to the formatted-data field with the same name, and that
            // field's current test value, possibly null, is passed to the compiled formula.
            final ManagedObject mo = tempMoSet.getMo(formatedDataKey);
            final String[] params = compileExpression.getParams();
            for (final String param : params) {
                final Object value = mo.get(formatedDataType.getField(param));
                provider.setFormulaParam(compileExpression, param, value);
            }
            // Follow-up messages are recorded so a failed evaluation can show them.
            final RecordingFollowupHandler followupHandler = new RecordingFollowupHandler();
            final Object value;
            try {
                value = provider.evaluateFormula(compileExpression, followupHandler);
            } catch (final Exception e1) {
                showErrors(followupHandler.getMessages());
                if (followupHandler.getMessages().isEmpty()) {
                    msgsPanel.setText(e1.toString());
                }
                runButton.setEnabled(false);
                compileButton.setEnabled(true);
                return;
            }
            // A successful run leaves run enabled, so test values can be changed and the formula
            // run again without recompiling.
            result.setText(StringUtils.toString(value));
        });
        runButton.setName("runBtn");
        return runButton;
    }

    private JComponent createResultPanel() {
        // Three cards share one area: the message pane, the variable table with its result field,
        // and an empty panel shown first so nothing appears before a compile.
        cardLayout = new CardLayout();
        contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(getMsgPanel(), FormulaPanel.MSG);
        contextualPanel.add(getVariablePanel(), FormulaPanel.VARIABLES);
        contextualPanel.add(new JPanel(), FormulaPanel.EMPTY);
        cardLayout.show(contextualPanel, FormulaPanel.EMPTY);
        contextualPanel.setMinimumSize(new Dimension(590, 300));
        contextualPanel.setPreferredSize(new Dimension(590, 300));
        return contextualPanel;
    }

    private Component getVariablePanel() {
        // Both columns are bound to the name field, but the second column's editor and stringifier
        // redirect to the formatted-data field named by the variable. That column therefore shows
        // and edits the test value rather than the name.
        final JMoTable table = JMoTableBuilder
            .init(VarType.INSTANCE, tempMoSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL,
                false).addColumn(ATRResource.getString("testFormula.variableName"), VarType.NAME)
            .addEditableColumn(ATRResource.getString("testFormula.variableValue"), VarType.NAME,
                new FormulaPanel.VarCellEditorProvider())
            .disableSort()
            .getTable();
        // The run button's listener writes to this field; it exists once createLayout has built
        // the result cards.
        result = new JTextField();
        result.setEditable(false);
        result.setName("result");

        final JScrollPane component = new JScrollPane(table);
        final JPanel filledPanel = GUIGridPanelBuilder.init().add(component, 2, false).newRow()
            .add(ATRResource.getString("testFormula.result"), result).getFilledPanel();
        component.setMinimumSize(new Dimension(590, 250));
        component.setPreferredSize(new Dimension(590, 250));
        result.setMinimumSize(new Dimension(590, 20));
        result.setPreferredSize(new Dimension(590, 20));
        return filledPanel;
    }

    private Component getMsgPanel() {
        msgsPanel = new JEditorPane();
        msgsPanel.setEditable(false);
        msgsPanel.setName("errors");
        return new JScrollPane(msgsPanel);
    }

    /**
     * Edits a variable's test value by moving from the variable row to the formatted-data field of
     * the same name on the scratch row. The table's name column only carries which variable is
     * meant.
     */
    private class VarCellEditorProvider extends AbstractCellEditorProvider {

        private DefaultTypedEditor editor;


        @Override
        protected JComponent getCurrentEditor() {
            // Delegates to the typed editor built by the latest getEditor call.
            return editor.getCurrentEditor();
        }

        @Override
        public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
            // For example, a variable row named AMOUNT shows the value of stream field AMOUNT's
            // formatted-data field on the scratch row, formatted by that field's own stringifier.
            return (varMo, moSet) -> {
                final String fieldName = varMo.get(VarType.NAME);
                final Field formatedDataField = stream.getField(fieldName).getFormattedDataField();
                final ManagedObject tmpMo = tempMoSet.getMo(formatedDataKey);
                return handler.getStringifier(formatedDataField).toString(tmpMo, tempMoSet);
            };
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
            return null;
        }

        @Override
        public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler,
                        final MoDescriptionHandler handler) {
            final ManagedObject varMo = isolatedSelectionHandler.getLastSelectedMo(VarType.INSTANCE);
            final String fieldName = varMo.get(VarType.NAME);
            final Field formatedDataField = stream.getField(fieldName).getFormattedDataField();
            // The moSet here is the table's scratch set. Force-selecting its formatted-data row in
            // the isolated handler makes the typed editor, built with that handler, work on the
            // scratch row instead of the variable row.
            isolatedSelectionHandler.forceSelect(moSet.getMo(formatedDataKey));
            editor = new DefaultTypedEditor(moSet, formatedDataField, handler, isolatedSelectionHandler);
            final JComponent currentEditor = editor.getEditor();
            currentEditor.addFocusListener(this);
            return currentEditor;
        }

        @Override
        public Object getEditorValue() {
            // No editor, or an editor that throws while producing its value, gives null, so an
            // unusable entry comes back as no value instead of an exception.
            if (editor == null)
                return null;
            try {
                return editor.getValue();
            } catch (final Exception e) {
                return null;
            }
        }

        @Override
        public void updateValue(final MoSet moSet, final ManagedObject varMo, final Object value) {
            // Nothing to update
        }

        @Override
        public void editionStopped(final Component editor) {
            if (editor != null)
                editor.setVisible(false);
        }

    }

    /**
     * Internal type representing variables.
     */
    static class VarType {

        /**
         * A standalone object type, keyed and named by its name field, so each formula parameter
         * name identifies one variable row.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Var").setTableName("VAR_TYPE");
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
            .setNullAllowed(false)
            .asString();

        static {
            builder.addKey(NAME);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }

    /**
     * Provider interface to configure the panel according to the
     * formula kind.
     */
    public interface FormulaProvider {

        /**
         * Return the ObjectType of the MO parameter.
         *
         * @return ObjectType
         */
        ObjectType getParamObjectType();

        /**
         * Return the field holding the formula to parse.
         *
         * @return StringField
         */
        StringField getFormulaField();

        /**
         * The name of the field in which stores the stream field target type (to test formula).
         *
         * @return StringField
         */
        StringField getOutputField();

        /**
         * Return an empty formula.
         *
         * @param formula Formula
         * @return Formula
         */
        Formula getNullFormula(Formula formula);

        /**
         * Compile expression.
         *
         * @param expression String
         * @param field StreamField
         * @param stream Stream
         * @param messageHandler RecordingMessageHandler
         * @return Formula
         */
        Formula compileFormula(String expression, Dictionary.StreamField field, Dictionary.Stream stream,
                               RecordingMessageHandler messageHandler);

        /**
         * Set variable values.
         *
         * @param expression Formula
         * @param param String
         * @param value Object
         */
        void setFormulaParam(Formula expression, String param, Object value);

        /**
         * Evaluate the expression with current parameters value.
         *
         * @param expression Formula
         * @param followupHandler RecordingFollowupHandler
         * @return Object
         * @throws Exception Exception
         */
        Object evaluateFormula(Formula expression, RecordingFollowupHandler followupHandler) throws Exception;
    }
}
