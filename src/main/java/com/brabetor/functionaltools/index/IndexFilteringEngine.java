/*
 * Computes the constituents of a filtered composite index for one date. The constructor reads the
 * index's underlying index and its optional in and ex segment ids, and builds a segmentation
 * engine for each segment present. filter streams the underlying index's weightings and keeps the
 * lines chosen by the in segmentation, or every line when there is none. When there is an ex
 * segment, it then reruns the stream restricted to the instruments kept so far. updateWeights
 * finally divides each weight by the total and clears the excluded fields. The static filterIndex
 * methods build a one-shot engine, run it and return either the MOs or entities built from them.
 */
package com.brabetor.functionaltools.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.IndexWeightings;
import com.brabetor.model.drim.IndexWeightingsPK;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides a way to compute a composite index weightings
 * From parent index, in and ex segment weightings and filters<br/>
 * Provide the list of IndexWeighting MOs corresponding to composite 
 * Example: From filtered Index -> Underlying index -> weightings
 * 
 */
public class IndexFilteringEngine {

	private final Db db; 
	private final ManagerProvider managerProvider;
	private final ServicesRepository servicesRepository;

	/**
	 * Index whose weightings for the date feed both segmentation passes; the filtered index itself
	 * has no weightings read here.
	 */
	private final Integer underlyingIndexId;
	/**
	 * Stays null when the filtered index has no in segment; filter then keeps every underlying
	 * line instead of segmenting.
	 */
	private SegmentationEngine inSegmentationEngine = null;
	/**
	 * Stays null when there is no ex segment; filter then skips the second pass.
	 */
	private SegmentationEngine exSegmentationEngine = null;
	/**
	 * Result factory handed to both engines before apply; it returns SegmentationResult.NULL for
	 * every group, so the kept lines come from the InInfo and ExInfo collectors.
	 */
	private final SegmentableDataFactory factory;

	/**
	 * Returns the normalised weighting MOs as produced by filter; IndexWeightingsMoStream relabels
	 * their INDEX_ID with the composite index's id.
	 */
	public static List<ManagedObject> filterIndex(Integer filteredIndexId, Date date,ManagerProvider managerProvider, Db db, ServicesRepository servicesRepository) {
		return new IndexFilteringEngine(filteredIndexId, managerProvider, db, servicesRepository).filter(date);
	}	
	
	/**
	 * Filters the index and converts the resulting MOs into IndexWeightings entities
	 */
	public static List<IndexWeightings> filterIndex(CompositeIndex index, Date date, ManagerProvider managerProvider, Db db, ServicesRepository servicesRepository) {
		// Runs the same pipeline keyed by the entity's id, then builds one IndexWeightings entity
		// per MO.
		List<ManagedObject> result = new IndexFilteringEngine(index.getId(), managerProvider, db, servicesRepository).filter(date);
		List<IndexWeightings> hibernateResult = new ArrayList<IndexWeightings>();
		for (ManagedObject idxwMo : result){
			IndexWeightings iw = new IndexWeightings();
			// The key takes the composite index id and the requested date, not the MO's own index
			// and date, so the entities are stored under the filtered index; the instrument id
			// comes from the MO.
			IndexWeightingsPK pk = new IndexWeightingsPK(index.getId(), date, idxwMo.get(IndexWeightingsType.INSTRUMENT_ID));
			iw.setPk(pk);
			iw.setIdxwCE(idxwMo.get(IndexWeightingsType.IDXW_CE));
			iw.setIdxwSplitCE(idxwMo.get(IndexWeightingsType.IDXW_SPLIT_CE));
			iw.setIdxwPrice(idxwMo.get(IndexWeightingsType.IDXW_PRICE));
			iw.setIdxwAccruedInterest(idxwMo.get(IndexWeightingsType.IDXW_ACCRUED_INTEREST));
			iw.setIdxwInstrWeight(idxwMo.get(IndexWeightingsType.IDXW_INSTR_WEIGHT));
			iw.setIdxwFxRate(idxwMo.get(IndexWeightingsType.IDXW_FX_RATE));
			
			hibernateResult.add(iw);			
		}

		return hibernateResult;
	}

