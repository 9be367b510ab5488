/*
 * Turns one impacted result record into purge treatments. The caller picks the visit method for
 * the result kind through TResultCursorType.ResultTypeVisitor. That method reads the entity id,
 * setting id, modification date and calculation date from resultMo and adds a matching purge
 * treatment to the shared SequencialTreatments queue. Both collaborators are fixed at
 * construction, so one visitor serves one result record. Eight kinds queue a purge only when
 * isImpactFromPortfolio is false, the KIID kind queues one whatever the entity type, and the ten
 * remaining kinds add nothing.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.assetallocation.PurgeAssetAllocationTreatmentType;
import com.brabetor.treatments.repository.attrib.PurgeEquityTreatmentType;
import com.brabetor.treatments.repository.attrib.PurgeFIATreatmentType;
import com.brabetor.treatments.repository.perf.PurgeTotalReturnTreatmentType;
import com.brabetor.treatments.repository.reporting.PurgeAssetBreakdownTreatmentType;
import com.brabetor.treatments.repository.risk.PurgeRiskExAnteMultiFactorTreatmentType;
import com.brabetor.treatments.repository.risk.PurgeRiskExAnteTreatmentType;
import com.brabetor.treatments.repository.risk.PurgeRiskExPostTreatmentType;

import java.util.Date;

class PurgeVisitor implements TResultCursorType.ResultTypeVisitor {
  /**
   * The impacted result record. Every visit method reads its fields with casts, so a non-null
   * value of another type in ENTITY_ID, SETTING_ID, ENTITY_TYPE_ID or the date fields fails with
   * ClassCastException.
   */
  private final ManagedObject resultMo;
  /**
   * Shared queue that receives the purge treatments; this class only adds to it and never runs it.
   */
  private final SequencialTreatments sequencialTreatments;

  PurgeVisitor(ManagedObject resultMo, SequencialTreatments sequencialTreatments) {
    this.resultMo = resultMo;
    this.sequencialTreatments = sequencialTreatments;
  }

  @Override
  public void visitBrinsonResults() {
    // Returns without queuing anything when isImpactFromPortfolio is true, so a Brinson purge is
    // queued only for entity type id 1; the other seven guarded kinds use the same early return.
    if (isImpactFromPortfolio()) {
      return;
    }
    // The order here is entity id, setting id, modification date, calculation date, then a flag
    // passed as false. The FIA factory takes the dates before the setting id, so take care when
    // copying a call from one kind to another.
    sequencialTreatments.addTreatment(PurgeEquityTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Integer) resultMo.get((Field) ImpactResultType.SETTING_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE),
            false));
  }

  @Override
  public void visitFIASpreadResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    // Same call as the key-rates purge except for the name argument, which here is the
    // AttxPerfEffectsType name instead of the AttxKeyRatesEffectsType name.
    sequencialTreatments.addTreatment(PurgeFIATreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE),
            (Integer) resultMo.get((Field) ImpactResultType.SETTING_ID),
            AttxPerfEffectsType.INSTANCE.getName(),
            false));
  }

  @Override
  public void visitFIAKeyRatesResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    sequencialTreatments.addTreatment(PurgeFIATreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE),
            (Integer) resultMo.get((Field) ImpactResultType.SETTING_ID),
            AttxKeyRatesEffectsType.INSTANCE.getName(),
            false));
  }

  @Override
  public void visitAssetBreakdownResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    // No setting id is passed, so this purge gets only the entity id, the two dates and a false
    // flag.
    sequencialTreatments.addTreatment(PurgeAssetBreakdownTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE),
            false));
  }

  @Override
  public void visitAssetAllocationResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    // The two dates are wrapped in a PeriodImpl, with the modification date as the first bound and
    // the calculation date as the second. No setting id or flag is passed.
    sequencialTreatments.addTreatment(PurgeAssetAllocationTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            new PeriodImpl(
                    (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
                    (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE)
            )
    ));
  }

  @Override
  public void visitRiskExAnteResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    // The three risk purges (ex ante, ex post and multi-factor) take the same arguments in the
    // same order: entity id, setting id, modification date and calculation date, with no flag.
    sequencialTreatments.addTreatment(PurgeRiskExAnteTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Integer) resultMo.get((Field) ImpactResultType.SETTING_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE)));
  }

  @Override
  public void visitRiskExPostResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    sequencialTreatments.addTreatment(PurgeRiskExPostTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Integer) resultMo.get((Field) ImpactResultType.SETTING_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE)));
  }

  @Override
  public void visitTotalReturnResults() {
    //PurgeTotalReturnTreatmentType is managed by KIIDResults
  }

  @Override
  public void visitStatisticsResults() {
    //PurgeTotalReturnTreatmentType is managed by KIIDResults
  }

  @Override
  public void visitKIIDResults() {
    // Unlike the other queued kinds, this one has no entity-type guard. It passes the entity type
    // id itself as the first argument, then the entity id, the two dates and three flags: false,
    // false, true.
    sequencialTreatments.addTreatment(PurgeTotalReturnTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_TYPE_ID),
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE),
            false,
            false,
            true
    ));
  }

  @Override
  public void visitRiskExAnteMultiFactorResults() {
    if (isImpactFromPortfolio()) {
      return;
    }
    sequencialTreatments.addTreatment(PurgeRiskExAnteMultiFactorTreatmentType.createTreatmentMo(
            (Integer) resultMo.get((Field) ImpactResultType.ENTITY_ID),
            (Integer) resultMo.get((Field) ImpactResultType.SETTING_ID),
            (Date) resultMo.get((Field) ImpactResultType.MODIFICATION_DATE),
            (Date) resultMo.get((Field) ImpactResultType.CALCUL_DATE)));
  }

  /**
   * Empty, like the portfolio return, composite and firm AUM visits below, so these kinds add no
   * purge treatment.
   */
  @Override
  public void visitPortfolioAdjustmentResults() {
  }

  @Override
  public void visitPortfolioReturnResults() {
  }

  @Override
  public void visitCompositeResults() {
  }

  @Override
  public void visitFirmAumResults() {
  }

  @Override
  public void visitBenchmarkValuationResults() {
    //TODO check impacts on treatments
  }

  @Override
  public void visitBackfillResults() {
    //TODO check impacts on treatments
  }

  @Override
  public void visitIndexAdjustmentResults() {
    //TODO check impacts on treatments
  }

  @Override
  public void visitLinkedFundResults() {
    //TODO check impacts on treatments
  }

  /**
   * True when ENTITY_TYPE_ID differs from 1. For example, a record with entity type id 2 makes
   * every guarded visit return early, while 1 lets the visit queue its purge.
   */
  private boolean isImpactFromPortfolio() {
    return !IntegerUtils.equals(Integer.valueOf(1), (Integer) resultMo.get((Field) ImpactResultType.ENTITY_TYPE_ID));
  }
}
