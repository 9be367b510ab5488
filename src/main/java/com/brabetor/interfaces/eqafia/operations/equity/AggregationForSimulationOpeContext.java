/*
 * Packs the inputs of an equity-simulation aggregation into bytes and turns the byte reply back
 * into a flat list of managed objects. Callers start with init, may set an error callback on the
 * returned Builder, and call get to obtain a context. The context hands its Arguments out as bytes
 * through getArgumentsImpl and keeps the decoded reply from processOperationResult for getResults.
 * Arguments can also be rebuilt from bytes, reading fields in the same order serialise writes
 * them: result type name, three flags, then the result objects.
 */
package com.brabetor.interfaces.eqafia.operations.equity;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.results.AttrPerfEffectsType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class AggregationForSimulationOpeContext extends AbstractMoOperationContext {

	/**
	 * Holds the inputs until get is called; errorFunctor stays null unless
	 * withOperationErrorFunctor is called, and that null is passed on to the base constructor
	 * unchanged.
	 */
	public static class Builder {
		private final MoList resultMos;
		private final ObjectType resultType;
		private final boolean isGeometric;
		private final boolean isOfficialNumberEnabled;
		private final boolean aggregateSecurity;
		private MoOperationErrorCallback errorFunctor;

		private Builder(MoList resultMos, ObjectType resultType, boolean aggregateSecurity, boolean isGeometric, boolean isOfficialNumberEnabled) {
			this.resultMos = resultMos;
			this.resultType = resultType;
			this.aggregateSecurity = aggregateSecurity;
			this.isGeometric = isGeometric;
			this.isOfficialNumberEnabled = isOfficialNumberEnabled;
		}

		public Builder withOperationErrorFunctor(MoOperationErrorCallback errorFunctor) {
			this.errorFunctor = errorFunctor;
			return this;
		}

		/**
		 * Each call builds a fresh Arguments, but resultMos is handed over by reference, so later
		 * changes to that list are seen by every context built from it.
		 */
		public AggregationForSimulationOpeContext get() {
			return new AggregationForSimulationOpeContext(new Arguments(resultMos, resultType, aggregateSecurity, isGeometric,
					isOfficialNumberEnabled), errorFunctor);
		}
	}

	/**
	 * Only way to reach the private Builder constructor, and through it the private context
	 * constructor.
	 */
	public static Builder init(MoList resultMos, ObjectType resultType, boolean aggregateSecurity, boolean isGeometric,
			boolean isOfficialNumberEnabled) {
		return new Builder(resultMos, resultType, aggregateSecurity, isGeometric, isOfficialNumberEnabled);
	}

	//the context holds the arguments of the operation
	private final Arguments arguments;

	// results stored as a flat list
	private List<ManagedObject> results;

	private AggregationForSimulationOpeContext(Arguments arguments, MoOperationErrorCallback errorFunctor) {
		super(OperationConstants.AGGREGATION_EQUITY_SIMULATION, errorFunctor);
		this.arguments = arguments;
	}

	protected byte[] getArgumentsImpl() throws Exception {
		return arguments.serialise();
	}

	/**
	 * Replaces any earlier result; a second reply overwrites the first rather than adding to it.
	 */
	public void processOperationResult(byte[] result) {
		results = deserialiseResults(result);
	}

	/**
	 * Static so raw reply bytes can be decoded without a context; types are resolved against the
	 * full repository.
	 */
	public static List<ManagedObject> deserialiseResults(byte[] result) {
		return MoSerializer.deserialize(result, BrabetorTypesRepository.get());
	}

	/**
	 * Before any reply has been processed this gives an immutable empty list, so callers need no
	 * null check.
	 */
	public List<ManagedObject> getResults() {
		return results == null ? Collections.emptyList() : results;
	}

	public static class Arguments {

		private MoList resultMos;
		private ObjectType resultType;
		private boolean aggregateSecurity;
		private boolean isGeometric;
		private boolean isOfficialNumberEnabled;

		/**
		 * Must read in exactly the order serialise writes; the result type travels as a name and
		 * is looked up again here, so both sides need a repository that knows that name.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {

				String resultTypeName = (String) inputStream.readObject();
				resultType = BrabetorTypesRepository.get().getObjectType(resultTypeName);

				aggregateSecurity = inputStream.readBoolean();
				isGeometric = inputStream.readBoolean();
				isOfficialNumberEnabled = inputStream.readBoolean();

				resultMos = new MoList();
				MoSerializer.deserialize(
						inputStream,
						BrabetorTypesRepository.get(),
						resultMos);
			});
		}

		Arguments(MoList resultMos, ObjectType resultType, boolean aggregateSecurity, boolean isGeometric,
				boolean isOfficialNumberEnabled) {
			this.resultMos = resultMos;
			this.resultType = resultType;
			this.aggregateSecurity = aggregateSecurity;
			this.isGeometric = isGeometric;
			this.isOfficialNumberEnabled = isOfficialNumberEnabled;
		}

		/**
		 * resultType must be non-null since only its name is written. The result objects are
		 * always written as AttrPerfEffectsType, whatever resultType is.
		 */
		byte[] serialise() throws IOException {
			return SerializationUtils.serializeInByteArray((outputStream) ->  {
				outputStream.writeObject(resultType.getName());
				outputStream.writeBoolean(aggregateSecurity);
				outputStream.writeBoolean(isGeometric);
				outputStream.writeBoolean(isOfficialNumberEnabled);

				MoSerializer.serialize(
						outputStream,
						AttrPerfEffectsType.INSTANCE,
						resultMos,
						false);
			});
		}


		public MoList getResultMos() {
			return resultMos;
		}

		public ObjectType getResultType() {
			return resultType;
		}

		public boolean isAggregateSecurity() {
			return aggregateSecurity;
		}

		public boolean isGeometric() {
			return isGeometric;
		}

		public boolean isOfficialNumberEnabled() {
			return isOfficialNumberEnabled;
		}
	}
}
