/*
 * Holds the request values for a classified transaction query and converts them to and from a byte
 * array. The package-private constructor and serialise build the bytes on the sending side. The
 * public byte[] constructor reads them back in the same sequence, and the getters expose the
 * result.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.transaction;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;

public class ClassifiedTransactionArguments {

		private Integer ptfId;

        private Date beginDate;

		private Date endDate;

        private Integer segmentationId;

		private String lgCode;
		
		private Integer cashStockId;
		
		/**
		 * Public, unlike the other fields. It is also returned by includeDeactivated(), which can
		 * return null because the value is a Boolean written as an object.
		 */
		public Boolean includeDeactivated;
	
		private Integer transactionTypeId;
		
		/**
		 * The stream order differs from the field declaration order: ptfId, segmentationId,
		 * beginDate, endDate, cashStockId, includeDeactivated, transactionTypeId, lgCode. It must
		 * match serialise exactly, or the casts below fail or fill the wrong fields.
		 */
		public ClassifiedTransactionArguments(final byte[] data) throws InvalidDataException {
	        SerializationUtils.deserializeFromByteArray(data, inputStream -> {
	        	ptfId = (Integer)inputStream.readObject();
	        	segmentationId = (Integer)inputStream.readObject();
	        	beginDate = (Date) inputStream.readObject();
	            endDate = (Date) inputStream.readObject();
	            cashStockId = (Integer) inputStream.readObject();
	            includeDeactivated= (Boolean) inputStream.readObject();
	            transactionTypeId = (Integer) inputStream.readObject();
	            lgCode = (String) inputStream.readObject();
	        });
	    }

	    /**
	     * The parameters follow the stream order, not the field declaration order, so a caller
	     * must pass segmentationId second.
	     */
	    ClassifiedTransactionArguments(Integer ptfId, Integer segmentationId,
                                       final Date beginDate, final Date endDate,
                                       final Integer cashStockId,
                                       final Boolean includeDeactivated, Integer transactionTypeId, String lgCode) {
	        this.ptfId = ptfId;
            this.segmentationId = segmentationId;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.cashStockId = cashStockId;
            this.includeDeactivated = includeDeactivated;
	    	this.transactionTypeId = transactionTypeId;
	    	this.lgCode = lgCode;
	    }

	    
	    public Integer getPtfId() {
	    	return ptfId;
	    }

	    public Integer getSegmentationId() {
            return segmentationId;
        }

	    public Date getEndDate() {
	        return endDate;
	    }

        public Date getBeginDate() {
            return beginDate;
        }

	    public Integer getCashStockId() {
	        return cashStockId;
	    }
	    
	    public Boolean includeDeactivated(){
	    	return includeDeactivated;
	    }
	    
	    public Integer getTransactionTypeId() {
	    	return transactionTypeId;
	    }

	    public String getLgCode() {
	    	return lgCode;
	    }
	    /**
	     * Every value is written as an object, so any of them may be null without an unboxing
	     * failure.
	     */
	    byte[] serialise() throws InvalidDataException {
	        return SerializationUtils.serializeInByteArray(outputStream -> {
	            	outputStream.writeObject(ptfId);
	            	outputStream.writeObject(segmentationId);
		            outputStream.writeObject(beginDate);
	                outputStream.writeObject(endDate);
	                
	                outputStream.writeObject(cashStockId);
	                outputStream.writeObject(includeDeactivated);
	                outputStream.writeObject(transactionTypeId);
	                outputStream.writeObject(lgCode);
	        });
	    }
	
}
