/*
 * Lets the user set one revaluation status on the selected transactions of the revaluation screen.
 * A selection listener enables the action only when the selection is not aggregated, is not empty,
 * holds at least one transaction on an unlocked date, and the user lacks the read-only right. When
 * run, a dialog supplies the status, and moving done rows back to need-revaluation first asks for
 * confirmation. Unlocked selected rows are converted into a local set of plain and cash
 * attribution records, and the status is written into both kinds. The set is then committed
 * through the impact-analysis dialog, which on save clears the selection and reloads the list.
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
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ChangeStatusAction extends CustomAbstractAction {

	static final ImageIcon CHANGE_STATUS_ICON = IconsResource.getImageIcon("loupe_edit");

	private final MoSelectionHandler selectionHandler;
	private final ChangeActionHandler handler;
	/**
	 * Consulted twice: by the listener to decide enabling, and again when building the update set,
	 * to drop locked rows.
	 */
	private final PortfolioDataLockingManager lockDateManager;
	/**
	 * When true, no selection can enable the action.
	 */
	private final boolean isRightReadOnly;
	private final MoAccess moAccess;
	/**
	 * Built once here and handed to every status dialog opened by actionPerformed.
	 */
	private final JMoEditorFactory editorFactory;

	ChangeStatusAction(MoSet moSet, final MoSelectionHandler selectionHandler,
			ChangeActionHandler handler, PortfolioDataLockingManager lockDateManager,
			boolean rightReadOnly, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		this.handler = handler;
		this.lockDateManager = lockDateManager;
		this.isRightReadOnly = rightReadOnly;
		this.moAccess = moAccess;
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

		this.putValue(Action.SMALL_ICON, CHANGE_STATUS_ICON);
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("transactionRevaluation.change.status"));
		this.putValue(Action.NAME, ATRResource.getString("transactionRevaluation.change.status") + "...");

		this.setEnabled(false);

		// Only transaction selections are watched; the single and multiple selection callbacks
		// apply the same rules.
		selectionHandler.addListener(TransactionType.INSTANCE,
				new MoSelectionListener() {
					@Override
					public void moSelected(ManagedObject transactionMo) {
						// An aggregated selection disables the action before any lock check is
						// made.
						if (handler.isAggregatedSelected()) {
							setEnabled(false);
							return;
						}
						// The action is enabled if even one selected row is unlocked. With two
						// rows, one locked and one open, it is enabled, and the locked row is
						// later skipped when the update set is built.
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
						// A null or empty array disables the action here. An empty list would also
						// count as all locked, since allTransactionsAreLocked returns true when
						// there is nothing to check.
						if (transactionMos == null || transactionMos.length <= 0
								|| allTransactionsAreLocked(Arrays.asList(transactionMos))) {
							setEnabled(false);
						} else {
							setEnabled(!isRightReadOnly);
						}
					}
				});

	}

	/**
	 * Yes returns true; No or closing the dialog returns false, and the caller then abandons the
	 * change.
	 */
	private boolean confirm() {
		int ret = JOptionPane.showConfirmDialog(handler.getParentPanel(),
				ATRResource.getString("transaction.revaluation.confirm"),
				"Confirmation",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return (ret == JOptionPane.YES_OPTION);
	}

	@Override
	public void actionPerformed() {
		// A null result ends the action with nothing changed.
		ManagedObject revaluationStatusMo = TransactionRevaluationStatusChangeDialog.show(handler.getParentPanel(), moAccess, editorFactory);
		if (revaluationStatusMo != null) {
			Integer revaluationStatusId = revaluationStatusMo.get(TRevaluationStatusType.ID);
			ManagedObject[] selectedTransactionMos = selectionHandler.getLastSelectedMos(TransactionType.INSTANCE);

			// Confirmation is needed only when the target status is need-revaluation and at least
			// one selected row is already done. The scan stops at the first such row, and a row
			// with a null status never matches.
			if (TRevaluationStatusType.MO_NEED_REVALUATION.get(TRevaluationStatusType.ID).equals(revaluationStatusId)) {
				boolean warnUser = false;
				for (ManagedObject selectedTransactionMo : selectedTransactionMos) {
					Integer transactionStatus = selectedTransactionMo.get(TransactionType.REVALUATION_STATUS_ID);
					if (TRevaluationStatusType.MO_DONE.get(TRevaluationStatusType.ID).equals(transactionStatus)) {
						warnUser = true;
						break;
					}
				}
				if (warnUser) {
					if (!confirm()) {
						return;
					}
				}
			}
			// Locked rows are dropped here, so the loops below only touch records built from
			// unlocked rows.
			MoSet localTransactionsToUpdateMoSet = getUnlockedAttrTransactionsToUpdate(Arrays.asList(selectedTransactionMos));
			// ATTR_TRANSACTION.REVALUATION_STATUS_ID
			List<ManagedObject> attrTransactionMos = localTransactionsToUpdateMoSet.getAll(ATTRTransactionType.INSTANCE);
			// Plain and cash records get the same status id; a selection mixing cash and non-cash
			// rows yields records of both types.
			for (ManagedObject attrTransactionMo : attrTransactionMos) {
				localTransactionsToUpdateMoSet.update(attrTransactionMo.getKey(), ATTRTransactionType.REVALUATION_STATUS_ID, revaluationStatusId);
			}
			// ATTR_TRANSACTION_CASH.REVALUATION_STATUS_ID
			List<ManagedObject> attrTransactionCashMos = localTransactionsToUpdateMoSet.getAll(ATTRTransactionCashType.INSTANCE);
			for (ManagedObject attrTransactionCashMo : attrTransactionCashMos) {
				localTransactionsToUpdateMoSet.update(attrTransactionCashMo.getKey(), ATTRTransactionCashType.REVALUATION_STATUS_ID,
						revaluationStatusId);
			}
			// Until the impact dialog commits them, the changes live only in the local set.
			saveTransactionRevaluationStatusChangeAndRunImpactAnalysis(localTransactionsToUpdateMoSet);
		}
	}

	/**
	 * The impact dialog shows the changes through the revaluation impact retriever and calls
	 * launchCommit to store them. launchCommit returns the boolean from applyChanges.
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
										// After a save the transaction selection is cleared first,
										// then the handler reloads the transactions.
										selectionHandler.clearSelection(TransactionType.INSTANCE);
										handler.reloadTransactions();
									}

									public void onCancelWithoutSaving() {
									}
								}, new ObjectType[] {});
					}
				},
				ResultImpactDialog.Mode.SCREEN_DATA_CHANGES).withImpactRetriever(
				new TransactionRevaluationImpactRetriever(localTransactionsToUpdateMoSet))
				.showDialog(false);
	}

	/**
	 * Returns false at the first row whose portfolio is not locked on its date; an empty list
	 * returns true.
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
	 * Each unlocked row is fed to one shared converter, which accumulates the records, and
	 * complete returns them as a single set. The IS_CASH flag picks the cash or plain field
	 * mapper, and a null flag counts as non-cash.
	 */
	private MoSet getUnlockedAttrTransactionsToUpdate(List<ManagedObject> selectedTransactionMos) {
		TransactionFieldMapperImpl transactionFieldMapper = new TransactionFieldMapperImpl();
		TransactionCashFieldMapperImpl transactionCashFieldMapper = new TransactionCashFieldMapperImpl();
		TransactionConverter.ToDatabaseModel transactionConverter = new TransactionConverter.ToDatabaseModel(moAccess.getLocale());
		for (ManagedObject selectedTransactionMo : selectedTransactionMos) {
			Integer portfolioId = selectedTransactionMo.get(TransactionType.PORTFOLIO_ID);
			Date date = selectedTransactionMo.get(TransactionType.DATE);
			if (lockDateManager.isLockedDate(portfolioId, date)) {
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