	private IndexFilteringEngine(Integer filteredIndexId, ManagerProvider managerProvider, Db db, ServicesRepository servicesRepository) {
		this.db = db;
		this.managerProvider = managerProvider;	
		this.servicesRepository = servicesRepository;

		// Only the underlying index and the two segment ids are selected, so filteredIndex carries
		// no other columns.
		ManagedObject filteredIndex = db
				.getQueryBuilder(CompositeIndexType.INSTANCE, Constraints.equal(CompositeIndexType.ID, filteredIndexId))
				.select(CompositeIndexType.UNDERLYING_INDEX_ID)
				.select(CompositeIndexType.UD_SEGMENT_EX_ID)
				.select(CompositeIndexType.UD_SEGMENT_IN_ID)
				.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

		underlyingIndexId = filteredIndex.get(CompositeIndexType.UNDERLYING_INDEX_ID);
		
		Integer inSegmentId = filteredIndex.get(CompositeIndexType.UD_SEGMENT_IN_ID);
		
		TypologyDescriptorManager typologyDescriptorManager = servicesRepository.get(TypologyDescriptorManager.class);
		
		if (inSegmentId != null){
			inSegmentationEngine = SegmentationEngine.initForInstrument(new DefaultSegmentationLoader(inSegmentId, db), typologyDescriptorManager);
		}
		
		Integer exSegmentId = filteredIndex.get(CompositeIndexType.UD_SEGMENT_EX_ID);
		if (exSegmentId != null) {
			exSegmentationEngine = SegmentationEngine.initForInstrument(new DefaultSegmentationLoader(exSegmentId, db), typologyDescriptorManager);
		}
		
		// The lambda ignores both arguments.
		this.factory = (udGroupMo,nodeFilter) -> SegmentationResult.NULL;
	}

	private List<ManagedObject> filter(Date date) {		
		// The try-with-resources closes the weightings stream on every exit, including when a
		// segmentation pass throws.
		try (FilteredIndexMoStream indexWeightinsStream = new FilteredIndexMoStream(underlyingIndexId, date, db)) {
			// One accessor wraps the stream and is shared by the in pass, the ex pass and both
			// info collectors.
			FilteredIndexAccessorToInstrument filteredAccessor = new FilteredIndexAccessorToInstrument(indexWeightinsStream, managerProvider, servicesRepository);

			List<ManagedObject> inResults;
			if (inSegmentationEngine != null) {
				inSegmentationEngine.initResultFactory(factory);
				FilteredIndexSegmentedInfo.InInfo segmentedInfo = new FilteredIndexSegmentedInfo.InInfo(filteredAccessor);
				inSegmentationEngine.apply(indexWeightinsStream, filteredAccessor, segmentedInfo, date);

				inResults = segmentedInfo.getSegmentedResults();
			} else {
				//no in segmentation, all lines from underlying index
				inResults = indexWeightinsStream.getAllIndexWeightings();
			}
			
			// Without any in result there is nothing to restrict the ex pass to, so it is skipped
			// and the empty list goes straight to updateWeights.
			if (exSegmentationEngine != null && !inResults.isEmpty()){
				exSegmentationEngine.initResultFactory(factory);
				
				// Ids kept by the in pass; an instrument present on several lines is stored once.
				Set<Integer> authorisedInstrIds = new HashSet<>();
				for (ManagedObject mo : inResults){
					authorisedInstrIds.add(mo.get(IndexWeightingsType.INSTRUMENT_ID));
				}
				
				// The earlier pass has read the stream, so it is rewound before the second pass
				// and limited to the authorised ids, so the ex segmentation only sees instruments
				// that passed the in stage.
				indexWeightinsStream.reset();
				indexWeightinsStream.setAuthorisedInstrIds(authorisedInstrIds);
								
				FilteredIndexSegmentedInfo.ExInfo segmentedInfo = new FilteredIndexSegmentedInfo.ExInfo(filteredAccessor);
				exSegmentationEngine.apply(indexWeightinsStream, filteredAccessor, segmentedInfo, date);
				return updateWeights(segmentedInfo.getSegmentedResults());
			} else {
				return updateWeights(inResults);
			}
		}
	}
	
	/**
	 * Rescales weights so they are shares of the kept total. For example, kept weights 2, 3 and 5
	 * sum to 10 and become 0.2, 0.3 and 0.5. If the sum is null, NaN or zero, an empty list is
	 * returned and every line is dropped. The input MOs are cloned, not modified.
	 */
	private List<ManagedObject> updateWeights(List<ManagedObject> indexWeightingsMos) {
		Double sum = MoUtils.sumValues(indexWeightingsMos, IndexWeightingsType.IDXW_INSTR_WEIGHT);
		List<ManagedObject> updatedIndexWeightingsMos = new ArrayList<>();
		if (DoubleUtils.isNaNOrNullOrZero(sum)){
			return updatedIndexWeightingsMos;
		}

		for(ManagedObject indexWeightingMo : indexWeightingsMos) {
			Double oldWeight = indexWeightingMo.get(IndexWeightingsType.IDXW_INSTR_WEIGHT);
			Double newWeight = DoubleUtils.divide(oldWeight, sum);
			ManagedObjectBuilder builder = indexWeightingMo.cloneBuilder().set(IndexWeightingsType.IDXW_INSTR_WEIGHT, newWeight);

			// Each fields listed for index filtering is blanked on the copy, so results carry no
			// values for them.
			for(Field<?> field : IndexWeightingsType.getExcludedFieldsForIndexFiltering()) {
				builder.set(field, null);
			}
			updatedIndexWeightingsMos.add(builder.getMo());
		}
		return updatedIndexWeightingsMos;
	}
}
