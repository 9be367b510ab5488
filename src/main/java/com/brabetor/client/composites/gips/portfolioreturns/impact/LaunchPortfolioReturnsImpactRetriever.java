/*
 * Builds one adjustment impact that launches the GIPS portfolio return algorithm for a single
 * entity over a date range. The entity type id is resolved to an object type to build the key. The
 * lot resolution data carries the same begin and end dates only when the type id is 13; for any
 * other type it is NOT_A_LOT.
 */
package com.brabetor.client.composites.gips.portfolioreturns.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.AdjustmentImpact;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LaunchPortfolioReturnsImpactRetriever implements ImpactRetriever {

  private final int entityTypeId;
  private final int entityId;
  private final Date beginDate;
  private final Date endDate;

  public LaunchPortfolioReturnsImpactRetriever(int entityTypeId, int entityId, Date beginDate, Date endDate) {
    super();
    this.entityTypeId = entityTypeId;
    this.entityId = entityId;
    this.beginDate = beginDate;
    this.endDate = endDate;
  }

  @Override
  public List<Impact> retrieveImpacts() {
    // A new list is built on each call, so repeated calls return independent one-element lists.
    List<Impact> impacts = new ArrayList<Impact>();
    // The key's object type comes from the type id, so entityId must be an id of that type.
    ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
    Key key = KeyBuilder.createSingle(entityType, entityId);
    // 13 is the portfolio lot entity type
    boolean isLot = IntegerUtils.equals(Integer.valueOf(entityTypeId), Integer.valueOf(13));
    PortfolioLotResolutionData portfolioLotResolutionData = PortfolioLotResolutionData.NOT_A_LOT;
    if (isLot) {
      // For a lot, the same begin and end dates also bound the lot resolution.
      portfolioLotResolutionData = new PortfolioLotResolutionData(beginDate, endDate);
    }
    impacts.add(new AdjustmentImpact(key, ChangeType.GIPS_PORTFOLIO_RETURN_ALGO, beginDate, endDate, false, portfolioLotResolutionData));
    return impacts;
  }

}
