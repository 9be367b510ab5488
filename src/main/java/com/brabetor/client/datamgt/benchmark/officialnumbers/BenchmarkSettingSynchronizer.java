/*
 * Brings a benchmark's group-param objects and group associations into line with a new list of
 * benchmark definitions. updateBenchmarkUdGroupParamMos first creates missing params, then reloads
 * the group hierarchy for the given segments into the shared set. It then deletes params whose
 * begin date matches no definition, and finally removes associations that conflict with the
 * definitions' index composition, re-applying weights when anything was removed. Every step reads
 * and writes the same MoSet, so the order of the steps matters.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BenchmarkSettingSynchronizer {
	
	private final MoSet moSet;
	private final BenchmarkSettingHandler benchmarkSettingHandler;
	/**
	 * Read from the handler once, at construction, so the handler's benchmark id must be set
	 * before initialise is called.
	 */
	private final Integer benchId;

	public static BenchmarkSettingSynchronizer initialise(BenchmarkSettingHandler benchmarkSettingHandler, MoSet moSet) {
		return new BenchmarkSettingSynchronizer(benchmarkSettingHandler, moSet);
	}
	
	private BenchmarkSettingSynchronizer(BenchmarkSettingHandler benchmarkSettingHandler, MoSet moSet) {
		this.benchmarkSettingHandler = benchmarkSettingHandler;
		this.benchId = this.benchmarkSettingHandler.getBenchmarkId();
		this.moSet = moSet;
	}
			
	
	public void updateBenchmarkUdGroupParamMos(List<ManagedObject> newBmkDefinitionMos, MoAccess moAccess, Set<Integer> segmentIds) {
		// This runs before the params are fetched, so the list below already includes the newly
		// created ones.
		createParamMos(newBmkDefinitionMos);
		List<ManagedObject> bmkParamMos = this.moSet.getAll(
				BenchmarkUdGroupParamType.INSTANCE,
				new MoFieldFilter(BenchmarkUdGroupParamType.BENCHMARK_ID,
						this.benchId));

		// Loads the hierarchy rows for every group in the given segments, joining hierarchy to
		// group on the group id.
		List<ManagedObject> hierarchyMos = moAccess
				.runQueries(moAccess
						.startQuery(
								UdHierarchyType.INSTANCE,
								Constraints
										.and(Constraints.in(
												UdGroupType.UD_SEGMENT_ID,
												segmentIds),
												Constraints.equal(
														UdHierarchyType.GROUP_ID,
														UdGroupType.ID)))
						.selectAll());
		// The group and hierarchy data in the set are replaced with the fresh query result, which
		// the ancestor checks made during association cleanup read.
		this.moSet.reset(new ObjectType[] { UdGroupType.INSTANCE, UdHierarchyType.INSTANCE },
				hierarchyMos);

		// This list was fetched before the deletions, so it still holds any params deleted here
		// when it is passed to the cleanup below.
		deleteParamMos(newBmkDefinitionMos, bmkParamMos);
		deleteAssocsWithIndexNotInComposition(newBmkDefinitionMos, bmkParamMos);
	}
	
	
	/**
	 * An association is removed, together with the cascade from its group, when its index is
	 * outside the composition and no ancestor carries an index, or when its index is inside the
	 * composition and an ancestor carries one. Example: with composition {5, 7}, an association to
	 * index 9 under an ancestor that holds an index is kept, while one to index 5 under the same
	 * ancestor is removed. An association with a null index counts as outside the composition.
	 */
	private void deleteAssocsWithIndexNotInComposition (List<ManagedObject> bmkDefinitionMos, List<ManagedObject> bmkParamMos) {
		boolean changeWeight = false;
		for (ManagedObject paramMo : bmkParamMos) {
			List<ManagedObject> assocMos = this.moSet.getAll(
					BenchmarkUdGroupAssocType.INSTANCE,
					new MoFieldFilter(BenchmarkUdGroupAssocType.PARAM_ID,
							paramMo.get(BenchmarkUdGroupParamType.PARAM_ID)));
			MoList benchmarkDefMosForParam = getBenchDefMos(bmkDefinitionMos, paramMo);
			Set<Integer> compositionIndexIds = MoUtils.getUniqueValues(benchmarkDefMosForParam, BenchmarkDefinitionType.ENTITY_ID);
			for (ManagedObject assocMo : assocMos) {
				Integer indexId = assocMo.get(BenchmarkUdGroupAssocType.INDEX_ID);
				Integer udGroupId = assocMo.get(BenchmarkUdGroupAssocType.UD_GROUP_ID);
				boolean hasFatherAssoc = checkIfAssocHasFatherAssoc(udGroupId, paramMo);
				if ((!compositionIndexIds.contains(indexId) && !hasFatherAssoc) ||
						(compositionIndexIds.contains(indexId) && hasFatherAssoc)) {
					AssignmentIndex.removeAssignedIndexesCascade(
							assocMo.get(BenchmarkUdGroupAssocType.UD_GROUP_ID),
							paramMo.get(BenchmarkUdGroupParamType.PARAM_ID),
							this.moSet);
					changeWeight = true;
				}
			}
		}
		// Weights are recomputed only when at least one association was removed.
		if (changeWeight) {
			updateWeightFromBenchDefMos(bmkDefinitionMos, bmkParamMos);
		}
	}

	/**
	 * Each remaining association takes the weighting of the first index definition that matches
	 * its param's date and benchmark and has the association's index as its entity. Associations
	 * with no matching definition keep their current weight.
	 */
	private void updateWeightFromBenchDefMos(List<ManagedObject> bmkDefinitionMos, List<ManagedObject> bmkParamMos) {
		for (ManagedObject paramMo : bmkParamMos) {
			List<ManagedObject> assocMos = this.moSet.getAll(
					BenchmarkUdGroupAssocType.INSTANCE,
					new MoFieldFilter(BenchmarkUdGroupAssocType.PARAM_ID,
							paramMo.get(BenchmarkUdGroupParamType.PARAM_ID)));
			MoList benchmarkDefMosForParam = getBenchDefMos(bmkDefinitionMos, paramMo);
			for (ManagedObject assocMo : assocMos) {
				MoList benchDefMos = benchmarkDefMosForParam.filter(BenchmarkDefinitionType.ENTITY_ID, assocMo.get(BenchmarkUdGroupAssocType.INDEX_ID));
				ManagedObject benchDefMo = benchDefMos.getFirstOrNull();
				if (benchDefMo != null) {
					this.moSet.update(assocMo.getKey(), BenchmarkUdGroupAssocType.WEIGHT, benchDefMo.get(BenchmarkDefinitionType.INDEX_WEIGHTING));
				}
			}
		}
		
	}

	/**
	 * Selects the definitions of entity type INDEX that share the param's begin date and benchmark
	 * id.
	 */
	private MoList getBenchDefMos(List<ManagedObject> bmkDefinitionMos,	ManagedObject paramMo) {
		return MoUtils.filter(bmkDefinitionMos, new AndFilter(
				new MoFieldFilter(BenchmarkDefinitionType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.INDEX)),
				new MoFieldFilter(BenchmarkDefinitionType.BEGIN_DATE, paramMo.get(BenchmarkUdGroupParamType.BEGIN_DATE)), 
				new MoFieldFilter(BenchmarkDefinitionType.BENCHMARK_ID, paramMo.get(BenchmarkUdGroupParamType.BENCHMARK_ID))));
	}

	/**
	 * Returns true as soon as any ancestor of the group, taken from hierarchy rows with a non-null
	 * ancestor id, has an association under the same param that carries a non-null index.
	 */
	private boolean checkIfAssocHasFatherAssoc(Integer udGroupId, ManagedObject paramMo) {
		MoList hierarchyMos = this.moSet.getAll(UdHierarchyType.INSTANCE, 
				new AndFilter(new IsNotNullFilter(UdHierarchyType.ANCESTOR_ID), 
							  new MoFieldFilter(UdHierarchyType.GROUP_ID, udGroupId)));
		boolean hasFatherAssoc = false;
		for (ManagedObject hierarchyMo : hierarchyMos) {
			MoList fatherAssocMos = this.moSet.getAll(
					BenchmarkUdGroupAssocType.INSTANCE,
					new AndFilter(
							new IsNotNullFilter(BenchmarkUdGroupAssocType.INDEX_ID),
							new MoFieldFilter(BenchmarkUdGroupAssocType.UD_GROUP_ID, hierarchyMo.get(UdHierarchyType.ANCESTOR_ID)), 
							new MoFieldFilter(BenchmarkUdGroupAssocType.PARAM_ID,paramMo.get(BenchmarkUdGroupParamType.PARAM_ID))));
			if (fatherAssocMos.isNotEmpty()) {
				hasFatherAssoc = true;
				break;
			}
		}
		return hasFatherAssoc;
	}
	
	/**
	 * A param whose begin date matches no definition of this benchmark is deleted, with its
	 * associations deleted first so that none is left referring to the removed param.
	 */
	private void deleteParamMos(List<ManagedObject> bmkDefinitionMos, List<ManagedObject> bmkParamMos) {
		for (ManagedObject paramMo : bmkParamMos) {
			Date beginDate = paramMo.get(BenchmarkUdGroupParamType.BEGIN_DATE);
			List<ManagedObject> benchDefMos = MoUtils.filter(bmkDefinitionMos,
					new AndFilter(new MoFieldFilter(
							BenchmarkDefinitionType.BENCHMARK_ID, this.benchId),
							new MoFieldFilter(
									BenchmarkDefinitionType.BEGIN_DATE,
									beginDate)));
			if (benchDefMos.isEmpty()) {
				MoSetUtils.deleteAllMos(BenchmarkUdGroupAssocType.INSTANCE,
						BenchmarkUdGroupAssocType.PARAM_ID, paramMo.getKey()
								.getValue(
										BenchmarkUdGroupParamType.PARAM_ID),
						this.moSet);
				this.moSet.delete(paramMo.getKey());
			}
		}
	}
	
	private void createParamMos(List<ManagedObject> bmkDefMos) {
		// Segments are taken from every group-param object in the set, whatever its benchmark, so
		// a segment gets new params only if it already has at least one.
		Set<Integer> udSegmentIds = new HashSet<Integer>(MoUtils.getValues(this.moSet.getAll(BenchmarkUdGroupParamType.INSTANCE), BenchmarkUdGroupParamType.UD_SEGMENT_ID));
		for (Integer udSegmentId : udSegmentIds) {
			List<ManagedObject> bmkDefMosWithoutUdGroupParam = new ArrayList<>();
			for (ManagedObject bmkDefMo : bmkDefMos) {
				if (!(this.moSet.hasObjects(BenchmarkUdGroupParamType.INSTANCE, new AndFilter(
						new MoFieldFilter(BenchmarkUdGroupParamType.BENCHMARK_ID, bmkDefMo.get(BenchmarkDefinitionType.BENCHMARK_ID)),
						new MoFieldFilter(BenchmarkUdGroupParamType.BEGIN_DATE, bmkDefMo.get(BenchmarkDefinitionType.BEGIN_DATE)),
						new MoFieldFilter(BenchmarkUdGroupParamType.UD_SEGMENT_ID, udSegmentId))))) {
					bmkDefMosWithoutUdGroupParam.add(bmkDefMo);
				}
			}
			// Passing false means no segment setting record and no warning; the handler still
			// skips dates that already have params and stamps its own benchmark id on each new
			// param.
			this.benchmarkSettingHandler.createParamMos(udSegmentId, bmkDefMosWithoutUdGroupParam, false);
		}
	}

}
