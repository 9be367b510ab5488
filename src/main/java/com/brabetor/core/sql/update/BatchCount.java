/*
 * Holds the per-statement update counts of a JDBC batch together with any BatchUpdateException it
 * raised. It can merge several results into one, and logs the error text through a message handler
 * only when an exception is present.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.message.Message;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.sql.BatchUpdateException;

import org.apache.commons.lang.ArrayUtils;

public class BatchCount{

    private int[] counts;
    private BatchUpdateException exception;

    public BatchCount(int[] counts, BatchUpdateException exception){
        this.counts = counts;
        this.exception = exception;
    }

    public BatchCount(int[] counts){
        this.counts = counts;
        exception=null;
    }

    /**
     * Concatenates the counts of the given results in argument order and keeps the first non-null
     * exception; for example [1,1] and [1] give [1,1,1]. With no arguments the counts are empty
     * and the exception is null.
     */
    public BatchCount(BatchCount... batchs){
        counts = new int[0];
        for (BatchCount batch : batchs) {
            BatchUpdateException firstExceptionFound = batch.getException();
            int[] currentCounts = batch.getCounts();
            counts = ArrayUtils.addAll(counts, currentCounts);
            if (exception==null){
                exception = firstExceptionFound;
            }
        }
    }

    public int[] getCounts(){
        return counts;
    }

    public BatchUpdateException getException(){
        return exception;
    }

	public void logExceptionIfNeeded(
			TechnicalMessageHandler technicalMessageHandler) {
		if (exception!=null){
			technicalMessageHandler.log(Message.error(exception.getMessage()));
		}	
	}

}
