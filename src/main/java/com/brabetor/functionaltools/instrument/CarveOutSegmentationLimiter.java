/*
 * Decides whether an instrument falls into one of the segmentation groups carved out for a
 * portfolio and configuration. The constructor reads the carve-out rows for the context's
 * segmentation and collects their group ids. It also prepares a single-instrument accessor and a
 * segmentation engine whose results report into a shared factory. isAccepted resets that factory's
 * flag, runs one instrument through the engine over a one-element stream, and reads the flag back.
 * With no carve-out rows the limiter is disabled and accepts everything.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.Filter;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToSingleInstrument;
import com.brabetor.functionaltools.classification.loader.SegmentationLoader;
import com.brabetor.functionaltools.classification.loader.SegmentationLoaderService;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.segmentation.CarveOutType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepositoryBuilder;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.Set;

public class CarveOutSegmentationLimiter implements SegmentationLimiter {
	private final CarveOutContext carveOutContext;
	private final Set<Integer> acceptedGroupIds;
	private final FilteredAccessorToSingleInstrument filteredAccessor;
	private final SegmentationEngine segmentationEngine;
	private final LimiterSegmentableDataFactory segmentableDataFactory;

	CarveOutSegmentationLimiter(Integer portfId, Integer portfConfigId, CarveOutContext carveOutContext) {
		this.carveOutContext = carveOutContext;
		Integer segmentationId = carveOutContext.getSegmentationId();
		// Joins carve-out rows to user-defined groups so only groups of this segmentation count,
		// restricted to this exact portfolio and configuration.
		MoList carveOutMos = carveOutContext.getDb().getQueryBuilder(CarveOutType.INSTANCE, Constraints.and(
						Constraints.equal(CarveOutType.UD_GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentationId),
						Constraints.equal(CarveOutType.CONFIG_ID, portfConfigId), Constraints.equal(CarveOutType.PORTF_ID, portfId)))
				.selectAll().getQuery().executeAsMoList();
		// Duplicate group ids collapse into the set; an empty set disables the limiter.
		acceptedGroupIds = carveOutMos.getUniqueValues(CarveOutType.UD_GROUP_ID);
		DynamicTypologyRepository dynamicTypologyRepository = DynamicTypologyRepositoryBuilder.init(carveOutContext.getManagerProvider(),
				carveOutContext.getServicesRepository()).get();

		filteredAccessor = new FilteredAccessorToSingleInstrument(portfId, carveOutContext.getManagerProvider(),
				carveOutContext.getServicesRepository(), dynamicTypologyRepository, carveOutContext.getMessageHandler(),
				portfConfigId, false);
		SegmentationLoaderService segmentationLoaderService = carveOutContext.getServicesRepository().get(SegmentationLoaderService.class);
		SegmentationLoader defaultLoader = segmentationLoaderService
				.getDefaultLoader(carveOutContext.getSegmentationId());
		segmentationEngine = SegmentationEngine.initForInstrument(defaultLoader,
				carveOutContext.getServicesRepository().get(TypologyDescriptorManager.class));
		// The factory shares the accepted id set, and isAccepted reads its answer back from this
		// factory after each run.
		segmentableDataFactory = new LimiterSegmentableDataFactory(acceptedGroupIds);
		segmentationEngine.usedForSingleInstrument();
		segmentationEngine.initResultFactory(segmentableDataFactory);
	}



	@Override
	public boolean isEnabled() {
		return !acceptedGroupIds.isEmpty();
	}

	@Override
	public void close() {
		// Closing the limiter also closes the context passed to the constructor.
		carveOutContext.close();
	}

	@Override
	public boolean isAccepted(Integer instrId, Date date, Integer entityId, Integer entityTypeId) {
		if(acceptedGroupIds.isEmpty()) {
			return true;
		}
		// Reset before each run because the factory is reused across calls; without it an
		// acceptance from an earlier instrument would carry over to this one.
		segmentableDataFactory.isAccepted = false;
		try {
			filteredAccessor.processInstrument(instrId, date, entityId, entityTypeId);
			// LimiterMoStream yields a single step, so the engine runs once, against the
			// instrument that processInstrument has just loaded into the accessor.
			segmentationEngine.apply(new LimiterMoStream(), filteredAccessor, SegmentedInfo.NULL, date);
		} catch (InvalidDataException e) {
			// Invalid data is logged over the context's period rather than thrown, and the flag
			// keeps its value: false unless a result was applied before the failure.
			carveOutContext.getMessageHandler().log(e.getFunctionalMessage(), carveOutContext.getBeginDate(), carveOutContext.getEndDate());
		}
		return segmentableDataFactory.isAccepted();
	}

	public interface CarveOutContext extends AutoCloseable {

		Integer getSegmentationId();

		Date getBeginDate();

		Date getEndDate();

		TechnicalMessageHandler getMessageHandler();

		Db getDb();

		ManagerProvider getManagerProvider();

		ServicesRepository getServicesRepository();

		@Override
		void close();
	}

	/**
	 * next() returns true once and false afterwards, so each run needs a new instance.
	 */
	private static class LimiterMoStream implements MoStream {
		private boolean hasNext;

		private LimiterMoStream() {
			hasNext = true;
		}

		@Override
		public boolean next() {
			if (hasNext) {
				hasNext = false;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void close() {
			// le flux ne contient qu'un élément.
		}
	}

	/**
	 * Builds results that ignore the tree structure: addChild does nothing, and each apply
	 * overwrites the shared flag, so the outcome is set by the last node applied.
	 */
	private static class LimiterSegmentableDataFactory implements SegmentableDataFactory {
		private boolean isAccepted = false;
		private final Set<Integer> acceptedGroupIds;

		private LimiterSegmentableDataFactory(Set<Integer> acceptedUdGroupMos) {
			this.acceptedGroupIds = acceptedUdGroupMos;
		}

		@Override
		public SegmentationResult create(ManagedObject udGroupMo, Filter nodeFilter) {
			// The group id is read once, when the result is created, and captured by the anonymous
			// result.
			Integer udGroupId = udGroupMo.get(UdGroupType.ID);
			return new SegmentationResult() {
				@Override
				public void apply(boolean isLeaf) {
					// Overwrites rather than accumulates: if an accepted group's node is applied
					// and then a rejected one, the flag ends false.
					isAccepted = acceptedGroupIds.contains(udGroupId);
				}

				@Override
				public void addChild(SegmentationResult child) {

				}
			};
		}

		public boolean isAccepted() {
			return isAccepted;
		}
	}

}
