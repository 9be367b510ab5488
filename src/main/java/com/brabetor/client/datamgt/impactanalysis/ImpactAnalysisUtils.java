/*
 * Saves one transaction through a transaction delegate only from within the impact analysis
 * dialog, then reports whether the save happened. The entry method wraps the transaction in a list
 * that is shared by the commit functor and the impact retriever, so the dialog analyses the same
 * list that would be saved. The dialog's commit goes through the functor. The functor may ask for
 * an audit comment, then saves the list and asks the handler to reload. A separate helper marks
 * the transaction categories that affect composite results.
 */
package com.brabetor.client.datamgt.impactanalysis;

import com.brabetor.client.audit.AuditCommentUtils;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.datamgt.impactanalysis.impact.TransactionChangeImpactRetriever;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TTransactionCategoryType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ImpactAnalysisUtils {

  public static boolean saveTransactionsAndRunImpactAnalysis(Integer portfolioId, TransactionDelegate transactionDelegate,
      Object transactionToSave, ChangeActionHandler changeActionHandler, MoAccess moAccess, JComponent parentComponent) {
    // prepare
    final List<Object> transactionsToSave = new ArrayList<>();
    transactionsToSave.add(transactionToSave);

    final ApplyCommitFunctor commitFunctor = new ApplyCommitFunctor(transactionDelegate, moAccess, parentComponent,
        transactionsToSave, changeActionHandler);

    // call impact analysis with functor
    ResultImpactDialog.init(moAccess, (JPanel) changeActionHandler.getParentPanel(), commitFunctor,
        ResultImpactDialog.Mode.SCREEN_DATA_CHANGES)
        .withImpactRetriever(new TransactionChangeImpactRetriever(portfolioId, transactionsToSave, transactionDelegate))
        .showDialog(false);
    // Reports the functor's flag, which is true only after launchCommit has saved and reloaded.
    return commitFunctor.isCommit();
  }

  static class ApplyCommitFunctor implements CommitFunctor {

    /**
     * Starts false and becomes true only at the end of launchCommit, after both the save and the
     * reload have returned.
     */
    public boolean isCommit = false;
    private final TransactionDelegate transactionDelegate;
    private final MoAccess moAccess;
    private final JComponent parentComponent;
    private final List<Object> transactionsToSave;
    private final ChangeActionHandler changeActionHandler;

    ApplyCommitFunctor(final TransactionDelegate transactionDelegate, final MoAccess moAccess,
        final JComponent parentComponent, final List<Object> transactionsToSave,
        final ChangeActionHandler changeActionHandler) {
      this.transactionDelegate = transactionDelegate;
      this.moAccess = moAccess;
      this.parentComponent = parentComponent;
      this.transactionsToSave = transactionsToSave;
      this.changeActionHandler = changeActionHandler;
    }

    @Override
    public boolean launchCommit() throws Exception {
      String auditComment = null;
      // The user is asked for a comment only when the delegate has none yet. A null answer ends
      // the commit with false, and nothing is saved.
      if (!transactionDelegate.isAuditCommentAlreadySet()) {
        auditComment = AuditCommentUtils.getAuditCommentIfNeeded(moAccess, parentComponent);
        if (auditComment == null) {
          return false;
        }
      }
      // Transactions are saved in both cases; if a comment was already set, the delegate keeps it.
      transactionDelegate.setTransactions(transactionsToSave, auditComment);
      // The reload runs only after setTransactions returns. If either call throws, the exception
      // leaves launchCommit and isCommit stays false.
      changeActionHandler.reloadTransactions();

      isCommit = true;
      return isCommit;
    }

    public boolean isCommit() {
      return isCommit;
    }

  }

  /**
   * Returns TRUE only for the fees, subscription and redemption categories. For example, the
   * subscription category id gives TRUE, while any other id gives FALSE.
   */
  public static Boolean isCompositeResultImpacted(Integer categoryId) {
    Boolean compositeResultImpacts = Boolean.FALSE;
    if (IntegerUtils.equals(categoryId, TTransactionCategoryType.FEES.getId())
        || IntegerUtils.equals(categoryId, TTransactionCategoryType.SUBSCRIPTION.getId())
        || IntegerUtils.equals(categoryId, TTransactionCategoryType.REDEMPTION.getId())) {
      compositeResultImpacts = Boolean.TRUE;
    }
    return compositeResultImpacts;
  }
}
