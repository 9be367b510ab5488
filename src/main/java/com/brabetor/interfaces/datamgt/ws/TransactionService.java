/*
 * Declares a SOAP endpoint for reading and writing transactions and cash transactions. Several
 * write methods receive audit data and audit comments as opaque byte arrays, so the sender and the
 * service must agree on the encoding. Some reads have a paired InByteArray variant that takes the
 * same inputs and returns an OptimizedDataContainer.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface TransactionService {

	/**
	 * Takes only the two serialized audit arrays and returns a boolean. It declares
	 * BsmSystemException only.
	 */
	boolean insertAuditMos(
			@WebParam(name = "serializedAuditMos") byte[] serializedAuditMos,
			@WebParam(name = "serializedAuditCommentMos") byte[] serializedAuditCommentMos) throws BsmSystemException;

	List<CashTransaction> getCashTransactionsByTrId(@WebParam(name = "transactionId") int transactionId) throws BsmSystemException;
	OptimizedDataContainer getCashTransactionsByTrIdInByteArray(@WebParam(name = "transactionId") int transactionId) throws BsmSystemException;

	
	/**
	 * Cash transactions arrive as a byte array under the element name cashTransactions, while
	 * setTransactions receives a typed List. Both methods share isCreated, the two audit arrays
	 * and userId.
	 */
	boolean setCashTransactions(
			@WebParam(name = "cashTransactions") byte[] serializedCashTransactionMos,
			@WebParam(name = "isCreated") boolean isCreated,
			@WebParam(name = "serializedAuditMos") byte[] serializedAuditMos,
			@WebParam(name = "serializedAuditCommentMos") byte[] serializedAuditCommentMos,
			@WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;


	/**
	 * Mirrors setCashTransactions with the same trailing parameters, but the transactions come as
	 * a List of Transaction objects rather than bytes.
	 */
	boolean setTransactions(
			@WebParam(name = "transactions") List<Transaction> transactions,
			@WebParam(name = "isCreated") boolean isCreated,
			@WebParam(name = "serializedAuditMos") byte[] serializedAuditMos,
			@WebParam(name = "serializedAuditCommentMos") byte[] serializedAuditCommentMos,
			@WebParam(name = "userId") int userId) throws BsmSystemException, BsmApplicationException;


	/**
	 * Takes a whole Transaction object plus an int curRefId, rather than an id, and returns one
	 * CashTransaction.
	 */
	CashTransaction getTheUpdatedLinkedCashTrans(
			@WebParam(name = "trans") Transaction trans, 
			@WebParam(name = "curRefId") int curRefId) throws BsmSystemException;

	/**
	 * Returns a List of Integer, not a Map, and takes no parameters.
	 */
	List<Integer> getMapTransactionType() throws BsmSystemException;

	Map<Integer, String> getTransactionTypeCategoryMap() throws BsmSystemException;
	OptimizedDataContainer getTransactionTypeCategoryMapInByteArray() throws BsmSystemException;

	/**
	 * This method and getOneCashTransaction take the same transaction id, ptfId and date. This one
	 * returns a typed Transaction.
	 */
	Transaction getOneTransaction(@WebParam(name = "transactionId") int transactionId,
								@WebParam(name = "ptfId") int ptfId,
								@WebParam(name = "date") Date date) throws BsmSystemException;
	
	/**
	 * Returns a raw byte array instead of a CashTransaction, so the caller must decode it.
	 */
	byte[] getOneCashTransaction(@WebParam(name = "cashTransactionId") int cashTransactionId,
								@WebParam(name = "ptfId") int ptfId,
								@WebParam(name = "date") Date date) throws BsmSystemException;

}
