package com.brabetor.client.datamgt.impactanalysis.impact;

import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.util.KeyPair;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.TransactionModificationImpact;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation de la detection d'un impact sur le calcul d'une {@link CompositeResult}
 * liée à un {@link Portfolio} dans le cas d'une modification de l'une de ses transactions.
 * <p>
 * Doit etre utilisée uniquement pour des transactions déjà présentes en base.
 * </p><p>
 * Compare la date de transaction d'origine (stockée en base) à la date de transaction modifiée
 * (sur l'IHM).
 * </p>
 *
 */
public class TransactionChangeImpactRetriever implements ImpactRetriever
{

   private final Integer portfolioId;

   private final List<Object> transactionsToSave;

   private final TransactionDelegate transactionDelegate;

   /**
    * Impacts accumulate across calls; each call to retrieveImpacts appends to and returns this
    * same list.
    */
   private final List<Impact> impacts = new ArrayList<Impact>();

   /**
    * Constructeur.
    * 
    * @param portfolioId le portfolioID afin de déterminer si un recalcul
    *           du portefeuille doit etre declenché ou non
    * @param transactionsToSave la liste des transactions en cours de
    *           sauvegarde
    * @param transactionDelegate le delegate afin de recuperer la date
    *           d'origine de la transaction, et déterminer si un recalcul
    *           doit etre fait
    */
   public TransactionChangeImpactRetriever(Integer portfolioId, List<Object> transactionsToSave,
            TransactionDelegate transactionDelegate)
   {
      this.portfolioId = portfolioId;
      this.transactionsToSave = transactionsToSave;
      this.transactionDelegate = transactionDelegate;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.brabetor.interfaces.impact.types.ImpactRetriever#retrieveImpacts()
    */
   public List<Impact> retrieveImpacts()
   {
      // Only the first transaction in the list and the first modified date are used; an empty list
      // throws before the try block, so that failure is not swallowed.
      Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);

      Object transaction = transactionsToSave.get(0);
      Date modifiedDate = transactionDelegate.getModifiedDates(transactionsToSave).get(0);

      // Any failure while reading the stored date adds no impact, so the caller gets an empty list
      // and no recalculation is triggered.
      try
      {
         // Récupère la date de transaction d'origine (serverside)
         KeyPair<Date, Boolean> oldDateAndImpactComposite = transactionDelegate.getOldDateAndImpactComposite(transaction);
         Date oldDate = oldDateAndImpactComposite.getFirst();
         Boolean impactCompositeResult = oldDateAndImpactComposite.getSecond();

         impacts.add(new TransactionModificationImpact(ptfKey, oldDate, modifiedDate,
                  impactCompositeResult));
      }
      catch (Exception e)
      {
         // Si la date n'a pas pu etre determinée, la transaction n'est pas
         // a recalculer
      }

      return impacts;
   }

}
