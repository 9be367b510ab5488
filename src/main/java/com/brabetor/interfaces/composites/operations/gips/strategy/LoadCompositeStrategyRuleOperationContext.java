/*
 * Requests composite strategy rules without sending any arguments and gathers every managed object
 * in the reply into one list. processOperationResult keeps deserializing rule and rule XML MOs
 * until MoSerializer.deserialize returns false, appending each one to results, which getResults
 * exposes.
 */
package com.brabetor.interfaces.composites.operations.gips.strategy;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;

public class LoadCompositeStrategyRuleOperationContext extends
		AbstractMoOperationContext {

	/**
	 * This list is not cleared before processing, so handling a second result appends to the
	 * first.
	 */
	private final MoList results = new MoList();
	
	public LoadCompositeStrategyRuleOperationContext(MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOAD_COMPOSITE_STRATEGY_RULE, errorCallback);
	}
	
	@Override
	public void processOperationResult(byte[] result) {
		
		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
				.add(CompositeStrategyRuleType.INSTANCE).add(CompositeStrategyRuleXmlType.INSTANCE)
				.getRepository();
		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
			// As long as Mo objects are deserialized, keep deserializing
			boolean deserialized = true;
			// Each pass reads one serialized section, and a false return from deserialize ends the
			// loop.
			while (deserialized) {
				deserialized = MoSerializer.deserialize(objectInputStream, repository, results);
			}
		});
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// An empty array stands for an operation that takes no parameters.
		return new byte[0];
	}
	
	public MoList getResults() {
		return results;
	}

}
