/*
 * Shows the acknowledgement rows of the shared MoSet in a table whose filter reads the rule last
 * picked in a private local selection handler. The table, the remove action and the audit
 * converter all use the shared selection handler from the context. A rule chosen in the shared
 * handler is copied into the combo, and the combo's local listener refreshes the table, so the
 * rows shown follow the combo. The combo lists rules only while the parent reports a template id,
 * and it stays disabled until the parent calls setEnableComboBox.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckRuleOpenAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the acknowledgements of the results panel, filtered by the rule picked in the combo, with
 * delete, edit, audit and Excel actions.
 */
public class AcknowlegmentPanel extends JPanel {

    private final MoPanelContext moPanelContext;
    private JMoTable ackTable;
    private JMoFilterableCombo rulesComboBox;
    /**
     * The local handler drives only the rule filter; the table's selection lives in the shared
     * handler.
     */
    private final MoSelectionHandler localSelectionHandler;

    /**
     * The parent is not stored; layout uses it only to read the template id for the combo filter
     * and to build the edit action.
     */
    AcknowlegmentPanel(MoPanelContext moPanelContext, InstrumentCheckResultPanel parent) {
        super(new BorderLayout());
        this.moPanelContext = moPanelContext;
        // This must be set before createLayout, because both the rule filter closure and the
        // combo's editor factory capture it.
        localSelectionHandler = new MoSelectionHandler();
        // Layout must come before the listeners, since both listeners dereference rulesComboBox
        // and ackTable, which stay null until createLayout builds them.
        createLayout(parent);
        initListeners();
    }

    private void initListeners() {
        // A rule selected elsewhere in the shared context is mirrored in the combo; that set fires
        // the local listener, which refreshes the table.
        moPanelContext.getSelectionHandler().addListener(InstrumentCheckRuleXmlType.INSTANCE, (MoSingleSelectionListener) ruleMo -> {
            rulesComboBox.setSelectedItem(ruleMo);
        });
        localSelectionHandler.addListener(InstrumentCheckRuleXmlType.INSTANCE, (MoSingleSelectionListener) ruleMo -> {
            // Setting the item again keeps the combo in step if something other than the combo
            // publishes to the local handler; refresh then re-runs ruleFilter against the new
            // rule, and revalidate lays the panel out again for the changed rows.
            rulesComboBox.setSelectedItem(ruleMo);
            ackTable.refresh();
            revalidate();
        });
    }

    private void createLayout(InstrumentCheckResultPanel parent) {
        // The table's filter reads the local handler only when it runs, so this order matters just
        // for placement: filter panel on top, table below.
        add(createFilterPanel(parent), BorderLayout.NORTH);
        add(createJSplitPane(parent), BorderLayout.CENTER);
    }

