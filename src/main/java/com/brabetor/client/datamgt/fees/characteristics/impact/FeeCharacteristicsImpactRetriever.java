/*
 * Turns a change on a fee scale or a fee version into fee-characteristic change impacts on share
 * classes. For each changed key, the date of the affected fee version is found first. Then one
 * modification-date impact is added for each fee association in the set, dated at the later of
 * that fee version date and the association's begin date. Keys of any other type add no impact.
 */
package com.brabetor.client.datamgt.fees.characteristics.impact;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.client.impact.impact.VisitChangeImpactRetriever;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;
import java.util.List;

public class FeeCharacteristicsImpactRetriever extends VisitChangeImpactRetriever {

  public FeeCharacteristicsImpactRetriever(final MoSet moSet) {
    super(moSet);
  }

  @Override
  protected void addImpactChange(final Key moKey, final List<Impact> impacts, final ImpactRetrieverUtil impactUtil) {

    addImpact(getFeeVersionDate(moKey, impactUtil), impacts, impactUtil);

  }

  // return the FeeVersion.date impacted by the change on moKey, null if moKey is not impacting the fee characteristics
  private Date getFeeVersionDate(final Key moKey, final ImpactRetrieverUtil impactUtil) {

    if (FeeScaleType.INSTANCE.equals(moKey.getObjectType())) {
      // For a fee scale, the version id is read from the initial value if the scale was deleted,
      // so removing a scale still leads to the version it belonged to.
      final Integer feeVersionId = impactUtil.getCurrentValueOrInitialIfDeleted(moKey, FeeScaleType.FEE_VERSION_ID);
      final Key feeVersionKey = KeyBuilder.createSingle(FeeVersionType.INSTANCE, feeVersionId);
      // The fee scale case uses the current date of its version, while the fee version case below
      // weighs the current and initial dates of the changed version itself.
      return impactUtil.getCurrentValue(feeVersionKey, FeeVersionType.FEE_DATE);
    } else if (FeeVersionType.INSTANCE.equals(moKey.getObjectType())) {
      return impactUtil.getMinDateBetweenCurrentAndInitial(moKey, FeeVersionType.FEE_DATE);
    } else {
      return null;
    }
  }

  private void addImpact(final Date feeVersionDate, final List<Impact> impacts, final ImpactRetrieverUtil impactUtil) {
    // A null date means the key was neither a fee scale nor a fee version, so nothing is added.
    if (feeVersionDate == null) {
      return;
    }
    // The loop does not filter associations by fee version, so every fee association held in the
    // set yields one impact.
    final MoList feeAssocMos = impactUtil.getMoSet().getAll(FeeAssocType.INSTANCE);
    for (final ManagedObject feeAssocMo : feeAssocMos) {
      final Key shareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, feeAssocMo.get(FeeAssocType.PORTF_SHARE_ID));
      // Example: a fee version date of 1 March and an association begin date of 15 March give an
      // impact dated 15 March.
      final Date modificationDate = DateUtils.maxDate(feeVersionDate, feeAssocMo.get(FeeAssocType.BEGIN_DATE));
      impacts.add(new ModificationDateImpact(shareKey, ChangeType.FEE_CHARAC_CHANGE, modificationDate));
    }
  }
}
