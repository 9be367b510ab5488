/*
 * Loads the yield curve id for each user-defined group of a segment, using only the all-portfolios
 * parameter rows. During segmentation it gives the engine result objects that record the mapped
 * curve of whichever group they are applied to. The last applied group that has a mapping wins,
 * and reset clears the captured value between instruments.
 */
package com.brabetor.functionaltools.yieldcurve;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.filter.Filter;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResultSegmentableDataFactory implements SegmentableDataFactory {

	/**
	 * Maps group id to curve id; if two rows share a group id, the later row overwrites the
	 * earlier one.
	 */
	private final Map<Integer, Integer> curveByGroupId = new HashMap<>();
	private Integer curveId;

	ResultSegmentableDataFactory(Db db, Integer udSegmentId) {
		List<ManagedObject> groupParamMos = db
				.getQueryBuilder(AttrUdgroupParamType.INSTANCE,
						and(equal(AttrUdgroupParamType.UD_SEGMENT_ID, udSegmentId), equal(AttrUdgroupParamType.ATPTF_ID, PortfolioType.ALL_PORTFOLIOS_ID)))
				.select(AttrUdgroupParamType.YIELD_CURVE_ID).getQuery().executeAsMoList();
		for (ManagedObject groupParamMo : groupParamMos) {
			this.curveByGroupId.put(groupParamMo.get(AttrUdgroupParamType.USER_DEFINED_GROUP_ID),
					groupParamMo.get(AttrUdgroupParamType.YIELD_CURVE_ID));
		}
	}

	@Override
	public SegmentationResult create(final ManagedObject udGroupMo, Filter filter) {
		return new SegmentationResult() {
			public void apply(boolean isLeaf) {
				// A group with no mapped curve leaves curveId unchanged, so an earlier match
				// survives; isLeaf is not used.
				Integer candidateCurveId = curveByGroupId.get(udGroupMo.get(UdGroupType.ID));
				if (candidateCurveId != null) {
					curveId = candidateCurveId;
				}
			}

			// Children are not tracked because only the captured curve id matters.
			public void addChild(SegmentationResult child) {
			}
		};
	}

	public void reset() {
		curveId = null;
	}

	public Integer getCurveId() {
		return curveId;
	}
}
