/*
 * Client-side context for the total return simulation operation. The constructor packs entity,
 * dates, periods and options into a TotalReturnArguments through its builder, and getArgumentsImpl
 * turns that into bytes with SerializeUtils. processOperationResult decodes the reply into a
 * message list and a set of managed objects, using one type builder shared by all instances.
 * getResultsMoSet and getMessages return null until a reply has been processed.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.operations.arguments.SerializeUtils;
import com.brabetor.interfaces.totalreturn.operations.arguments.TotalReturnArguments;
import com.brabetor.interfaces.totalreturn.operations.arguments.TotalReturnArgumentsBuilder;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.types.TRSimulatioOption;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;

import java.util.List;

public class TotalReturnSimulationOperationContext extends AbstractMoOperationContext {

	private static final ObjectTypeRepositoryBuilder LOCAL_TYPE_REPOSITORY = ObjectTypeRepositoryBuilder.init();

	static {
		for (ObjectType objectType : BrabetorTableModelTypeRepository.get()) {
			LOCAL_TYPE_REPOSITORY.add(objectType);
		}
		for (ObjectType objectType : BrabetorTypesRepository.get()) {
			LOCAL_TYPE_REPOSITORY.add(objectType);
		}
	}

	private MoSet resultsMoSet;
	private List<Message> messages;
	private final TotalReturnArguments totalReturnArguments;

	public TotalReturnSimulationOperationContext(Integer entityId, Integer entityTypeId, SingleDate singleDate, MultiDates multiDates,
			CalculationPeriods calculationPeriods, TROption option, TRSimulatioOption simulatioOption,
			MoOperationErrorCallback errorCallback) {
		super(OperationConstants.TOTAL_RETURN_SIMULATION_OPERATION, errorCallback);

		// forEntity takes the type id first, then the entity id.
		totalReturnArguments = TotalReturnArgumentsBuilder.init().forEntity(entityTypeId, entityId).forDates(singleDate, multiDates)
				.forPeriods(calculationPeriods).withOption(option).withSimulationOption(simulatioOption).get();
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return SerializeUtils.serialize(getArgument());
	}

	public TotalReturnArguments getArgument() {
		return totalReturnArguments;
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Reply layout: the message list, a flag telling whether objects follow, then one or more
		// object chunks.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			final MoList totalReturnResultTableMos = new MoList();
			this.messages = (List<Message>) inputStream.readObject();
			boolean moSetNotEmpty = inputStream.readBoolean();

			if (moSetNotEmpty) {
				// deserialize appends to the same list and returns true while more chunks follow,
				// so the loop stops at the first false.
				boolean hasMore = MoSerializer.deserialize(inputStream, LOCAL_TYPE_REPOSITORY.getRepository(), totalReturnResultTableMos);
				while (hasMore) {
					hasMore = MoSerializer.deserialize(inputStream, LOCAL_TYPE_REPOSITORY.getRepository(), totalReturnResultTableMos);
				}
			}

			// When the flag is false the set is still built, from the empty list.
			this.resultsMoSet = MoSetBuilder.init().addAll(totalReturnResultTableMos).getMoSet();
		});
	}

	public MoSet getResultsMoSet() {
		return resultsMoSet;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