    private @NotNull JPanel createJSplitPane(InstrumentCheckResultPanel parent) {
        MoSet moSet = moPanelContext.getMoSet();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        MoAccess moAccess = moPanelContext.getMoAccess();
        // An ack is shown when no rule is picked, when the null entry is picked, or when its rule
        // id equals the picked rule's id.
        MoFilter ruleFilter = instrumentCheckAckMo -> {
            // Example: with a rule whose ID is 5 picked, an ack with RULE_ID 5 is shown and one
            // with RULE_ID 7 is hidden.
            ManagedObject lastSelectedRuleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
            return lastSelectedRuleMo == null ||
                    Key.NULL.equals(lastSelectedRuleMo.getKey()) ||
                    IntegerUtils.equals(lastSelectedRuleMo.<Integer>get(InstrumentCheckRuleXmlType.ID), instrumentCheckAckMo.<Integer>get(InstrumentCheckAckType.RULE_ID));
        };

        // Multiple selection matches the remove action, which allows several deletions at once.
        ackTable = JMoTableBuilder.init(InstrumentCheckAckType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, moPanelContext.isReadOnly())
                .setSelectionMultiple(true)
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new AckAuditActionConverter(moAccess, selectionHandler, moSet, this))
                .addColumn(ATRResource.getString("checks.data.results.acknowledgements.code"),
                        new MoLinkStringifier(InstrumentCheckAckType.INSTRUMENT_ID, descriptionHandler.getStringifier(TypeStringifiers.getCodeField(ATTRInstrRefType.INSTANCE)))).setDefaultSorted().setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("checks.data.results.acknowledgements.name"),
                        new MoLinkStringifier(InstrumentCheckAckType.INSTRUMENT_ID, descriptionHandler.getStringifier(TypeStringifiers.getNamingField(ATTRInstrRefType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(InstrumentCheckAckType.RULE_ID).setCurrentColumnFilterable()
                .addColumn(InstrumentCheckAckType.VALIDITY_END_DATE)
                .addColumn(InstrumentCheckAckType.ACK_COMMENT)
                .getTable();

        ackTable.setName(InstrumentCheckAckType.INSTANCE.getName());
        // The closure reads the local handler's current rule, so a rule change shows only after
        // ackTable.refresh, which the local listener calls.
        ackTable.setFilter(ruleFilter);
        // Column 0 is the audit button column added first, so it is sized as an icon column.
        TableUtils.resizeIconColumn(ackTable, 0);
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        // The remove action uses the shared handler, the same one the table writes its selection
        // to, so it deletes the rows selected in the table; it also receives the context's
        // read-only flag.
        RemoveActionBuilder.RemoveAction removeAction = RemoveActionBuilder.init(InstrumentCheckAckType.INSTANCE,
                moPanelContext.getSelectionHandler(), moPanelContext.getMoSet(), moPanelContext.isReadOnly(), this).withMultipleDeletions().getRemoveAction();
        // One action instance backs both the toolbar button and the popup entry, so both behave
        // identically.
        Action editAction = new EditAckAction(parent, moPanelContext);
        // toolBar.add returns the JButton it creates, which is named here so it can be looked up
        // by name.
        toolBar.add(removeAction).setName("deleteAckBtn");
        toolBar.add(editAction).setName("editAckBtn");

        JMoPopupMenu tablePopupMenu = new JMoPopupMenu();
        tablePopupMenu.add(editAction);
        tablePopupMenu.add(removeAction);
        tablePopupMenu.addSeparator();
        ExcelSupportBuilder.addExcelSupportToJMo(ackTable, tablePopupMenu, moSet);
        ackTable.setPopupMenu(tablePopupMenu);
        JScrollPane jScrollPane = new JScrollPane(ackTable);

        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(jScrollPane, BorderLayout.CENTER);

        return panel;
    }


    private JPanel createFilterPanel(InstrumentCheckResultPanel parent) {
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(moPanelContext.getMoSet(), localSelectionHandler, descriptionHandler, moPanelContext.isReadOnly());
        // The combo is built on the local handler, so picking a rule publishes only there, not to
        // the shared handler. The MoFilter ignores each rule and tests parent.getTemplateId():
        // with no template every rule is filtered out, leaving only the null entry that allowNull
        // permits.
        rulesComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(InstrumentCheckRuleXmlType.ID).withMoFilter((mo) -> parent.getTemplateId() != null)
                        .allowNull().withName("rulesAckComboBox"));
        // Disabled at first; the results panel turns it on through setEnableComboBox.
        rulesComboBox.setEnabled(false);


        // The open action is given the local handler, the one the combo publishes to.
        JButton ruleShortCutButton = new JButton(InstrumentCheckRuleOpenAction.create(localSelectionHandler, moPanelContext.getMoAccess()));
        // The text is cleared so the button shows only the action's icon.
        ruleShortCutButton.setText("");
        ruleShortCutButton.setName("viewRuleBtn");
        return GUIGridPanelBuilder.init()
                .add(ATRResource.getString("checks.data.rule"), rulesComboBox)
                .add(ruleShortCutButton)
                .insertGlue()
                .getFilledPanel();
    }

    /**
     * Re-runs the table against the current rule filter while leaving the combo and the local
     * handler as they are.
     */
    public void refreshTable() {
        ackTable.refresh();
    }

    /**
     * Only the enabled state changes here; which rules the combo lists is still decided by the
     * template-id filter.
     */
    void setEnableComboBox(boolean enableComboBox) {
        rulesComboBox.setEnabled(enableComboBox);
    }

    /**
     * Backs the audit button column, deciding per acknowledgement whether the button has audit
     * rows to show.
     */
    private static class AckAuditActionConverter extends AuditActionConverter {
        AckAuditActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, Component parent) {
            super(moAccess, selectionHandler, moSet, parent);
        }

        @Override
        public boolean hasAudit(ManagedObject ackMo) {
            // Audit rows are matched on entity type 109 and the ack id; intValue throws if an ack
            // has no id yet.
            AndFilter filter = new AndFilter(new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT_CHECK_ACK),
                    new MoFieldFilter(AuditLinkedType.ENTITY_ID, ackMo.<Integer>get(InstrumentCheckAckType.ID).intValue()));
            // Only audit rows already loaded in the MoSet are searched, so an ack counts as
            // audited only when at least one loaded AuditLinkedType row matches both its entity
            // type and its id.
            return !moSet.getAll(AuditLinkedType.INSTANCE, filter).isEmpty();
        }
    }
}
