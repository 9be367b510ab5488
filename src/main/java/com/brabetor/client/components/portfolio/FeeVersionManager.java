/*
 * Finds the name of the fee version in force at a given date for a portfolio share, reading
 * objects from the read-only MoSet passed to init. getQueriesForPortfolioShares builds two queries
 * over a portfolio's live share classes, one for fee associations and one for fee versions,
 * selecting the fields that getCurrentName later reads. getCurrentName works in two steps: the
 * latest fee association begun on or before the date gives a fee id, and the latest version of
 * that fee dated on or before the date gives the name.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;
import java.util.List;

/**
 * Manager to get Fee Version Mo
 * 
 */
public class FeeVersionManager {
  
  public static final String NO_FEES = ATRResource.getString("fees.noFees.associated");
  
  private final ReadOnlyMoSet moSet;

  private FeeVersionManager(final ReadOnlyMoSet moSet) {
    this.moSet = moSet;
  }
  
  /**
   * Initialise le manager avec le MoSet
   * 
   * @param moSet Le MoSet.
   */
  public static FeeVersionManager init(final ReadOnlyMoSet moSet) {
    return new FeeVersionManager(moSet);
  }
  
  /**
   * On récupère la requete PortfolioShareClass/FeeAssoc/FeeVersion object
   * 
   * @param portfolioId l'id du portefeuille
   * @return requete MoQuery
   */
  public static MoQuery[] getQueriesForPortfolioShares(Integer portfolioId, MoAccess moAccess) {

    // Fee associations are joined to share classes on PORTF_SHARE_ID and kept only for live shares
    // of the given portfolio.
    MoQuery qFeeAssoc = moAccess.startQuery(FeeAssocType.INSTANCE, Constraints.and(
        Constraints.equal(FeeAssocType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID),
        Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
        Constraints.equal(PortfolioShareClassType.IS_ALIVE, true)))
        .select(FeeAssocType.FEE_ID)
        .select(FeeAssocType.PORTF_SHARE_ID)
        .select(FeeAssocType.BEGIN_DATE);

    // Same share-class join, extended to fee versions through FEE_ID, so each version belongs to a
    // fee associated with a live share of the portfolio.
    MoQuery qFeeVersion = moAccess.startQuery(FeeVersionType.INSTANCE,
        Constraints.and(
            Constraints.equal(FeeVersionType.FEE_ID, FeeAssocType.FEE_ID),
            Constraints.equal(FeeAssocType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID),
            Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
            Constraints.equal(PortfolioShareClassType.IS_ALIVE, true)
        )).select(FeeVersionType.NAME).select(FeeVersionType.FEE_DATE).select(FeeVersionType.FEE_ID);

    // Associations come first, then versions.
    return new MoQuery[] {qFeeAssoc, qFeeVersion};
  }
  
  /**
   * Retourne le nom de la version de frais applicable à la date donnée pour la part donnée,
   * ou pour la première part dont le champ de sélection est vrai si aucune part n'est donnée.
   */
  public String getCurrentName(Date date, Integer shareId, BooleanField selectionField) {

    // With no share given, the first share whose selectionField is true is used; if several are
    // flagged, the winner depends on the order getAll returns.
    if (shareId == null) {
      List<ManagedObject> shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE,
          new MoFieldFilter(selectionField, Boolean.TRUE));

      if (shareMos.isEmpty()) {
        return null;
      }

      shareId = shareMos.get(0).get(PortfolioShareClassType.PORTF_SHARE_ID);
    }

    List<ManagedObject> feeAssocMos = moSet.getAll(FeeAssocType.INSTANCE, new MoFieldFilter(FeeAssocType.PORTF_SHARE_ID, shareId));
    // Ascending begin dates make the loop's last match the latest applicable association; for
    // begin dates d1 < d2 < d3 and a date between d2 and d3, d2 wins, and a begin date equal to
    // the date also counts.
    feeAssocMos.sort(new MoFieldComparator(FeeAssocType.BEGIN_DATE));

    ManagedObject previousMatchingAssocMo = null;
    for (ManagedObject feeAssocMo : feeAssocMos) {

      if (DateUtils.isBeforeOrEquals(feeAssocMo.get(FeeAssocType.BEGIN_DATE), date)) {
        previousMatchingAssocMo = feeAssocMo;
      }
    }

    if (previousMatchingAssocMo != null) {
      Integer feeId = previousMatchingAssocMo.get(FeeAssocType.FEE_ID);

      List<ManagedObject> feeVersionMos = moSet.getAll(FeeVersionType.INSTANCE, new MoFieldFilter(FeeVersionType.FEE_ID, feeId));
      // Same rule for versions: ascending fee dates, so the last version dated on or before the
      // date is kept.
      feeVersionMos.sort(new MoFieldComparator(FeeVersionType.FEE_DATE));

      ManagedObject previousMatchingFeeMo = null;
      for (ManagedObject feeVersionMo : feeVersionMos) {

        if (DateUtils.isBeforeOrEquals(feeVersionMo.get(FeeVersionType.FEE_DATE), date)) {
          previousMatchingFeeMo = feeVersionMo;
        }
      }

      // Null results when no association or no version starts on or before the date.
      if (previousMatchingFeeMo != null) {
        return previousMatchingFeeMo.get(FeeVersionType.NAME);
      }

    }

    return null;

  }
}
