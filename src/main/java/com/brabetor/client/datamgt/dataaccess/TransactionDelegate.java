/*
 * Loads stock and cash transactions through the transaction web service, keeps the loaded copies
 * as a baseline, and writes edits back with audit records. A getOneTransaction or
 * getOneCashTransaction call sets the baseline, and setCash picks the save path. The public
 * setTransactions then splits edited items into inserts (id <= -1) and updates, builds audit
 * records by comparing each update with its loaded copy, calls the service, and clears the
 * modified flags. setLinkedTransaction records stock edits whose linked cash row changes, and
 * those stock rows are saved in the same cash save. The category map and the instrument currency
 * map are loaded lazily and cached for the delegate's lifetime.
 */
package com.brabetor.client.datamgt.dataaccess;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.client.audit.AuditCommentUtils;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.datamgt.impactanalysis.ImpactAnalysisUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.interfaces.datamgt.types.model.performances.TransactionAuditUtils;
import com.brabetor.interfaces.datamgt.ws.InstrumentService;
import com.brabetor.interfaces.datamgt.ws.TransactionService;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionDelegate {

	private static final Log log = LogFactory.getLog(TransactionDelegate.class);
	
	private final MoAccess moAccess;
	private final TransactionService transactionService;
	private final InstrumentService instrumentService;
	/**
	 * Ids of transaction types that have linked cash transactions, fetched once at construction;
	 * isLinkedTransactionType matches against it.
	 */
	private final List<Integer> transactionIdList;

	/**
	 * Chooses the save path in the public setTransactions: false saves stock transactions, true
	 * saves cash transactions.
	 */
	private boolean cash = false;
	/**
	 * Baseline as loaded: each getOne... call replaces it with a one-element list. It serves as
	 * the old state for audit diffs and for getLoadedTransaction, and it is null until one of
	 * those loaders has run.
	 */
	private List loadTransactions;

	/**
	 * Filled by setLinkedTransaction: the edited stock transaction is keyed by the cash row's link
	 * key, and its old copy is keyed by the string form of its attrd id; both are saved when cash
	 * transactions are saved.
	 */
	private final Map<String, Transaction> transactionLinked = new HashMap<>();
	private final Map<String, Transaction> oldTransactionLinked = new HashMap<>();
	/**
	 * Caches the currency id per instrument id; created on first use by getInstrumentCurrencyMap.
	 */
	private Map<Integer, Integer> instrCurrencyMap = null;

	/**
	 * Maps a transaction type id to its category ext code string; loaded on first call to
	 * getTransactionTypeCategoryMap.
	 */
	private Map transTypeCategoryMap = null;

	/**
	 * Last audit comment built; it is sent with every later save and audit insert, and an empty
	 * comment leaves an earlier one in place.
	 */
	private ManagedObject auditCommentMo;

	/**
	 * transactionService must be assigned before getTransactionIdList runs, because that method
	 * calls it.
	 */
	public TransactionDelegate(final MoAccess moAccess) {
		this.moAccess = moAccess;
		this.transactionService = WSDataMgtProxyFactory.getTransactionService();
		this.instrumentService = WSDataMgtProxyFactory.getInstrumentService();
		this.transactionIdList = getTransactionIdList();
	}

	public TransactionService getTransactionService() {
		return this.transactionService;
	}

	/**
	 * Same order as the other constructor: the injected service is set before the linked type ids
	 * are fetched from it.
	 */
	public TransactionDelegate(MoAccess moAccess, TransactionService transactionService,
			InstrumentService instrumentService) {
		this.moAccess = moAccess;
		this.transactionService = transactionService;
		this.instrumentService = instrumentService;
		this.transactionIdList = getTransactionIdList();
	}

	/**
	 * Nothing is sent unless at least one item is modified. The comment record is built first so
	 * that both the update and insert calls carry it. In cash mode the baseline is read from
	 * loadTransactions inside setCashTransactions.
	 */
	public void setTransactions(final Collection transactions, final String auditComment) {
		if (isTransactionsModified(transactions)) {
			createAuditCommentMo(auditComment);
			if (this.cash) {
				setCashTransactions(transactions);
			} else {
				setTransactions(this.loadTransactions, transactions);
			}
		}
	}

	/**
	 * Takes the attrd date for stock items and the trade date for cash items, only from modified
	 * ones. The set drops duplicates, so two edits on the same day give one date, and the list
	 * order is not defined.
	 */
	public List<Date> getModifiedDates(final Collection<Object> transactions) {
		Set<Date> dates = new HashSet<>();
		for (Object transaction : transactions) {
			if (isTransactionModified(transaction)) {
				if (transaction instanceof Transaction) {
					dates.add(((Transaction) transaction).getAttrdDate());
				} else if (transaction instanceof CashTransaction) {
					dates.add(((CashTransaction) transaction).getTradeDate());
				}
			}
		}
		return new ArrayList<>(dates);
	}

	/**
	 * Returns the pre-edit date from the loaded copy and whether the category of either the new or
	 * the old transaction type impacts composite results. Returns null when the item is unmodified
	 * or of another type. Needs a loaded copy with the same id.
	 */
	public KeyPair<Date, Boolean> getOldDateAndImpactComposite(Object modifiedTransaction) {
		if (isTransactionModified(modifiedTransaction)) {
			if (modifiedTransaction instanceof Transaction) {
				Transaction transaction = (Transaction) modifiedTransaction;
				Transaction oldTransaction = (Transaction) getLoadedTransaction(transaction);
				Boolean impactComposite = ImpactAnalysisUtils
						.isCompositeResultImpacted(getCategoryId(transaction.getTransactionTypeId()))
						|| ImpactAnalysisUtils
								.isCompositeResultImpacted(getCategoryId(oldTransaction.getTransactionTypeId()));
				return new KeyPair<>(oldTransaction.getAttrdDate(), impactComposite);
			} else if (modifiedTransaction instanceof CashTransaction) {
				CashTransaction cashTransaction = (CashTransaction) modifiedTransaction;
				CashTransaction oldTransaction = (CashTransaction) getLoadedTransaction(cashTransaction);
				Boolean impactComposite = ImpactAnalysisUtils
						.isCompositeResultImpacted(getCategoryId(cashTransaction.getTransactionTypeId()))
						|| ImpactAnalysisUtils
								.isCompositeResultImpacted(getCategoryId(oldTransaction.getTransactionTypeId()));
				return new KeyPair<>(oldTransaction.getTradeDate(), impactComposite);
			}
		}
		return null;
	}

	/**
	 * Matches on attrd id for stock items and on cash transaction id for cash items; the first
	 * loaded entry that matches wins, and null means no match.
	 */
	private Object getLoadedTransaction(Object transaction) {
		Integer id = null;
		if (transaction instanceof Transaction) {
			id = ((Transaction) transaction).getAttrdId();
		} else if (transaction instanceof CashTransaction) {
			id = ((CashTransaction) transaction).getCashTransactionId();
		}
		for (Object loadTransaction : this.loadTransactions) {
			if (loadTransaction instanceof Transaction) {
				if (IntegerUtils.equals(id, ((Transaction) loadTransaction).getAttrdId())) {
					return loadTransaction;
				}
			} else if (loadTransaction instanceof CashTransaction) {
				if (IntegerUtils.equals(id, ((CashTransaction) loadTransaction).getCashTransactionId())) {
					return loadTransaction;
				}
			}
		}
		return null;
	}

	/**
	 * An unmodified stock transaction returns the given cash row as it is. Otherwise the service
	 * recomputes the linked cash row in the cash row's currency, and the stock pair is stored for
	 * the next cash save. The result may be null when the service returns none.
	 */
	public CashTransaction setLinkedTransaction(final Transaction transaction, final Transaction oldTransaction,
			final CashTransaction cashTransaction, JComponent parentComponent) {

		if (!transaction.isModified()) {
			return cashTransaction;
		}

		Transaction trans = (Transaction) transaction.clone();
		CashTransaction updatedCash = this.transactionService.getTheUpdatedLinkedCashTrans(trans,
				cashTransaction.getCurrencyId());
		this.transactionLinked.put(cashTransaction.getTransactionLinked(), transaction);
		this.oldTransactionLinked.put("" + oldTransaction.getAttrdId(), oldTransaction);

		if (updatedCash != null) {
			// Keeping the existing id makes setCashTransactions treat the row as an update rather
			// than an insert, which happens only for ids <= -1.
			updatedCash.setCashTransactionId(cashTransaction.getCashTransactionId());

			Map map = getTransactionTypeCategoryMap();
			String category = (String) map.get(transaction.getTransactionTypeId());
			// The sign flips only if the stock type is subscription or redemption and inverseSign
			// then finds the cash type is sale, income or redemption. The user may be asked for a
			// comment even when the second check ends up flipping nothing.
			if ((TTransactionCategoryType.SUBSCRIPTION.getExtCode().equals(category))
					|| (TTransactionCategoryType.REDEMPTION.getExtCode().equals(category))) {

				String auditComment = AuditCommentUtils.getAuditCommentIfNeeded(this.moAccess, parentComponent);
				inverseSign(updatedCash, auditComment);
			}

			// Marked modified so a later cash save includes it. Status and link code are copied
			// from the existing row because the recomputed row does not carry them over.
			updatedCash.setModified(true);
			updatedCash.setStatutId(cashTransaction.getStatutId());
			updatedCash.setCodeLinked(cashTransaction.getCodeLinked());
		}

		return updatedCash;
	}

	/**
	 * A null collection counts as unmodified, so the public setTransactions does nothing.
	 */
	private boolean isTransactionsModified(final Collection transactions) {
		if (transactions == null) {
			return false;
		}
		for (Object transaction : transactions) {
			if (isTransactionModified(transaction)) {
				return true;
			}
		}
		return false;
	}

	public Transaction getOneTransaction(final int transactionId, final int ptfId, final Date date) {
		final Transaction stockTransaction = this.transactionService.getOneTransaction(transactionId, ptfId, date);
		// Replaces the whole baseline; any earlier loaded transactions are no longer used for
		// audit diffs.
		this.loadTransactions = Collections.singletonList(stockTransaction);
		return stockTransaction;
	}

	/**
	 * If the CashTransaction constructor throws, the error is logged, null is returned and the
	 * baseline keeps its previous value.
	 */
	public CashTransaction getOneCashTransaction(final int cashTransactionId, final int ptfId, final Date date) {
		CashTransaction cashTransaction = null;
		try {
			cashTransaction = new CashTransaction(
					this.transactionService.getOneCashTransaction(cashTransactionId, ptfId, date));
			this.loadTransactions = Collections.singletonList(cashTransaction);
		} catch (ClassNotFoundException | IOException e) {
			log.error(e.getMessage());
		}
		return cashTransaction;
	}

	/**
	 * True for the sale, income and redemption categories; a type with no category entry gives
	 * null and so false.
	 */
	public boolean isSalesTransTypes(final Transaction trans) {
		Map map = getTransactionTypeCategoryMap();
		String category = (String) map.get(trans.getTransactionTypeId());
		return (TTransactionCategoryType.SALE.getExtCode().equals(category))
				|| (TTransactionCategoryType.INCOME.getExtCode().equals(category))
				|| (TTransactionCategoryType.REDEMPTION.getExtCode().equals(category));
	}

	/**
	 * The Integer from the list is unboxed for the comparison with the int type id.
	 */
	public boolean isLinkedTransactionType(final int transType) {
		return this.transactionIdList.stream().anyMatch(transactionTypeArray -> transactionTypeArray == transType);
	}

	/**
	 * A null map from the service is replaced by an empty TreeMap. The field is then non-null, so
	 * the service is not asked again and lookups just return null.
	 */
	public Map getTransactionTypeCategoryMap() {
		if (this.transTypeCategoryMap == null) {
			Map map = this.transactionService.getTransactionTypeCategoryMap();
			if (map == null) {
				map = new TreeMap<>();
			}
			setTransactionTypeCategoryMap(map);
		}

		return this.transTypeCategoryMap;
	}

	/**
	 * A null id returns null without calling the service. A service failure is logged and gives
	 * null, and computeIfAbsent stores no entry for null, so that instrument is fetched again on
	 * the next call.
	 */
	public Integer getInstrumentCurrency(Integer instrId) {
		if (instrId == null) {
			return null;
		}
		return getInstrumentCurrencyMap().computeIfAbsent(instrId, id -> {
			try {
				return this.instrumentService.getInstrumentCurrency(instrId);
			} catch (Exception e) {
				log.error(e);
				return null;
			}
		});
	}

	private Map<Integer, Integer> getInstrumentCurrencyMap() {
		if (this.instrCurrencyMap == null) {
			this.instrCurrencyMap = new TreeMap<>();
		}
		return this.instrCurrencyMap;
	}

	private void setTransactionTypeCategoryMap(final Map map) {
		this.transTypeCategoryMap = map;
	}

	public void setCash(final boolean isCash) {
		this.cash = isCash;
	}

	/**
	 * Finds the loaded copy with the same cash id by a linear scan and asks it to compare itself
	 * with the edited row. Returns an empty list if trans is null or no loaded copy matches.
	 */
	private List<ManagedObject> createAuditMosForCash(final CashTransaction trans, final Collection fromCollection) {
		if (trans == null) {
			return Collections.emptyList();
		}

		CashTransaction oldTrans = null;

		boolean bfind = false;
		Iterator it = fromCollection.iterator();
		while (!bfind && it.hasNext()) {
			oldTrans = (CashTransaction) it.next();
			if (trans.getCashTransactionId() == oldTrans.getCashTransactionId()) {
				bfind = true;
			}
		}

		if (!bfind) {
			return Collections.emptyList();
		}

		return oldTrans.comparesForAudit(trans, false, this.moAccess.getUserId());
	}

	/**
	 * Stock counterpart of createAuditMosForCash: matches on attrd id and returns an empty list
	 * when the collection is null or holds no match.
	 */
	private List<ManagedObject> createAuditMoForStock(final Transaction trans, final Collection transactions) {
		if (transactions == null) {
			return Collections.emptyList();
		}

		Transaction oldTrans = null;

		boolean bfind = false;
		Iterator it = transactions.iterator();
		while (!bfind && it.hasNext()) {
			oldTrans = (Transaction) it.next();
			if (trans.getAttrdId() == oldTrans.getAttrdId()) {
				bfind = true;
			}
		}

		if (!bfind) {
			return Collections.emptyList();
		}

		return oldTrans.comparesForAudit(trans, this.moAccess.getUserId());
	}

	/**
	 * Two lookups: type id to category ext code through the cached map, then ext code to category
	 * id through the category type's initial objects.
	 */
	private Integer getCategoryId(int transactionTypeId) {
		String categoryExtCode = (String) getTransactionTypeCategoryMap().get(transactionTypeId);
		return (Integer) TTransactionCategoryType.INSTANCE.getInitialMos()
				.filter((Field) TTransactionCategoryType.EXT_CODE, categoryExtCode).getFirstOrNull()
				.get((Field) TTransactionCategoryType.ID);
	}

	private boolean isSalesTransTypes(final CashTransaction cash) {
		Map map = getTransactionTypeCategoryMap();
		String category = (String) map.get(cash.getTransactionTypeId());
		return (TTransactionCategoryType.SALE.getExtCode().equals(category))
				|| (TTransactionCategoryType.INCOME.getExtCode().equals(category))
				|| (TTransactionCategoryType.REDEMPTION.getExtCode().equals(category));
	}

	private boolean isTransactionModified(Object transaction) {
		if (transaction instanceof Transaction) {
			return ((Transaction) transaction).isModified();
		} else if (transaction instanceof CashTransaction) {
			return ((CashTransaction) transaction).isModified();
		}
		return false;
	}

	/**
	 * Only sale, income and redemption cash types are flipped; for example 100.0 becomes -100.0.
	 * Two audit records (old value to new value) are written for the quantity, under the
	 * NET_VALUE_INSTR_CUR field, and for the portfolio currency net value. They are inserted at
	 * once rather than with the next save.
	 */
	private void inverseSign(CashTransaction cash, String auditComment) {

		if (!isSalesTransTypes(cash)) {
			return;
		}

		Double oldQuantity = cash.getQuantity();
		Double oldNetPortfCur = cash.getNetPortfolioCurrency();

		cash.setQuantity(inverseSign(cash.getQuantity()));
		cash.setNetPortfolioCurrency(inverseSign(cash.getNetPortfolioCurrency()));

		List<ManagedObject> auditMos = new ArrayList<>();

		auditMos.add(TransactionAuditUtils.createAuditMo(cash.getCashTransactionId(), 7,
				(Field) ATTRTransactionCashType.NET_VALUE_INSTR_CUR, DoubleUtils.toString(oldQuantity),
				DoubleUtils.toString(cash.getQuantity()), Integer.valueOf(this.moAccess.getUserId())));
		auditMos.add(TransactionAuditUtils.createAuditMo(cash.getCashTransactionId(), 7,
				(Field) ATTRTransactionCashType.NET_VALUE_PORTF_CUR, DoubleUtils.toString(oldNetPortfCur),
				DoubleUtils.toString(cash.getNetPortfolioCurrency()), Integer.valueOf(this.moAccess.getUserId())));

		// The comment record must exist before the insert because insertAuditIfNeeded serializes
		// whatever auditCommentMo holds.
		createAuditCommentMo(auditComment);
		insertAuditIfNeeded(auditMos);

	}

	private void createAuditCommentMo(String auditComment) {
		// An empty comment reserves no id and keeps any earlier comment record; a non-empty one
		// reserves one new id through getNextId.
		if (!StringUtils.isEmptyString(auditComment)) {
			Integer auditCommentId = this.moAccess.getNextId(AuditCommentType.INSTANCE, 1);
			this.auditCommentMo = ManagedObjectBuilder
					.init(AuditCommentType.INSTANCE,
							KeyBuilder.createSingle(AuditCommentType.INSTANCE, auditCommentId))
					.set((Field) AuditCommentType.COMMENT, auditComment).getMo();
		}
	}

	/**
	 * NaN and zero are returned as they are, so 0.0 does not turn into -0.0; 5.0 becomes -5.0.
	 */
	private static double inverseSign(final double value) {
		if (Double.isNaN(value)) {
			return value;
		}
		if (value == 0.0D) {
			return value;
		}
		return -value;
	}

	/**
	 * Linked cash rows are skipped because their stock counterparts in transactionLinked are saved
	 * instead. The update call passes false and the insert call passes true, and both send the
	 * same audit list, which only updates add to. The linked stock transactions are saved last.
	 */
	private void setCashTransactions(final Collection transactionCashs) {

		final List<ManagedObject> auditMos = new ArrayList<>();
		final List<CashTransaction> saving = new ArrayList<>();
		final List<CashTransaction> creating = new ArrayList<>();
		CashTransaction cashTransaction;

		Iterator it = transactionCashs.iterator();
		while (it.hasNext()) {
			cashTransaction = (CashTransaction) it.next();

			if (cashTransaction.isLinkedTransaction()) {
				continue;
			}

			// A negative id marks a row not yet stored. For example, a row with id -1 is inserted
			// even when its modified flag is false, and it gets no audit record.
			if (cashTransaction.getCashTransactionId() <= -1) {
				cashTransaction = (CashTransaction) cashTransaction.clone();
				creating.add(cashTransaction);

			} else if (cashTransaction.isModified()) {
				cashTransaction = (CashTransaction) cashTransaction.clone();
				saving.add(cashTransaction);
				auditMos.addAll(createAuditMosForCash(cashTransaction, this.loadTransactions));
			}
		}

		// An application exception is rethrown as a system exception before the flags are cleared,
		// so the items stay modified and a retry sends them again.
		try {
			if (!saving.isEmpty()) {
				final List<ManagedObject> cashTransactionMos = saving.stream()
						.map(cashTransaction1 -> cashTransaction1
								.getCashTransactionMo(cashTransaction1.getTransactionId()))
						.collect(Collectors.toList());

				this.transactionService.setCashTransactions(
						MoSerializer.serialize(cashTransactionMos, ATTRTransactionCashType.INSTANCE), false,
						getSerializedAuditMos(auditMos), getSerializedAuditCommentMos(),
						this.moAccess.getUserId());
			}

			if (!creating.isEmpty()) {
				final List<ManagedObject> cashTransactionMos = creating.stream()
						.map(cashTransaction1 -> cashTransaction1
								.getCashTransactionMo(cashTransaction1.getTransactionId()))
						.collect(Collectors.toList());

				this.transactionService.setCashTransactions(
						MoSerializer.serialize(cashTransactionMos, ATTRTransactionCashType.INSTANCE), true,
						getSerializedAuditMos(auditMos), getSerializedAuditCommentMos(),
						this.moAccess.getUserId());
			}

			if (!this.transactionLinked.isEmpty()) {
				// Linked stock edits go through the stock path with their old copies as the audit
				// baseline instead of loadTransactions.
				setTransactions(this.oldTransactionLinked.values(), this.transactionLinked.values());
			}

		} catch (BsmApplicationException localBsmApplicationException) {
			throw new BsmSystemException(localBsmApplicationException);
		}

		// Every passed item is marked unmodified once the service calls above have succeeded.
		it = transactionCashs.iterator();
		while (it.hasNext()) {
			CashTransaction item = (CashTransaction) it.next();
			item.setModified(false);
		}
	}

	/**
	 * The service is called only when there is at least one audit record.
	 */
	private void insertAuditIfNeeded(final List<ManagedObject> auditMos) {
		if (!auditMos.isEmpty()) {
			this.transactionService.insertAuditMos(getSerializedAuditMos(auditMos), getSerializedAuditCommentMos());
		}
	}

	/**
	 * Serializes every field of the audit type for each record.
	 */
	private byte[] getSerializedAuditMos(final List<ManagedObject> auditMos) {
		return MoSerializer.serialize(auditMos, AuditType.INSTANCE.getFields(), AuditType.INSTANCE);
	}

	/**
	 * Same split as the cash path. Updates are audited against oldTransactions, which is the
	 * loaded baseline on the public path or the old linked copies on the cash path.
	 */
	private void setTransactions(final Collection oldTransactions, final Collection newTransactions) {

		final List<ManagedObject> auditMos = new ArrayList<>();
		final List<Transaction> transactionsToUpdate = new ArrayList<>();
		final List<Transaction> transactionsToInsert = new ArrayList<>();
		Transaction transaction;

		Iterator it = newTransactions.iterator();
		while (it.hasNext()) {
			transaction = (Transaction) it.next();
			if (transaction.getAttrdId() <= -1) {
				transaction = (Transaction) transaction.clone();
				transactionsToInsert.add(transaction);

			} else if (transaction.isModified()) {
				transaction = (Transaction) transaction.clone();
				transactionsToUpdate.add(transaction);
				auditMos.addAll(createAuditMoForStock(transaction, oldTransactions));
			}
		}

		try {
			if (!transactionsToUpdate.isEmpty()) {
				this.transactionService.setTransactions(transactionsToUpdate, false, getSerializedAuditMos(auditMos),
						getSerializedAuditCommentMos(), this.moAccess.getUserId());
			}

			if (!transactionsToInsert.isEmpty()) {
				this.transactionService.setTransactions(transactionsToInsert, true, getSerializedAuditMos(auditMos),
						getSerializedAuditCommentMos(), this.moAccess.getUserId());
			}

		} catch (BsmApplicationException localBsmApplicationException) {
			throw new BsmSystemException(localBsmApplicationException);
		}

		// Flags are cleared only after both service calls have returned without an exception.
		it = newTransactions.iterator();
		while (it.hasNext()) {
			transaction = (Transaction) it.next();
			transaction.setModified(false);
		}
	}

	/**
	 * With no comment record an empty list is still serialized and sent.
	 */
	private byte[] getSerializedAuditCommentMos() {
		List<ManagedObject> mos = new ArrayList<>();
		if (this.auditCommentMo != null) {
			mos = Collections.singletonList(this.auditCommentMo);
		}
		return MoSerializer.serialize(mos, AuditCommentType.INSTANCE.getFields(), AuditCommentType.INSTANCE);
	}

	public boolean isAuditCommentAlreadySet() {
		return this.auditCommentMo != null;
	}

	// Pour les linkedTransaction
	// methode qui va chercher les transactions_type ...
	private List<Integer> getTransactionIdList() {
		final List<Integer> transactionType;
		// Any exception is logged and an empty list is used, so isLinkedTransactionType returns
		// false for every type.
		try {
			transactionType = this.transactionService.getMapTransactionType();
			if (transactionType != null) {
				return transactionType;
			} else {

				return new ArrayList<>();
			}
		} catch (Exception ex) {
			log.error(ex);
			return new ArrayList<>();
		}
	}
}
