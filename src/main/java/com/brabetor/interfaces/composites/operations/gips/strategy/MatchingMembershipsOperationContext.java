/*
 * Sends a composite ID, a date, a portfolio composition and either composite/portfolio MOs or
 * strategy rule MOs, and receives the matching available portfolio MOs plus messages. Each
 * constructor fills one kind of MO list and creates the other empty. getArgumentsImpl passes all
 * of them to Arguments, which copies them and writes them in a fixed order that Arguments(byte[])
 * reads back. processOperationResult clears matchingAvailablePtfMos and messages, then refills
 * them. On the receiving side, Arguments.preview reports whether any rule or rule association MO
 * arrived, which only the rule constructor with non-empty lists can cause.
 */
package com.brabetor.interfaces.composites.operations.gips.strategy;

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
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.portfolio.PortfolioComposition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchingMembershipsOperationContext extends
		AbstractMoOperationContext {

	private final Integer compositeId;
	private final Date date;
	/**
	 * Only processOperationResult fills this list. The getter returns the list itself, not a copy.
	 */
	private final MoList matchingAvailablePtfMos = new MoList();
	private final MoList compoMos;
	private final PortfolioComposition portfolioComposition;
	private final MoList ruleMos;
	private final MoList ruleAssocMos;
	
	private final List<Message> messages = new ArrayList<>();
	
	/**
	 * Constructor with composite and portfolio MOs; the rule lists stay empty.
	 * 
	 * @param compositeId
	 *            The composite ID.
	 * @param date
	 *            The date for which to check the memberships.
	 * @param compoMos
	 *            Composite and portfolio MOs.
	 */
	public MatchingMembershipsOperationContext(Integer compositeId,
			Date date, MoList compoMos, MoOperationErrorCallback errorCallback,
			PortfolioComposition portfolioComposition) {

		// compoMos is kept by reference, and Arguments copies it only when getArgumentsImpl runs.
		// Changes the caller makes to the list before then are therefore sent.
		super(OperationConstants.GIPS_STRATEGY_MEMBERSHIPS, errorCallback);
		this.compositeId = compositeId;
		this.date = date;
		this.compoMos = compoMos;
		this.portfolioComposition = portfolioComposition;
		
		this.ruleMos = new MoList();
		this.ruleAssocMos = new MoList();
	}
	
	/**
	 * Constructor with rule and rule association MOs; the composite MO list stays empty.
	 */
	public MatchingMembershipsOperationContext(Integer compositeId,
			Date date, MoList ruleMos, MoList ruleAssocMos, MoOperationErrorCallback errorCallback,
			PortfolioComposition portfolioComposition) {

		super(OperationConstants.GIPS_STRATEGY_MEMBERSHIPS, errorCallback);
		this.compositeId = compositeId;
		this.date = date;
		// The empty composite list is still serialized, so the receiver always reads three MO
		// sections.
		this.compoMos = new MoList();
		this.portfolioComposition = portfolioComposition;
		
		this.ruleMos = ruleMos;
		this.ruleAssocMos = ruleAssocMos;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// portfolioComposition must be non-null, because serialise calls getObjectType on it.
		return serializeArguments(compositeId, date, compoMos, ruleMos, ruleAssocMos, portfolioComposition);
	}

	private static byte[] serializeArguments(final Integer compositeId,
			final Date date, final List<ManagedObject> compoMos,
			final List<ManagedObject> ruleMos, final List<ManagedObject> ruleAssocMos, final PortfolioComposition portfolioComposition) {
		
		// A new Arguments is built on every call, so the bytes reflect the lists as they are at
		// that moment.
		return new Arguments(compositeId, date, compoMos, ruleMos, ruleAssocMos, portfolioComposition).serialise();
	}
	
	@Override
	public void processOperationResult(byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			// Clearing both lists means repeated processing replaces the previous output instead
			// of adding to it.
			matchingAvailablePtfMos.clear();
			messages.clear();
			// The MO section comes before the serialized message list in the result stream, so the
			// order of these two reads is fixed.
			MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), matchingAvailablePtfMos);
			messages.addAll((List<Message>) inputStream.readObject());
		});
	}
	
	public MoList getMatchingAvailablePtfMos() {
		return matchingAvailablePtfMos;
	}
	
	public List<Message> getMessages() {
		return messages;
	}
	
	public static class Arguments {
		
		private Integer compositeId;

		private Date date;
		
		private PortfolioComposition portfolioComposition;
		
		/**
		 * These lists are final and filled by addAll, so Arguments holds its own lists of MO
		 * references, separate from the caller's.
		 */
		private final MoList compoMos = new MoList();
		
		private final MoList ruleMos = new MoList();
		private final MoList ruleAssocMos = new MoList();
		
		public Arguments(byte[] data) throws InvalidDataException {
			
			// The reads follow serialise exactly: ID, date and composition as objects, then the
			// composite, rule and rule association MO sections.
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				compositeId = (Integer) inputStream.readObject();
				date = (Date) inputStream.readObject();
				portfolioComposition = (PortfolioComposition) inputStream.readObject();
				// All three MO sections are rebuilt with the full BrabetorTypesRepository,
				// whatever types were used to write them.
				MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), compoMos);
				MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), ruleMos);
				MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), ruleAssocMos);
			});
		}

		Arguments(final Integer compositeId, final Date date,
				final List<ManagedObject> compoMos, final List<ManagedObject> ruleMos,
				final List<ManagedObject> ruleAssocMos, final PortfolioComposition portfolioComposition) {
			
			this.compositeId = compositeId;
			this.date = date;
			this.compoMos.addAll(compoMos);
			this.portfolioComposition = portfolioComposition;
			
			this.ruleMos.addAll(ruleMos);
			this.ruleAssocMos.addAll(ruleAssocMos);
		}

		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(compositeId);
				outputStream.writeObject(date);
				outputStream.writeObject(portfolioComposition);
				// Each MO list is written with the type whose fields describe it. compoMos uses
				// the composition's object type, and the rule lists use their fixed metamodel
				// types. The last argument is true for the first two lists and false for the
				// association list.
				MoSerializer.serialize(outputStream, portfolioComposition.getObjectType(), portfolioComposition.getObjectType().getFields(), compoMos, true);

				MoSerializer.serialize(outputStream,
						CompositeStrategyRuleType.INSTANCE,
						CompositeStrategyRuleType.INSTANCE.getFields(), ruleMos, true);

				MoSerializer.serialize(outputStream,
						CompositeStrategyAssocType.INSTANCE,
						CompositeStrategyAssocType.INSTANCE.getFields(), ruleAssocMos, false);
			});
		}
		
		public Integer getCompositeId() {
			return compositeId;
		}

		public Date getDate() {
			return date;
		}

		public MoList getCompoMos() {
			return compoMos;
		}

		public PortfolioComposition getPortfolioComposition() {
			return portfolioComposition;
		}

		public MoList getRuleMos() {
			return ruleMos;
		}

		public MoList getRuleAssocMos() {
			return ruleAssocMos;
		}
		
		/**
		 * The result is true when at least one rule or rule association MO was received. For
		 * example, a context built with composite MOs sends two empty rule lists, so the result is
		 * false.
		 */
		public boolean preview() {
			return ruleMos.isNotEmpty() || ruleAssocMos.isNotEmpty();
		}
		
	}

}
