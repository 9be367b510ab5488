/*
 * Opens a dialog in which the expert filter of the last selected source format can be edited,
 * compiled against that format's dictionary stream, and run with parameter values the user enters,
 * giving a true or false result. actionPerformed calls process, which resolves the format and
 * stream, creates an empty temporary MoSet and builds the dialog through createPanel. Compiling
 * stores the filter in expertFilter and then either lists the recorded messages or creates one Var
 * row per filter parameter. Running copies the row values into the filter and evaluates it. The
 * Swing fields are reassigned each time the dialog opens.
 */
package com.brabetor.client.di.format.mapping;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.ExpertFilter;
import com.brabetor.di.formats.ExpertFilterFactory;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.utils.RecordingFollowupHandler;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Swing action, shown with a check icon, that opens the filter test dialog; the caller supplies
 * the field shown in the editor and its label.
 */
class CheckExpertFilterAction extends AbstractAction {

    private final JPanel parentPanel;
    private final Dictionary dictionary;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private CardLayout cardLayout;
    private JPanel contextualPanel;
    /**
     * Card names of the three views in contextualPanel: messages, the parameter table, and a blank
     * panel.
     */
    private static final String MSG = "MSG";
    private static final String VARIABLES = "VARIABLES";
    private static final String EMPTY = "EMPTY";
    private JTextField result;
    private JButton compileButton;
    private JButton runButton;
    private JEditorPane msgsPanel;

    /**
     * Result of the last compile. It is null until the first compile, which is why the run button
     * starts disabled. It becomes ExpertFilter.NULL after a failed compile or any update of a
     * format.
     */
    private ExpertFilter expertFilter;
    /**
     * Holds one Var row per filter parameter; it is recreated on each process call and the
     * parameter table is bound to it.
     */
    private MoSet tempMoSet;
    private Dictionary.Stream stream;
    private final StringField filterField;
    private final String filterFieldName;
    /**
     * Keeps a second update listener from being registered on moSet when the dialog is opened
     * again.
     */
    private boolean formatListenerAdded;

    CheckExpertFilterAction(final JPanel parentPanel,
                            final Dictionary dictionary,
                            final MoSet moSet,
                            final MoSelectionHandler selectionHandler,
                            final MoDescriptionHandler descriptionHandler,
                            final StringField filterField,
                            final String filterFieldName) {
        this.filterField = filterField;
        this.filterFieldName = filterFieldName;
        this.parentPanel = parentPanel;
        this.dictionary = dictionary;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        final ImageIcon imageIcon = IconsResource.getImageIcon("check");
        this.putValue(Action.SMALL_ICON, imageIcon);
    }

