/*
 * Derives impacts from the pending changes of a MoSet by visiting each created, updated or deleted
 * object. retrieveImpacts asks the moSet to walk its changes with this visitor. Each visit method
 * checks the object type of the changed key and appends at most one Impact keyed on that same key,
 * ignoring other types. The list is a field, so getImpacts shows only what an earlier
 * retrieveImpacts gathered.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.CarveOutType;

import java.util.ArrayList;
import java.util.List;

public class MoSetImpactVisitor implements ChangeSetVisitor, ImpactRetriever {

    private final List<Impact> impacts;

    private final MoSet moSet;

    public MoSetImpactVisitor(MoSet moSet) {
        this.moSet = moSet;
        this.impacts = new ArrayList<>();
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        // Parameter rows are split on the portfolio id in the key: the all-portfolios id gives
        // BUCKET_CALCUL_MODE_CHANGE, and any other id, null included, gives DAM_SETTING_CHANGE.
        if (AttrUdgroupParamType.INSTANCE.equals(moKey.getObjectType())) {
            Integer ptfId = moKey.getValue(AttrUdgroupParamType.ATPTF_ID);
            if (PortfolioType.ALL_PORTFOLIOS_ID.equals(ptfId)) {
                impacts.add(new Impact(moKey, ChangeType.BUCKET_CALCUL_MODE_CHANGE));
            } else {
                impacts.add(new Impact(moKey, ChangeType.DAM_SETTING_CHANGE));
            }
        } else if (CarveOutType.INSTANCE.equals(moKey.getObjectType())) {
            impacts.add(new Impact(moKey, ChangeType.CARVE_OUT_SCHEME_CHANGE));
        }
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        // Unlike visitCreate, an update of an ATTRLinkAttrPtfBenchType row is reported, as
        // PTF_CONFIG_CHANGE.
        if (ATTRLinkAttrPtfBenchType.INSTANCE.equals(moKey.getObjectType())) {
            impacts.add(new Impact(moKey, ChangeType.PTF_CONFIG_CHANGE));
        } else if (AttrUdgroupParamType.INSTANCE.equals(moKey.getObjectType())) {
            Integer ptfId = moKey.getValue(AttrUdgroupParamType.ATPTF_ID);
            if (PortfolioType.ALL_PORTFOLIOS_ID.equals(ptfId)) {
                impacts.add(new Impact(moKey, ChangeType.BUCKET_CALCUL_MODE_CHANGE));
            } else {
                impacts.add(new Impact(moKey, ChangeType.DAM_SETTING_CHANGE));
            }
        } else if (CarveOutType.INSTANCE.equals(moKey.getObjectType())) {
            impacts.add(new Impact(moKey, ChangeType.CARVE_OUT_SCHEME_CHANGE));
        }
    }

    @Override
    public void visitDelete(Key moKey) throws Exception {
        if (AttrUdgroupParamType.INSTANCE.equals(moKey.getObjectType())) {
            Integer ptfId = moKey.getValue(AttrUdgroupParamType.ATPTF_ID);
            if (PortfolioType.ALL_PORTFOLIOS_ID.equals(ptfId)) {
                impacts.add(new Impact(moKey, ChangeType.BUCKET_CALCUL_MODE_CHANGE));
            } else {
                impacts.add(new Impact(moKey, ChangeType.DAM_SETTING_CHANGE));
            }
        } else if (CarveOutType.INSTANCE.equals(moKey.getObjectType())) {
            impacts.add(new Impact(moKey, ChangeType.CARVE_OUT_SCHEME_CHANGE));
        } else if (ATTRLinkAttrPtfBenchType.INSTANCE.equals(moKey.getObjectType())) {
            impacts.add(new Impact(moKey, ChangeType.PTF_CONFIG_CHANGE));
        }
    }

    /**
     * Returns the live list without visiting anything, so call retrieveImpacts first.
     */
    public List<Impact> getImpacts() {
        return impacts;
    }

    @Override
    public List<Impact> retrieveImpacts() {
        // Nothing clears impacts first, so a second call appends to what the first call gathered.
        moSet.safeVisitChanges(this);
        return impacts;
    }

}
