/*
 * Sends a what-if delta request and keeps its decoded reply. getArgumentsImpl passes portfolio,
 * configuration, date, two flags, language and the scenario-detail objects through Arguments.
 * Arguments' serialise method and its byte[] constructor must agree on field order.
 * processOperationResult replaces whatIfDeltaMos with the objects decoded from the reply; until
 * then the getter returns an empty list.
 */
package com.brabetor.interfaces.risk.operations.exante;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.risk.AtrskScenarioDetailsType;
import com.brabetor.metamodel.risk.WhatIfDeltaType;

import java.io.IOException;
import java.util.Date;

public class GetWhatIfDeltaOperationContext extends AbstractMoOperationContext 
{
	/**
	 * Not final because processOperationResult swaps in a new list. A list taken from the getter
	 * earlier keeps its old content.
	 */
	private MoList whatIfDeltaMos = new MoList();
	
	private final Integer ptfId;
	private final Integer configurationId;
	private final Date date;
	private final boolean isCash;
	private final boolean withInstrBenchmark;
	private final String lang;
	private final MoList scenarioDetailsMos;
	
	public GetWhatIfDeltaOperationContext(
			Integer ptfId, Integer configurationId, 
			Date date, 
			boolean isCash, 
			boolean withInstrBenchmark, 
			String lang, 
			MoList scenarioDetailsMos, MoOperationErrorCallback errorCb)
	{
		super(OperationConstants.GET_WHAT_IF_DELTA, errorCb);
		
		this.ptfId = ptfId;
		this.configurationId = configurationId;
		this.date = date;
		this.isCash = isCash;
		this.withInstrBenchmark = withInstrBenchmark;
		this.lang = lang;
		this.scenarioDetailsMos = scenarioDetailsMos;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception 
	{
		return new Arguments(
				ptfId, configurationId,
				date, 
				isCash, 
				withInstrBenchmark, 
				lang, 
				scenarioDetailsMos
				).serialise();
	}

	@Override
	public void processOperationResult(byte[] result) 
	{
		try 
		{
			// The reply is decoded against a repository that holds only WhatIfDeltaType. The
			// request side, by contrast, reads with the full BrabetorTypesRepository.
			ObjectTypesRepository repository = 
					ObjectTypeRepositoryBuilder.init()
											   .add(WhatIfDeltaType.INSTANCE)
											   .getRepository();
			
			whatIfDeltaMos = MoSerializer.deserialize(result, repository);
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	public MoList getWhatIfDeltaMos()
	{
		return whatIfDeltaMos;
	}

	public static class Arguments
	{
		public Integer ptfId;
		public Date date;
		public boolean isCash;
		public boolean withInstrBenchmark;
		public Integer configurationId;
		public String language;
		public MoList scenarioDetailsMos;
		
		public Arguments(byte[] arg) throws InvalidDataException
		{
			SerializationUtils.deserializeFromByteArray(arg, (o) -> 
			{
				// Read order mirrors serialise. The ids and the date are objects and may be null,
				// and the two flags are primitives. Language comes next, then the scenario-detail
				// objects go into a fresh MoList.
				ptfId = (Integer) o.readObject();
				configurationId = (Integer) o.readObject();
				date = (Date) o.readObject();
				isCash = o.readBoolean();
				withInstrBenchmark = o.readBoolean();
				language = (String) o.readObject();
				scenarioDetailsMos = new MoList();
				MoSerializer.deserialize(o, BrabetorTypesRepository.get(), scenarioDetailsMos);
			});
		}
		
		public Arguments(Integer ptfId, 
				Integer configurationId,
				Date date, 
				boolean isCash, 
				boolean withInstrBenchmark, 
				String language, 
				MoList scenarioDetailsMos) 
		{
			this.ptfId = ptfId;
			this.configurationId = configurationId;
			this.date = date;
			this.isCash = isCash;
			this.withInstrBenchmark = withInstrBenchmark;
			this.language = language;
			this.scenarioDetailsMos = scenarioDetailsMos;
		}
		
		byte[] serialise() throws IOException
		{
			return SerializationUtils.serializeInByteArray((o) -> 
			{
				o.writeObject(ptfId);
				o.writeObject(configurationId);
				o.writeObject(date);
				o.writeBoolean(isCash);
				o.writeBoolean(withInstrBenchmark);
				o.writeObject(language);
				// Scenario details are written last, using the AtrskScenarioDetailsType field
				// list, so they must also be read last.
				MoSerializer.serialize(o, 
						AtrskScenarioDetailsType.INSTANCE, 
						AtrskScenarioDetailsType.INSTANCE.getFields(), 
						scenarioDetailsMos, 
						false);
			});
		}
	}
}
