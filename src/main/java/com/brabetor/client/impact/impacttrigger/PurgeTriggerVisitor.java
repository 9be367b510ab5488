/*
 * Chooses and builds the purge treatment for one impact trigger result row, dispatched by result
 * type. Each visit method that builds one reads the row's entity, setting and date fields and asks
 * the matching purge treatment type to create its managed object, which the caller then reads with
 * getPurgeTreatmentMo. Most builders do nothing unless the row's entity type id is 1. Several
 * result types build nothing at all, and for those the getter returns ManagedObject.NULL.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.treatments.repository.assetallocation.PurgeAssetAllocationTreatmentType;
import com.brabetor.treatments.repository.attrib.PurgeEquityTreatmentType;
import com.brabetor.treatments.repository.attrib.PurgeFIATreatmentType;
import com.brabetor.treatments.repository.perf.PurgeTotalReturnTreatmentType;
import com.brabetor.treatments.repository.reporting.PurgeAssetBreakdownTreatmentType;
import com.brabetor.treatments.repository.risk.PurgeRiskExAnteMultiFactorTreatmentType;
import com.brabetor.treatments.repository.risk.PurgeRiskExAnteTreatmentType;
import com.brabetor.treatments.repository.risk.PurgeRiskExPostTreatmentType;

import java.util.Date;

class PurgeTriggerVisitor
    implements TResultCursorType.ResultTypeVisitor {

    /**
     * The row whose fields feed every treatment; it is fixed per instance, so one visitor is made
     * for each row.
     */
    private final ManagedObject resultMo;
    /**
     * Starts as ManagedObject.NULL and is never reset, so it stays NULL unless a visit method
     * builds a treatment.
     */
    private ManagedObject purgeTreatmentMo = ManagedObject.NULL;

    PurgeTriggerVisitor(ManagedObject resultMo) {
        this.resultMo = resultMo;
    }

    public void visitBrinsonResults() {
        if (isImpactFromPortfolio()) {
            return;
        }

        // The equity purge takes the setting id before the two dates, unlike the FIA purge below;
        // the window runs from the modification begin date to the calculation date.
        purgeTreatmentMo = PurgeEquityTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.SETTING_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE),
                false);
    }

    public void visitFIASpreadResults() {
        if (isImpactFromPortfolio()) {
            return;
        }
        // The argument order differs from the equity purge: the dates come before the setting id,
        // followed by the effects type name that tells spread results apart from key-rate results.
        purgeTreatmentMo = PurgeFIATreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE),
                resultMo.get(ImpactTriggerResultType.SETTING_ID),
                AttxPerfEffectsType.INSTANCE.getName(),
                false);
    }

    public void visitFIAKeyRatesResults() {
        if (isImpactFromPortfolio()) {
            return;
        }
        // Same purge as the spread case; only the effects type name passed here differs.
        purgeTreatmentMo = PurgeFIATreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE),
                resultMo.get(ImpactTriggerResultType.SETTING_ID),
                AttxKeyRatesEffectsType.INSTANCE.getName(),
                false);
    }

    /**
     * Nothing is built for total return or statistics results, so the getter returns NULL for
     * them.
     */
    public void visitTotalReturnResults() {
    }

    public void visitStatisticsResults() {
    }

    /**
     * Unlike the other builders, this one skips the entity type check and passes the entity type
     * id itself as its first argument, so it builds a treatment for any entity type.
     */
    public void visitKIIDResults() {
        // The KIID are purged by the total return
        purgeTreatmentMo = PurgeTotalReturnTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_TYPE_ID),
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE),
                false,
                false,
                true);
    }

    public void visitPortfolioAdjustmentResults() {

    }

    public void visitAssetBreakdownResults() {
        if (isImpactFromPortfolio()) {
            return;
        }

        // Takes only the entity and the two dates; the row's setting id isn't used for this purge.
        purgeTreatmentMo = PurgeAssetBreakdownTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE),
                false);
    }

    public void visitPortfolioReturnResults() {

    }

    public void visitAssetAllocationResults() {
        if (isImpactFromPortfolio()) {
            return;
        }

        // The date window is passed as a PeriodImpl running from the modification begin date to
        // the calculation date, rather than as two separate arguments.
        purgeTreatmentMo = PurgeAssetAllocationTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                new PeriodImpl(resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                        resultMo.get(ImpactTriggerResultType.CALCUL_DATE)));
    }

    public void visitRiskExAnteResults() {
        if (isImpactFromPortfolio()) {
            return;
        }

        // The ex-ante, ex-post and multi-factor risk purges share one argument order: entity,
        // setting, then the two dates.
        purgeTreatmentMo = PurgeRiskExAnteTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.SETTING_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE));

    }

    public void visitRiskExPostResults() {
        if (isImpactFromPortfolio()) {
            return;
        }

        purgeTreatmentMo = PurgeRiskExPostTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.SETTING_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE));
    }

    /**
     * Composite, firm AUM, benchmark valuation, backfill, index adjustment, linked fund, portfolio
     * adjustment and portfolio return results build nothing, so the getter stays at NULL for them.
     */
    public void visitCompositeResults() {
    }

    public void visitFirmAumResults() {
    }

    public void visitBenchmarkValuationResults() {

    }

    public void visitRiskExAnteMultiFactorResults() {
        if (isImpactFromPortfolio()) {
            return;
        }

        purgeTreatmentMo = PurgeRiskExAnteMultiFactorTreatmentType.createTreatmentMo(
                resultMo.get(ImpactTriggerResultType.ENTITY_ID),
                resultMo.get(ImpactTriggerResultType.SETTING_ID),
                resultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE),
                resultMo.get(ImpactTriggerResultType.CALCUL_DATE));
    }

    public void visitBackfillResults() {
    }

    public void visitIndexAdjustmentResults() {
    }

    public void visitLinkedFundResults() {
    }

    /**
     * Read after the visit; it returns ManagedObject.NULL when no visit method assigned a
     * treatment.
     */
    public ManagedObject getPurgeTreatmentMo() {
        return purgeTreatmentMo;
    }

    /**
     * True whenever ENTITY_TYPE_ID isn't 1, so only rows with entity type 1 get a treatment from
     * the guarded methods; e.g. a Brinson row with entity type 2 leaves the treatment at NULL.
     */
    private boolean isImpactFromPortfolio() {
        return ! IntegerUtils.equals(Integer.valueOf(1), resultMo.get(ImpactTriggerResultType.ENTITY_TYPE_ID));
    }
}
