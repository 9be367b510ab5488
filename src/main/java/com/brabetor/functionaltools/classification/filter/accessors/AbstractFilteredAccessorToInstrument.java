/*
 * Builds Integer typology accessors for an instrument whose id, date, portfolio and index come
 * from subclass getters, which are read again on every get. get wraps an inner accessor in an
 * override layer that asks the overridden classification manager first and uses the inner accessor
 * only when no override is found. The inner accessor is chosen per typology description id and
 * kept in a map for reuse. It reads a free indicator, runs a dynamic algorithm from the typology
 * repository, or reads a field of the instrument or its extended attributes.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.CompositeIndexManager;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.services.TypogenForFreeIndicatorManager;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.segmentation.dynamic.DynamicFreeIndicatorTypologyAccessorImpl;
import com.brabetor.segmentation.dynamic.DynamicTypologyAccessor;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractFilteredAccessorToInstrument implements FilteredAccessor {
	private final static Log LOG = LogFactory.getLog(AbstractFilteredAccessorToInstrument.class);

	/**
	 * Parent portfolio given to the override lookup and, when not null, loaded for free indicator
	 * typologies.
	 */
	protected final Integer fatherPortfId;
	final ManagerProvider managerProvider;
	final ServicesRepository servicesRepository;

	public abstract Integer getInstrId();

	public abstract java.util.Date getDate();

	public abstract Integer getPortfolioId();

	public abstract Integer getIndexId();

	/**
	 * Passed to field-read accessors; when true they memoise values per instrument id.
	 */
	private final boolean useCache;
	/**
	 * Inner accessors keyed by typology description id for the life of this object; a non free
	 * indicator key keeps its first accessor even if later calls pass another field or typogen
	 * type id.
	 */
	private final Map<Integer, Accessor<Integer>> typoDescrKeyToLinkAccessor = new HashMap<>();
	private final DynamicTypologyRepository dynamicTypologyRepository;
	private final Integer configId;
	/**
	 * TechnicalMessageHandler.NULL selects the optimized override lookup; any other handler is
	 * handed to the full lookup.
	 */
	private final TechnicalMessageHandler messageHandler;
	private final TypogenForFreeIndicatorManager typogenForFreeIndicatorManager;

	/**
	 * 
	 * @param managerProvider
	 *            Provider on all the managers used
	 * @param useCache
	 *            Some methods call several time typoDescId through the same
	 *            instrId
	 */
	protected AbstractFilteredAccessorToInstrument(final ManagerProvider managerProvider, final ServicesRepository servicesRepository, final boolean useCache,
			final DynamicTypologyRepository dynamicTypologyRepository, final Integer fatherPortfId, final Integer configId,
			final TechnicalMessageHandler messageHandler) {
		this.managerProvider = managerProvider;
		this.servicesRepository = servicesRepository;
		this.useCache = useCache;
		this.dynamicTypologyRepository = dynamicTypologyRepository;
		this.fatherPortfId = fatherPortfId;
		this.configId = configId;
		this.messageHandler = messageHandler;
		// Resolved once at construction and reused by every get call.
		this.typogenForFreeIndicatorManager = this.servicesRepository.get(TypogenForFreeIndicatorManager.class);
	}

	@Override
	public Accessor<Integer> get(final Integer typoDescId, final Field field, final Integer typogenTypeId) {
		// A new override wrapper is made per call, but the inner accessor it wraps may be shared
		// with earlier calls for the same typoDescId.
		return new OverridenAccessor(getInternalAccessor(typoDescId, field, typogenTypeId), typoDescId, this.fatherPortfId);
	}

	private Accessor<Integer> getInternalAccessor(final Integer typoDescId, final Field field, final Integer typogenTypeId) {
		// Free indicator descriptions are checked first and never reach the dynamic algorithm
		// lookup.
		if (this.typogenForFreeIndicatorManager.isFreeIndicatorTypoDescr(typoDescId)) {
			return getFreeIndicatorAccessor(typoDescId, typogenTypeId);
		} else {
			Accessor<Integer> linkAccessor = this.typoDescrKeyToLinkAccessor.get(typoDescId);
			if (linkAccessor != null) {
				return linkAccessor;
			}
			// A dynamic algorithm registered for this description and field takes priority over a
			// plain field read.
			final DynamicTypologyAccessor dynamicTypologyAccessor = this.dynamicTypologyRepository.findDynamicAlgo(typoDescId, field);
			if (dynamicTypologyAccessor != null) {
				linkAccessor = new DynTypoLinkAccessor(dynamicTypologyAccessor);
			} else {
				linkAccessor = new InstrumentTypologyLinkAccessor(field, this.useCache, typogenTypeId);
			}
			this.typoDescrKeyToLinkAccessor.put(typoDescId, linkAccessor);
			return linkAccessor;
		}
	}

	private Accessor<Integer> getFreeIndicatorAccessor(final Integer typoDescId, final Integer typoTypeId) {
		// The cast relies on free indicator ids being routed only here by getInternalAccessor, so
		// their map entries are always of this type.
		FreeIndicatorTypologyLinkAccessor freeIndicatorTypologyLinkAccessor = (FreeIndicatorTypologyLinkAccessor) this.typoDescrKeyToLinkAccessor
				.get(typoDescId);
		if (freeIndicatorTypologyLinkAccessor == null) {
			freeIndicatorTypologyLinkAccessor = new FreeIndicatorTypologyLinkAccessor(typoDescId, this.dynamicTypologyRepository.getDynamicFreeIndicatorTypologyFactory());
			this.typoDescrKeyToLinkAccessor.put(typoDescId, freeIndicatorTypologyLinkAccessor);
		}

		// Updated on every call, so all wrappers sharing this cached accessor read with the
		// typogen type id of the latest call.
		freeIndicatorTypologyLinkAccessor.setValue(typoDescId, typoTypeId);
		return freeIndicatorTypologyLinkAccessor;
	}

	@Override
	public Accessor<Integer> getEntityIdAccessor() {
		// Reads the instrument id lazily, so the accessor follows the subclass as it moves to
		// another instrument.
		return this::getInstrId;
	}

	protected InstrumentManager getInstrumentManager() {
		return this.managerProvider.getInstrumentManager();
	}

	/**
	 * Computes a free indicator typology id with the repository's free indicator factory, for the
	 * current instrument and date, the father portfolio when set, and no index.
	 */
	private class FreeIndicatorTypologyLinkAccessor implements Accessor<Integer> {
		private Integer typoDescId;
		private Integer typogenTypeId;
		private final DynamicFreeIndicatorTypologyAccessorImpl dynamicFreeIndicatorTypologyAccessor;

		private FreeIndicatorTypologyLinkAccessor(final Integer typoDescId,
				final DynamicFreeIndicatorTypologyAccessorImpl dynamicFreeIndicatorTypologyAccessor) {
			super();
			this.typoDescId = typoDescId;
			this.dynamicFreeIndicatorTypologyAccessor = dynamicFreeIndicatorTypologyAccessor;
		}

		@Override
		public Integer get() {
			final java.util.Date date = getDate();
			final InstrumentManager instrumentManager = AbstractFilteredAccessorToInstrument.this.managerProvider.getInstrumentManager();
			final ManagedObject instrMo = instrumentManager.get(getInstrId());
			final InstrumentTypogenManager instrumentTypogenManager = instrumentManager.getTypogenManager();
			ManagedObject portfMo = null;
			if (AbstractFilteredAccessorToInstrument.this.fatherPortfId != null) {
				portfMo = AbstractFilteredAccessorToInstrument.this.servicesRepository.get(PortfolioManager.class).getPortfolio(AbstractFilteredAccessorToInstrument.this.fatherPortfId);
			}
			// The factory is given this accessor's ids right before computing.
			this.dynamicFreeIndicatorTypologyAccessor.setTypogenTypeId(this.typoDescId, this.typogenTypeId);
			return this.dynamicFreeIndicatorTypologyAccessor.getTypoId(date, instrMo, portfMo, AbstractFilteredAccessorToInstrument.this.configId, null, instrumentTypogenManager);
		}

		public void setValue(final Integer typoDescId, final Integer typogenTypeId) {
			this.typoDescId = typoDescId;
			this.typogenTypeId = typogenTypeId;
		}
	}

	/**
	 * Reads the typology link value from a field of the current instrument, optionally memoised.
	 */
	private class InstrumentTypologyLinkAccessor implements Accessor<Integer> {

		private final Field field;
		private final Integer typogenTypeId;
		private final boolean useCache;
		/**
		 * Keyed only by instrument id and never cleared, so the value from the first read is kept
		 * even if getDate later changes.
		 */
		private final Map<Integer, Object> fieldValueByInstrId = new HashMap<>();
		private Integer previousId = null;
		private Object fieldValue = null;

		private InstrumentTypologyLinkAccessor(final Field field, final boolean useCache, final Integer typogenTypeId) {
			this.useCache = useCache;
			this.field = field;
			this.typogenTypeId = typogenTypeId;
		}

		@Override
		public Integer get() {
			final Integer instrumentId = getInstrId();
			if (!this.useCache) {
				return (Integer) getFieldValue(instrumentId);
			}
			if (!instrumentId.equals(this.previousId)) {
				this.previousId = instrumentId;
				// computeIfAbsent stores no mapping for a null result, so a null value is
				// recomputed whenever this instrument comes back after another.
				this.fieldValue = this.fieldValueByInstrId.computeIfAbsent(instrumentId, k -> getFieldValue(instrumentId));

			}
			return (Integer) this.fieldValue;
		}

		private Object getFieldValue(final Integer instrumentId) {
			final InstrumentManager instrumentManager = AbstractFilteredAccessorToInstrument.this.managerProvider.getInstrumentManager();
			// Without a field, the value is the instrument's free link value for this typogen type
			// id at the current date.
			if (this.field == null) {
				// Free indicator value
				return instrumentManager.getTypogenManager().getFreeLinkValue(instrumentId, this.typogenTypeId, getDate(), instrumentManager.get(instrumentId));
			} else if (this.field.getObjectType().equals(ATTRInstrumentType.INSTANCE)) {
				// Instrument-type fields come from the instrument object; extended-type fields
				// come from the extended attribute object, which may be absent.
				final ManagedObject instrMo = instrumentManager.get(instrumentId);
				return instrMo.get(this.field);
			} else if (this.field.getObjectType().equals(ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE))) {
				final ManagedObject extAttrInstrMo = instrumentManager.getExtAttrInstrument(instrumentId);
				if (extAttrInstrMo != null) {
					return extAttrInstrMo.get(this.field);
				}
			}
			// Any other object type, or a missing extended attribute object, yields null.
			return null;
		}
	}

	/**
	 * Delegates to a dynamic typology algorithm with the date, instrument, portfolio, index,
	 * config id and typogen manager.
	 */
	private class DynTypoLinkAccessor implements Accessor<Integer> {

		private final DynamicTypologyAccessor factory;

		private DynTypoLinkAccessor(final DynamicTypologyAccessor factory) {
			this.factory = factory;
		}

		@Override
		public Integer get() {

			final java.util.Date date = getDate();
			// Portfolio and index are loaded per call and are null when their id is null or the
			// lookup throws InvalidDataException.
			final ManagedObject ptfMo = getPortfolioMo();
			final ManagedObject indexMo = getIndexMo();
			final InstrumentManager instrumentManager = AbstractFilteredAccessorToInstrument.this.managerProvider.getInstrumentManager();
			final ManagedObject instrMo = instrumentManager.get(getInstrId());

			final InstrumentTypogenManager instrumentTypogenManager = instrumentManager.getTypogenManager();

			return this.factory.getTypoId(date, instrMo, ptfMo, AbstractFilteredAccessorToInstrument.this.configId, indexMo, instrumentTypogenManager);
		}

		private ManagedObject getPortfolioMo() {
			final Integer portfolioId = getPortfolioId();
			if (portfolioId == null) {
				return null;
			}
			try {
				// Uses the date-aware portfolio lookup, unlike the free indicator accessor, which
				// loads the father portfolio without a date.
				return AbstractFilteredAccessorToInstrument.this.servicesRepository.get(PortfolioManager.class).getPortfolio(portfolioId, getDate());
			} catch (final InvalidDataException e) {
				LOG.error("Can't find portfolio with ID=" + portfolioId, e);
				return null;
			}
		}

		private ManagedObject getIndexMo() {
			final Integer compositeIndexId = getIndexId();
			if (compositeIndexId == null) {
				return null;
			}
			try {
				return AbstractFilteredAccessorToInstrument.this.servicesRepository.get(CompositeIndexManager.class).getCompositeIndex(compositeIndexId);
			} catch (final InvalidDataException e) {
				LOG.error("Can't find Index with ID=" + compositeIndexId, e);
				return null;
			}
		}
	}

	private class OverridenAccessor implements Accessor<Integer> {

		private final Accessor<Integer> internalAccessor;
		private final Integer typoDescId;
		private final Integer fatherPortfId;

		private OverridenAccessor(final Accessor<Integer> internalAccessor, final Integer typoDescId, final Integer fatherPortfId) {
			this.internalAccessor = internalAccessor;
			this.typoDescId = typoDescId;
			this.fatherPortfId = fatherPortfId;
		}

		@Override
		public Integer get() {
			Object overridenValue;
			if (AbstractFilteredAccessorToInstrument.this.messageHandler.equals(TechnicalMessageHandler.NULL)) {
				overridenValue = AbstractFilteredAccessorToInstrument.this.managerProvider.getInstrumentManager()
						.getOverridenClassificationManager()
						.getOverridenValueWithConstraintOptimize(this.fatherPortfId, getPortfolioId(), getInstrId(), getDate(), this.typoDescId);
			} else {
				overridenValue = AbstractFilteredAccessorToInstrument.this.managerProvider.getInstrumentManager()
						.getOverridenClassificationManager()
						.getOverridenValue(this.fatherPortfId, getPortfolioId(), getInstrId(), getDate(), this.typoDescId, AbstractFilteredAccessorToInstrument.this.messageHandler);
			}
			// null means no override, so the inner accessor decides; a non-null value is cast to
			// Integer.
			if (overridenValue != null) {
				return (Integer) overridenValue;
			}
			return this.internalAccessor.get();
		}
	}
}
