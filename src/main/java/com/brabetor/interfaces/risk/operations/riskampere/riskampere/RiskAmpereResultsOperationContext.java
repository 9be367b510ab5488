/*
 * Requests result objects for a portfolio, config and real calculation date, optionally narrowed
 * by a group, an effect type and a covariance flag. Instances come only from Builder because the
 * constructor is private. The reply is decoded into a list of ManagedObjects using a repository
 * that knows only RiskAmpereResultType. The static serialize produces bytes for that same type
 * from a list.
 */
package com.brabetor.interfaces.risk.operations.riskampere.riskampere;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.results.RiskAmpereResultType;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

public class RiskAmpereResultsOperationContext extends AbstractMoOperationContext {

	private final Integer portfolioId;
	private final Integer configId;
	private final Date realCalculDate;
	/**
	 * Primitive, so it is false unless withSecurities sets it.
	 */
	private final boolean showCovariance;
	private final Integer groupId;
	private final Integer effectTypeId;

	/**
	 * Null until processOperationResult has run.
	 */
	private List<ManagedObject> riskAmpereResultMos;

	private RiskAmpereResultsOperationContext(final Integer portfolioId, final Integer configId, final Date realCalculDate,
											  final boolean showCovariance, final Integer groupId, final Integer effectTypeId, final MoOperationErrorCallback errorCallback) {
		super(OperationConstants.RISK_AMPERE_RESULTS, errorCallback);
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.realCalculDate = realCalculDate;
		this.showCovariance = showCovariance;
		this.groupId = groupId;
		this.effectTypeId = effectTypeId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return serializeArguments(portfolioId, configId, realCalculDate, showCovariance, groupId, effectTypeId);
	}

	/**
	 * Writes the list with every field of RiskAmpereResultType, using the same type the reader
	 * registers in its repository.
	 */
	public static byte[] serialize(final List<ManagedObject> riskAmpereResultMos) {
		return SerializationUtils.serializeInByteArray(outputStream ->
				MoSerializer.serialize(outputStream, RiskAmpereResultType.INSTANCE, RiskAmpereResultType.INSTANCE.getFields(), riskAmpereResultMos, false)
		);
	}

	@Override
	public void processOperationResult(final byte[] result) {
		// The stream opened by deserializeFromByteArray is not read. The whole result array is
		// passed to MoSerializer.deserialize instead.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			// A fresh repository holding only RiskAmpereResultType is built on each call.
			final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(RiskAmpereResultType.INSTANCE).getRepository();
			this.riskAmpereResultMos = MoSerializer.deserialize(result, repository);
		});
	}

	public List<ManagedObject> getRiskAmpereResultMos() {
		return riskAmpereResultMos;
	}

	/**
	 * Package-private and static, so code in this package can produce argument bytes without
	 * building a context.
	 */
	static byte[] serializeArguments(final Integer portfolioId, final Integer configId, final Date realCalculDate, final boolean showCovariance, final Integer groupId, final Integer effectTypeId) throws InvalidDataException {
		return new Arguments(portfolioId, configId, realCalculDate, showCovariance, groupId, effectTypeId).serialize();
	}

	public static class Arguments {

		/**
		 * Allows Date, Boolean, Integer and Number, and rejects everything else. Number must pass
		 * because Integer's serialized class description includes its superclass Number.
		 */
		private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
				"java.util.Date;java.lang.Boolean;java.lang.Integer;java.lang.Number;!*");

		Integer portfolioId;
		Integer configId;
		Date realCalculDate;
		/**
		 * Boxed, unlike the context's primitive field. The constructor autoboxes it and serialize
		 * writes it as an object.
		 */
		Boolean showCovariance;
		Integer groupId;
		Integer effectTypeId;

		public Arguments(final Integer portfolioId, final Integer configId, final Date realCalculDate, final boolean showCovariance, final Integer groupId,
						 final Integer effectTypeId) {
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.realCalculDate = realCalculDate;
			this.showCovariance = showCovariance;
			this.groupId = groupId;
			this.effectTypeId = effectTypeId;
		}

		public Arguments(final byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (final ObjectInputStream inputStream) -> {
				inputStream.setObjectInputFilter(ARGUMENTS_FILTER);
				portfolioId = inputStream.readInt();
				configId = inputStream.readInt();
				realCalculDate = (Date) inputStream.readObject();
				// The remaining values are objects, so groupId and effectTypeId may come back null
				// when withSecurities was never called.
				showCovariance = (Boolean) inputStream.readObject();
				groupId = (Integer) inputStream.readObject();
				effectTypeId = (Integer) inputStream.readObject();
			});
		}

		private byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray((final ObjectOutputStream outputStream) -> {
				// writeInt unboxes, so a null portfolioId or configId throws NullPointerException.
				// The later writeObject calls accept nulls.
				outputStream.writeInt(portfolioId);
				outputStream.writeInt(configId);
				outputStream.writeObject(realCalculDate);
				outputStream.writeObject(showCovariance);
				outputStream.writeObject(groupId);
				outputStream.writeObject(effectTypeId);
			});
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Integer getConfigId() {
			return configId;
		}

		public Date getRealCalculDate() {
			return realCalculDate;
		}

		public Boolean isShowCovariance() {
			return showCovariance;
		}

		public Integer getGroupId() {
			return groupId;
		}

		public Integer getEffectTypeId() {
			return effectTypeId;
		}
	}

	/**
	 * groupId and effectTypeId stay null and showCovariance stays false until withSecurities is
	 * called.
	 */
	public static class Builder {
		private Integer groupId;
		private Integer effectTypeId;
		private boolean showCovariance;

		private final Integer portfolioId;
		private final Integer configId;
		private final Date realCalculDate;
		private final MoOperationErrorCallback errorCallback;

		private Builder(final Integer portfolioId, final Integer configId, final Date realCalculDate, final MoOperationErrorCallback errorCallback) {
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.realCalculDate = realCalculDate;
			this.errorCallback = errorCallback;
		}

		public static Builder initialise(final Integer portfolioId, final Integer configId, final Date realCalculDate, final MoOperationErrorCallback errorCallback) {
			return new Builder(portfolioId, configId, realCalculDate, errorCallback);
		}

		/**
		 * Sets all three values together; a second call replaces the first call's values.
		 */
		public Builder withSecurities(final Integer groupId, final Integer effectTypeId, final boolean showCovariance) {
			this.groupId = groupId;
			this.effectTypeId = effectTypeId;
			this.showCovariance = showCovariance;
			return this;
		}

		/**
		 * Each call creates a new context from the current values, so the builder can be reused
		 * after changing them.
		 */
		public RiskAmpereResultsOperationContext get() {
			return new RiskAmpereResultsOperationContext(portfolioId, configId, realCalculDate, showCovariance, groupId, effectTypeId, errorCallback);
		}

	}
}
