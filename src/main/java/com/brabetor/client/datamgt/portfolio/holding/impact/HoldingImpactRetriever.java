/*
 * Turns unsaved edits in the holding table and the share net value table into
 * ModificationDateImpact entries. retrieveImpacts adds one entry per modified share net value key
 * plus one for the holding. The selection callbacks instead reset the shared impacts list to just
 * the holding entry. Builders return null when there is no impact, and NoNullImpactList drops
 * those nulls.
 */
package com.brabetor.client.datamgt.portfolio.holding.impact;

import com.brabetor.client.datamgt.portfolio.holding.HoldingTablePanel;
import com.brabetor.client.datamgt.portfolio.holding.ShareNetValueTablePanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HoldingImpactRetriever implements ImpactRetriever, MoSelectionListener {

    /**
     * May be null; a null panel counts as unmodified.
     */
    private final HoldingTablePanel holdingTablePanel;
    private final ShareNetValueTablePanel shareNetValueTablePanel;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Rebuilt by retrieveImpacts and by each selection change, so it holds only the latest
     * computation.
     */
    private List<Impact> impacts = getNewImpactList();

    public HoldingImpactRetriever(HoldingTablePanel holdingTablePanel, ShareNetValueTablePanel shareNetValueTablePanel,
        MoSet moSet, MoAccess moAccess) {
        this.holdingTablePanel = holdingTablePanel;
        this.shareNetValueTablePanel = shareNetValueTablePanel;
        this.moSet = moSet;
        this.moAccess = moAccess;
    }

    /**
     * Impacts are rebuilt on each call, so calling this twice does not add the entries again.
     */
    public List<Impact> retrieveImpacts() {
        impacts = getNewImpactList();
        List<Key> modifiedShareNetValueKeys = getModifiedShareNetValueKeys();
        // One query fetches the share source holdings for every modified share at once, rather
        // than one query per key.
        MoList shareSourceHoldingMos = getShareSourceHoldingMos(modifiedShareNetValueKeys);
        for (Key modifiedShareNetValueKey : modifiedShareNetValueKeys) {
            Integer shareId = modifiedShareNetValueKey.getValue(ShareNetValueType.PORTF_SHARE_ID);
            Integer sourceHoldingId = modifiedShareNetValueKey.getValue(ShareNetValueType.SOURCE_HOLDING_ID);
            Integer currencyId = modifiedShareNetValueKey.getValue(ShareNetValueType.NAV_CURRENCY_ID);
            Date shareNetValueDate = modifiedShareNetValueKey.getValue(ShareNetValueType.DATE);
            // A key only produces an entry while the share net value panel reports modifications;
            // a null result is dropped by the list.
            if (isShareNetValueModified()) {
                impacts.add(getShareNetValueImpact(shareId, sourceHoldingId, currencyId, shareNetValueDate,
                        shareSourceHoldingMos));
            }
        }

        // The holding entry comes last; it is null, and so dropped, unless the holding panel is
        // modified.
        impacts.add(getHoldingImpact(getSelectedPtfShareMo()));
        return impacts;
    }

    private ModificationDateImpact getShareNetValueImpact(Integer shareId, Integer sourceHoldingId,
            Integer currencyId, Date shareNetValueDate, MoList shareSourceHoldingMos) {
        // A share whose P_SHARE_TYPE_ID is not 1 with the undefined source holding is keyed on the
        // share class itself. Any other case is keyed on the matching share source holding row.
        if (isNotPshare(shareId) && IntegerUtils.equals(TSourceHoldingType.MO_UNDEFINED.getId(), sourceHoldingId)) {
            return new ModificationDateImpact(
                    KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId),
                    ChangeType.SHARE_NET_VALUE_CHANGE, shareNetValueDate);
        } else {
            // The match needs the same share, source holding and currency; the first matching row
            // is used.
            ManagedObject shareSourceHoldingMo = shareSourceHoldingMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, shareId),
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceHoldingId),
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, currencyId)})).getFirstOrNull();
            // No matching row means no entry for this key.
            if (shareSourceHoldingMo != null) {
                return new ModificationDateImpact(shareSourceHoldingMo.getKey(),
                        ChangeType.SHARE_NET_VALUE_CHANGE, shareNetValueDate);
            }
        }
        return null;
    }

    private MoList getShareSourceHoldingMos(List<Key> modifiedShareNetValueKeys) {
        // A set removes repeated share ids, for example two dates of the same share.
        Set<Integer> shareIds = new HashSet<Integer>();
        for (Key modifiedShareNetValueKey : modifiedShareNetValueKeys) {
            shareIds.add(modifiedShareNetValueKey.getValue(ShareNetValueType.PORTF_SHARE_ID));
        }
        return moAccess.startQuery(ShareSourceHoldingType.INSTANCE,
                Constraints.in(ShareSourceHoldingType.PORTF_SHARE_ID, shareIds))
                .select(ShareSourceHoldingType.PORTF_SHARE_ID)
                .select(ShareSourceHoldingType.SOURCE_HOLDING_ID)
                .select(ShareSourceHoldingType.CURRENCY_ID)
                .execute();
    }

    private boolean isNotPshare(Integer shareId) {
        // Requires the share class to be loaded in moSet, since its type is read from the found
        // object.
        ManagedObject shareMo = moSet.findMo(
                        KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));
        return IntegerUtils.notEquals(1, shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID));
    }

    private ManagedObject getSelectedPtfShareMo() {
        return shareNetValueTablePanel.getPtfShareMo();
    }

    private List<Key> getModifiedShareNetValueKeys() {
        return shareNetValueTablePanel.getModifiedShareNetValueKeys();
    }

    /**
     * Any selection change drops the share net value entries until retrieveImpacts runs again.
     */
    public void moSelected(ManagedObject mo) { updateImpacts(); }

    public void mosSelected(ManagedObject[] mos) { updateImpacts(); }


    private void updateImpacts() {
        impacts = getNewImpactList();
        impacts.add(getHoldingImpact(getSelectedPtfShareMo()));
    }

    private ModificationDateImpact getHoldingImpact(ManagedObject selectedPtfShareMo) {
        if (isHoldingModified()) {
            // When the holding is modified, the selected share must be non-null; its PORTF_ID
            // gives the portfolio key.
            Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, selectedPtfShareMo.get(PortfolioShareClassType.PORTF_ID));
            // The impact date is the holding panel's current date.
            return new ModificationDateImpact(ptfKey, ChangeType.PTF_HOLDING_CHANGE, getHoldingDate());
        }
        return null;
    }

    private Date getHoldingDate() {
        return holdingTablePanel.getCurrentDate();
    }

    private boolean isHoldingModified() {
        return holdingTablePanel != null && holdingTablePanel.isModified();
    }

    private boolean isShareNetValueModified() {
        return shareNetValueTablePanel != null && shareNetValueTablePanel.isModified();
    }

    // silently ignores null impacts
    private static class NoNullImpactList extends ArrayList<Impact> {
        @Override
        public boolean add(Impact impact) {
            // Returns false for a null impact without storing it.
            return impact != null && super.add(impact);
        }
    }

    private static List<Impact> getNewImpactList() {
        // Each call returns a new empty list, so reassigning the field discards earlier entries.
        return new NoNullImpactList();
    }

}
