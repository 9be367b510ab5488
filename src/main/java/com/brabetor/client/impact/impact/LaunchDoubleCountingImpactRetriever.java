/*
 * Produces one double-counting adjustment impact for one entity over a date range. Each
 * retrieveImpacts call builds a new list that holds exactly one AdjustmentImpact.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.interfaces.impact.types.AdjustmentImpact;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LaunchDoubleCountingImpactRetriever implements ImpactRetriever {

    private final int entityTypeId;
    private final int entityId;
    private final Date beginDate;
    private final Date endDate;

    public LaunchDoubleCountingImpactRetriever(int entityTypeId, int entityId, Date beginDate, Date endDate) {
        this.entityTypeId = entityTypeId;
        this.entityId = entityId;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    public List<Impact> retrieveImpacts() {
        List<Impact> impacts = new ArrayList<>();
        // The numeric entity type id is mapped to its metamodel object type through
        // TEntityTypeType, so the key carries that type along with entityId.
        ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        Key key = KeyBuilder.createSingle(entityType, entityId);
        // Unlike AdjustmentImpactRetriever, this passes both the begin date and the end date, and
        // it always marks the impact NOT_A_LOT whatever the entity type.
        impacts.add(new AdjustmentImpact(key, ChangeType.GIPS_DOUBLE_COUNTING_ALGO, beginDate, endDate, false, PortfolioLotResolutionData.NOT_A_LOT));

        return impacts;
    }
}
