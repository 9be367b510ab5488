/*
 * Supplies the table action for holding rows. It shows an audit icon when the shared
 * HasAuditContainer lists the row's key, and otherwise shows nothing. When the action runs, it
 * loads the holding's audit rows and the portfolio, instrument and holding-type lookups into one
 * MoSet, then opens a DefaultAuditDialog on that set. Both the icon and the "TRUE"/"FALSE" text
 * read the container, so they change only after the container is reset.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.functions.audit.ATTRAuditHoldingType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.THoldingTypeLgType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

class AuditHoldingActionConverter implements ActionConverter {

    private final HasAuditContainer hasAuditContainer;
    private final JComponent parent;
    private final MoAccess moAccess;

    AuditHoldingActionConverter(HasAuditContainer hasAuditContainer, JComponent parent, MoAccess moAccess) {
        this.hasAuditContainer = hasAuditContainer;
        this.parent = parent;
        this.moAccess = moAccess;
    }

    public void process(ManagedObject mo) {
        if (mo != null) {
            // busyOff sits in the finally block, so the parent leaves the busy state even if
            // loading or opening the dialog throws.
            GUIUtils.busyOn(parent);
            try {
                new DefaultAuditDialog(mo, parent, loadData(mo), moAccess).setVisible(true);
            } finally {
                GUIUtils.busyOff(parent);
            }
        }
    }

    private MoSet loadData(ManagedObject mo) {
        // The three queries run in one batch: audit rows that match the holding on all four of
        // portfolio, valuation date, instrument and holding type, then the portfolio and the
        // instrument the holding refers to.
        List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(ATTRAuditHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRAuditHoldingType.ATPTF_ID, mo
                        .get(ATTRHoldingType.PORTFOLIO_ID)), Constraints.equal(ATTRAuditHoldingType.ATHOL_VALUATION_DATE, mo.get(ATTRHoldingType.DATE)),
                        Constraints.equal(ATTRAuditHoldingType.ATINS_ID, mo.get(ATTRHoldingType.INSTR_ID)), Constraints.equal(ATTRAuditHoldingType.HOLD_TYPE_ID,
                                mo.get(ATTRHoldingType.HOLD_TYPE_ID)))).selectAll(),
                moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, mo.get(ATTRHoldingType.PORTFOLIO_ID))).selectAll(),
                moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, mo.get(ATTRHoldingType.INSTR_ID))).selectAll() });
        // The selected holding is appended so the dialog sees the current row next to its audit
        // history.
        mos.add(mo);
        // Holding types and their language entries come from the cache rather than a query, so the
        // dialog can show type labels.
        return MoSetBuilder.init(moAccess.getLocale()).addAll(mos)
                .addAll(moAccess.getFromCache(THoldingTypeType.INSTANCE, THoldingTypeLgType.INSTANCE)).getMoSet();
    }

    /**
     * The action is offered and enabled for every row, including rows with no audit data; these
     * methods never consult the container.
     */
    public boolean hasAction(ManagedObject mo) {
        return true;
    }

    public boolean isEnabled(ManagedObject mo) {
        return true;
    }

    public boolean isVisible(ManagedObject mo) {
        return true;
    }

    public String getToolTip(ManagedObject mo) {
        return null;
    }

    public ImageIcon toIcon(ManagedObject mo) {
        if (mo == null) {
            return null;
        }
        // The icon appears only for keys registered in the container; a null row or an unaudited
        // row gets no icon.
        if (hasAuditContainer.hasAudit(mo.getKey())) {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    public MoStringifier getStringifier() {
        // The text value mirrors toIcon: "TRUE" only when the container holds the row's key, and
        // "FALSE" for a null row or an unaudited one.
        return (mo, moSet) -> {
            if (mo == null) {
                return "FALSE";
            }
            return hasAuditContainer.hasAudit(mo.getKey()) ? "TRUE" : "FALSE";
        };
    }

}
