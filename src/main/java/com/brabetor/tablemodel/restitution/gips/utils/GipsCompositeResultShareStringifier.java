/*
 * Finds the share class that a composite result row refers to and returns one chosen string field
 * of it. toString reads the composite, portfolio and theoretical end date from the row. It then
 * takes the latest hierarchy composition between composite and portfolio that begins before that
 * end date, and collects the share details recorded for that same begin date. No detail falls back
 * to getPortfolioDefaultShareId, exactly one detail gives the share id, and several give no share.
 * Every unresolved step ends in an empty string.
 */
package com.brabetor.tablemodel.restitution.gips.utils;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;

public class GipsCompositeResultShareStringifier implements MoStringifier {

  /**
   * String field read from the resolved PortfolioShareClassType record, such as a code or label
   * column.
   */
  private final StringField fieldToDisplay;

  public GipsCompositeResultShareStringifier(StringField fieldToDisplay) {
    this.fieldToDisplay = fieldToDisplay;
  }

  @Override
  public String toString(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {

    Integer compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
    Integer portfolioId = gipsCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID);
    Date endDate = gipsCompositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);

    // When composite and portfolio ids are equal there is no parent-child composition to follow,
    // so the method goes straight to the empty result.
    if (!IntegerUtils.equals(compositeId, portfolioId)) {
      // Keeps compositions linking this composite to this portfolio whose begin date is lesser
      // than the end date, sorts them by begin date descending and keeps the first. For begin
      // dates A before B, both earlier than the end date, B is chosen.
      ManagedObject portfolioCompositionMo =
              moSet.getAll(
                      PortfolioHierarchyCompositionType.INSTANCE,
                      new AndFilter(
                              new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId),
                              new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioId),
                              new LesserThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, endDate)))
                      .sort(MoSorter.initWithField(PortfolioHierarchyCompositionType.BEGIN_DATE).withSortingType(SortingType.DESCENDING))
                      .getFirstOrNull();
      // No composition before the end date means no share can be derived.
      if (portfolioCompositionMo != null) {
        Date beginDate = portfolioCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);

        // Details are matched on the exact begin date of the chosen composition, so only that
        // period's details count.
        MoList shareCompositionMos = moSet.getAll(PortfolioHierarchyCompositionDetailsType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compositeId),
                        new MoFieldFilter(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, portfolioId),
                        new MoFieldFilter(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, beginDate)));
        // Stays null when several details exist, because no single share can be picked; that case
        // returns the empty string.
        Integer shareId = null;
        if (shareCompositionMos.isEmpty()) {
          // No share detail: take the first GIPS share, or the first LOM share if the firm is LOM
          shareId = getPortfolioDefaultShareId(moSet, compositeId, portfolioId);
        } else if (shareCompositionMos.size() == 1) {
          // Exactly one detail, so its share id is taken directly.
          shareId = shareCompositionMos.getFirstOrNull().get(PortfolioHierarchyCompositionDetailsType.SHARE_ID);
        }

        if (shareId != null) {
          // The share id may refer to a record not loaded in the set, hence the null check.
          ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));
          if (shareMo != null) {
            return shareMo.get(fieldToDisplay);
          }
        }
      }
    }

    // Shared fallback for equal ids, no composition, several details, or a missing share.
    return "";
  }

  /**
   * Get the default share of the portfolio: the first LOM share if the firm of the
   * composite is LOM, the first GIPS share otherwise.
   *
   * @param moSet - ReadOnlyMoSet
   * @return the default share id of the provided portfolio,
   * null if no matching share exists
   */
  private Integer getPortfolioDefaultShareId(ReadOnlyMoSet moSet, Integer compositeId, Integer portfolioId) {
    // The composite is needed only to reach its firm, which decides which share flag to filter on.
    ManagedObject compositeMo = moSet.getMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
    ManagedObject firmMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet);

    // Default filter keeps shares flagged IS_GIPS and is swapped for IS_LOM only when
    // GipsFirmType.isFirmLom accepts the firm.
    MoFieldFilter lomGipsConstraint = new MoFieldFilter(PortfolioShareClassType.IS_GIPS, true);
    if (GipsFirmType.isFirmLom(firmMo)) {
      lomGipsConstraint = new MoFieldFilter(PortfolioShareClassType.IS_LOM, true);
    }

    // Among the portfolio's shares matching the flag, the first one returned by getAll is used,
    // with no explicit sort.
    ManagedObject shareMo = moSet.getAll(PortfolioShareClassType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(PortfolioShareClassType.PORTF_ID, portfolioId),
                            lomGipsConstraint))
            .getFirstOrNull();

    // Null when no share matches, which toString turns into an empty string.
    return shareMo != null ? shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID) : null;
  }

}
