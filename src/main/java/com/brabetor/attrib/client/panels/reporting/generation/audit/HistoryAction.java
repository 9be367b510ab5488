/*
 * When accepted with an audit-detail object, loads that detail's file-history rows from the server
 * into a new object set, ordered from the newest modification date down. It then shows them in a
 * dialog built around a HistoryPanel. The loaded set is kept in a field between the two steps, so
 * loadData must run before createAndDisplay.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditFileHistoryType;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class HistoryAction implements MoFunctor {

    private final JPanel parentPanel;
    private final MoAccess moAccess;
    private final MoSet moSet;

    /**
     * Replaced on every accept call, so it only holds the history of the detail opened most
     * recently.
     */
    private MoSet localMoSet;

    HistoryAction(JPanel parentPanel, MoAccess moAccess, MoSet moSet) {
        this.parentPanel = parentPanel;
        this.moAccess = moAccess;
        this.moSet = moSet;
    }

    @Override
    public void accept(ManagedObject auditDetailMo) {
        localMoSet = loadData(auditDetailMo);
        createAndDisplay(auditDetailMo);
    }

    private void createAndDisplay(ManagedObject auditDetailMo) {
        // PLAIN_MESSAGE with DEFAULT_OPTION gives a dialog with no icon and a single OK button
        // below the history panel.
        JOptionPane opt = new JOptionPane(new HistoryPanel(localMoSet, moAccess, auditDetailMo), JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);

        // The title joins the localized audit-table label and the detail's temporary document name
        // with " - " between them.
        JDialog dialog = opt.createDialog(parentPanel,
                ATRResource.getString("AuditTable.label") + " - "
                + (String) auditDetailMo.get((Field) RepAuditDetailsType.DOCUMENT_TMP_NAME));
        dialog.pack();
        // setSize runs after pack and overrides the packed size, so the dialog always opens at 600
        // by 400 pixels.
        dialog.setSize(600, 400);
        dialog.setResizable(true);
        GUIUtils.centerWindow(dialog);
        // A dialog from JOptionPane.createDialog is modal, so this call blocks until the user
        // closes it, and dispose only runs after that.
        dialog.setVisible(true);
        dialog.dispose();
    }

    private MoSet loadData(ManagedObject auditDetailMo) {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
        // Selects every field of the history rows whose REP_AUDIT_DETAILS_ID equals this detail's
        // ID.
        MoList moList = moAccess.startQuery(RepAuditFileHistoryType.INSTANCE,
                Constraints.equal((Field) RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID,
                (Integer) auditDetailMo.get((Field) RepAuditDetailsType.ID))).selectAll().execute();
        // Rows are sorted by MODIF_DATE in descending order, so the most recent version comes
        // first.
        moSetBuilder.addAll(moList.sort(MoSorter.initWithField((Field) RepAuditFileHistoryType.MODIF_DATE).withSortingType(SortingType.DESCENDING)));
        return moSetBuilder.getMoSet();
    }
}
