/*
 * Finds the curve id for one instrument by running a segmentation over that instrument alone. The
 * constructor builds or accepts a segmentation loader, prepares the engine for single-instrument
 * use, and connects it to a result factory that maps user-defined groups to curve ids. It also
 * sets up an accessor bound to the portfolio and bindlist. Each getCreditCurveId call reuses the
 * same factory and accessor: it clears the factory, loads the instrument into the accessor, runs
 * the engine once, then reads the curve id the factory captured.
 */
package com.brabetor.functionaltools.yieldcurve;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToSingleInstrument;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public class CreditCurveRetriever {

	private final Integer portfId;
	private final SegmentationEngine segmentationEngine;
	private final ResultSegmentableDataFactory segmentableDataFactory;
	private final FilteredAccessorToSingleInstrument filteredAccessor;

	public CreditCurveRetriever(Integer portfId, Integer bindlistId, Integer segmId, ManagerProvider managerProvider, DynamicTypologyRepository calibrator,
			TechnicalMessageHandler msgHandler, Db db, ServicesRepository servicesRepo) {
		this(portfId, bindlistId, segmId, managerProvider, calibrator, msgHandler, db, servicesRepo, null);
	}

	public CreditCurveRetriever(Integer portfId, Integer bindlistId, Integer segmId, ManagerProvider managerProvider, DynamicTypologyRepository calibrator,
			TechnicalMessageHandler msgHandler, Db db, ServicesRepository servicesRepo, DefaultSegmentationLoader externalDefaultSegmentationLoader) {
		this.portfId = portfId;

		// An externally supplied loader is used as given and not loaded again here; only a loader
		// created locally for segmId gets its load call.
		DefaultSegmentationLoader defaultSegmentationLoader = externalDefaultSegmentationLoader;
		if (defaultSegmentationLoader == null) {
			defaultSegmentationLoader = new DefaultSegmentationLoader(segmId, db);
			defaultSegmentationLoader.load();
		}

		TypologyDescriptorManager typoDescManager = servicesRepo.get(TypologyDescriptorManager.class);
		this.segmentationEngine = SegmentationEngine.initForInstrument(defaultSegmentationLoader, typoDescManager);
		this.segmentationEngine.usedForSingleInstrument();

		segmentableDataFactory = new ResultSegmentableDataFactory(db, segmId);

		filteredAccessor = new FilteredAccessorToSingleInstrument(portfId, managerProvider, servicesRepo, calibrator, msgHandler, bindlistId, true);
		// The factory is registered after the engine is set up, so every group the engine matches
		// goes through ResultSegmentableDataFactory.create.
		segmentationEngine.initResultFactory(segmentableDataFactory);
	}

	public Integer getCreditCurveId(Integer instrId, Date valuationDate) {
		// Clearing first stops the previous instrument's curve from being returned when no group
		// with a curve matches this one; in that case the result is null.
		segmentableDataFactory.reset();
		filteredAccessor.processInstrument(instrId, valuationDate, portfId, 1);
		// The one-element stream makes the engine do exactly one pass, which matches the single
		// instrument just loaded into the accessor.
		segmentationEngine.apply(new OneObjectMoStream(), filteredAccessor, SegmentedInfo.NULL, valuationDate);
		return segmentableDataFactory.getCurveId();
	}
}
