/*
 * Turns updates to GIPS portfolio return objects in a MoSet change set into impacts on the owning
 * portfolio. retrieveImpacts runs the MoSet's change visit with this object as the visitor. Only
 * visitUpdate does any work: it reads the return type, portfolio id and theoretical period from
 * the current object, then adds one impact for each changed market-value or performance field.
 * Impacts collect in one shared list, so a second retrieveImpacts call visits the changes again
 * and appends to the same list.
 */
package com.brabetor.client.composites.gips.portfolioreturns.impact;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.GipsLomImpact;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GipsPortfolioReturnImpactRetriever implements ImpactRetriever, ChangeSetVisitor {

  private final MoSet moSet;
  /**
   * Filled by visitUpdate during the visit and never cleared.
   */
  private final List<Impact> impacts = new ArrayList<>();

  public GipsPortfolioReturnImpactRetriever(MoSet moSet) {
    super();
    this.moSet = moSet;
  }

  public List<Impact> retrieveImpacts() {
    moSet.safeVisitChanges(this);
    // The live list is returned, so the caller sees anything a later visit appends.
    return impacts;
  }

  /**
   * Created objects produce no impact here.
   */
  @Override
  public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
  }

  @Override
  public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
    if (GipsPortfolioReturnsType.INSTANCE.equals(moKey.getObjectType())) {
      /**
       * Retrieves GIPS Portfolio return date period and composite
       */
      ManagedObject gipsPtfReturnMo = moSet.findMo(moKey);
      // The cast unboxes the stored value, so a null return type throws before any impact is
      // added.
      int returnType = (int) gipsPtfReturnMo.get(GipsPortfolioReturnsType.RETURN_TYPE_ID);
      Key portfolioKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, gipsPtfReturnMo.get(GipsPortfolioReturnsType.PORTF_ID));
      Date beginDate = gipsPtfReturnMo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE);
      Date endDate = gipsPtfReturnMo.get(GipsPortfolioReturnsType.THEORICAL_END_DATE);
      // Each changed field is checked on its own, so one update can give several impacts. For
      // example, changing both BEGIN_MARKET_VALUE and BMK_PERF adds two impacts with the same
      // portfolio key and period. Changed fields outside these five add nothing.
      fieldValues.safeApplyOnFields((field, value, oldValue) -> {
        if (GipsPortfolioReturnsType.BEGIN_MARKET_VALUE.equals(field)) {
          impacts.add(new GipsLomImpact(portfolioKey, ChangeType.GIPS_PORTFOLIO_BEGIN_MV_CHANGE, beginDate, endDate, returnType));
        } else if (GipsPortfolioReturnsType.END_MARKET_VALUE.equals(field)) {
          impacts.add(new GipsLomImpact(portfolioKey, ChangeType.GIPS_PORTFOLIO_END_MV_CHANGE, beginDate, endDate, returnType));
        } else if (GipsPortfolioReturnsType.PORTF_PERF_GROSS.equals(field)) {
          impacts.add(new GipsLomImpact(portfolioKey, ChangeType.GIPS_PORTFOLIO_GROSS_RETURN_COMPO_RETURN_CHANGE, beginDate, endDate, returnType));
        } else if (GipsPortfolioReturnsType.PORTF_PERF_NET.equals(field)) {
          impacts.add(new GipsLomImpact(portfolioKey, ChangeType.GIPS_PORTFOLIO_NET_RETURN_COMPO_RETURN_CHANGE, beginDate, endDate, returnType));
        } else if (GipsPortfolioReturnsType.BMK_PERF.equals(field)) {
          impacts.add(new GipsLomImpact(portfolioKey, ChangeType.GIPS_PORTFOLIO_BMK_RETURN_CHANGE, beginDate, endDate, returnType));
        }
      });
    }

  }

  /**
   * Deleted objects produce no impact here.
   */
  @Override
  public void visitDelete(Key moKey) {
  }

}
