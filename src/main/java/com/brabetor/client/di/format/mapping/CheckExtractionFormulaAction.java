/*
 * Provides a per-mapping check action. It applies to mappings that are not transpositions and
 * whose extraction formula is not empty, and process then opens a dialog to edit, compile and run
 * that formula. process resolves the last selected source format and its dictionary stream,
 * creates an empty temporary MoSet for parameter rows and builds the dialog through createPanel.
 * Compiling stores the formula in extractionFormula and then either lists the recorded messages or
 * creates one Var row per formula parameter. Running copies the row values into the formula and
 * shows the text it returns.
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
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.ExtractionFormula;
import com.brabetor.di.formats.ExtractionFormulaFactory;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.utils.RecordingFollowupHandler;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Implements ActionConverter, so its caller can ask per mapping whether the action applies, which
 * icon and tooltip to show, and what to run when it is triggered.
 */
class CheckExtractionFormulaAction implements ActionConverter {

    private final ImageIcon imageIcon;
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
     * Result of the last compile. It is null until the first compile, which is why run starts
     * disabled. It becomes ExtractionFormula.NULL after a failed compile or any update of a
     * mapping.
     */
    private ExtractionFormula extractionFormula;
    /**
     * Keeps a second update listener from being registered on moSet on later openings.
     */
    private boolean mappingListenerAdded;
    /**
     * One Var row per formula parameter; it is recreated on each process call and the parameter
     * table is bound to it.
     */
    private MoSet tempMoSet;
    private Dictionary.Stream stream;

    CheckExtractionFormulaAction(final JPanel parentPanel,
                                 final Dictionary dictionary,
                                 final MoSet moSet,
                                 final MoSelectionHandler selectionHandler,
                                 final MoDescriptionHandler descriptionHandler) {
        this.parentPanel = parentPanel;
        this.dictionary = dictionary;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        imageIcon = IconsResource.getImageIcon("check");
    }

