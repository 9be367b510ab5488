/*
 * Lays out the rows of a price and income results summary on a SummaryRestitutionPanelBuilder,
 * splitting contribution into income, capital and paydown rows and adding main currency effects
 * before the residual.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder;

import static com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType.*;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;

public class PriceIncomeResultsTreeBuilder extends EffectsResultsTreeBuilder {

  public PriceIncomeResultsTreeBuilder(SummaryRestitutionPanelBuilder builder,
      boolean isFactorBasedBmkPublishedValues) {
    super(builder, isFactorBasedBmkPublishedValues);
  }

  @Override
  public void addPerformance() {
    // The flag picks the published or the computed benchmark return; this row opens no group.
    builder.newRow(ATRResource.getString("RestitutionTauxFrame.perf")).add(PTF_RETURN);
    if (isFactorBasedBmkPublishedValues) {
      builder.add(BMK_PUBLISHED_RETURN);
    } else {
      builder.add(BMK_RETURN);
    }
    builder.add(DIFF_RETURN);
  }

  @Override
  public void addContribution() {
    addContrib();
    addCapitalIncomeContrib();
    addMainCurrencyEffects();
    addPtfFifResidual();
    // Closes the innermost group although this method opens none, so it must stay paired with what
    // the calls above leave open.
    builder.leave();
  }

  /**
   * Adds three rows without opening a group, so the caller's leave still closes the same group.
   */
  private void addCapitalIncomeContrib() {
    builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.incomeContrib")).add(PTF_INCOME_CONTRIB)
        .add(BMK_INCOME_CONTRIB).add(DIFF_INCOME_CONTRIB);
    builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.capitalContrib")).add(PTF_CAPITAL_CONTRIB)
        .add(BMK_CAPITAL_CONTRIB).add(DIFF_CAPITAL_CONTRIB);
    // The paydown row takes its difference column from DIFF_PAYDOWN_RETURN, which the model
    // registers as the difference of the two paydown contributions.
    builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.paydownContrib")).add(PTF_PAYDOWN_CONTRIB)
        .add(BMK_PAYDOWN_CONTRIB).add(DIFF_PAYDOWN_RETURN);
  }

}
