package com.brabetor.di.rules.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class used by on-modification and on-load impact analysis rules for composite fee assoc.
 */
abstract class AbstractCompositeFeeAssocImpactAnalysisFunctor {

  /**
   * Retrieve the composite id from the share class id
   *
   * @param shareId the share id
   * @param db the db
   * @return the composite id
   */
  Integer getCompositeId(Integer shareId, Db db) {
    // Expects exactly one share class row for the share id; the unique-result call decides what
    // happens when there are none or several.
    return db
        .getQueryBuilder(
            PortfolioShareClassType.INSTANCE,
            Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId)
        )
        .select(PortfolioShareClassType.PORTF_ID)
        .getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
        .get(PortfolioShareClassType.PORTF_ID);
  }

  /**
   * Retrieve the id of impacted composite return settings
   *
   * @param feeCategoryId the fee category id
   * @param compositeId   the composite id
   * @param db            the db
   * @return the list of setting id
   */
  List<Integer> retrieveImpactedCompositeReturnSettings(
      Integer feeCategoryId, Integer compositeId, Db db
  ) {
    // All fee categories are loaded once per call and handed to the XML conversion of every
    // setting of the composite.
    MoList feeCategoryList = db
        .getQueryBuilder(TFeeCategoryType.INSTANCE)
        .selectAll()
        .getQuery()
        .executeAsMoList();
    // Every return setting linked to the composite is a candidate; only those whose XML names the
    // given fee category are kept.
    MoList compositeReturnSettingAssocMos = db
        .getQueryBuilder(
            CompositeReturnSettingAssocType.INSTANCE,
            Constraints.equal(CompositeReturnSettingAssocType.COMPOSITE_ID, compositeId)
        )
        .selectAll()
        .getQuery()
        .executeAsMoList();

    // Empty when the composite has no setting assoc or none of its settings use the fee category.
    List<Integer> settingIds = new ArrayList<>();
    for (ManagedObject compositeReturnSettingAssocMo : compositeReturnSettingAssocMos) {
      Integer settingId = compositeReturnSettingAssocMo.get(CompositeReturnSettingAssocType.SETTING_ID);
      // One query per assoc, so the cost grows with the number of settings on the composite.
      ManagedObject compositeReturnSettingMo = db
          .getQueryBuilder(
              CompositeReturnSettingType.INSTANCE,
              Constraints.equal(CompositeReturnSettingType.ID, settingId)
          )
          .selectAll()
          .getQuery()
          .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
      ManagedObject compositeReturnSettingXmlMo = CompositeReturnSettingUtils.xmlToXmlMo(
          compositeReturnSettingMo.get(CompositeReturnSettingType.ID),
          compositeReturnSettingMo.get(CompositeReturnSettingType.CODE),
          compositeReturnSettingMo.get(CompositeReturnSettingType.NAME),
          compositeReturnSettingMo.get(CompositeReturnSettingType.XML),
          feeCategoryList
      );

      // IntegerUtils.equals is used so a null fee category on either side is compared without
      // unboxing.
      if (IntegerUtils.equals(feeCategoryId, compositeReturnSettingXmlMo.get(CompositeReturnSettingXmlType.FEE_CATEGORY))) {
        settingIds.add(settingId);
      }
    }
    return settingIds;
  }

}
