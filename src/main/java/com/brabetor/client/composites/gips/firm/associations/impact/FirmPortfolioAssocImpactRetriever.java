/*
 * Turns each change to a firm association record into impacts on the firm that owns it. Keys of
 * any other object type add nothing. The firm key comes from the association's firm id. For an
 * association that was deleted, the initial value is used so that it still maps to its former
 * firm. When the association has an id both before and after the change, it is treated as an
 * update and gets per-date update impacts. Otherwise, being created or deleted, it yields one
 * modification-date impact covering the widest date span.
 */
package com.brabetor.client.composites.gips.firm.associations.impact;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.client.impact.impact.VisitChangeImpactRetriever;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.List;

public class FirmPortfolioAssocImpactRetriever extends VisitChangeImpactRetriever
{
    public FirmPortfolioAssocImpactRetriever(MoSet moSet)
    {
        super(moSet);
    }

    @Override
    protected void addImpactChange(Key moKey,
                                   List<Impact> impacts,
                                   ImpactRetrieverUtil impactUtil)
    {
        // Only association keys are handled; for other keys the impacts list is left untouched.
        if (!moKey.getObjectType().equals(GipsFirmAssocType.INSTANCE))
        {
            return;
        }
        Key firmKey = KeyBuilder.createSingle(GipsFirmType.INSTANCE,
                                              impactUtil.getCurrentValueOrInitialIfDeleted(moKey,
                                                                                           GipsFirmAssocType.FIRM_ID));
        // Both ids non-null means the association existed initially and still exists; a null on
        // either side means it was created or deleted in this change set.
        if (impactUtil.getCurrentValue(moKey,
                                       GipsFirmAssocType.ID) != null && impactUtil.getInitialValue(moKey,
                                                                                                   GipsFirmAssocType.ID) != null)
        {
            // Impacts are derived from the begin and end date values of the association against
            // the firm key, tagged as a firm association change.
            impacts.addAll(impactUtil.getAssociationUpdateImpacts(moKey,
                                                                  firmKey,
                                                                  GipsFirmAssocType.BEGIN_DATE,
                                                                  GipsFirmAssocType.END_DATE,
                                                                  ChangeType.GIPS_FIRM_ASSOC_CHANGE));
        }
        else
        {
            // A single impact spans from the earlier of the current and initial begin dates to the
            // later of the current and initial end dates, so the whole period touched by the
            // creation or deletion is covered.
            impacts.add(new ModificationDateImpact(firmKey,
                                                   ChangeType.GIPS_FIRM_ASSOC_CHANGE,
                                                   impactUtil.getMinDateBetweenCurrentAndInitial(moKey,
                                                                                                 GipsFirmAssocType.BEGIN_DATE),
                                                   impactUtil.getMaxDateBetweenCurrentAndInitial(moKey,
                                                                                                 GipsFirmAssocType.END_DATE)));
        }
    }
}
