/*
 * Finds the child rows of a result row while a tree of segmented results is walked, acting as the
 * functor a hierarchy manager builder calls back. On first use getChildren indexes the MoSet,
 * mapping each ancestor group id to its child group ids and each group id to the result rows in
 * it. It then adds child bucket rows first and instrument leaf rows second. The bucket step
 * records combined funds, meaning a bucket row with per-portfolio bucket rows beneath it, in
 * fields that the leaf step and later calls read. For that reason parents must be expanded before
 * their children, and clearCache must run before another MoSet is used.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SegmentableResultHierarchy implements HierarchyManagerBuilder.HierarchyBasedFunctor {

	private final SegmentableResult attrResult;
	private final ObjectType resultObjectType;
	/**
	 * Maps a bucket row to the bucket rows shown beneath it as parts of a combined fund; a key
	 * here also means the row was already expanded, so later calls return the stored parts
	 * directly.
	 */
	private final MultiValuesHashMap<ManagedObject, ManagedObject> combinedFundBreakingPoint = new MultiValuesHashMap<ManagedObject, ManagedObject>();
	/**
	 * Rows registered as combined fund parts, answered by isToBeRenamed; only clearNames empties
	 * it.
	 */
	private final Set<ManagedObject> toBeRenamedResult = new HashSet<ManagedObject>();
	/**
	 * Group ids whose leaves were narrowed to one child portfolio; head stock expansion later
	 * applies the same narrowing in those groups.
	 */
	private final Set<Integer> udGroupWithChildPtfIds = new HashSet<Integer>();
	/**
	 * May be null, in which case leaves are neither excluded nor matched by head stock.
	 */
	private final LinkField headStockIdField;

	private boolean exportInstruments = true;
	private MultiValuesHashMap<Integer, Integer> childrenBucketIdsByFatherId = null;
	private MultiValuesHashMap<Integer, ManagedObject> childrenResultIdsByFatherId = null;

	public SegmentableResultHierarchy(SegmentableResult attrResult) {
		this.attrResult = attrResult;
		this.resultObjectType = attrResult.getObjectType();
		this.headStockIdField = attrResult.getHeadStockIdField();
	}

	/**
	 * Returns the children with duplicates removed and in no set order, since they are gathered in
	 * a HashSet. The indexes come from moSet only on the first call, so a later call with a
	 * different moSet keeps the old rows until clearCache runs.
	 */
	@SuppressWarnings("unchecked")
	public List<ManagedObject> getChildren(ManagedObject parentResult, MoSet moSet) {
		if (childrenBucketIdsByFatherId == null || childrenResultIdsByFatherId == null) {
			childrenBucketIdsByFatherId = new MultiValuesHashMap<Integer, Integer>();
			MoList hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE);
			for (ManagedObject hierarchyMo : hierarchyMos) {
				// Example: ancestor 10 with hierarchy rows for groups 11 and 12 gives 10 -> [11,
				// 12].
				childrenBucketIdsByFatherId.add(hierarchyMo.get(UdHierarchyType.ANCESTOR_ID),
						hierarchyMo.get(UdHierarchyType.GROUP_ID));
			}
			childrenResultIdsByFatherId = new MultiValuesHashMap<Integer, ManagedObject>();
			MoList resultMos = moSet.getAll(resultObjectType);
			for (ManagedObject resultMo : resultMos) {
				childrenResultIdsByFatherId
						.add(resultMo.get(attrResult.getUserDefinedGroupField()), resultMo);
			}
		}

		Set<ManagedObject> children = new HashSet<ManagedObject>();
		// Must run before addLeafResults, which checks whether this step registered parentResult
		// as a combined fund.
		addBucketsResultsUnderBuckets(parentResult, children);
		addLeafResults(children, parentResult);

		return new ArrayList<ManagedObject>(children);
	}

	/**
	 * Drops the indexes and combined fund links so the next getChildren rebuilds them; rename
	 * marks and child portfolio groups stay until clearNames.
	 */
	public void clearCache() {
		combinedFundBreakingPoint.clear();
		if (childrenBucketIdsByFatherId != null) {
			childrenBucketIdsByFatherId.clear();
			childrenBucketIdsByFatherId = null;
		}
		if (childrenResultIdsByFatherId != null) {
			childrenResultIdsByFatherId.clear();
			childrenResultIdsByFatherId = null;
		}
	}

	public void clearNames() {
		udGroupWithChildPtfIds.clear();
		toBeRenamedResult.clear();
	}

	private void addLeafResults(Set<ManagedObject> children, ManagedObject parentResult) {
		// A row with no instrument is a bucket and gets its own leaves; a row with an instrument
		// can only get head stock constituents.
		Integer instrId = parentResult.get(attrResult.getInstrumentField());
		boolean isBreakingPoint = this.combinedFundBreakingPoint.containsKey(parentResult);
		if (instrId == null) {
			addLeafUnderBucket(parentResult, children, isBreakingPoint);
		} else {
			addHeadStocksLeafsUnderHeadStock(parentResult, instrId, children);
		}
	}

	/**
	 * Adds instrument rows of the parent's own group that are not head stock constituents. With a
	 * child portfolio on the parent, only that portfolio's leaves are kept and the group is
	 * recorded; on a combined fund without one, leaves covered by its parts are dropped.
	 */
	private void addLeafUnderBucket(ManagedObject parentResult, Set<ManagedObject> children, boolean breakingPoint) {
		if (!exportInstruments) {
			return;
		}
		Integer parentBucketId = parentResult.get(attrResult.getUserDefinedGroupField());
		Integer childPtfId = getChildPortfId(parentResult);
		MoList results = new MoList(childrenResultIdsByFatherId.get(parentBucketId));
		results = MoUtils.filter(results, new IsNotNullFilter(attrResult.getInstrumentField()));
		if (headStockIdField != null) {
			results = MoUtils.filter(results, new IsNullFilter(headStockIdField));
		}
		if (childPtfId != null) {
			results = MoUtils.filter(results, attrResult.getChildPortfolioField(), childPtfId);
			udGroupWithChildPtfIds.add(parentBucketId);
		} else if (breakingPoint) {
			results = addLeafsUnderCombinedFundButNotUnderKnownPortfolio(parentResult, results);
		}
		children.addAll(results);
	}

	private Integer getChildPortfId(ManagedObject resulMo) {
		if (attrResult.getChildPortfolioField() == null) {
			return null;
		}
		return resulMo.get(attrResult.getChildPortfolioField());
	}

	/**
	 * Example: if the combined fund's parts carry portfolios 7 and 9, a leaf with portfolio 7 is
	 * removed because it belongs under that part, while a leaf with portfolio 12 stays.
	 */
	private MoList addLeafsUnderCombinedFundButNotUnderKnownPortfolio(ManagedObject parentResult, MoList results) {
		if (attrResult.getChildPortfolioField() == null) {
			return results;
		}
		List<ManagedObject> ptfResultsMos = combinedFundBreakingPoint.get(parentResult);
		final List<Integer> childPtfIds = MoUtils.getValues(ptfResultsMos, attrResult.getChildPortfolioField());
		results = MoUtils.filter(results, new MoFilter() {
			public boolean accept(ManagedObject mo) {
				return !childPtfIds.contains(getChildPortfId(mo));
			}
		});
		return results;
	}

	/**
	 * Adds same-group rows whose head stock id equals the parent's instrument id, only when the
	 * parent is flagged as a head stock; without the flag field nothing is added.
	 */
	private void addHeadStocksLeafsUnderHeadStock(ManagedObject parentResult, Integer instrId,
			Set<ManagedObject> headStockResultMos) {
		if (!exportInstruments) {
			return;
		}

		Integer parentBucketId = parentResult.get(attrResult.getUserDefinedGroupField());
		BooleanField isHeadStockField = attrResult.getIsHeadStockField();
		if (isHeadStockField == null) {
			return;
		}
		Boolean isHeadStock = parentResult.get(isHeadStockField);
		if (Boolean.TRUE.equals(isHeadStock)) {
			MoList results = new MoList(childrenResultIdsByFatherId.get(parentBucketId));
			results = MoUtils.filter(results, new IsNotNullFilter(attrResult.getInstrumentField()));
			if (headStockIdField != null) {
				results = MoUtils.filter(results, new MoFieldFilter(headStockIdField, instrId));
			}
			// The group is recorded only when its bucket was expanded, so that bucket must be
			// expanded before this head stock.
			if (udGroupWithChildPtfIds.contains(parentBucketId) && attrResult.getChildPortfolioField() != null) {
				results = MoUtils.filter(results,
						new MoFieldFilter(attrResult.getChildPortfolioField(), getChildPortfId(parentResult)));
			}
			headStockResultMos.addAll(results);
		}
	}

	/**
	 * A row already known as a combined fund returns its stored parts. A row without a child
	 * portfolio that shares its group with other bucket rows becomes a combined fund with those
	 * rows as parts. Otherwise the bucket rows of each child group in the hierarchy are added.
	 */
	private void addBucketsResultsUnderBuckets(ManagedObject parentResult, Set<ManagedObject> children) {
		Integer instrId = parentResult.get(attrResult.getInstrumentField());
		if (instrId != null) {
			return;
		}
		Integer parentBucketId = parentResult.get(attrResult.getUserDefinedGroupField());
		if (combinedFundBreakingPoint.containsKey(parentResult)) {
			List<ManagedObject> results = combinedFundBreakingPoint.get(parentResult);
			children.addAll(results);
			return;
		}

		Integer childPtfId = getChildPortfId(parentResult);
		if (childPtfId == null) {
			MoFilter bucketOnlyFilter = new IsNullFilter(attrResult.getInstrumentField());
			MoList combinedFundChildMos = new MoList(childrenResultIdsByFatherId.get(parentBucketId));
			combinedFundChildMos = combinedFundChildMos.filter(bucketOnlyFilter);
			// The parent sits in its own group index, so it is removed to keep it from being
			// listed as its own child.
			combinedFundChildMos.remove(parentResult);
			if (!combinedFundChildMos.isEmpty()) {
				children.addAll(combinedFundChildMos);
				combinedFundBreakingPoint.addAll(parentResult, combinedFundChildMos);
				toBeRenamedResult.addAll(combinedFundChildMos);
				return;
			}
		}
		List<Integer> childrenids = childrenBucketIdsByFatherId.get(parentBucketId);
		for (Integer childBucketId : childrenids) {
			MoList results = new MoList(childrenResultIdsByFatherId.get(childBucketId));
			results = MoUtils.filter(results, new IsNullFilter(attrResult.getInstrumentField()));
			if (attrResult.getChildPortfolioField() != null) {
				results = addCombinedFundChildResults(childPtfId, results);
			}
			children.addAll(results);
		}
	}

	/**
	 * Example: a child group holding A with no portfolio and B and C with portfolios 5 and 6
	 * returns only A, and registers B and C as A's parts to rename; with two rows lacking a
	 * portfolio nothing is registered and all three are returned.
	 */
	private MoList addCombinedFundChildResults(Integer childPtfId, MoList results) {
		if (childPtfId != null) {
			results = MoUtils.filter(results, attrResult.getChildPortfolioField(), childPtfId);
		} else {
			MoList combinedFundParentsMos = MoUtils.filter(results,
					new IsNullFilter(attrResult.getChildPortfolioField()));
			MoList combinedFundChildrenMos = MoUtils.filter(results, new IsNotNullFilter(
					attrResult.getChildPortfolioField()));
			if (isCombinedFundBreakingPoint(combinedFundParentsMos, combinedFundChildrenMos)) {
				combinedFundBreakingPoint.addAll(combinedFundParentsMos.get(0), combinedFundChildrenMos);
				toBeRenamedResult.addAll(combinedFundChildrenMos);
				results = combinedFundParentsMos;
			}
		}
		return results;
	}

	private boolean isCombinedFundBreakingPoint(MoList combinedFundParents, MoList combinedFundChildren) {
		return combinedFundParents.size() == 1 && !combinedFundChildren.isEmpty();
	}

	public boolean isToBeRenamed(ManagedObject mo) {
		return toBeRenamedResult.contains(mo);
	}

	public void exportInstruments(boolean exportInstruments) {
		this.exportInstruments = exportInstruments;
	}
}
