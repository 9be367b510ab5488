/*
 * Supplies the indicator row for the free-indicator accessor hierarchy from optimized managers
 * obtained once, at construction, from an IndicatorManagers bundle. The object type of the
 * requested indicator field selects one of four managers, and the row is read for the instrument
 * at the lag of the indicator type. Object types that none of the managers handle yield null.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.instrument.IndicatorManagerFactory;
import com.brabetor.functionaltools.instrument.IndicatorOptimizedManager;
import com.brabetor.functionaltools.instrument.InstrumentFreeIndicatorOptimizedManager;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundClassManager;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.Date;

public class DynamicFreeIndicatorTypologyAcccessorUsingOptimizedManager extends
		DynamicFreeIndicatorTypologyAccessorImpl {

	private final IndicatorOptimizedManager keyRatesOptimizedManager;
	private final IndicatorOptimizedManager quoteOptimizedManager;
	private final IndicatorOptimizedManager instrIndicatorOptimizedManager;
	private final InstrumentFreeIndicatorOptimizedManager instrFreeIndicatorOptimizedManager;

	public DynamicFreeIndicatorTypologyAcccessorUsingOptimizedManager(
			FreeTypoBoundClassManager freeTypoBoundClassManager,
			IndicatorManagerFactory.IndicatorManagers indicatorManagers,
			ManagerProvider managerProvider, ServicesRepository servicesRepository) {

		// The superclass receives the bound-class manager, the provider and the repository, and
		// the four indicator managers are kept here.
		super(freeTypoBoundClassManager, managerProvider, servicesRepository);

		this.keyRatesOptimizedManager = indicatorManagers
				.getKeyRateOptimizedManager();
		this.quoteOptimizedManager = indicatorManagers
				.getQuoteOptimizedManager();
		this.instrIndicatorOptimizedManager = indicatorManagers
				.getInstrIndicatorOptimizedManager();
		this.instrFreeIndicatorOptimizedManager = indicatorManagers
				.getInstrFreeIndicatorOptimizedManager();

	}

	/**
	 * ptfMo, configId and currentDate are not read here. Each lookup is keyed by instrument and
	 * lag, and for the first three managers by the field as well.
	 */
	@Override
	public ManagedObject getIndicatorMo(ManagedObject ptfMo,
			Integer configId, Date currentDate, Integer instrId,
			DoubleField field, ManagedObject indicatorTypeMo) {

		ObjectType objectType = field.getObjectType();

		// The lag comes from the indicator type and is passed through unchanged, including when it
		// is null.
		Integer lag = indicatorTypeMo.get(TIndicatorTypeType.LAG);

		if (KeyRatesType.INSTANCE.equals(objectType)) {

			return keyRatesOptimizedManager.get(field, instrId, lag);

		} else if (QuoteType.INSTANCE.equals(objectType)) {

			return quoteOptimizedManager.get(field, instrId, lag);

		} else if (InstrumentIndicatorsType.INSTANCE.equals(objectType)) {

			return instrIndicatorOptimizedManager.get(field, instrId, lag);

		} else if (InstrFreeIndicatorsType.INSTANCE.equals(objectType)) {

			// Free indicators are looked up by indicator type id rather than by field, so several
			// free indicator types can share one value field.
			Integer indicatorTypeId = indicatorTypeMo
					.get(TIndicatorTypeType.ID);

			return instrFreeIndicatorOptimizedManager.get(
					instrId, indicatorTypeId, lag);

		}

		// In the abstract getTypoId shown, a null row leads to the instrument's stored free-link
		// value.
		return null;
	}
}
