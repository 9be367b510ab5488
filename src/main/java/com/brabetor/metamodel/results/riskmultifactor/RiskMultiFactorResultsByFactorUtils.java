/*
 * Builds the filters, hierarchy and parent-child association records behind a by-factor view of
 * multi-factor risk results. A single total result sits at the root, total-level factor results
 * sit under it, and other factor results sit under the root factor of the same type. For factor
 * types 2, 3 and 4 there is an extra level: aggregated curve results sit under the root factor,
 * and curve-point results sit under their aggregated result. createAssocMos writes the links into
 * the shared MoSet as HierarchyAssocLongLongType records. createHierarchyManagerForByFactor
 * declares the same three parent/child filter pairs over those records and builds the tree from a
 * root result.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyAssocLongLongType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.risk.RiskFactorType;

import java.util.List;

public class RiskMultiFactorResultsByFactorUtils {

  /**
   * Get the Total filter.
   *
   * @return the AndFilter
   */
  public static AndFilter getRootTotalFilter() {
    // Matches the single total result by requiring both the risk factor id -1000 and the type id
    // -1; it is the parent side of the first hierarchy level.
    return new AndFilter(new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, -1000),
                    new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, -1));
  }

  /**
   * Get the root filter.
   *
   * @return the filter
   */
  public static InMoFilter getRootFactorFilter() {
    // Matches results whose risk factor is one of the ids RiskFactorType reports as total level;
    // these are the first-level children and the parents of the third level.
    return new InMoFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, RiskFactorType.getTotalLevelFactorIds());
  }

  /**
   * Get the filter for the aggregated Curve Result
   *
   * @param riskFactorTypeId the risk type id
   * @param moSet            the established RiskFactorMos
   * @return the filter
   */
  private static MoFilter getAggregatedCurveResultFilter(final Integer riskFactorTypeId, final MoSet moSet) {
    final MoList curveAggregatedRiskFactorMos;
    // A null type id selects aggregated factors of every type, which is how the hierarchy
    // declaration uses it; createAssocMos passes a concrete type to get only that type's
    // aggregates.
    if (riskFactorTypeId == null) {
      curveAggregatedRiskFactorMos = moSet.getAll(RiskFactorType.INSTANCE,
                      RiskFactorType.getAggregatedRiskFactorFilter());
    }
    else {
      curveAggregatedRiskFactorMos = moSet.getAll(RiskFactorType.INSTANCE,
                      new AndFilter(new MoFieldFilter(RiskFactorType.TYPE_ID, riskFactorTypeId),
                                      RiskFactorType.getAggregatedRiskFactorFilter()));
    }
    // The filter tests the result's RISK_FACTOR_ID against these factor ids, so it picks results,
    // not factors.
    final List<Integer> curveAggregatedRiskFactorIds = MoUtils.getValues(curveAggregatedRiskFactorMos, RiskFactorType.ID);
    return new InMoFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, curveAggregatedRiskFactorIds);
  }

  /**
   * Get the filter for the Curve Result
   * if the curve result mo is null, it will give the filter for all the curve results.
   *
   * @param aggregatedCurveResultMo the aggregated curve result mo
   * @param moSet                   the established RiskFactorMos
   * @return the filter
   */
  private static MoFilter getCurveResultFilter(final ManagedObject aggregatedCurveResultMo,
                                               final MoSet moSet) {
    final MoList curveFactorMos;
    // With an aggregated result, the curve factors are those sharing its factor's type, curve and
    // currency and having a maturity; the linked factor has to be present in moSet because its
    // fields are read straight away.
    if (aggregatedCurveResultMo != null) {
      final ManagedObject aggregatedCurveFactorMo = MoLinkUtils.findTargetMo(aggregatedCurveResultMo,
                      RiskMultiFactorResultType.RISK_FACTOR_ID, moSet);
      final Integer riskFactorTypeId = aggregatedCurveFactorMo.get(RiskFactorType.TYPE_ID);
      final Integer curveId = aggregatedCurveFactorMo.get(RiskFactorType.CURVE_ID);
      final Integer currencyId = aggregatedCurveFactorMo.get(RiskFactorType.CURRENCY_ID);
      curveFactorMos = moSet.getAll(RiskFactorType.INSTANCE,
                      new AndFilter(new MoFieldFilter(RiskFactorType.TYPE_ID, riskFactorTypeId),
                                      new MoFieldFilter(RiskFactorType.CURVE_ID, curveId),
                                      new MoFieldFilter(RiskFactorType.CURRENCY_ID, currencyId),
                                      new IsNotNullFilter(RiskFactorType.MATURITY)));
    }
    else {
      // Without an aggregated result, any factor that has both a curve id and a maturity counts,
      // giving the set of all curve-point results.
      curveFactorMos = moSet.getAll(RiskFactorType.INSTANCE,
                      new AndFilter(new IsNotNullFilter(RiskFactorType.CURVE_ID),
                                      new IsNotNullFilter(RiskFactorType.MATURITY)));
    }
    final List<Integer> curveFactorIds = MoUtils.getValues(curveFactorMos, RiskFactorType.ID);
    return new InMoFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, curveFactorIds);
  }

  /**
   * Get the child filter for the table for each factor.
   *
   * @param moSet the established RiskFactorMos
   * @return the AndFilter
   */
  public static AndFilter getChildFactorFilter(final MoSet moSet) {
    // Excludes total-level factors, the -1000 total and every curve-point result, so curve points
    // are reachable only through their aggregated result and never appear as direct children of a
    // root factor.
    return new AndFilter(new NotInMoFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, RiskFactorType.getTotalLevelFactorIds()),
                    new NotFilter(new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, -1000)),
                    new NotFilter(getCurveResultFilter(null, moSet)));
  }

  /**
   * Create the hierarchy manager mo
   *
   * @param rootResultMo the root multi factor result Mo
   * @param moSet        the established RiskFactorMos
   * @return the HierarchyManager
   */
  public static HierarchyManager createHierarchyManagerForByFactor(final ManagedObject rootResultMo,
                                                                   final MoSet moSet) {
    // Declares three levels, each joining parent and child MULTI_FACTOR_ID values through the
    // ROOT_ID and ASSOCIATION_ID fields of HierarchyAssocLongLongType, the type whose records
    // createAssocMos stores in moSet; the registered sorter orders result siblings before the tree
    // is produced from rootResultMo.
    return HierarchyManagerBuilder.init(moSet)
                    .declare(RiskMultiFactorResultType.MULTI_FACTOR_ID, RiskMultiFactorResultType.MULTI_FACTOR_ID,
                                    HierarchyAssocLongLongType.ROOT_ID, HierarchyAssocLongLongType.ASSOCIATION_ID,
                                    getRootTotalFilter(), getRootFactorFilter())
                    .declare(RiskMultiFactorResultType.MULTI_FACTOR_ID, RiskMultiFactorResultType.MULTI_FACTOR_ID,
                                    HierarchyAssocLongLongType.ROOT_ID, HierarchyAssocLongLongType.ASSOCIATION_ID,
                                    getAggregatedCurveResultFilter(null, moSet), getCurveResultFilter(null, moSet))
                    .declare(RiskMultiFactorResultType.MULTI_FACTOR_ID, RiskMultiFactorResultType.MULTI_FACTOR_ID,
                                    HierarchyAssocLongLongType.ROOT_ID, HierarchyAssocLongLongType.ASSOCIATION_ID,
                                    getRootFactorFilter(), getChildFactorFilter(moSet))
                    .registerSorter(RiskMultiFactorResultType.INSTANCE, new RiskMultiFactorResultByFactorSorter(moSet))
                    .get(rootResultMo);
  }

  /**
   * Create the assoc mos.
   *
   * @param rootFactorResultMos  the root factor result Mos
   * @param childFactorResultMos the child factor result Mos
   * @param rootResultTotalMo    the root result Mo
   * @param moSet                the established RiskFactorMos
   */
  public static void createAssocMos(final List<ManagedObject> rootFactorResultMos,
                                    final List<ManagedObject> childFactorResultMos,
                                    final ManagedObject rootResultTotalMo,
                                    final MoSet moSet) {
    // All links are gathered here and handed to moSet in one reset after the loop, rather than
    // being added one root factor at a time.
    final MoList assocMos = new MoList();
    for (ManagedObject rootFactorResultMo : rootFactorResultMos) {
      final Long rootFactorResultId = rootFactorResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID);
      // createAssociation takes the child id first and the parent id second here and in every call
      // below, so this hangs the root factor under the total.
      assocMos.add(HierarchyAssocLongLongType.createAssociation(rootFactorResultId,
                      rootResultTotalMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID)));
      // The type id is unboxed by the comparisons below, so each root factor result must carry a
      // non-null type id.
      final Integer riskFactorTypeId = rootFactorResultMo.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID);
      // factor types 2, 3 and 4 are grouped through aggregated curve results
      if (riskFactorTypeId == 2 || riskFactorTypeId == 3 || riskFactorTypeId == 4) {
        // childFactorResultMos is not used on this branch. For example, a type-3 root gets every
        // result of a type-3 aggregated factor, and each of those gets the curve-point results
        // matching its curve and currency.
        final MoList aggregatedCurveResultMos = moSet.getAll(RiskMultiFactorResultType.INSTANCE,
                        getAggregatedCurveResultFilter(riskFactorTypeId, moSet));
        for (ManagedObject aggregatedCurveResultMo : aggregatedCurveResultMos) {
          assocMos.add(HierarchyAssocLongLongType.createAssociation(
                          aggregatedCurveResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID),
                          rootFactorResultId));
          final MoList curveResultMos = moSet.getAll(RiskMultiFactorResultType.INSTANCE,
                          getCurveResultFilter(aggregatedCurveResultMo, moSet));
          for (ManagedObject curveResultMo : curveResultMos) {
            assocMos.add(
                            HierarchyAssocLongLongType.createAssociation(
                                            curveResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID),
                                            aggregatedCurveResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID)));
          }
        }
      }
      else {
        // Other types take their children from the supplied list by equal type id, so a root of
        // type 5 gets every type-5 child; a child whose type matches no root factor gets no link.
        final MoList filterChildMos = MoUtils.filter(childFactorResultMos,
                        new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, riskFactorTypeId));
        for (ManagedObject filterChildMo : filterChildMos) {
          final Long filterChildId = filterChildMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID);
          final ManagedObject childAssocMo = HierarchyAssocLongLongType.createAssociation(filterChildId, rootFactorResultId);
          assocMos.add(childAssocMo);
        }
      }
    }
    // The reset is limited to the association type, so results and factors in moSet are left as
    // they are.
    moSet.reset(new ObjectType[] {HierarchyAssocLongLongType.ASSOCIATION_TYPE}, assocMos);
  }

}
