/*
 * Supplies the table action for share net value rows. It marks rows that have audit data with an
 * icon taken from the shared HasAuditContainer. When the action runs, it loads the matching audit
 * records and the share class into one MoSet, together with cached typologies, and shows them in a
 * DefaultAuditDialog. The parent is marked busy while the data loads and the dialog is shown.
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
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.audit.AuditShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

class AuditShareNetValueActionConverter implements ActionConverter {

    private final HasAuditContainer hasAuditContainer;
    private final JComponent parent;
    private final MoAccess moAccess;

    AuditShareNetValueActionConverter(HasAuditContainer hasAuditContainer, JComponent parent, MoAccess moAccess) {
        this.hasAuditContainer = hasAuditContainer;
        this.parent = parent;
        this.moAccess = moAccess;
    }

    public void process(ManagedObject mo) {
        if (mo != null) {
            // busyOn and busyOff are paired through finally, so a failing query cannot leave the
            // parent stuck in the busy state.
            GUIUtils.busyOn(parent);
            try {
                new DefaultAuditDialog(mo, parent, loadData(mo), moAccess).setVisible(true);
            } finally {
                GUIUtils.busyOff(parent);
            }
        }
    }

    private MoSet loadData(ManagedObject mo) {
        // Audit rows must match the net value on share, date, NAV currency and source holding all
        // at once; the second query fetches the portfolio share class with the same share id.
        List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(AuditShareNetValueType.INSTANCE, Constraints.and(
                        Constraints.equal(AuditShareNetValueType.PORTF_SHARE_ID, mo.get(ShareNetValueType.PORTF_SHARE_ID)),
                        Constraints.equal(AuditShareNetValueType.DATE, mo.get(ShareNetValueType.DATE)),
                        Constraints.equal(AuditShareNetValueType.NAV_CURRENCY_ID, mo.get(ShareNetValueType.NAV_CURRENCY_ID)),
                        Constraints.equal(AuditShareNetValueType.SOURCE_HOLDING_ID, mo.get(ShareNetValueType.SOURCE_HOLDING_ID)))).selectAll(),
                moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, mo.get(ShareNetValueType.PORTF_SHARE_ID)))
                        .selectAll() });
        // The net value row itself joins the loaded audit rows, so the dialog holds both the
        // current values and their history.
        mos.add(mo);
        // Share class, valuation point, currency and shares-type typologies, with their language
        // entries, are taken from the cache so the dialog can resolve their ids into labels.
        return MoSetBuilder.init(moAccess.getLocale()).addAll(mos)
                .addAll(moAccess.getFromCache(TShareClassType.INSTANCE, TShareClassLgType.INSTANCE,
                        TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                        TSharesTypeType.INSTANCE, TSharesTypeLgType.INSTANCE))
                .getMoSet();
    }

    /**
     * hasAction, isEnabled and isVisible return true for every row whatever its audit state; only
     * the icon and the text depend on the container.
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
        // A key that is not in the container yields no icon, the same result as a null row.
        if (hasAuditContainer.hasAudit(mo.getKey())) {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    public MoStringifier getStringifier() {
        // A null row maps to "FALSE", and any other row maps to "TRUE" exactly when the container
        // holds its key, matching toIcon.
        return (mo, moSet) -> {
            if (mo == null) {
                return "FALSE";
            }
            return hasAuditContainer.hasAudit(mo.getKey()) ? "TRUE" : "FALSE";
        };
    }

}
