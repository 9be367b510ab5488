/*
 * Shows an audit table of IRR transactions and holdings for one instrument, with a close button
 * and a right-click menu that includes Excel export. The constructor builds an empty table over a
 * private MoSet. Each loadData call reads the portfolio, configuration, date and vintage choices
 * from the shared filter criteria GUI. It then runs an IRR audit operation through MoAccess and
 * copies every returned row into that set before refreshing the table. The period name given to
 * loadData is kept for getPeriodName.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.eqafia.operations.irr.IrrAuditOperationContext;
import com.brabetor.metamodel.irr.AuditIrrType;
import com.brabetor.metamodel.irr.TransactionIrrType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleLgType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class AuditIrrPanel extends JPanel {

    private final FilterCriteriaGUI filterCriteriaGUI;
    private final MoAccess moAccess;
    private final Integer instrumentId;
    /**
     * Seeded with the initial weighting-rule MOs and their language MOs, and later filled with the
     * audit rows from loadData. The table and the Excel export both read from this set.
     */
    private final MoSet localMoSet;
    private final JMoTable table;
    /**
     * Set by each loadData call; it stays null until the first load.
     */
    private String periodName;

    AuditIrrPanel(FilterCriteriaGUI filterCriteriaGUI, MoAccess moAccess, MoSet moSet, Integer instrumentId, ActionListener closeTabAcctionListener) {
        super(new BorderLayout());
        this.filterCriteriaGUI = filterCriteriaGUI;
        this.moAccess = moAccess;
        // Only the locale of the caller's set is used; none of its objects are copied into the
        // local set.
        this.localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(TTransactionWeightingRuleType.INSTANCE.getInitialMos())
                .addAll(TTransactionWeightingRuleLgType.INSTANCE.getInitialMos())
                .getMoSet();
        this.instrumentId = instrumentId;
        // The first column is derived rather than read directly: a row whose IS_HOLDING value
        // BooleanUtils reports as true shows Holding, and any other row shows Transaction.
        this.table = JMoTableBuilder.init(AuditIrrType.INSTANCE, localMoSet, new MoSelectionHandler(), moAccess.getDescriptionHandler(), MoStatusProvider.NULL,true)
            .addColumn(ATRResource.getString("irrAudit.holding"),
                    (MoStringifier) (mo, set) -> BooleanUtils.getBoolean(mo.get(AuditIrrType.IS_HOLDING)) ? "Holding" : "Transaction")
            .addColumn(ATRResource.getString("irrAudit.weightingRuleId"), AuditIrrType.WEIGHTING_RULE_ID).sortOnNextColumn()
            .addColumn(ATRResource.getString("irrAudit.date"), AuditIrrType.DATE)
            .addColumn(ATRResource.getString("irrAudit.localAmount"), AuditIrrType.LOCAL_AMOUNT)
            .addColumn(ATRResource.getString("irrAudit.baseAmount"), AuditIrrType.BASE_AMOUNT)
            .getTable();
        TableUtils.resizeColumns(table, 90);

        // Called after the table is built, because the popup menu and the Excel support both
        // attach to it.
        initClickRightMenu();

        final JButton closeButton = new JButton(ATRResource.getString("button.Close"), IconsResource.getImageIcon("cancelButton"));
        // The close button only forwards to the listener passed in; the panel does not remove
        // itself.
        closeButton.addActionListener(closeTabAcctionListener);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
        buttonPanel.add(closeButton);
        add(buttonPanel, BorderLayout.NORTH);

        final JScrollPane tablePanel = new JScrollPane(table);
        tablePanel.setBorder(new TitledBorder(ATRResource.getString("irrResults.irrAudit")));
        add(tablePanel, BorderLayout.CENTER);

        setVisible(true);
    }


    public void loadData(final Integer periodId, final String periodName) {
        this.periodName = periodName;
        // The portfolio and configuration MOs are dereferenced without a null check, so a
        // portfolio and a configuration must already be selected in the filter criteria before
        // loading.
        final ManagedObject portfolioMo = this.filterCriteriaGUI.getSelectionHandler()
                .getLastSelectedMo(PortfolioType.INSTANCE);
        final ManagedObject portfolioConfigMo = this.filterCriteriaGUI.getSelectionHandler()
                .getLastSelectedMo(TPortfConfigType.INSTANCE);
        final Date beginDate = this.filterCriteriaGUI.getEndDateCombo().getDate();
        final Date endDate = this.filterCriteriaGUI.getEndDateCombo().getDate();
        final boolean isVintage = this.filterCriteriaGUI.getVintageCheckBox().isSelected();
        final Integer portfolioId = portfolioMo.get(PortfolioType.ID);
        final Integer portfolioConfigId = portfolioConfigMo.get(TPortfConfigType.ID);
        // Operation errors are reported through a dialog attached to this panel instead of being
        // thrown here.
        final IrrAuditOperationContext operationContext = new IrrAuditOperationContext(instrumentId, portfolioId, portfolioConfigId, endDate, beginDate, periodId,
                isVintage, new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(operationContext);
        // The results are read from the context as soon as runOperation returns.
        final List<ManagedObject> results = operationContext.getResults();
        // Keys are numbered from one in result order: the first result gets key 1 and the third
        // gets key 3.
        int index = 0;
        for(ManagedObject result: results) {
            final Key key = KeyBuilder.createSingle(AuditIrrType.INSTANCE, ++index);
            localMoSet.create(key);
            // Copies the five transaction fields into the audit row that has the same key, one
            // update per field.
            localMoSet.update(key, AuditIrrType.LOCAL_AMOUNT, result.get(TransactionIrrType.LOCAL_AMOUNT));
            localMoSet.update(key, AuditIrrType.BASE_AMOUNT, result.get(TransactionIrrType.BASE_AMOUNT));
            localMoSet.update(key, AuditIrrType.DATE, result.get(TransactionIrrType.DATE));
            localMoSet.update(key, AuditIrrType.WEIGHTING_RULE_ID, result.get(TransactionIrrType.WEIGHTING_RULE_ID));
            localMoSet.update(key, AuditIrrType.IS_HOLDING, result.get(TransactionIrrType.IS_HOLDING));
        }
        // Refreshes the table so it shows the rows just added to the local set.
        table.updateUI();
    }


    private void initClickRightMenu() {
        // The export reads from the local set, so it covers the same rows the table shows.
        final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        table.setPopupMenu(menu);
        ExcelSupportBuilder.addExcelSupportToJMo(table, menu, localMoSet);
    }

    /**
     * Returns the name from the latest loadData call, or null if data was never loaded.
     */
    String getPeriodName() {
        return periodName;
    }
}
