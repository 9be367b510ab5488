/*
 * Packs the inputs of a currency conversion operation (an optional target currency id, a result
 * type, three flags and a list of query constraints) into bytes and decodes the byte reply into a
 * flat list of managed objects. The Builder from init collects constraints in the order they are
 * added and, on get, copies them into a new Arguments. Arguments writes a count-prefixed
 * constraint sequence after the scalar fields, and its byte-array constructor reads the same
 * layout back. getResults gives an empty list until processOperationResult has stored a reply.
 */
package com.brabetor.interfaces.eqafia.operations.equity;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.ConstraintVisitorSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThirdCurrencyConversionOpeContext extends AbstractMoOperationContext {

	public static class Builder {
		private final Integer thirdCurrencyId;
		private final ObjectType resultType;
		/**
		 * Order of addConstraint calls is kept and becomes the order written to the stream.
		 */
		private final List<Constraint> constraints = new ArrayList<>();
		private final boolean isGeometric;
		private final boolean isOfficialNumberEnabled;
		private final boolean aggregateSecurity;
		/**
		 * Defaults to the NULL callback, so get passes null only if a caller sets it explicitly.
		 */
		private MoOperationErrorCallback errorFunctor = MoOperationErrorCallback.NULL;

		private Builder(Integer thirdCurrencyId, ObjectType resultType, boolean aggregateSecurity, boolean isGeometric, boolean isOfficialNumberEnabled) {
			this.thirdCurrencyId = thirdCurrencyId;
			this.resultType = resultType;
			this.aggregateSecurity = aggregateSecurity;
			this.isGeometric = isGeometric;
			this.isOfficialNumberEnabled = isOfficialNumberEnabled;
		}

		public Builder addConstraint(Constraint constraint) {
			constraints.add(constraint);
			return this;
		}

		public Builder withOperationErrorFunctor(MoOperationErrorCallback errorFunctor) {
			this.errorFunctor = errorFunctor;
			return this;
		}

		/**
		 * Arguments copies the current constraint list, so constraints added to the builder
		 * afterwards do not change a context already returned; the Constraint objects themselves
		 * are shared.
		 */
		public ThirdCurrencyConversionOpeContext get() {
			return new ThirdCurrencyConversionOpeContext(new Arguments(thirdCurrencyId, resultType, constraints, aggregateSecurity,
					isGeometric, isOfficialNumberEnabled), errorFunctor);
		}
	}

	public static Builder init(Integer thirdCurrencyId, ObjectType resultType, boolean aggregateSecurity, boolean isGeometric,
			boolean isOfficialNumberEnabled) {
		return new Builder(thirdCurrencyId, resultType, aggregateSecurity, isGeometric, isOfficialNumberEnabled);
	}

	//the context holds the arguments of the operation
	private final Arguments arguments;

	// results stored as a flat list
	private List<ManagedObject> results;

	private ThirdCurrencyConversionOpeContext(Arguments arguments, MoOperationErrorCallback moOperationErrorCallback) {
		super(OperationConstants.THIRD_CURRENCY_CONVERSION, moOperationErrorCallback);
		this.arguments = arguments;
	}

	protected byte[] getArgumentsImpl() throws Exception {
		return arguments.serialise();
	}

	/**
	 * Replaces any earlier result rather than merging with it.
	 */
	public void processOperationResult(byte[] result) {
		results = deserialiseResults(result);
	}

	/**
	 * Static so reply bytes can be decoded without a context, resolving types against the full
	 * repository.
	 */
	public static List<ManagedObject> deserialiseResults(byte[] result) {
		return MoSerializer.deserialize(result, BrabetorTypesRepository.get());
	}

	/**
	 * Immutable empty list before a reply is processed, so callers need no null check.
	 */
	public List<ManagedObject> getResults() {
		return results == null ? Collections.emptyList() : results;
	}

	public static class Arguments {
		/**
		 * Currency to convert to. Might be null.
		 */
		private Integer thirdCurrencyId;
		private ObjectType resultType;
		private boolean aggregateSecurity;
		private boolean isGeometric;
		private boolean isOfficialNumberEnabled;

		/**
		 * Filled once by either constructor; getConstraints returns this same list, so changes
		 * made through it alter what serialise later writes.
		 */
		private final List<Constraint> constraints = new ArrayList<>();


		/**
		 * Layout: currency id object, type name, three flags, a constraint count, then that many
		 * constraints. For example a count of 2 makes the loop run for i = 0 and 1, reading two
		 * constraints in written order.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (inputStream) ->  {
				thirdCurrencyId = (Integer)inputStream.readObject();

				String resultTypeName = (String) inputStream.readObject();
				resultType = BrabetorTypesRepository.get().getObjectType(resultTypeName);

				aggregateSecurity = inputStream.readBoolean();
				isGeometric = inputStream.readBoolean();
				isOfficialNumberEnabled = inputStream.readBoolean();

				int constraintCount = inputStream.readInt();
				for (int i = 0; i < constraintCount; i++) {
					// Each constraint is rebuilt from the stream written by
					// ConstraintVisitorSerializer, with types resolved in the full repository.
					Constraint constraint = ConstraintSerializer.deserializeConstraint(inputStream, BrabetorTypesRepository.get());
					constraints.add(constraint);
				}
			});
		}

		Arguments(Integer thirdCurrencyId, ObjectType resultType, List<Constraint> constraints, boolean aggregateSecurity,
				boolean isGeometric, boolean isOfficialNumberEnabled) {
			this.thirdCurrencyId = thirdCurrencyId;
			this.resultType = resultType;
			this.aggregateSecurity = aggregateSecurity;
			this.isGeometric = isGeometric;
			this.isOfficialNumberEnabled = isOfficialNumberEnabled;
			this.constraints.addAll(constraints);
		}

		/**
		 * resultType must be non-null since its name is written; the size is written first so the
		 * reader knows how many constraints follow.
		 */
		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray((outputStream) ->  {
				// writeObject lets a null currency id pass through and be read back as null.
				outputStream.writeObject(thirdCurrencyId);

				outputStream.writeObject(resultType.getName());
				outputStream.writeBoolean(aggregateSecurity);
				outputStream.writeBoolean(isGeometric);
				outputStream.writeBoolean(isOfficialNumberEnabled);

				outputStream.writeInt(constraints.size());
				for (Constraint constraint : constraints) {
					// Each constraint writes itself by accepting a serializing visitor over the
					// same stream, keeping the bytes in list order.
					constraint.visit(new ConstraintVisitorSerializer(outputStream));
				}
			});
		}


		public Integer getThirdCurrencyId() {
			return thirdCurrencyId;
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

		public List<Constraint> getConstraints() {
			return constraints;
		}
	}
}
