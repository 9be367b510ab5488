package com.brabetor.client.datamgt.impactanalysis.impact;

import com.brabetor.client.datamgt.impactanalysis.ImpactAnalysisUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.TransactionModificationImpact;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.tablemodel.data.transaction.TransactionCategoryProviderBasedOnMoSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation de la detection d'un impact sur le calcul d'une {@link CompositeResult}
 * liée à un {@link Portfolio} dans le cas d'une modification de l'une de ses transactions.
 * <p>
 * Doit etre utilisée uniquement pour des transactions déjà présentes en base.
 * </p><p>
 * Compare la date de transaction d'origine (dernière valeur validée) à la date de transaction modifiée
 * (sur l'IHM).
 * </p>
 *
 */
public class TransactionRevaluationImpactRetriever implements ImpactRetriever, ChangeSetVisitor
{
   private final MoSet moSet;

   /**
    * Shared across visits and calls, so calling retrieveImpacts twice appends the same updates
    * again.
    */
   private final List<Impact> impacts = new ArrayList<Impact>();

   /**
    * Constructeur.
    * 
    * @param moSet le moSet spécifique que l'on veut analyser (MoSet en cours de modification).
    */
   public TransactionRevaluationImpactRetriever(MoSet moSet)
   {
      this.moSet = moSet;
   }

   /*
    * (non-Javadoc)
    * @see com.brabetor.interfaces.impact.types.ImpactRetriever#retrieveImpacts()
    */
   public List<Impact> retrieveImpacts()
   {
      // Visits every pending change in the set; only updates add impacts, creations and deletions
      // are ignored.
      moSet.safeVisitChanges(this);
      return impacts;
   }

   public void visitCreate(Key moKey, 
                           FieldValueSet fieldValues, 
                           int changeCount) throws Exception
   {
      // Nothing to do
      
   }

   
   public void visitUpdate(Key moKey, 
                           FieldValueSet fieldValues, 
                           int changeCount) throws Exception
   {
      
      // The updated object is looked up in the set being analysed, so the key must belong to it.
      ManagedObject updatedTransactionMo = moSet.findMo(moKey);
      final ObjectType objectType = updatedTransactionMo.getObjectType();
      
      Date modifiedTransactionDate = null;
      Date initialTransactionDate  = null;
      Integer portfolioId = null;
      Integer categoryId = null;
      TransactionCategoryProviderBasedOnMoSet transactionCategoryProvider = new TransactionCategoryProviderBasedOnMoSet(moSet);
      
      // Only plain and cash transactions fill the fields; any other updated type keeps null dates,
      // portfolio and category, yet an impact is still added.
      if (ATTRTransactionType.INSTANCE.equals(objectType))
      {
         modifiedTransactionDate =  updatedTransactionMo.get(ATTRTransactionType.DATE);
         // Derniere valeur commitee sur cet attribut
         initialTransactionDate  =  moSet.getInitialValue(moKey, ATTRTransactionType.DATE);
         portfolioId = updatedTransactionMo.get(ATTRTransactionType.PORTFOLIO_ID);
         categoryId = transactionCategoryProvider.getTransactionCategory(updatedTransactionMo.get(ATTRTransactionType.TRANSACTION_TYPE_ID));
      }
      else if (ATTRTransactionCashType.INSTANCE.equals(objectType))
      {
         modifiedTransactionDate =  updatedTransactionMo.get(ATTRTransactionCashType.TRADE_DATE);
         // Derniere valeur commitee sur cet attribut
         initialTransactionDate  =  moSet.getInitialValue(moKey, ATTRTransactionCashType.TRADE_DATE);
         portfolioId = updatedTransactionMo.get(ATTRTransactionCashType.PORTFOLIO_ID);
         categoryId = transactionCategoryProvider.getTransactionCategory(updatedTransactionMo.get(ATTRTransactionCashType.TRANSACTION_TYPE_ID));
      }

      // Built from the portfolio of the edited object, so a transaction moved to another portfolio
      // reports the new one only.
      Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);
      
      // Whether composite results need recomputing depends only on the transaction category.
      final boolean impactCompositeResults = ImpactAnalysisUtils.isCompositeResultImpacted(categoryId);
      
      impacts.add(new TransactionModificationImpact(ptfKey, 
                                                    initialTransactionDate, 
                                                    modifiedTransactionDate, 
                                                    impactCompositeResults));
   }

   
   public void visitDelete(Key moKey) throws Exception
   {
      // Nothing to do
   }

}
