/*
 * Moves the selected transactions of the revaluation screen to a new trade date. Enabling follows
 * the same selection rules as the status action: no aggregated selection, at least one row
 * unlocked on its current date, and no read-only right. When run, a dialog supplies the date. Rows
 * locked on their current date or on the new date are skipped, and the rest are converted into
 * attribution records. The new date is written as DATE on plain records, after their settlement
 * date is adjusted, and as TRADE_DATE on cash records, before the local set is committed through
 * the impact-analysis dialog.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.datamgt.impactanalysis.impact.TransactionRevaluationImpactRetriever;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.transaction.TransactionCashFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionConverter;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

class ChangeTradeDateAction extends CustomAbstractAction {

	static final ImageIcon CHANGE_TRADE_DATE_ICON = IconsResource.getImageIcon("IN15");

	private final MoSelectionHandler selectionHandler;
	private final ChangeActionHandler handler;
	private final boolean isRightReadOnly;
	private final MoAccess moAccess;
	/**
	 * Used for enabling and, together with the new date, for filtering the rows to update.
	 */
	private final PortfolioDataLockingManager lockDateManager;

	ChangeTradeDateAction(final MoSelectionHandler selectionHandler, ChangeActionHandler handler, PortfolioDataLockingManager lockDateManager,
			boolean rightReadOnly, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		this.handler = handler;
		this.lockDateManager = lockDateManager;
		this.isRightReadOnly = rightReadOnly;
		this.moAccess = moAccess;

		this.putValue(Action.SMALL_ICON, CHANGE_TRADE_DATE_ICON);
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("transactionRevaluation.change.tradeDate"));
		this.putValue(Action.NAME, ATRResource.getString("transactionRevaluation.change.tradeDate") + "...");

		this.setEnabled(false);

		// Enabling checks only each row's current date. Whether the new date is locked is known
		// only after the dialog, and it is handled when the update set is built.
		selectionHandler.addListener(TransactionType.INSTANCE,
				new MoSelectionListener() {
					@Override
					public void moSelected(ManagedObject transactionMo) {
						if (handler.isAggregatedSelected()) {
							setEnabled(false);
							return;
						}
						// Enabled when even one selected row is unlocked and the user is not
						// read-only.
						if (transactionMo == null
								|| allTransactionsAreLocked(Collections.singletonList(transactionMo))) {
							setEnabled(false);
						} else {
							setEnabled(!isRightReadOnly);
						}
					}

					@Override
					public void mosSelected(ManagedObject[] transactionMos) {
						if (handler.isAggregatedSelected()) {
							setEnabled(false);
							return;
						}
						// A null or empty selection disables the action before the lock check.
						if (transactionMos == null || transactionMos.length <= 0
								|| allTransactionsAreLocked(Arrays.asList(transactionMos))) {
							setEnabled(false);
						} else {
							setEnabled(!isRightReadOnly);
						}
					}
				});
	}

	@Override
	public void actionPerformed() {
		// No changes are made when the dialog returns null.
		Date tradeDate = TransactionTradeDateChangeDialog.show(handler.getParentPanel());
		if (tradeDate != null) {
			ManagedObject[] selectedTransactionMos = selectionHandler.getLastSelectedMos(TransactionType.INSTANCE);
			// Passing the new date lets the filter also drop rows whose portfolio is locked on
			// that date. For a row dated in an open period and moved into a locked one, no record
			// is built, so the set may hold fewer records than were selected, or none.
			MoSet localTransactionsToUpdateMoSet = getUnlockedAttrTransactionsToUpdate(Arrays.asList(selectedTransactionMos), tradeDate);
			// ATTR_TRANSACTION.DATE
			List<ManagedObject> attrTransactionMos = localTransactionsToUpdateMoSet.getAll(ATTRTransactionType.INSTANCE);
			for (ManagedObject attrTransactionMo : attrTransactionMos) {
				// The settlement date is adjusted before DATE is written; both updates go only
				// into the local set.
				updateSettlementDate(attrTransactionMo, tradeDate, localTransactionsToUpdateMoSet);
				localTransactionsToUpdateMoSet.update(attrTransactionMo.getKey(), ATTRTransactionType.DATE, tradeDate);
			}
			// ATTR_TRANSACTION_CASH.TRADE_DATE
			List<ManagedObject> attrTransactionCashMos = localTransactionsToUpdateMoSet.getAll(ATTRTransactionCashType.INSTANCE);
			// Cash records get only TRADE_DATE; no settlement adjustment is made for them.
			for (ManagedObject attrTransactionCashMo : attrTransactionCashMos) {
				localTransactionsToUpdateMoSet.update(attrTransactionCashMo.getKey(), ATTRTransactionCashType.TRADE_DATE,
						tradeDate);
			}
			saveTransactionRevaluationStatusChangeAndRunImpactAnalysis(localTransactionsToUpdateMoSet);
		}
	}

	/**
	 * A settlement date earlier than the new trade date is moved up to it; for a trade moved to
	 * the 8th with settlement on the 5th, settlement becomes the 8th. A later or null
	 * settlement date is kept.
	 */
	private void updateSettlementDate(ManagedObject transactionMo, Date tradeDate, MoSet localTransactionsToUpdateMoSet) {
		// The value is read from the converted record, so it is the settlement date the row had
		// before this change.
		Date settlementDate = transactionMo.get(ATTRTransactionType.SETTLEMENT_DATE);
		if (settlementDate != null && DateUtils.compare(settlementDate, tradeDate) > 0) {
			localTransactionsToUpdateMoSet.update(transactionMo.getKey(), ATTRTransactionType.SETTLEMENT_DATE, tradeDate);
		}
	}

	/**
	 * Follows the same commit flow as the status action. The impact dialog previews the local set
	 * with the revaluation impact retriever, and launchCommit stores it, then clears the selection
	 * and reloads the transactions after a save.
	 */
	private void saveTransactionRevaluationStatusChangeAndRunImpactAnalysis(final MoSet localTransactionsToUpdateMoSet) {
		ResultImpactDialog.init(
				moAccess,
				(JPanel) handler.getParentPanel(),
				new CommitFunctor() {
					@Override
					public boolean launchCommit() {
						return moAccess.applyChanges(
								localTransactionsToUpdateMoSet,
								new AuditCommentFunctor() {
									@Override
									public void onSave() {
										selectionHandler.clearSelection(TransactionType.INSTANCE);
										handler.reloadTransactions();
									}

									public void onCancelWithoutSaving() {
									}
								}, new ObjectType[] {});

					}
				}, ResultImpactDialog.Mode.SCREEN_DATA_CHANGES)
				.withImpactRetriever(new TransactionRevaluationImpactRetriever(localTransactionsToUpdateMoSet))
				.showDialog(false);
	}

	/**
	 * Returns false at the first row unlocked on its current date; an empty list returns true.
	 */
	private boolean allTransactionsAreLocked(List<ManagedObject> transactionMos) {
		for (ManagedObject transactionMo : transactionMos) {
			Integer portfolioId = transactionMo.get(TransactionType.PORTFOLIO_ID);
			Date date = transactionMo.get(TransactionType.DATE);
			if (!lockDateManager.isLockedDate(portfolioId, date)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A row is skipped when its portfolio is locked on either the current or the new date. The
	 * remaining rows go through one shared converter, which picks the cash or plain field mapper
	 * from IS_CASH, a null flag counting as non-cash. complete then returns all the records as one
	 * set.
	 */
	private MoSet getUnlockedAttrTransactionsToUpdate(List<ManagedObject> selectedTransactionMos, Date tradeDate) {
		TransactionFieldMapperImpl transactionFieldMapper = new TransactionFieldMapperImpl();
		TransactionCashFieldMapperImpl transactionCashFieldMapper = new TransactionCashFieldMapperImpl();
		TransactionConverter.ToDatabaseModel transactionConverter = new TransactionConverter.ToDatabaseModel(moAccess.getLocale());
		for (ManagedObject selectedTransactionMo : selectedTransactionMos) {
			Integer portfolioId = selectedTransactionMo.get(TransactionType.PORTFOLIO_ID);
			Date date = selectedTransactionMo.get(TransactionType.DATE);
			if (lockDateManager.isLockedDate(portfolioId, date)
					|| lockDateManager.isLockedDate(portfolioId, tradeDate)) {
				continue;
			}
			if (Boolean.TRUE.equals(selectedTransactionMo.get(TransactionType.IS_CASH))) {
				transactionConverter.convertToAttrTransaction(selectedTransactionMo, transactionCashFieldMapper);
			} else {
				transactionConverter.convertToAttrTransaction(selectedTransactionMo, transactionFieldMapper);
			}
		}
		return transactionConverter.complete(moAccess);
	}

}
