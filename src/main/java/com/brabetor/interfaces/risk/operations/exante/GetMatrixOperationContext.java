/*
 * Sends a matrix request and keeps the decoded reply. The constructor captures the request values,
 * and getArgumentsImpl encodes them through the nested Arguments class. On the receiving side,
 * Arguments' byte[] constructor must read the fields in exactly the order serialise writes them.
 * processOperationResult fills one shared MoList from four object blocks, then reads the ordered
 * code list and the matrix. The three get...Mos methods split that list by type. Until a non-empty
 * reply is processed, the matrix, the code list and the object list stay empty.
 */
package com.brabetor.interfaces.risk.operations.exante;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.risk.AtrskMatrixDescriptionType;
import com.brabetor.metamodel.risk.AtrskMatrixModifType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetMatrixOperationContext extends AbstractMoOperationContext 
{
	private final int portfolioId;
	private final int configId;
	private final Date calculDate;
	private final boolean simulation;
	private final Integer periodId;
	private final Integer calculationStepId;
	
	private final InstrumentFilter instrumentFilter;
	private final List<String> instrCodes;
	
	/**
	 * Receives every managed object decoded from the reply, whatever its type. The type-specific
	 * getters select from it on each call.
	 */
	private final MoList mos = new MoList();
	
	/**
	 * Starts as a 0x0 array rather than null, and the code list below starts empty too.
	 * getMatrixValues and getOrderedSelectedCodes can therefore be called before, or without, a
	 * non-empty reply.
	 */
	private double[][] matrix = new double[0][0];
	private List<String> orderedSelectedCodes = new ArrayList<>();
		 
	public GetMatrixOperationContext(
			int portfolioId, 
			int configId, 
			Date calculDate, 
			Integer periodId, 
			Integer calculationStepId, 
			boolean isSimulation, 
			InstrumentFilter instrumentFilter, 
			List<String> instrCodes, 
			MoOperationErrorCallback errorCb)
	{
		super(OperationConstants.GET_MATRIX, errorCb);
		
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.calculDate = calculDate;
		this.simulation = isSimulation;
		this.periodId = periodId;
		this.calculationStepId = calculationStepId;
		this.instrumentFilter = instrumentFilter;
		this.instrCodes = instrCodes;
	}

	/**
	 * The wire order comes from Arguments.serialise, not from the order of the constructor's
	 * parameters.
	 */
	@Override
	protected byte[] getArgumentsImpl() throws Exception 
	{
		return new Arguments(
				portfolioId, configId,
				calculDate, periodId,
				calculationStepId,  
				simulation,
				instrumentFilter,
				instrCodes).serialise();
	}
	
	/**
	 * Request encoding, written in the order portfolio, config, date, period, step, simulation
	 * flag, filter, codes. Changing one side without the other misaligns every later read.
	 */
	public static class Arguments implements MatrixOperationArguments
	{
		int portfolioId;
		int configId;
		Date calculDate;
		boolean simulation;
		InstrumentFilter instrumentFilter;
		List<String> instrCodes;
		Integer periodId;
		Integer calculationStepId;
		
		public Arguments(byte[] bytes) throws InvalidDataException
		{
			// The two ints and the boolean use primitive reads, so they are never null. The date,
			// period, step, filter and codes are read as objects and may be null.
			SerializationUtils.deserializeFromByteArray(bytes, inputStream -> 
			{
				portfolioId = inputStream.readInt();
				configId = inputStream.readInt();
				calculDate = (Date) inputStream.readObject();
				periodId = (Integer) inputStream.readObject();
				calculationStepId = (Integer) inputStream.readObject();
				simulation = inputStream.readBoolean();
				instrumentFilter = (InstrumentFilter) inputStream.readObject();
				instrCodes = (List<String>) inputStream.readObject();
			});
		}
		
		Arguments(
				int portfolioId, 
				int configId, 
				Date calculDate, 
				Integer periodId, 
				Integer calculationStepId, 
				boolean isSimulation, 
				InstrumentFilter instrumentFilter, 
				List<String> instrCodes)
		{
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.calculDate = calculDate;
			this.simulation = isSimulation;
			this.periodId = periodId;
			this.calculationStepId = calculationStepId;
			this.instrumentFilter = instrumentFilter;
			this.instrCodes = instrCodes;
		}
		
		byte[] serialise()
		{
			return SerializationUtils.serializeInByteArray(outputStream -> 
			{
				outputStream.writeInt(portfolioId);
				outputStream.writeInt(configId);
				outputStream.writeObject(calculDate);
				outputStream.writeObject(periodId);
				outputStream.writeObject(calculationStepId);
				outputStream.writeBoolean(simulation);
				outputStream.writeObject(instrumentFilter);
				outputStream.writeObject(instrCodes);
			});
		}

		@Override
		public int getPortfolioId() {
			return portfolioId;
		}

		/**
		 * Boxes the primitive configId, so this never returns null even though the interface type
		 * would allow it.
		 */
		@Override
		public Integer getConfigId() {
			return configId;
		}

		@Override
		public Date getCalculDate() {
			return calculDate;
		}

		@Override
		public boolean isSimulation() {
			return simulation;
		}

		/**
		 * getTypoDescrId, getLocale and getTypoDescrIds always return null here, so code working
		 * through MatrixOperationArguments must cope with null.
		 */
		@Override
		public Integer getTypoDescrId() {
			return null;
		}

		@Override
		public Locale getLocale() {
			return null;
		}

		@Override
		public List<Integer> getTypoDescrIds() {
			return null;
		}

		@Override
		public InstrumentFilter getInstrumentFilter() {
			return instrumentFilter;
		}

		public List<String> getInstrCodes() {
			return instrCodes;
		}
		
		@Override
		public Integer getPeriodId()
		{
			return periodId;
		}
		
		@Override
		public Integer getCalculationStepId()
		{
			return calculationStepId;
		}
	}

	/**
	 * An empty reply returns early and leaves the initial empty state. Otherwise the reply holds
	 * four object blocks, then the code list, then the matrix, and they must be read in that
	 * order.
	 */
	@Override
	public void processOperationResult(byte[] result) 
	{
		if(result.length == 0) 
			return;
		
		SerializationUtils.deserializeFromByteArray(result, stream -> 
		{
			// All four blocks go into the same mos list. Their types are told apart only later, by
			// the filtering getters.
			MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), mos);
			MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), mos);
			MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), mos);
			MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), mos);
			
			orderedSelectedCodes = (List<String>) stream.readObject();
			matrix = (double[][]) stream.readObject();
		});
	}
	
	public double[][] getMatrixValues()
	{
		return matrix;
	}
	
	public List<String> getOrderedSelectedCodes() 
	{
		return orderedSelectedCodes;
	}

	/**
	 * Each call filters the whole mos list again, here by ATTRInstrumentType. The two getters
	 * below do the same with their own types.
	 */
	public List<ManagedObject> getInstrMos()
	{
		return MoUtils.filter(mos, ATTRInstrumentType.INSTANCE);
	}
	
	public List<ManagedObject> getMatrixModifMos()
	{
		return MoUtils.filter(mos, AtrskMatrixModifType.INSTANCE);
	}

	public List<ManagedObject> getMatrixDescriptionMos()
	{
		return MoUtils.filter(mos, AtrskMatrixDescriptionType.INSTANCE);
	}
}
