/*
 * Requests the ids of the portfolios in a portfolio lot, resolved in one of three date modes. The
 * three static factories are the only way to build the context, and each fixes which date fields
 * are set for its ResolutionMethod. The lot id, both dates and the method travel through
 * Arguments. The result is a serialized list that processOperationResult loads into portfolioIds,
 * replacing any earlier result. Errors go to MoOperationErrorCallback.NULL.
 */
package com.brabetor.interfaces.datamgt.operations.lotcomposition;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PortfolioLotCompositionOperationContext extends AbstractMoOperationContext {

	private final Integer portfolioLotId;
	private final Date beginDate;
	private final Date endDate;
	private final ResolutionMethod resolutionMethod;
	
	private final List<Integer> portfolioIds = new ArrayList<>();
	
	public static PortfolioLotCompositionOperationContext resolveNoDate(Integer portfolioLotId) {
		
		// Both dates are null in this mode and are still serialized as null objects.
		return new PortfolioLotCompositionOperationContext(portfolioLotId, null, null, ResolutionMethod.NO_DATE);
	}
	
	public static PortfolioLotCompositionOperationContext resolveAtDate(Integer portfolioLotId, Date date) {
		
		// The single date is carried in endDate, and beginDate stays null; the receiving side must
		// read endDate for AT_DATE.
		return new PortfolioLotCompositionOperationContext(portfolioLotId, null, date, ResolutionMethod.AT_DATE);
	}
	
	public static PortfolioLotCompositionOperationContext resolveForPeriod(Integer portfolioLotId, Date beginDate, Date endDate) {
		
		// Both bounds are passed through unchecked; nothing here requires beginDate to precede
		// endDate.
		return new PortfolioLotCompositionOperationContext(portfolioLotId, beginDate, endDate, ResolutionMethod.FOR_PERIOD);
	}
	
	
	/**
	 * Private, so callers must go through the factories, which keep the dates consistent with the
	 * resolution method.
	 */
	private PortfolioLotCompositionOperationContext(Integer portfolioLotId, Date beginDate, Date endDate, ResolutionMethod resolutionMethod) {
		super(OperationConstants.PORTFOLIO_LOT_COMPOSITION, MoOperationErrorCallback.NULL);

		this.portfolioLotId = portfolioLotId;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.resolutionMethod = resolutionMethod;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		
		return new Arguments(portfolioLotId, beginDate, endDate, resolutionMethod).serialize();
	}

	@Override
	public void processOperationResult(byte[] result) {

		// Cleared first so a new result replaces rather than extends the earlier ids.
		portfolioIds.clear();
		// Expects one serialized List of Integer; element types are not checked.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> portfolioIds.addAll((List<Integer>) inputStream.readObject()));
	}
	
	public static byte[] serializeResults(List<Integer> portfolioIds) {
		return SerializationUtils.serializeInByteArray(ouputStream -> {
			ouputStream.writeObject(portfolioIds);
		});
	}
	
	
	public List<Integer> getPortfolioIds() {
		return portfolioIds;
	}
	
	
	public static class Arguments {
		
		public Integer portfolioLotId;
		public Date beginDate;
		public Date endDate;
		public ResolutionMethod resolutionMethod;
		
		
		public Arguments(byte[] data) throws InvalidDataException {
			
			// Reads id, begin date, end date and method, in the same order serialize writes them.
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				portfolioLotId = (Integer) inputStream.readObject();
				beginDate = (Date) inputStream.readObject();
				endDate = (Date) inputStream.readObject();
				resolutionMethod = (ResolutionMethod) inputStream.readObject(); 
			});
		}
		
		
		Arguments(Integer portfolioLotId, Date beginDate, Date endDate, ResolutionMethod resolutionMethod) {
			this.portfolioLotId = portfolioLotId;
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.resolutionMethod = resolutionMethod;
		}


		byte[] serialize() throws InvalidDataException {
			
			return SerializationUtils.serializeInByteArray(outputStream -> {				
				outputStream.writeObject(portfolioLotId);
				outputStream.writeObject(beginDate);
				outputStream.writeObject(endDate);
				outputStream.writeObject(resolutionMethod);
			});
		}
	}
}
