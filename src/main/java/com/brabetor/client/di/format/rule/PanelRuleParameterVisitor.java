/*
 * Edits a source-format rule parameter by double dispatch, where each visit picks the editor for
 * the parameter's kind. Filter and formula parameters open a modal dialog holding a FormulaPanel,
 * whose FormulaProvider compiles, converts, sets parameters on and evaluates formulas for that
 * kind. Fields parameters open a modal mapping dialog where stream fields move between a tree and
 * a selected list, and OK writes the chosen names back to PARAM_VALUE. setParamMo must be called
 * before a visit, since both dialogs read paramMo. The dialog and panel fields are overwritten on
 * each visit.
 */
package com.brabetor.client.di.format.rule;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.di.format.FormulaPanel;
import com.brabetor.client.di.format.StreamTreePanel;
import com.brabetor.client.di.format.StreamsFieldType;
import com.brabetor.client.di.format.StreamsType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transfos.ExpressionFactory;
import com.brabetor.di.formats.Formula;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.rules.parameters.FieldsRuleParameter;
import com.brabetor.di.rules.parameters.FilterRuleParameter;
import com.brabetor.di.rules.parameters.FormulaRuleParameter;
import com.brabetor.di.rules.parameters.OtherRuleParameter;
import com.brabetor.di.rules.parameters.TypeRuleParameter;
import com.brabetor.di.rules.parameters.TypeRuleParameterVisitor;
import com.brabetor.di.utils.RecordingFollowupHandler;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class PanelRuleParameterVisitor implements TypeRuleParameterVisitor {

    /**
     * Parameter object being edited, set by setParamMo; both dialogs read it when they are built,
     * so it has to be set before visit is called.
     */
    private ManagedObject paramMo;
    private JPanel panel;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    private final Dictionary dictionary;
    /**
     * Set that owns paramMo; the OK button of the fields dialog writes PARAM_VALUE through it by
     * key, and FormulaPanel receives it as well.
     */
    private final MoSet paramMoSet;
    /**
     * Dialog of the most recent visit; the OK and Cancel listeners dispose whatever dialog this
     * field holds at the moment they run.
     */
    private ATRDialog dialog;
    private final MoSelectionHandler selectionHandler;
    /**
     * Reused for every visit: each visit dispatches the parameter into it first and then reads
     * getToolTip, so the text passed to the dialog matches the parameter just visited.
     */
    private final ActionInformationRuleParameterVisitor actionInformationRuleParameterVisitor;
    private final JComponent parent;
    /**
     * Shared by every FormulaProvider this visitor creates; getNullFormula reads its result right
     * after dispatching into it.
     */
    private final NullFormulaVisitor nullFormulaVisitor;

    PanelRuleParameterVisitor(MoSet paramMoSet, MoSet moSet,
                              MoSelectionHandler selectionHandler,
                              MoDescriptionHandler descriptionHandler, boolean rightReadOnly,
                              Dictionary dictionary, JComponent parent) {
        this.parent = parent;
        this.dictionary = dictionary;
        this.rightReadOnly = rightReadOnly;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.paramMoSet = paramMoSet;
        actionInformationRuleParameterVisitor =
            new ActionInformationRuleParameterVisitor();
        nullFormulaVisitor = new NullFormulaVisitor();
    }

    public void setParamMo(ManagedObject paramMo) {
        this.paramMo = paramMo;
    }

    public void visit(FilterRuleParameter filterRuleParameter) {
        showFormulaDialog(filterRuleParameter);
    }

    public void visit(FormulaRuleParameter formulaRuleParameter) {
        showFormulaDialog(formulaRuleParameter);
    }

    /**
     * Opens the field-mapping dialog. pack is never called here, so the dialog keeps the 500x400
     * size. setVisible on this modal dialog returns only after OK or Cancel disposes it.
     */
    public void visit(FieldsRuleParameter fieldsRuleParameter) {
        fieldsRuleParameter.visit(actionInformationRuleParameterVisitor);
        String toolTip = actionInformationRuleParameterVisitor.getToolTip();
        dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parent), toolTip, true,
                                   5);
        dialog.setSize(new Dimension(500, 400));
        dialog.setResizable(true);
        dialog.setModal(true);
        // A source format must have been selected: its STREAM fills the tree, and
        // getSelectedFields looks up the same selection to find which stream's fields are
        // preselected.
        ManagedObject formatMo =
            selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        panel = getMappingPanel(formatMo, paramMo);
        dialog.getMainContainer().add(panel);
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }

    /**
     * This kind has no editor: only an empty panel is stored and no dialog is shown.
     */
    public void visit(OtherRuleParameter otherRuleParameter) {
        panel = new JPanel();
    }

    /**
     * Shared by filter and formula parameters. The FormulaProvider keeps the visited parameter, so
     * its compileFormula later dispatches back to the compile call matching that kind.
     */
    private void showFormulaDialog(TypeRuleParameter filterRuleParameter) {
        filterRuleParameter.visit(actionInformationRuleParameterVisitor);
        String toolTip = actionInformationRuleParameterVisitor.getToolTip();
        dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parent), toolTip, true,
                                    2);
        dialog.setSize(new Dimension(600, 400));
        dialog.setResizable(true);
        dialog.setModal(true);
        panel = new FormulaPanel(dictionary, paramMoSet, selectionHandler,
                                     descriptionHandler, paramMo,
                                     new FormulaProvider(filterRuleParameter));
        dialog.getMainContainer().add(panel);
        // pack resizes the dialog to the panel's preferred size, replacing the 600x400 set above
        // before the window is centred.
        dialog.pack();
        GUIUtils.centerWindow(dialog);
        // Modal dialog: this call returns only once the dialog has been closed.
        dialog.setVisible(true);
    }

    /**
     * Lays out three columns on one GridBag row (tree, arrow buttons, selected list) with the
     * button row spanning all three below. The tree and list have weight 1 and fill both ways, so
     * they share any extra width; the arrow column has weight 0 and keeps its preferred size.
     */
    private JPanel getMappingPanel(ManagedObject formatMo, final ManagedObject paramMo) {
        Insets insets = new Insets(5, 5, 5, 5);
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new GridBagLayout());
        //Tree
        final MoSelectionHandler treeSelectionHandler = new MoSelectionHandler();
        final MoSelectionHandler tableSelectionHandler = new MoSelectionHandler();
        // One mutable set of field objects is shared by the list filter, both arrow buttons and
        // the OK button, so whatever the arrows leave in it is what OK saves.
        final Set selectedFields = getSelectedFields(paramMo);
        final StreamTreePanel treePanel =
            new StreamTreePanel(moSet, treeSelectionHandler, descriptionHandler,
                                    rightReadOnly, dictionary);
        treePanel.refreshTree(formatMo.get(SourceFormatType.STREAM));
        //List
        final JMoList list = createList(moSet, tableSelectionHandler, selectedFields);

        //add components to the panel
        jPanel.add(treePanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH, insets,
                                                     0, 0));
        jPanel.add(createAssignementPanel(treeSelectionHandler, tableSelectionHandler,
                                          selectedFields, list, treePanel),
                   new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE, insets, 0, 0));
        jPanel.add(getFieldsSelectedPanel(list), new GridBagConstraints(2, 0, 1, 1, 1, 1,
                                                                        GridBagConstraints.CENTER,
                                                                        GridBagConstraints.BOTH,
                                                                        insets, 0, 0));
        jPanel.add(GUIGridPanelBuilder.initAnchorRight().add(getOkCancelButtons(selectedFields,
                                                                                paramMo)).getPanel(),
                   new GridBagConstraints(0, 1, 3, 1, 1, 0,
                                          GridBagConstraints.NORTHEAST,
                                          GridBagConstraints.HORIZONTAL, insets, 0,
                                          0));
        return jPanel;
    }

    /**
     * Turns the stored comma-separated names into the matching field objects of the current
     * stream. Example: PARAM_VALUE "a,,b,a" tokenizes to a, b, a (StringTokenizer skips the empty
     * token) and the set keeps {a, b}. The result holds the fields named a or b whose STREAM_ID
     * equals that stream's ID; a name with no such field is dropped.
     */
    private Set getSelectedFields(ManagedObject paramMo) {
        final Set<String> selectedFields = new HashSet<String>();
        final String fields =
            paramMo.get(SourceRuleParameterType.PARAM_VALUE);
        // An empty value returns the empty set before any stream lookup.
        if (StringUtils.isEmptyString(fields)) {
            return selectedFields;
        }
        StringTokenizer stringTokenizer = new StringTokenizer(fields, ",");
        while (stringTokenizer.hasMoreElements()) {
            String field = stringTokenizer.nextToken();
            selectedFields.add(field);
        }
        ManagedObject formatMo =
            selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        Dictionary.Stream stream =
            dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        // Streams objects are matched by the stream's name and the first match is used, so at
        // least one must exist in moSet.
        List streamMos =
            moSet.getAll(StreamsType.INSTANCE,
                         new MoFieldFilter(StreamsType.NAME, stream.getName()));
        final ManagedObject streamMo = (ManagedObject) streamMos.get(0);
        // The name set is replaced by a new set of field objects; from here on every user of the
        // set works with ManagedObjects, not strings.
        return new HashSet(moSet.getAll(StreamsFieldType.INSTANCE,
                                        new MoFilter() {
                                            public boolean accept(ManagedObject mo) {
                                                return selectedFields.contains(mo.get(StreamsFieldType.NAME)) &&
                                                        streamMo.get(StreamsType.ID).equals(mo.get(StreamsFieldType.STREAM_ID));
                                            }
                                        }));
    }

    private JPanel getOkCancelButtons(final Set selectedFields,
                                      final ManagedObject paramMo) {
        final JButton okButton = new JButton(ATRResource.getString("di.OK"),
                                             IconsResource.getImageIcon("button.ok.icon"));
        okButton.setName("ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Joins the names with commas in the set's iteration order, which a HashSet does
                // not tie to the order of selection. Example: fields a and b give "a,b" or "b,a",
                // and an empty set writes the empty string.
                StringBuilder fieldList = new StringBuilder();
                for (Iterator it = selectedFields.iterator(); it.hasNext(); ) {
                    ManagedObject fieldMo = (ManagedObject) it.next();
                    fieldList.append(fieldMo.get(StreamsFieldType.NAME));
                    if (it.hasNext()) {
                        fieldList.append(",");
                    }
                }
                // Closes the dialog, then stores the joined names in PARAM_VALUE of paramMo
                // through paramMoSet.
                dialog.dispose();
                paramMoSet.update(paramMo.getKey(), SourceRuleParameterType.PARAM_VALUE,
                                  fieldList.toString());
            }
        });
        final JButton cancelButton = new JButton(ATRResource.getString("di.CANCEL"),
                                                 IconsResource.getImageIcon("cancelButton"));

        cancelButton.setName("cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only closes the dialog: PARAM_VALUE is left unchanged, so any arrow moves
                // made in the dialog are not saved.
                dialog.dispose();
            }
        });
        return GUIGridPanelBuilder.initAnchorRight().add(cancelButton).add(okButton).getFilledPanel();
    }


    private JPanel getFieldsSelectedPanel(JMoList list) {
        final JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new BorderLayout());
        fieldsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("di.parameters.selected.fields")));
        fieldsPanel.add(new JScrollPane(list));
        fieldsPanel.setPreferredSize(new Dimension(150, 300));
        return fieldsPanel;
    }

    /**
     * The list covers the StreamsField objects of tableMoSet, but the filter keeps only members of
     * selectedFields. The filter reads the live set, so each list.refresh after an arrow click
     * shows the current selection.
     */
    private JMoList createList(MoSet tableMoSet, MoSelectionHandler tableSelectionHandler,
                               final Set selectedFields) {
        MoFilter moFilter = new MoFilter() {
            public boolean accept(ManagedObject mo) {
                return selectedFields.contains(mo);
            }
        };
        return JMoList.init(StreamsFieldType.INSTANCE, tableMoSet, descriptionHandler,
                            tableSelectionHandler).withFilter(moFilter).get();
    }

    private JPanel createAssignementPanel(final MoSelectionHandler treeSelectionHandler,
                                          final MoSelectionHandler tableSelectionHandler,
                                          final Set<ManagedObject> selectedFields,
                                          final JMoList list,
                                          final StreamTreePanel treePanel) {
        final JMoEditorFactory editorFactoryTable =
            new JMoEditorFactory(moSet, treeSelectionHandler, descriptionHandler, rightReadOnly);
        // Right-arrow button: it acts on the field currently selected in the tree.
        final JMoButton selectButton = editorFactoryTable.getJMoButton(
                JMoButtonBuilder.initWithObjectType(StreamsFieldType.INSTANCE).withSelectionHandler(treeSelectionHandler).withActionFunctor(
                    selectedObject -> {
                        // Adds the field, refreshes the list so the filter now shows it, selects
                        // it in the list, then selects it in the tree again and refreshes the
                        // tree.
                        ManagedObject mo = selectedObject;
                        selectedFields.add(mo);
                        list.refresh();
                        tableSelectionHandler.select(mo);
                        treeSelectionHandler.forceSelect(mo);
                        treePanel.refreshTree();
                    }).withIcon(IconsResource.getImageIcon("right")).withName("right"));

        // The update functor returns false for a field already in the set; the set itself would
        // also ignore a second add.
        selectButton.setUpdateFunctor(mo -> !selectedFields.contains(mo));

        final JMoEditorFactory editorFactoryTree =
            new JMoEditorFactory(moSet, tableSelectionHandler, descriptionHandler, rightReadOnly);
        // Left-arrow button: it acts on the field currently selected in the list.
        JMoButton unSelectButton =
            editorFactoryTree.getJMoButton(JMoButtonBuilder.initWithObjectType(StreamsFieldType.INSTANCE).withSelectionHandler(tableSelectionHandler).withActionFunctor(selectedObject -> {
                ManagedObject mo = selectedObject;
                // After removal the list refresh hides the field, and the tree is expanded to the
                // field's key and selected there.
                selectedFields.remove(mo);
                list.refresh();
                treePanel.getTree().expandAndSelect(mo.getKey());
                treeSelectionHandler.forceSelect(mo);
                treePanel.refreshTree();
            }).withIcon(IconsResource.getImageIcon("left")).withName("left").withTooltip(ATRResource.getString("mapping.remove")));

        // Two rows with 5-pixel gaps: the right arrow above the left arrow.
        JPanel btnBox = new JPanel(new GridLayout(2, 1, 5, 5));
        btnBox.add(selectButton);
        btnBox.add(unSelectButton);
        return btnBox;
    }

    /**
     * Tells FormulaPanel where the formula lives on the parameter object (text in PARAM_VALUE,
     * output field in PARAM_TARGETED_FIELD) and routes compile, null conversion, parameter setting
     * and evaluation to formula visitors.
     */
    private class FormulaProvider implements FormulaPanel.FormulaProvider {

        private final TypeRuleParameter ruleParameter;

        private FormulaProvider(TypeRuleParameter ruleParameter) {
            this.ruleParameter = ruleParameter;
        }

        public ObjectType getParamObjectType() {
            return SourceRuleParameterType.INSTANCE;
        }

        public StringField getFormulaField() {
            return SourceRuleParameterType.PARAM_VALUE;
        }

        public StringField getOutputField() {
            return SourceRuleParameterType.PARAM_TARGETED_FIELD;
        }

        /**
         * A null compile result gives null; otherwise the shared nullFormulaVisitor converts the
         * formula and its latest result is returned.
         */
        public Formula getNullFormula(Formula compileExpression) {
            if (compileExpression == null) {
                return null;
            }
            compileExpression.visit(nullFormulaVisitor);
            return nullFormulaVisitor.getFormula();
        }

        /**
         * Dispatches on the stored parameter: a filter is compiled with compileFilter from the
         * stream alone, and a formula with compileExpression, which also receives the target
         * field. A new visitor per call keeps separate compilations apart.
         */
        public Formula compileFormula(String expression, Dictionary.StreamField field,
                                      Dictionary.Stream stream,
                                      RecordingMessageHandler messageHandler) {
            FormulaRuleParameterVisitor formulaRuleParameterVisitor =
                new FormulaRuleParameterVisitor(expression, field, stream,
                                                messageHandler);
            ruleParameter.visit(formulaRuleParameterVisitor);
            return formulaRuleParameterVisitor.getFormula();
        }

        /**
         * Extraction formulas and expert filters accept only String values and throw
         * InvalidCodeException for anything else; expressions accept any value.
         */
        public void setFormulaParam(Formula formula, String param, Object value) {
            formula.visit(new SetParamFormulaVisitor(param, value));
        }

        /**
         * Any exception raised while evaluating propagates to the caller.
         */
        public Object evaluateFormula(Formula formula,
                                      RecordingFollowupHandler followupHandler) throws Exception {
            final EvaluateFormulaVisitor evaluateFormulaVisitor =
                new EvaluateFormulaVisitor(followupHandler);
            formula.visit(evaluateFormulaVisitor);
            return evaluateFormulaVisitor.getEvaluation();
        }


        /**
         * Carries one compilation's inputs and result. It is created for each compileFormula call,
         * and getFormula is read right after the visit.
         */
        private class FormulaRuleParameterVisitor implements TypeRuleParameterVisitor {

            private Formula formula;
            private final String expression;
            private final Dictionary.StreamField field;
            private final Dictionary.Stream stream;
            private final RecordingMessageHandler messageHandler;
            private final NullFormulaVisitor nullFormulaVisitor;

            private FormulaRuleParameterVisitor(String expression, Dictionary.StreamField field,
                                                Dictionary.Stream stream,
                                                RecordingMessageHandler messageHandler) {
                this.expression = expression;
                this.field = field;
                this.stream = stream;
                this.messageHandler = messageHandler;
                this.nullFormulaVisitor = new NullFormulaVisitor();
            }

            public void visit(FilterRuleParameter filterRuleParameter) {
                formula = ExpressionFactory.compileFilter(expression, stream, messageHandler);
            }

            public void visit(FormulaRuleParameter formulaRuleParameter) {
                formula = ExpressionFactory.compileExpression(expression, field, stream, messageHandler);
            }

            public void visit(FieldsRuleParameter fieldsRuleParameter) {
                formula.visit(nullFormulaVisitor);
                formula = nullFormulaVisitor.getFormula();
            }

            public void visit(OtherRuleParameter otherRuleParameter) {
                formula.visit(nullFormulaVisitor);
                formula = nullFormulaVisitor.getFormula();
            }

            Formula getFormula() {
                return formula;
            }
        }

    }

}
