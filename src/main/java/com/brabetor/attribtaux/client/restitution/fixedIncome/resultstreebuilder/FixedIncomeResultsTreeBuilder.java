/*
 * Lays out the rows of a fixed-income results summary by driving a SummaryRestitutionPanelBuilder
 * through the hooks inherited from EffectsResultsTreeBuilder. Each row is started with newRow and
 * filled left to right with portfolio, benchmark and, where present, difference columns named by
 * AttxKeyRatesTableType constants. newParent opens a nested group and leave closes the innermost
 * open one, so opens and closes must stay paired across the hooks. The constructor flag only
 * changes which benchmark return the performance row shows.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder;

import static com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType.*;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;

import java.awt.Color;

public class FixedIncomeResultsTreeBuilder extends EffectsResultsTreeBuilder {

  /**
   * The methods below read these values back through the inherited builder and
   * isFactorBasedBmkPublishedValues fields.
   */
  public FixedIncomeResultsTreeBuilder(SummaryRestitutionPanelBuilder builder, boolean isFactorBasedBmkPublishedValues) {
    super(builder, isFactorBasedBmkPublishedValues);
  }

  @Override
  public void addPerformance() {
    // A single row with no group, so no leave follows; the later builder.add calls append to this
    // row, and their order sets the column order.
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.perf")).add(PTF_RETURN);
    // When true the benchmark column shows BMK_PUBLISHED_RETURN instead of BMK_RETURN; the
    // difference column is DIFF_RETURN either way.
    if (isFactorBasedBmkPublishedValues) {
      builder.add(BMK_PUBLISHED_RETURN);
    } else {
      builder.add(BMK_RETURN);
    }
    builder.add(DIFF_RETURN);
  }

  @Override
  public void addContribution() {
    // Market/manager return and all currency effects are placed between the contribution rows and
    // the residual.
    addContrib();
    addMarketManagerReturn();
    addAllCurrencyEffects();
    addPtfFifResidual();
    // This method opens no group itself, yet this leave closes the innermost open one, so it pairs
    // with whatever the calls above leave open; changing those calls and this leave must go
    // together or the tree nesting shifts.
    builder.leave();
  }

  @Override
  public void addIndicators() {
    // Opens the yellow indicators group, which stays open to the final leave; yield-to-worst,
    // spread and ASS form sub-groups inside it, while the duration, convexity, LOAC, shift and
    // spread duration rows sit directly under indicators.
    builder.newParent(ATRResource.getString("RestitutionTauxFrame.indicators"), Color.YELLOW);
    builder.newParent(ATRResource.getString("RestitutionTauxFrame.ytw"));
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginYtw")).add(PTF_BEGIN_YIELD_TO_WORST)
        .add(BMK_BEGIN_YIELD_TO_WORST).add(DIFF_BEGIN_YIELD_TO_WORST);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endYtw")).add(PTF_END_YIELD_TO_WORST)
        .add(BMK_END_YIELD_TO_WORST).add(DIFF_END_YIELD_TO_WORST);
    // Closes only the yield-to-worst group, so the duration rows that follow go back under
    // indicators.
    builder.leave();
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginDuration")).add(PTF_BEGIN_OAD).add(BMK_BEGIN_OAD)
        .add(DIFF_BEGIN_OAD);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endDuration")).add(PTF_END_OAD).add(BMK_END_OAD)
        .add(DIFF_END_OAD);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginConvexity")).add(PTF_BEGIN_OAC).add(BMK_BEGIN_OAC)
        .add(DIFF_BEGIN_OAC);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endConvexity")).add(PTF_END_OAC).add(BMK_END_OAC)
        .add(DIFF_END_OAC);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginLoac")).add(PTF_BEGIN_LOAC).add(BMK_BEGIN_LOAC)
        .add(DIFF_BEGIN_LOAC);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endLoac")).add(PTF_END_LOAC).add(BMK_END_LOAC)
        .add(DIFF_END_LOAC);
    // The shift row has just portfolio and benchmark columns, with no difference column.
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.shift")).add(PTF_SHIFT).add(BMK_SHIFT);
    builder.newParent(ATRResource.getString("RestitutionTauxFrame.spread"));
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginSpread")).add(PTF_BEGIN_OAS).add(BMK_BEGIN_OAS)
        .add(DIFF_BEGIN_OAS);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endSpread")).add(PTF_END_OAS).add(BMK_END_OAS)
        .add(DIFF_END_OAS);
    // Closes the spread group, so the spread duration rows land under indicators rather than under
    // spread.
    builder.leave();
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginSpreadDuration")).add(PTF_BEGIN_OASD)
        .add(BMK_BEGIN_OASD).add(DIFF_BEGIN_OASD);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endSpreadDuration")).add(PTF_END_OASD)
        .add(BMK_END_OASD).add(DIFF_END_OASD);
    builder.newParent(ATRResource.getString("RestitutionTauxFrame.ASS"));
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginASS")).add(PTF_BEGIN_LOAS).add(BMK_BEGIN_LOAS)
        .add(DIFF_BEGIN_LOAS);
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.endASS")).add(PTF_END_LOAS).add(BMK_END_LOAS)
        .add(DIFF_END_LOAS);
    // The first leave closes ASS and the second closes indicators, matching the four newParent
    // calls in this method.
    builder.leave();
    builder.leave();
  }

  @Override
  public void addCurveEffects() {
    // The parent row itself carries the total curve effect for portfolio, benchmark and
    // difference, and setOptionalExpand is applied to it; the nineteen maturity rows under it,
    // from 1w to 50y, have only portfolio and benchmark columns.
    builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.curve")).setOptionalExpand()
        .add(PTF_CURVE_EFFECT).add(BMK_CURVE_EFFECT).add(DIFF_CURVE_EFFECT);
    builder.newRow(ATRResource.getString("maturity.1w")).add(PTF_CURVE_KR_1W).add(BMK_CURVE_KR_1W);
    builder.newRow(ATRResource.getString("maturity.1m")).add(PTF_CURVE_KR_1M).add(BMK_CURVE_KR_1M);
    builder.newRow(ATRResource.getString("maturity.2m")).add(PTF_CURVE_KR_2M).add(BMK_CURVE_KR_2M);
    builder.newRow(ATRResource.getString("maturity.3m")).add(PTF_CURVE_KR_3M).add(BMK_CURVE_KR_3M);
    builder.newRow(ATRResource.getString("maturity.6m")).add(PTF_CURVE_KR_6M).add(BMK_CURVE_KR_6M);
    builder.newRow(ATRResource.getString("maturity.9m")).add(PTF_CURVE_KR_9M).add(BMK_CURVE_KR_9M);
    builder.newRow(ATRResource.getString("maturity.1y")).add(PTF_CURVE_KR_1Y).add(BMK_CURVE_KR_1Y);
    builder.newRow(ATRResource.getString("maturity.2y")).add(PTF_CURVE_KR_2Y).add(BMK_CURVE_KR_2Y);
    builder.newRow(ATRResource.getString("maturity.3y")).add(PTF_CURVE_KR_3Y).add(BMK_CURVE_KR_3Y);
    builder.newRow(ATRResource.getString("maturity.4y")).add(PTF_CURVE_KR_4Y).add(BMK_CURVE_KR_4Y);
    builder.newRow(ATRResource.getString("maturity.5y")).add(PTF_CURVE_KR_5Y).add(BMK_CURVE_KR_5Y);
    builder.newRow(ATRResource.getString("maturity.7y")).add(PTF_CURVE_KR_7Y).add(BMK_CURVE_KR_7Y);
    builder.newRow(ATRResource.getString("maturity.10y")).add(PTF_CURVE_KR_10Y).add(BMK_CURVE_KR_10Y);
    builder.newRow(ATRResource.getString("maturity.15y")).add(PTF_CURVE_KR_15Y).add(BMK_CURVE_KR_15Y);
    builder.newRow(ATRResource.getString("maturity.20y")).add(PTF_CURVE_KR_20Y).add(BMK_CURVE_KR_20Y);
    builder.newRow(ATRResource.getString("maturity.25y")).add(PTF_CURVE_KR_25Y).add(BMK_CURVE_KR_25Y);
    builder.newRow(ATRResource.getString("maturity.30y")).add(PTF_CURVE_KR_30Y).add(BMK_CURVE_KR_30Y);
    builder.newRow(ATRResource.getString("maturity.40y")).add(PTF_CURVE_KR_40Y).add(BMK_CURVE_KR_40Y);
    builder.newRow(ATRResource.getString("maturity.50y")).add(PTF_CURVE_KR_50Y).add(BMK_CURVE_KR_50Y);
    // Closes the curve group so the next section starts at the outer level.
    builder.leave();
  }

  @Override
  public void addDurationEffects() {
    // Same shape and maturity list as the curve section, but the parent's difference column is
    // DIFF_TOTAL_DURATION_EFFECT.
    builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.duration")).setOptionalExpand()
        .add(PTF_DURATION_EFFECT).add(BMK_DURATION_EFFECT).add(DIFF_TOTAL_DURATION_EFFECT);
    builder.newRow(ATRResource.getString("maturity.1w")).add(PTF_DURATION_KR_1W).add(BMK_DURATION_KR_1W);
    builder.newRow(ATRResource.getString("maturity.1m")).add(PTF_DURATION_KR_1M).add(BMK_DURATION_KR_1M);
    builder.newRow(ATRResource.getString("maturity.2m")).add(PTF_DURATION_KR_2M).add(BMK_DURATION_KR_2M);
    builder.newRow(ATRResource.getString("maturity.3m")).add(PTF_DURATION_KR_3M).add(BMK_DURATION_KR_3M);
    builder.newRow(ATRResource.getString("maturity.6m")).add(PTF_DURATION_KR_6M).add(BMK_DURATION_KR_6M);
    builder.newRow(ATRResource.getString("maturity.9m")).add(PTF_DURATION_KR_9M).add(BMK_DURATION_KR_9M);
    builder.newRow(ATRResource.getString("maturity.1y")).add(PTF_DURATION_KR_1Y).add(BMK_DURATION_KR_1Y);
    builder.newRow(ATRResource.getString("maturity.2y")).add(PTF_DURATION_KR_2Y).add(BMK_DURATION_KR_2Y);
    builder.newRow(ATRResource.getString("maturity.3y")).add(PTF_DURATION_KR_3Y).add(BMK_DURATION_KR_3Y);
    builder.newRow(ATRResource.getString("maturity.4y")).add(PTF_DURATION_KR_4Y).add(BMK_DURATION_KR_4Y);
    builder.newRow(ATRResource.getString("maturity.5y")).add(PTF_DURATION_KR_5Y).add(BMK_DURATION_KR_5Y);
    builder.newRow(ATRResource.getString("maturity.7y")).add(PTF_DURATION_KR_7Y).add(BMK_DURATION_KR_7Y);
    builder.newRow(ATRResource.getString("maturity.10y")).add(PTF_DURATION_KR_10Y).add(BMK_DURATION_KR_10Y);
    builder.newRow(ATRResource.getString("maturity.15y")).add(PTF_DURATION_KR_15Y).add(BMK_DURATION_KR_15Y);
    builder.newRow(ATRResource.getString("maturity.20y")).add(PTF_DURATION_KR_20Y).add(BMK_DURATION_KR_20Y);
    builder.newRow(ATRResource.getString("maturity.25y")).add(PTF_DURATION_KR_25Y).add(BMK_DURATION_KR_25Y);
    builder.newRow(ATRResource.getString("maturity.30y")).add(PTF_DURATION_KR_30Y).add(BMK_DURATION_KR_30Y);
    builder.newRow(ATRResource.getString("maturity.40y")).add(PTF_DURATION_KR_40Y).add(BMK_DURATION_KR_40Y);
    builder.newRow(ATRResource.getString("maturity.50y")).add(PTF_DURATION_KR_50Y).add(BMK_DURATION_KR_50Y);
    // Closes the duration group opened above.
    builder.leave();
  }

}