    private void process() {
        final ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        // tempMoSet must be assigned before createPanel, because the parameter table binds to it
        // while the panel is built; a fresh set per opening means values typed in an earlier
        // dialog do not carry over.
        tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parentPanel),
                ATRResource.getString("testFormula.checks.filter"),
                true,
                2);
        dialog.setSize(600, 450);
        dialog.setResizable(false);
        dialog.getMainContainer().add(createPanel(formatMo), BorderLayout.CENTER);
        dialog.repaint();
        dialog.pack();
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }

    /**
     * Lays out the editor, the compile and run buttons and the card area in a grid, then selects
     * the format again.
     */
    private Component createPanel(final ManagedObject formatMo) {
        final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        final JComponent editor = jMoEditorFactory.getEditor(filterField);
        final JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(filterFieldName, editor)
                .newRow()
                .add(GUIGridPanelBuilder.initAnchorRight()
                        .add(getCompileButton(formatMo)).add(getRunButton()).getPanel(), 2)
                .newRow().add(createResultPanel(), 2)
                .newRow().getFilledPanel();
        editor.setMinimumSize(new Dimension(590, 180));
        editor.setPreferredSize(new Dimension(590, 180));
        editor.setName("formula");
        // Any edit of the format invalidates the compiled filter; the listener is registered once
        // and always acts on the components of the most recently opened dialog.
        if (!formatListenerAdded) {
            formatListenerAdded = true;
            moSet.addUpdateChangeListener(SourceFormatType.INSTANCE, ((mo, field, value) -> {
                cardLayout.show(contextualPanel, EMPTY);
                compileButton.setEnabled(true);
                runButton.setEnabled(false);
                expertFilter = ExpertFilter.NULL;
            }));
        }
        // Selects the format on the shared selection handler, the same one the editor factory
        // received.
        selectionHandler.forceSelect(formatMo);
        return filledPanel;
    }

    private JButton getCompileButton(final ManagedObject formatMo) {
        compileButton = new JButton(ATRResource.getString("testFormula.compile"),
                IconsResource.getImageIcon("check"));
        compileButton.addActionListener(e -> {
            final String expression = formatMo.get(SourceFormatType.EXPERT_FILTER);
            // An empty expression leaves the buttons, the visible card and expertFilter unchanged.
            if (StringUtils.isEmptyString(expression)) {
                return;
            }
            final RecordingMessageHandler messageHandler = new RecordingMessageHandler();
            expertFilter = ExpertFilterFactory.create(expression, stream, messageHandler);
            // ExpertFilter.NULL signals a failed compile: the recorded messages are shown and run
            // stays off, so a failed filter is never evaluated.
            if (ExpertFilter.NULL.equals(expertFilter)) {
                runButton.setEnabled(false);
                compileButton.setEnabled(true);
                final List<Message> messages = messageHandler.getMessages();
                showErrors(messages);
            } else {
                // Only this branch enables run; compile then stays disabled until an update of a
                // format fires the listener and re-enables it.
                runButton.setEnabled(true);
                compileButton.setEnabled(false);
                fillMoSetWithVariables();
                cardLayout.show(contextualPanel, VARIABLES);
            }

        });
        compileButton.setName("compileBtn");
        return compileButton;
    }

    /**
     * Switches to the message card and writes each message's toString on its own line; an empty
     * list leaves the pane blank.
     */
    private void showErrors(final List<Message> messages) {
        cardLayout.show(contextualPanel, MSG);
        final StringBuilder stringBuffer = new StringBuilder();
        for (Message msg : messages) {
            stringBuffer.append(msg.toString()).append("\n");
        }
        msgsPanel.setText(stringBuffer.toString());
    }

    private void fillMoSetWithVariables() {
        // Resetting first drops rows from an earlier compile, and each parameter name becomes the
        // key of a new Var row; for parameters a and b the table shows rows a and b with values
        // still to be filled in.
        tempMoSet.reset(new ObjectType[]{VarType.INSTANCE}, Collections.emptyList());
        final String[] params = expertFilter.getParams();
        for (String param : params) {
            tempMoSet.create(KeyBuilder.init(VarType.INSTANCE).set(VarType.NAME, param).getKey());
        }
    }

    private JButton getRunButton() {
        runButton = new JButton(ATRResource.getString("testFormula.run"), IconsResource.getImageIcon("run"));
        runButton.setEnabled(false);
        runButton.addActionListener(e -> {
            // Looks up each parameter row by its name key and pushes its VALUE into the filter;
            // the rows exist because run is enabled only after fillMoSetWithVariables.
            final String[] params = expertFilter.getParams();
            for (String param : params) {
                ManagedObject paramMo = tempMoSet.getMo(KeyBuilder.init(VarType.INSTANCE).set(VarType.NAME, param).getKey());
                expertFilter.setParam(param, paramMo.get(VarType.VALUE));
            }
            final RecordingFollowupHandler followupHandler = new RecordingFollowupHandler();
            boolean value;
            try {
                value = expertFilter.accept(followupHandler);
            } catch (Exception e1) {
                value = false;
            }
            // Recorded follow-up messages take precedence over the value: they replace the result
            // view, and the buttons return to the failed-compile state, so the filter must be
            // compiled again.
            if (!followupHandler.getMessages().isEmpty()) {
                showErrors(followupHandler.getMessages());
                runButton.setEnabled(false);
                compileButton.setEnabled(true);
            } else {
                result.setText(Boolean.toString(value));
            }
        });
        runButton.setName("runBtn");
        return runButton;
    }



    /**
     * Builds the three cards and starts on the blank one; the update listener and button handlers
     * act on these new cardLayout and contextualPanel instances.
     */
    private JComponent createResultPanel() {
        cardLayout = new CardLayout();
        contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(getMsgPanel(), MSG);
        contextualPanel.add(getVariablePanel(), VARIABLES);
        contextualPanel.add(new JPanel(), EMPTY);
        cardLayout.show(contextualPanel, EMPTY);
        contextualPanel.setMinimumSize(new Dimension(590, 300));
        contextualPanel.setPreferredSize(new Dimension(590, 300));
        return contextualPanel;
    }

    private Component getVariablePanel() {
        // The table shows the rows of tempMoSet with a fixed name column and an editable value
        // column. It uses its own selection handler rather than the shared one, and sorting is
        // off.
        final JMoTable table = JMoTableBuilder
                .init(VarType.INSTANCE, tempMoSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, false)
                .addColumn(ATRResource.getString("testFormula.variableName"), VarType.NAME)
                .addEditableColumn(ATRResource.getString("testFormula.variableValue"), VarType.VALUE, new DefaultCellEditorProvider(VarType.VALUE))
                .disableSort()
                .getTable();

        // Read-only field in which the run button writes "true" or "false".
        result = new JTextField();
        result.setEditable(false);
        result.setName("result");

        final JScrollPane component = new JScrollPane(table);
        final JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(component, 2, false)
                .newRow()
                .add(ATRResource.getString("testFormula.result"), result).getFilledPanel();
        component.setMinimumSize(new Dimension(590, 250));
        component.setPreferredSize(new Dimension(590, 250));
        result.setMinimumSize(new Dimension(590, 20));
        result.setPreferredSize(new Dimension(590, 20));
        return filledPanel;
    }

    private Component getMsgPanel() {
        // Read-only pane, wrapped in a scroll pane, that showErrors fills.
        msgsPanel = new JEditorPane();
        msgsPanel.setEditable(false);
        msgsPanel.setName("errors");
        return new JScrollPane(msgsPanel);

    }


    /**
     * Minimal object type for parameter rows: NAME serves as both key and naming field, and
     * neither field accepts null; the static block registers both after the fields exist on the
     * builder.
     */
    static class VarType {
        private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("Var").setTableName("VAR_TYPE");
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
        public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").setNullAllowed(false).asString();

        static {
            builder.addKey(NAME);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Each activation builds and shows a new dialog.
        process();
    }
}
