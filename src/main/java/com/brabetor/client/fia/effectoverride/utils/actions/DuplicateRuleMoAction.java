/*
 * Copies the selected effect-override rule, along with its change objects, into a portfolio the
 * user picks in a modal dialog. actionPerformed shows DuplicateDialog again and again until OK is
 * pressed with a portfolio selected, or until the dialog is cancelled. duplicate then builds the
 * new rule in the shared moSet. duplicateChanges copies the old rule's changes onto the new rule
 * id and has matrixManager create matrix objects for it. Finally the new rule is handed to
 * moFunctor. The action is enabled only while the selection handler reports a selected rule.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class DuplicateRuleMoAction extends MoAction {
    private final EffectOverrideMatrixObjectTypeManager matrixManager;
    private final Component parent;
    private final MoFunctor moFunctor;
    private final MoSet moSet;
    private final MoAccess moAccess;

    DuplicateRuleMoAction(MoSelectionHandler selectionHandler, boolean isRightReadOnly,
            EffectOverrideMatrixObjectTypeManager matrixManager, MoFunctor moFunctor,
            MoSet moSet, MoAccess moAccess, Component parent) {
        super(EffectOverrideRuleType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.moFunctor = moFunctor;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.matrixManager = matrixManager;
        this.parent = parent;

        // Starts disabled; the selection listener below enables it once a rule is selected and
        // disables it again when the selection is cleared.
        setEnabled(false);
        setActionAttributes();

        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE,
                (MoSingleSelectionListener) effectOverrideRuleMo -> setEnabled(effectOverrideRuleMo != null));
    }

    @Override
    public void actionPerformed() {
        ManagedObject effectOverrideRuleMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);

        if (effectOverrideRuleMo == null) {
            return;
        }

        // One dialog is built per invocation and reused across retries, so the chosen portfolio
        // and the error label carry over between showings.
        DuplicateDialog duplicateDialog = new DuplicateDialog(effectOverrideRuleMo);
        ManagedObject selectedPortfolioMo = null;
        // Show the dialog again until a portfolio is chosen or the user cancels
        while (selectedPortfolioMo == null) {
            duplicateDialog.getDialog().pack();
            // The dialog from JOptionPane.createDialog is modal, so this call blocks until the
            // user closes it.
            duplicateDialog.getDialog().setVisible(true);

            // OK leaves JOptionPane.OK_OPTION, which is 0. Cancel or closing the window leaves
            // another value, and the action then ends without changes. Calling equals on
            // Integer.valueOf(0) also copes with a null value.
            if (!Integer.valueOf(0).equals(duplicateDialog.getDialogResultValue())) {
                duplicateDialog.getDialog().dispose();
                return;
            }

            selectedPortfolioMo = duplicateDialog.getSelectedPortfolio();
            // The message is set before the loop condition is checked, so the user sees it only
            // when the dialog is shown again because no portfolio was selected.
            duplicateDialog.displayError(ATRResource.getString(("message.portfolio_empty")));
        }

        duplicateDialog.getDialog().dispose();
        // The portfolio's ID becomes the new rule's PTF_ID and decides which portfolio's ordering
        // the copy joins.
        ManagedObject duplicatedMo = duplicate(effectOverrideRuleMo, selectedPortfolioMo.get(PortfolioType.ID));
        moFunctor.accept(duplicatedMo);
    }

    private void setActionAttributes() {
        putValue(NAME, ATRResource.getString("button.Duplicate"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Duplicate"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Duplicate"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
    }

    private ManagedObject duplicate(ManagedObject effectOverrideRuleMo, Integer portfId) {
        NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(1, EffectOverrideRuleType.INSTANCE, moAccess);
        Key key = KeyBuilder.createSingle(EffectOverrideRuleType.INSTANCE, nextIdProvider.nextId());
        int order = getNextOrderInPortfolio(portfId);
        ManagedObject newEffectOverrideRuleMo = moSet.create(key);

        // Copies every non-key field of the source rule, including PTF_ID, NAME and ORDER_BY_PTF.
        // The updates below must come after this loop so that they overwrite those copied values.
        for (Field field : key.getObjectType().getFieldsWithoutKeyFields()) {
            moSet.update(key, field, effectOverrideRuleMo.get(field));
        }

        moSet.update(key, EffectOverrideRuleType.PTF_ID, portfId);
        // For a source rule named Rule A, the copy is named with the copy.of text, then a space,
        // then Rule A.
        moSet.update(key, EffectOverrideRuleType.NAME,
                ATRResource.getString("copy.of") + " " + effectOverrideRuleMo.get(EffectOverrideRuleType.NAME));
        // The order is computed from the target portfolio passed in as portfId, before the copy
        // is created.
        moSet.update(key, EffectOverrideRuleType.ORDER_BY_PTF, order);

        // Runs after the rule key exists, so the copied changes can point at its ID.
        duplicateChanges(key, effectOverrideRuleMo);

        return newEffectOverrideRuleMo;
    }

    /**
     * Returns one more than the highest ORDER_BY_PTF in the given portfolio, or 0 if it has no
     * rules. For example, orders 0, 1 and 4 give 5. The highest value is cast to Integer, so a
     * null order there would throw.
     */
    private int getNextOrderInPortfolio(Integer portfId) {
        ManagedObject lastEffectOverrideRuleMo = moSet
                .getAll(EffectOverrideRuleType.INSTANCE,
                        new MoFieldFilter(EffectOverrideRuleType.PTF_ID, portfId))
                .sort(MoSorter.initWithField(EffectOverrideRuleType.ORDER_BY_PTF))
                .getLastOrNull();

        int order = 0;
        if (lastEffectOverrideRuleMo != null) {
            order = lastEffectOverrideRuleMo.get(EffectOverrideRuleType.ORDER_BY_PTF).intValue() + 1;
        }

        return order;
    }

    /**
     * Each change object whose RULE_ID equals the source rule's ID gets a new key and a
     * field-by-field copy, then is repointed to the new rule. A source with no changes copies
     * nothing, but its copy still gets matrix objects.
     */
    private void duplicateChanges(Key newRuleKey, ManagedObject effectOverrideRuleMo) {
        Integer oldRuleId = effectOverrideRuleMo.get(EffectOverrideRuleType.ID);
        Integer newRuleId = newRuleKey.getValue(EffectOverrideRuleType.ID);
        MoList effectOverrideChangesMos = moSet
                .getAll(EffectOverrideChangeType.INSTANCE,
                        new MoFieldFilter(EffectOverrideChangeType.RULE_ID, oldRuleId));

        // One provider serves the whole loop. It is created with the number of TEffectOverrideType
        // initial objects, and nextId() is called once per copied change.
        NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(TEffectOverrideType.INSTANCE.getInitialMos().size(),
                EffectOverrideChangeType.INSTANCE, moAccess);

        for (ManagedObject effectOverrideChangesMo : effectOverrideChangesMos) {
            Key key = KeyBuilder.createSingle(EffectOverrideChangeType.INSTANCE, nextIdProvider.nextId());
            moSet.create(key);

            // This copy includes the old RULE_ID, which the following update replaces with the new
            // rule's ID.
            for (Field field : key.getObjectType().getFieldsWithoutKeyFields()) {
                moSet.update(key, field, effectOverrideChangesMo.get(field));
            }

            moSet.update(key, EffectOverrideChangeType.RULE_ID, newRuleId);
        }

        // Called once, after the copy loop has finished, even when the loop copied nothing.
        matrixManager.createMatrixMosForRule(newRuleId);
    }

    @Override
    protected boolean specificallyEnabled() {
        return selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE) != null;
    }

    /**
     * Owns its own selection handler, so the portfolio picked in the combo is read from
     * dialogSelectionHandler rather than from the action's rule selection.
     */
    private class DuplicateDialog {
        private final MoSelectionHandler dialogSelectionHandler = new MoSelectionHandler();
        private final AlertLabel alertLabel;
        private final JOptionPane optionPane;
        private final JDialog dialog;

        private DuplicateDialog(ManagedObject effectOverrideRuleMo) {
            JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, dialogSelectionHandler,
                    moAccess.getDescriptionHandler(), false);
            JMoFilterableCombo portfolioCombo = PortfolioComboBoxBuilder.init(editorFactory)
                    .withNameStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.NAME))
                    .withCodeStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.CODE))
                    .get();
            // Preselects the source rule's current portfolio, looked up in moSet by the rule's
            // PTF_ID.
            Key key = KeyBuilder.createSingle(PortfolioType.INSTANCE, effectOverrideRuleMo.get(EffectOverrideRuleType.PTF_ID));
            portfolioCombo.setSelectedItem(moSet.getMo(key));

            JPanel portfolioPanel = new JPanel(new BorderLayout());
            JLabel label = new JLabel(ATRResource.getString("effectOverrideRule.duplicate.label"));
            label.setName("duplicate.label");
            portfolioPanel.add(GUIGridPanelBuilder.init(1, true)
                    .add(label)
                    .newRow()
                    .add(portfolioCombo)
                    .getFilledPanel(),
                    BorderLayout.CENTER);

            alertLabel = new AlertLabel();
            portfolioPanel.add(alertLabel, BorderLayout.SOUTH);

            // Message type -1 is JOptionPane.PLAIN_MESSAGE, so no message icon is shown, and the
            // pane offers OK and Cancel buttons.
            optionPane = new JOptionPane(portfolioPanel, -1, JOptionPane.OK_CANCEL_OPTION);
            // createDialog makes the dialog owned by and positioned relative to parent, with the
            // duplicate button text plus an ellipsis as its title.
            dialog = optionPane.createDialog(parent, ATRResource.getStringWithEllipse("button.Duplicate"));
        }

        /**
         * Returns the last portfolio recorded by the dialog's own selection handler, or null when
         * there is none.
         */
        private ManagedObject getSelectedPortfolio() {
            return dialogSelectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        }

        private void displayError(String string) {
            getAlertLabel().error(string);
        }

        /**
         * Holds the option value of the button pressed, which actionPerformed reads after the
         * modal dialog closes.
         */
        private Object getDialogResultValue() {
            return optionPane.getValue();
        }

        AlertLabel getAlertLabel() {
            return alertLabel;
        }

        JDialog getDialog() {
            return dialog;
        }
    }
}
