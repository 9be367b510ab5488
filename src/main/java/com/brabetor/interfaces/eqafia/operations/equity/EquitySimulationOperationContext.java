/*
 * Carries the inputs of an equity simulation run and decodes its reply into a message list plus a
 * set of result objects. The public constructor gathers ids, dates, an optional valuation point
 * and the simulation option objects into Arguments, which serialise writes as a fixed sequence
 * that the byte-array constructor reads back in the same order. The reply is read against a small
 * local type repository holding only the two attribution-effect types. Messages and the result set
 * stay null until processOperationResult has run, so the SimulationContext getters should only be
 * used after a reply has been processed.
 */
package com.brabetor.interfaces.eqafia.operations.equity;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.eqafia.operations.SimulationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttrPerfEffectsAnnualisedType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class EquitySimulationOperationContext extends AbstractMoOperationContext implements SimulationContext {
	/**
	 * Built once per class; reply objects are decoded against these two types rather than the full
	 * repository used for the arguments.
	 */
	private static final ObjectTypeRepositoryBuilder LOCAL_TYPE_REPOSITORY = ObjectTypeRepositoryBuilder.init()
			.add(new ObjectType[]{
					AttrPerfEffectsType.INSTANCE,
					AttrPerfEffectsAnnualisedType.INSTANCE
			});

	//the context holds the arguments of the operation
	private final Arguments arguments;

	//operation results
	private MoSet resultsMoSet;
	/**
	 * Read as an unchecked cast from the reply; null until processOperationResult runs.
	 */
	private List<Message> messages;

	public EquitySimulationOperationContext(
			int portfolioId,
			int refEntityId,
			int refEntityTypeId,
			int configId,
			int segmentId,
			int currencyId,
			Integer valuationPointId,
			Date beginDate,
			Date calculDate,
			MoList calcOptionValueMos,
			int userId,
			MoOperationErrorCallback errorFunctor) {
		super(OperationConstants.EQUITY_SIMULATION, errorFunctor);
		// The Arguments constructor takes calculDate and calcOptionValueMos before beginDate,
		// while this constructor takes beginDate first, so the arguments are reordered here; keep
		// the positions in step when either signature changes.
		this.arguments = new Arguments(
				portfolioId,
				refEntityId,
				refEntityTypeId,
				configId,
				segmentId,
				currencyId,
				valuationPointId,
				calculDate,
				calcOptionValueMos,
				beginDate,
				userId);
	}

	protected byte[] getArgumentsImpl() throws Exception {
		return arguments.serialise();
	}

	/**
	 * Reply layout is the message list object, then a flag, then, when the flag is true, one or
	 * more object batches; each deserialize call returns whether another batch follows, and all
	 * batches are appended to the same list. With the flag false the set is built from an empty
	 * list.
	 */
	public void processOperationResult(byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, (inputStream) ->  {

			MoList resultMos = new MoList(); //linear result

			// messages
			messages = (List<Message>) inputStream.readObject();

			// MO SET
			boolean moSetNotEmpty = inputStream.readBoolean();
			if (moSetNotEmpty) {
				// The first batch is read before the loop, so a true flag always implies at least
				// one batch on the stream.
				boolean hasMore = MoSerializer.deserialize(inputStream, LOCAL_TYPE_REPOSITORY.getRepository(), resultMos);
				while (hasMore) {
					hasMore = MoSerializer.deserialize(inputStream, LOCAL_TYPE_REPOSITORY.getRepository(), resultMos);
				}
			}

			// The set is built even from an empty list, so after processing getResultsMoSet is
			// never null.
			resultsMoSet = MoSetBuilder.init().addAll(resultMos).getMoSet();
		});
	}

	/**
	 * Decodes a single object-list payload with the full repository; this layout differs from the
	 * messages-plus-batches reply read by processOperationResult.
	 */
	public static List<ManagedObject> deserialiseResults(byte[] result) {
		return MoSerializer.deserialize(result, BrabetorTypesRepository.get());
	}

	@Override
	public List<Message> getMessages() {
		return messages;
	}

	@Override
	public MoSet getResultsMoSet() {
		return resultsMoSet;
	}

	public static class Arguments {
		/**
		 * ID Portfolio to calcul
		 */
		private int portfolioId;
		/**
		 * ID RefenceEntity
		 */
		private int refEntityId;
		/**
		 * ID RefenceEntityType
		 */
		private int refEntityTypeId;
		private int configId;

		private int segmentId;
		/**
		 * ID Legal Currency
		 */
		private int currencyId;
		/**
		 * ID Reference Date Config to consider
		 */
		private Integer valuationPointId;

		/**
		 * Valorisation Date
		 */
		private Date calculDate;

		/**
		 * All simulations
		 */
		private MoList calcOptionValueMos;

		private Date beginDate;
		/**
		 * ID User
		 */
		private int userId;

		/**
		 * Field order must match serialise exactly: six ints, valuation point, calculation date,
		 * option objects, begin date, user id; any change on one side shifts every later read on
		 * the other.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (inputStream) ->  {

				portfolioId = inputStream.readInt();
				refEntityId = inputStream.readInt();
				refEntityTypeId = inputStream.readInt();
				configId = inputStream.readInt();
				segmentId = inputStream.readInt();
				currencyId = inputStream.readInt();
				// Written with writeObject, so a null valuation point survives the round trip and
				// comes back as null.
				valuationPointId = (Integer)inputStream.readObject();
				calculDate = (Date)inputStream.readObject();
				calcOptionValueMos = new MoList();
				MoSerializer.deserialize(
						inputStream,
						BrabetorTypesRepository.get(),
						calcOptionValueMos);
				beginDate = (Date) inputStream.readObject();
				userId = inputStream.readInt();
			});
		}

		public Arguments(
				int portfolioId,
				int refEntityId,
				int refEntityTypeId,
				int configId,
				int segmentId,
				int currencyId,
				Integer valuationPointId,
				Date calculDate,
				MoList calcOptionValueMos,
				Date beginDate,
				int userId) {
			this.portfolioId = portfolioId;
			this.refEntityId = refEntityId;
			this.refEntityTypeId = refEntityTypeId;
			this.configId = configId;
			this.segmentId = segmentId;
			this.currencyId = currencyId;
			this.valuationPointId = valuationPointId;
			this.calculDate = calculDate;
			this.calcOptionValueMos = calcOptionValueMos;
			this.beginDate = beginDate;
			this.userId = userId;
		}

		public int getPortfolioId() {
			return portfolioId;
		}

		public int getRefEntityTypeId() {
			return refEntityTypeId;
		}

		public int getRefEntityId() {
			return refEntityId;
		}

		public int getConfigId() {
			return configId;
		}

		public int getSegmentId() {
			return segmentId;
		}

		public int getCurrencyId() {
			return currencyId;
		}

		public Integer getValuationPointId() {
			return valuationPointId;
		}

		public Date getCalculDate() {
			return calculDate;
		}

		public MoList getCalcOptionValueMos() {
			return calcOptionValueMos;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public int getUserId() {
			return userId;
		}

		/**
		 * Option objects are written as CalcOptionValueType with its full field list; both dates
		 * go through writeObject and may be null.
		 */
		byte[] serialise() throws IOException {
			return SerializationUtils.serializeInByteArray((outputStream) ->  {
				outputStream.writeInt(portfolioId);
				outputStream.writeInt(refEntityId);
				outputStream.writeInt(refEntityTypeId);
				outputStream.writeInt(configId);
				outputStream.writeInt(segmentId);
				outputStream.writeInt(currencyId);
				outputStream.writeObject(valuationPointId);
				outputStream.writeObject(calculDate);
				MoSerializer.serialize(
						outputStream,
						CalcOptionValueType.INSTANCE,
						CalcOptionValueType.INSTANCE.getFields(),
						calcOptionValueMos,
						false);
				outputStream.writeObject(beginDate);
				outputStream.writeInt(userId);

			});
		}
	}
}
