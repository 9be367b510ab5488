/*
 * Panel that shows the filtered total return results in transposed form, with the statistics laid
 * out by TransposedStatisticsPanelBuilder. Before each rebuild, refresh loads from the database
 * the calculation options these results need and puts them into the shared MoSet. Code that reads
 * the MoSet, such as ShareResult.setParamValues, can then find its default links and option values
 * there. The loading therefore has to happen before the builder is initialised.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.restitution.SummaryRestitutionStateProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Panel dans lequel sont affichés les résultats sous forme subsumé, c'est à dire en transposant les statistiques
 */
class TransposedView extends JPanel {

  private final MoSet moSet;
  private final MoAccess moAccess;
  private final MoDescriptionHandler descriptionHandler;
  private final PaginationState paginationState;

  TransposedView(MoSet moSet, MoAccess moAccess, MoDescriptionHandler descriptionHandler, PaginationState paginationState) {
    super(new BorderLayout());
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.descriptionHandler = descriptionHandler;
    this.paginationState = paginationState;
  }

  void refresh(MoList filteredResultsMos, SummaryRestitutionStateProvider.State state) {
    loadCalcOption(filteredResultsMos);

    // The pagination state given at construction is shared by every rebuild, while the display
    // state passed in is applied once the new panel is in place.
    TransposedStatisticsPanelBuilder transposedStatisticsPanelBuilder = TransposedStatisticsPanelBuilder.init(filteredResultsMos, moSet, descriptionHandler, paginationState);
    removeAll();
    add(transposedStatisticsPanelBuilder.getPanel(), BorderLayout.CENTER);
    transposedStatisticsPanelBuilder.applyState(state);
    updateUI();
  }

  private void loadCalcOption(MoList filteredResultsMos) {
    List<ManagedObject> calcOptionValueMos = new ArrayList<ManagedObject>();
    List<ManagedObject> configMos = new ArrayList<ManagedObject>();
    // The sets drop repeats: two shares of portfolio 10, plus an index and a benchmark that both
    // use setting 5, give {10} and {5}.
    Set<Integer> porftfolioIds = new HashSet<Integer>();
    Set<Integer> indexAndBenchCalcSettingIds = new HashSet<Integer>();
    // Shares contribute their portfolio id because their settings come through the portfolio's
    // default link. Indexes and benchmarks contribute their own calculation setting id directly,
    // and those without one are skipped. Other entity types add nothing.
    for (ManagedObject filteredResultsMo : filteredResultsMos) {
      Integer entityTypeId = filteredResultsMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID);
      Integer entityId = filteredResultsMo.get(TotalReturnResultsTableType.ENTITY_ID);

      if (IntegerUtils.equals(entityTypeId, TEntityTypeType.PORTF_SHARE)) {
        ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, entityId));
        Integer portfolioId = shareMo.get(PortfolioShareClassType.PORTF_ID);
        porftfolioIds.add(portfolioId);
      }

      if (IntegerUtils.equals(entityTypeId, TEntityTypeType.INDEX)) {
        ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));
        Integer calcSettingId = indexMo.get(CompositeIndexType.CALC_SETTING_ID);
        if (calcSettingId != null) {
          indexAndBenchCalcSettingIds.add(calcSettingId);
        }
      }

      if (IntegerUtils.equals(entityTypeId, TEntityTypeType.BENCHMARK)) {
        ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, entityId));
        Integer calcSettingId = benchMo.get(BenchmarkType.CALC_SETTING_ID);
        if (calcSettingId != null) {
          indexAndBenchCalcSettingIds.add(calcSettingId);
        }
      }
    }

    // All three queries run on every call, and the option values from both sources end up in one
    // list.
    configMos.addAll(getConfigMosFromPortfolio(porftfolioIds));
    calcOptionValueMos.addAll(getCalcOptionValueMosFromPortfolio(porftfolioIds));
    calcOptionValueMos.addAll(getCalcOptionValueMosFromIndexAndBench(indexAndBenchCalcSettingIds));

    // Hands the freshly queried lists to the MoSet for the option value and link types, which
    // ShareResult.setParamValues later searches.
    moSet.reset(new ObjectType[] { CalcOptionValueType.INSTANCE }, calcOptionValueMos);
    moSet.reset(new ObjectType[] { ATTRLinkAttrPtfBenchType.INSTANCE }, configMos);
  }

  private List<ManagedObject> getConfigMosFromPortfolio(Set<Integer> portfolioIds) {
    // Only links flagged as default are fetched, matching the filter that ShareResult applies on
    // the MoSet.
    return moAccess.runQueries(new MoQuery[] { moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
        and(in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds), equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, true))).selectAll() });
  }

  private List<ManagedObject> getCalcOptionValueMosFromPortfolio(Set<Integer> portfolioIds) {
    // Joins option values to their setting and the setting to the portfolios' default links, so
    // only the options of each portfolio's default setting come back.
    return moAccess.runQueries(new MoQuery[] { moAccess.startQuery(CalcOptionValueType.INSTANCE,
        and(equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID),
            equal(CalcSettingType.ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID), in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds),
                equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, true))).selectAll() });
  }

  private List<ManagedObject> getCalcOptionValueMosFromIndexAndBench(Set<Integer> calcSettingIds) {
    // Fetches every option value that belongs to the given calculation setting ids.
    return moAccess.runQueries(new MoQuery[] { moAccess.startQuery(CalcOptionValueType.INSTANCE,
        and(equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID), in(CalcSettingType.ID, calcSettingIds))).selectAll() });
  }

}
