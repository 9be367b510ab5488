/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * TransactionService, the portfolio transactions of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the stock (ATTR_TRANSACTION) and cash (ATTR_CASH_TRANSACTION) transactions, each
 * save in one transaction with its audit rows (AUDIT_ENTITY), linked to the audit comment as the
 * code's audit layer links them ({@link AuditType.DefaultAuditInfo}). A created transaction gets a
 * new id; a cash transaction linked to a stock one holds the stock one's id. The linked transaction
 * types are those with a related type; a type's category is given by its code.
 */
public class StandInTransactionService {
	private static final Integer AUDIT_TYPE_ID = new AuditType.DefaultAuditInfo().getAuditTypeId();

	public boolean insertAuditMos(byte[] serializedAuditMos, byte[] serializedAuditCommentMos) {
		return StandInRows.write(db -> insertAudits(db, serializedAuditMos, serializedAuditCommentMos));
	}

	public List<CashTransaction> getCashTransactionsByTrId(int transactionId) {
		return StandInRows.read(db -> {
			List<CashTransaction> cashTransactions = new ArrayList<>();
			StandInRows.rows(db, ATTRTransactionCashType.INSTANCE, equal(ATTRTransactionCashType.LINKED_TRANSACTION, String.valueOf(transactionId)))
					.forEach(mo -> cashTransactions.add(new CashTransaction(mo)));
			return cashTransactions;
		});
	}

	public boolean setCashTransactions(byte[] serializedCashTransactionMos, boolean isCreated, byte[] serializedAuditMos,
			byte[] serializedAuditCommentMos, int userId) {
		return StandInRows.write(db -> {
			for (ManagedObject mo : MoSerializer.deserialize(serializedCashTransactionMos, BrabetorTypesRepository.get())) {
				if (isCreated) {
					db.insert(StandInRows.with(mo, ATTRTransactionCashType.ID, db.getNextId(ATTRTransactionCashType.INSTANCE, 1)));
				} else {
					StandInRows.save(db, mo);
				}
			}
			insertAudits(db, serializedAuditMos, serializedAuditCommentMos);
		});
	}

	public boolean setTransactions(List<Transaction> transactions, boolean isCreated, byte[] serializedAuditMos, byte[] serializedAuditCommentMos,
			int userId) {
		return StandInRows.write(db -> {
			for (Transaction transaction : transactions) {
				if (isCreated) {
					db.insert(transaction.getTransactionMo(db.getNextId(ATTRTransactionType.INSTANCE, 1)));
				} else {
					UpdateBuilder updateBuilder = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, equal(ATTRTransactionType.ID, transaction.getAttrdId()));
					transaction.update(updateBuilder);
					updateBuilder.getUpdater().update();
				}
			}
			insertAudits(db, serializedAuditMos, serializedAuditCommentMos);
		});
	}

	public List<Integer> getMapTransactionType() {
		return StandInRows.read(db -> new ArrayList<>(
				StandInRows.rows(db, TTransactionTypeType.INSTANCE, isNotNull(TTransactionTypeType.TT_REL_ID)).getUniqueValues(TTransactionTypeType.ID)));
	}

	public Map<Integer, String> getTransactionTypeCategoryMap() {
		return StandInRows.read(db -> {
			Map<Integer, String> codes = new HashMap<>();
			StandInRows.rows(db, TTransactionCategoryType.INSTANCE).forEach(mo -> codes.put(mo.get(TTransactionCategoryType.ID), mo.get(TTransactionCategoryType.EXT_CODE)));
			Map<Integer, String> categories = new HashMap<>();
			StandInRows.rows(db, TTransactionTypeType.INSTANCE)
					.forEach(mo -> categories.put(mo.get(TTransactionTypeType.ID), codes.get(mo.get(TTransactionTypeType.CATEGORY_TYPE_ID))));
			return categories;
		});
	}

	public Transaction getOneTransaction(int transactionId, int ptfId, Date date) {
		MoList mos = StandInRows.read(db -> StandInRows.rows(db, ATTRTransactionType.INSTANCE, equal(ATTRTransactionType.ID, transactionId),
				equal(ATTRTransactionType.PORTFOLIO_ID, ptfId), equal(ATTRTransactionType.DATE, date)));
		return mos.isEmpty() ? null : new Transaction(mos.get(0));
	}

	public byte[] getOneCashTransaction(int cashTransactionId, int ptfId, Date date) {
		MoList mos = StandInRows.read(db -> StandInRows.rows(db, ATTRTransactionCashType.INSTANCE, equal(ATTRTransactionCashType.ID, cashTransactionId),
				equal(ATTRTransactionCashType.PORTFOLIO_ID, ptfId), equal(ATTRTransactionCashType.TRADE_DATE, date)));
		return mos.isEmpty() ? null : MoSerializer.serialize(ATTRTransactionCashType.INSTANCE, mos.get(0));
	}

	private static void insertAudits(Db db, byte[] serializedAuditMos, byte[] serializedAuditCommentMos) {
		MoList comments = MoSerializer.deserialize(serializedAuditCommentMos, BrabetorTypesRepository.get());
		comments.forEach(db::insert);
		for (ManagedObject audit : MoSerializer.deserialize(serializedAuditMos, BrabetorTypesRepository.get())) {
			Integer auditId = db.getNextId(AuditType.INSTANCE, 1);
			db.insert(StandInRows.with(audit, AuditType.ID, auditId));
			for (ManagedObject comment : comments) {
				db.insert(ManagedObjectBuilder.init(AuditCommentAssocType.INSTANCE)
						.set(AuditCommentAssocType.AUDIT_ID, auditId)
						.set(AuditCommentAssocType.COMMENT_ID, comment.get(AuditCommentType.COMMENT_ID))
						.set(AuditCommentAssocType.AUDIT_TYPE_ID, AUDIT_TYPE_ID)
						.getMo());
			}
		}
	}
}