    @Override
    public void process(final ManagedObject mappingMo) {
        // The mapping comes from the caller, but the stream still comes from the last selected
        // source format. tempMoSet must exist before createPanel binds the parameter table to it.
        final ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parentPanel),
                ATRResource.getString("testFormula.extraction.filter"),
                true,
                2);
        dialog.setSize(600, 450);
        dialog.setResizable(false);
        dialog.getMainContainer().add(createPanel(mappingMo), BorderLayout.CENTER);
        dialog.repaint();
        dialog.pack();
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }

    @Override
    public boolean hasAction(final ManagedObject mappingMo) {
        // Transposition mappings never get the action, whatever their formula; other mappings get
        // it only when the extraction formula is not empty.
        if (SourceMappingType.isTranspositionMapping(mappingMo)) {return false;}
        final String formula = mappingMo.get(SourceMappingType.EXTRACTION_FORMULA);
        return !StringUtils.isEmptyString(formula);
    }

    @Override
    public boolean isEnabled(final ManagedObject mo) {
        // Every mapping is reported enabled and visible; whether the action applies is decided by
        // hasAction, which toIcon also uses.
        return true;
    }

    @Override
    public boolean isVisible(final ManagedObject mo) {
        return true;
    }

    @Override
    public String getToolTip(final ManagedObject mo) {
        return ATRResource.getString("testFormula.checks");
    }

    @Override
    public ImageIcon toIcon(final ManagedObject sourceParameterMo) {
        // Returns the icon only where hasAction holds, so mappings without the action show no
        // icon.
        if (hasAction(sourceParameterMo)) {
            return imageIcon;
        } else {
            return null;
        }
    }

    @Override
    public MoStringifier getStringifier() {
        return null;
    }

    /**
     * Lays out an editor for the extraction formula, labelled through the description handler,
     * with the compile and run buttons and the card area, then selects the mapping again.
     */
    private Component createPanel(final ManagedObject mappingMo) {
        final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        final JComponent editor = jMoEditorFactory.getEditor(SourceMappingType.EXTRACTION_FORMULA);
        final JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(SourceMappingType.EXTRACTION_FORMULA), editor)
                .newRow()
                .add(GUIGridPanelBuilder.initAnchorRight().add(getCompileButton(mappingMo)).add(getRunButton()).getPanel(), 2)
                .newRow()
                .add(createResultPanel(), 2)
                .newRow()
                .getFilledPanel();
        editor.setMinimumSize(new Dimension(590, 180));
        editor.setPreferredSize(new Dimension(590, 180));
        editor.setName("formula");
        // Any edit of the mapping invalidates the compiled formula
        // One listener per action; it reads the fields of the dialog opened last.
        if (!mappingListenerAdded) {
            mappingListenerAdded = true;
            moSet.addUpdateChangeListener(SourceMappingType.INSTANCE, ((mo, field, value) -> {
                cardLayout.show(contextualPanel, EMPTY);
                compileButton.setEnabled(true);
                runButton.setEnabled(false);
                extractionFormula = ExtractionFormula.NULL;
            }));
        }
        // Selects the mapping on the shared selection handler, the same one the editor factory
        // received.
        selectionHandler.forceSelect(mappingMo);
        return filledPanel;
    }

    private JButton getCompileButton(final ManagedObject mappingMo) {
        compileButton = new JButton(ATRResource.getString("testFormula.compile"),
                IconsResource.getImageIcon("check"));
        compileButton.addActionListener(e -> {
            final String formula = mappingMo.get(SourceMappingType.EXTRACTION_FORMULA);
            // An empty formula leaves the buttons, the visible card and extractionFormula
            // unchanged.
            if (StringUtils.isEmptyString(formula)) {
                return;
            }
            final RecordingMessageHandler messageHandler = new RecordingMessageHandler();
            extractionFormula = ExtractionFormulaFactory.create(formula, stream, messageHandler);
            // ExtractionFormula.NULL signals a failed compile: the messages are shown and run
            // stays off, so a failed formula is never run.
            if (ExtractionFormula.NULL.equals(extractionFormula)) {
                runButton.setEnabled(false);
                compileButton.setEnabled(true);
                final List<Message> messages = messageHandler.getMessages();
                showErrors(messages);
            } else {
                // Only this branch enables run; compile stays disabled until an update of a
                // mapping fires the listener and re-enables it.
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
        // Resetting drops rows from an earlier compile, and each parameter name becomes the key of
        // a new Var row; parameters x and y give two rows whose values the user then types in.
        tempMoSet.reset(new ObjectType[]{VarType.INSTANCE}, Collections.emptyList());
        final String[] params = extractionFormula.getParams();
        for (String param : params) {
            tempMoSet.create(KeyBuilder.init(VarType.INSTANCE).set(VarType.NAME, param).getKey());
        }
    }

    private JButton getRunButton() {
        runButton = new JButton(ATRResource.getString("testFormula.run"), IconsResource.getImageIcon("run"));
        runButton.setEnabled(false);
        runButton.addActionListener(e -> {
            // Looks up each parameter row by its name key and passes its VALUE to the formula; the
            // rows exist because run is enabled only after fillMoSetWithVariables.
            final String[] params = extractionFormula.getParams();
            for (String param : params) {
                ManagedObject paramMo = tempMoSet.getMo(KeyBuilder.init(VarType.INSTANCE).set(VarType.NAME, param).getKey());
                extractionFormula.setParam(param, paramMo.get(VarType.VALUE));
            }
            final RecordingFollowupHandler followupHandler = new RecordingFollowupHandler();
            String value;
            try {
                // The formula is applied with null as its first argument, so only the parameter
                // values feed it; an exception gives an empty result instead of escaping the
                // listener.
                value = extractionFormula.transform(null, followupHandler);
            } catch (Exception e1) {
                value = "";
            }
            // Recorded follow-up messages take precedence over the value: they replace the result
            // view and force a new compile before the next run.
            if (!followupHandler.getMessages().isEmpty()) {
                showErrors(followupHandler.getMessages());
                runButton.setEnabled(false);
                compileButton.setEnabled(true);
            } else {
                result.setText(value);
            }
        });
        runButton.setName("runBtn");
        return runButton;
    }



    /**
     * Builds the three cards and starts on the blank one; the listener and button handlers act on
     * these newly created instances.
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
        // The table lists the rows of tempMoSet with a fixed name column and an editable value
        // column. It uses its own selection handler rather than the shared one, and sorting is
        // off.
        final JMoTable table = JMoTableBuilder
                .init(VarType.INSTANCE, tempMoSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, false)
                .addColumn(ATRResource.getString("testFormula.variableName"), VarType.NAME)
                .addEditableColumn(ATRResource.getString("testFormula.variableValue"), VarType.VALUE, new DefaultCellEditorProvider(VarType.VALUE))
                .disableSort()
                .getTable();

        // Read-only field that shows the text the formula produced.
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
     * Minimal object type for parameter rows, separate from the one in the expert filter action:
     * NAME is both key and naming field, and neither field accepts null.
     */
    static class VarType {
        private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("Var").setTableName("VAR_TYPE") ;
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
        public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").setNullAllowed(false).asString();

        static {
            builder.addKey(NAME);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }
}
