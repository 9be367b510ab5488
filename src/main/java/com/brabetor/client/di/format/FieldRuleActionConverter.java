/*
 * Provides a table-cell action that lets the user pick a stream field as the target of a rule
 * parameter. process opens a modal dialog with the stream tree of the last selected source format
 * and an OK button. Pressing OK writes the selected stream field's name into the parameter's
 * targeted-field column and closes the dialog. The action is enabled and visible only for
 * formula-type parameters, as decided by a visitor over the parameter type that the rule
 * repository returns. The dialog field links process to the button callback that closes it.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.parameters.FieldsRuleParameter;
import com.brabetor.di.rules.parameters.FilterRuleParameter;
import com.brabetor.di.rules.parameters.FormulaRuleParameter;
import com.brabetor.di.rules.parameters.OtherRuleParameter;
import com.brabetor.di.rules.parameters.TypeRuleParameter;
import com.brabetor.di.rules.parameters.TypeRuleParameterVisitor;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * ActionConverter : select the field that should contains the rule target.
 *
 */
class FieldRuleActionConverter implements ActionConverter {

    /**
     * Replaced on each process call and disposed by the OK button's callback, which has no other
     * way to reach the dialog.
     */
    private JDialog dialog;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    private final Dictionary dictionary;
    private final MoSet paramMoSet;
    /**
     * A single visitor reused by every query; each query visits and then reads the flag at once,
     * so the flag reflects only the most recent visit.
     */
    private final FieldRuleActionConverter.ActionInfoTypeRuleParameterVisitor actionInfoTypeRuleParameterVisitor;


