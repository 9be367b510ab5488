/*
 * Runs an ex-ante risk simulation request and holds its outcome. The constructor captures the
 * begin and calculation dates, period, step, portfolio, configuration and user ids.
 * getArgumentsImpl writes all seven through Arguments in a fixed order. processOperationResult
 * replaces the shared OperationResults, whose byte layout is messages, instrument ids, indicator
 * objects and then instrument-reference objects. The four getters read from whichever
 * OperationResults is current, and before any reply they return empty lists.
 */
package com.brabetor.interfaces.risk.operations.exante;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.results.AttrskExanteIndicType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RiskExAnteSimulationOperationContext extends AbstractMoOperationContext
{
	/**
	 * Initialized empty so the getters return empty lists, not null, before a reply arrives.
	 */
	private OperationResults operationResults = new OperationResults();

    private final Date beginDate;
    private final Date calculDate;
    private final Integer periodId;
    private final Integer calculationStepId;
    private final Integer portfolioId;
    private final Integer portfConfigId;
    private final Integer userId;

    public RiskExAnteSimulationOperationContext(Date beginDate,
    											Date calculDate,
    											Integer periodId,
    											Integer calculationStepId,
    											Integer portfolioId,
    											Integer portfConfigId,
    											Integer userId,
                                                MoOperationErrorCallback errorCb)
    {
    	super(OperationConstants.RISK_EX_ANTE_SIMU_OPERATION, errorCb);
    		
        this.beginDate = beginDate;
        this.calculDate = calculDate;
        this.periodId = periodId;
        this.calculationStepId = calculationStepId;
        this.portfolioId = portfolioId;
        this.portfConfigId = portfConfigId;
        this.userId = userId;
    }

	@Override
	protected byte[] getArgumentsImpl() throws Exception 
	{
		return new Arguments(
				beginDate,
				calculDate,
				periodId,
				calculationStepId,
				portfolioId,
				portfConfigId,
				userId).serialise();
	}
	
	@Override
	public void processOperationResult(byte[] result) 
	{
		// Only null counts as no reply; an empty array goes on to decoding. The state is reset
		// before throwing so the getters stop showing an earlier reply's data. The error carries
		// the portfolio id under PTF_ID.
		if(result == null)
		{
			operationResults = new OperationResults();
			
			throw new InvalidDataException(Message.error("msg.risk.operation.noResults").set("PTF_ID", portfolioId));
		}
		else
		{
			operationResults = new OperationResults(result);
		}
	}
	
	/**
	 * Returns the list held by the current results itself, not a copy. A later reply replaces the
	 * OperationResults but leaves a list already handed out unchanged.
	 */
	public List<ManagedObject> getRiskIndicMos()
	{
		return operationResults.resultRiskExAnteMos;
	}
	
	public List<ManagedObject> getAttrInstrRefMos()
	{
		return operationResults.attrInstrumentRefMos;
	}
	
	public List<Integer> getInstrumentIds()
	{
		return operationResults.instrIds;
	}
	
	public List<Message> getMessages()
	{
		return operationResults.messages;
	}
	
	/**
	 * Encodes and decodes the request: the byte[] constructor reads what serialise writes. Every
	 * field is boxed and written with writeObject, so null values survive the round trip.
	 */
	public static class Arguments
	{
	    public Date beginDate;
	    public Date calculDate;
	    public Integer periodId;
	    public Integer calculationStepId;
	    public Integer portfolioId;
	    public Integer portfConfigId;
	    public Integer userId;
		
		public Arguments(byte[] bytes) throws InvalidDataException
		{
			deserializeArguments(bytes);
		}
		
		public Arguments(Date beginDate, 
						 Date calculDate, 
						 Integer periodId, 
						 Integer calculationStepId, 
						 Integer portfolioId, 
						 Integer portfConfigId,
						 Integer userId)
		{
			this.beginDate = beginDate;
			this.calculDate = calculDate;
			this.periodId = periodId;
			this.calculationStepId = calculationStepId;
			this.portfolioId = portfolioId;
			this.portfConfigId = portfConfigId;
			this.userId = userId;
		}
		
		private void deserializeArguments(byte[] bytes) throws InvalidDataException
		{
			// The order must stay begin date, calculation date, period, step, portfolio,
			// configuration, then user, matching serialise.
			SerializationUtils.deserializeFromByteArray(bytes, inputStream -> 
			{
				beginDate = (Date) inputStream.readObject();
				calculDate = (Date) inputStream.readObject();
				periodId  = (Integer) inputStream.readObject();
				calculationStepId  = (Integer) inputStream.readObject();
				portfolioId  = (Integer) inputStream.readObject();
				portfConfigId  = (Integer) inputStream.readObject();
				userId = (Integer) inputStream.readObject();
			});
		}
		
		public byte[] serialise() throws InvalidDataException
		{
			return SerializationUtils.serializeInByteArray(outputStream ->
			{
				outputStream.writeObject(beginDate);
				outputStream.writeObject(calculDate);
				outputStream.writeObject(periodId);
				outputStream.writeObject(calculationStepId);
				outputStream.writeObject(portfolioId);
				outputStream.writeObject(portfConfigId);
				outputStream.writeObject(userId);
			});
		}
		
		public Date getBeginDate()
		{
			return beginDate;
		}

		public Date getCalculDate()
		{
			return calculDate;
		}

		public Integer getPeriodId()
		{
			return periodId;
		}

		public Integer getCalculationStepId()
		{
			return calculationStepId;
		}

		public Integer getPortfolioId()
		{
			return portfolioId;
		}

		public Integer getPortfConfigId()
		{
			return portfConfigId;
		}

		public Integer getUserId()
		{
			return userId;
		}
	}
	
	/**
	 * Reply payload. serialise produces the layout that the byte[] constructor decodes: messages,
	 * instrument ids, indicator objects, then instrument-reference objects.
	 */
	public static class OperationResults
    {
    	public List<Message> messages;
    	public MoList attrInstrumentRefMos;
    	public List<Integer> instrIds;
   		public MoList resultRiskExAnteMos;
    	
    	public OperationResults(byte[] bytes) throws InvalidDataException
		{
			deserialiseResults(bytes);
		}
    	
    	/**
    	 * Package-private empty state with non-null collections. It is used before any reply and
    	 * after a null reply.
    	 */
    	OperationResults()
    	{
    		messages = new ArrayList<>();
    		instrIds = new ArrayList<>();
    		attrInstrumentRefMos = new MoList();
    		resultRiskExAnteMos = new MoList();
    	}
    	
    	public OperationResults(List<Message> messages,
                                List<Integer> instrIds,
    							MoList resultRiskExAnteMos,
    							MoList attrInstrumentRefMos)
		{
			this.resultRiskExAnteMos = resultRiskExAnteMos;
			this.instrIds = instrIds;
			this.messages = messages;
			this.attrInstrumentRefMos = attrInstrumentRefMos;
		}
		
		public byte[] serialise()
		{
			return SerializationUtils.serializeInByteArray(objectOutputStream -> 
	        {
	        	objectOutputStream.writeObject(messages);
	        	
	        	objectOutputStream.writeObject(instrIds);
	        	
	        	// Indicator objects are written before instrument references, and
	        	// deserialiseResults reads them back in that same order.
	        	MoSerializer.serialize(
	        			objectOutputStream, 
	        			AttrskExanteIndicType.INSTANCE,
	        			AttrskExanteIndicType.INSTANCE.getFields(),
	        			resultRiskExAnteMos, 
	        			true);
	        	
	        	MoSerializer.serialize(
	        			objectOutputStream, 
	        			ATTRInstrRefType.INSTANCE,
	        			ATTRInstrRefType.INSTANCE.getFields(),
	        			attrInstrumentRefMos, 
	        			false);
	        });
		}
		
		private void deserialiseResults(byte[] bytes) throws InvalidDataException
		{
			SerializationUtils.deserializeFromByteArray(bytes, inputStream -> 
			{
				messages = (List<Message>) inputStream.readObject();
				
				instrIds = (List<Integer>) inputStream.readObject();
				
				// Fresh lists are created before reading so that each block fills an empty list.
				resultRiskExAnteMos = new MoList();
				attrInstrumentRefMos = new MoList();
				
				// Reading resolves types through the full BrabetorTypesRepository, whereas writing
				// names each block's type explicitly.
				MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), resultRiskExAnteMos);
				MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), attrInstrumentRefMos);
			});
		}
    }
}