    /**
     * Creates a new FieldRuleActionConverter object.
     *
     * @param paramMoSet          MoSet
     * @param moSet               MoSet
     * @param selectionHandler    MoSelectionHandler
     * @param descriptionHandler  MoDescriptionHandler
     * @param rightReadOnly       boolean
     * @param dictionary Dictionary (used by StreamTreePanel)
     */
    FieldRuleActionConverter(final MoSet paramMoSet,
                             final MoSet moSet,
                             final MoSelectionHandler selectionHandler,
                             final MoDescriptionHandler descriptionHandler,
                             final boolean rightReadOnly,
                             final Dictionary dictionary) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.rightReadOnly = rightReadOnly;
        this.dictionary = dictionary;
        this.paramMoSet = paramMoSet;
        this.actionInfoTypeRuleParameterVisitor = new FieldRuleActionConverter.ActionInfoTypeRuleParameterVisitor();
    }


    @Override
    public void process(final ManagedObject paramMo) {
        final ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        // A hidden frame created only to own the dialog; it is disposed after the modal dialog
        // returns.
        final JFrame owner = new JFrame();
        dialog = new JDialog(owner, ATRResource.getString("di.parameters.select.field"));
        dialog.setModal(true);
        dialog.getContentPane().add(getMappingPanel(formatMo, paramMo));
        dialog.setResizable(true);
        dialog.pack();
        // Centring happens at the packed size, and the 300 by 400 size is applied after it, so the
        // position is computed from the packed dimensions.
        GUIUtils.centerWindow(dialog);
        dialog.setSize(300, 400);
        // The dialog is modal, so this call blocks until the dialog closes; only then is the owner
        // frame disposed.
        dialog.setVisible(true);
        owner.dispose();
    }

    @Override
    public boolean hasAction(final ManagedObject mo) {
        return true;
    }

    @Override
    public boolean isEnabled(final ManagedObject mo) {
        // The visit sets the visitor's flag for this object's parameter type, so the value read on
        // the next line belongs to this object.
        this.getParamType(mo).visit(this.actionInfoTypeRuleParameterVisitor);
        return this.actionInfoTypeRuleParameterVisitor.isEnabled();
    }

    @Override
    public boolean isVisible(final ManagedObject mo) {
        // Visibility follows the same rule as enablement, so the action appears only for formula
        // parameters.
        this.getParamType(mo).visit(this.actionInfoTypeRuleParameterVisitor);
        return this.actionInfoTypeRuleParameterVisitor.isEnabled();
    }

    @Override
    public String getToolTip(final ManagedObject mo) {
        return ATRResource.getString("di.parameters.select.field");
    }

    @Override
    public ImageIcon toIcon(final ManagedObject mo) {
        return IconsResource.getImageIcon("field");
    }

    @Override
    public MoStringifier getStringifier() {
        return descriptionHandler.getStringifier(SourceRuleParameterType.PARAM_TARGETED_FIELD);
    }


    /**
     * A new selection handler is shared only by the tree and the OK button, so the button acts on
     * the tree's selection without changing the table's selection. The tree row stretches to fill
     * the space, and the button row keeps its natural size.
     */
    private JPanel getMappingPanel(final ManagedObject formatMo, final ManagedObject paramMo) {
        final Insets insets = new Insets(5, 5, 5, 5);
        final JPanel jPanel = new JPanel();
        jPanel.setLayout(new GridBagLayout());
        final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

        final StreamTreePanel treePanel = new StreamTreePanel(moSet, localSelectionHandler, descriptionHandler,
            rightReadOnly, dictionary);

        // The tree shows the stream recorded on the selected source format.
        treePanel.refreshTree(formatMo.get(SourceFormatType.STREAM));
        jPanel.add(treePanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets,
                0, 0));
        jPanel.add(createAddButton(localSelectionHandler, paramMo), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
        return jPanel;
    }

    private JButton createAddButton(final MoSelectionHandler localSelectionHandler, final ManagedObject paramMo) {
        // The editor factory works on the parameter set, while the tree reads the main set, so the
        // update in the callback goes to the parameter set.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(paramMoSet, localSelectionHandler,
            descriptionHandler, rightReadOnly);
        // The button is bound to the stream field type, so its callback receives the stream field
        // last selected in the local handler.
        final JMoButton addButton = editorFactory.getJMoButton(JMoButtonBuilder
            .initWithObjectType(new ObjectType[] {StreamsFieldType.INSTANCE})
            .withSelectionHandler(localSelectionHandler)
            .withActionFunctor(selected -> {
                final ManagedObject fieldMo = selected;
                // Stores the chosen field's name, not its key, in the targeted-field column of the
                // parameter being edited. Disposing the dialog then lets the blocked process call
                // return.
                paramMoSet.update(paramMo.getKey(),
                    SourceRuleParameterType.PARAM_TARGETED_FIELD, fieldMo.get(StreamsFieldType.NAME));
                dialog.dispose();
            }).withIcon(IconsResource.getImageIcon("button.ok.icon")).withName("ok")
            .withLabel(ATRResource.getString("di.OK")));
        addButton.setSize(50, 20);
        return addButton;
    }

    /**
     * The parameter's kind is looked up from the rule name and parameter name stored on the
     * object.
     */
    private TypeRuleParameter getParamType(final ManagedObject paramMo) {
        return RulesRepository.getParamType(paramMo.get(SourceRuleParameterType.RULE_NAME),
            paramMo.get(SourceRuleParameterType.PARAM_NAME));
    }

    /**
     * Maps each parameter kind to a flag: formula parameters enable the field-selection action,
     * while filter, fields and other parameters disable it.
     */
    private static class ActionInfoTypeRuleParameterVisitor implements TypeRuleParameterVisitor {

        /**
         * Result of the latest visit; it stays false until the first visit.
         */
        private boolean isEnabled;


        @Override
        public void visit(final FilterRuleParameter filterRuleParameter) {
            isEnabled = false;
        }

        @Override
        public void visit(final FormulaRuleParameter formulaRuleParameter) {
            isEnabled = true;
        }

        @Override
        public void visit(final FieldsRuleParameter fieldsRuleParameter) {
            isEnabled = false;
        }

        @Override
        public void visit(final OtherRuleParameter otherRuleParameter) {
            isEnabled = false;
        }

        public boolean isEnabled() {
            return isEnabled;
        }
    }

}
