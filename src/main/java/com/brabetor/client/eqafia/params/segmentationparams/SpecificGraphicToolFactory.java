/*
 * Maps the tab type to the graphic tool the segmentation tab uses; callers call init(type) and
 * then create(context).
 */
package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.client.eqafia.params.bucketcalculmode.SpecificGraphicToolForBucketCaculationMode;
import com.brabetor.client.eqafia.params.hidereturns.SpecificGraphicToolForHideReturns;

public class SpecificGraphicToolFactory {
	
	public enum SegmentationParamTabType {
		BUCKET_CALCULATION_MODE,
		HIDE_RETURNS
	}
	
	private final SegmentationParamTabType segmentationParamTabType;
	
	
	public static SpecificGraphicToolFactory init(SegmentationParamTabType segmentationParamTabType) {
		return new SpecificGraphicToolFactory(segmentationParamTabType);
	}
	
	
	private SpecificGraphicToolFactory(SegmentationParamTabType segmentationParamTabType) {
		this.segmentationParamTabType = segmentationParamTabType;
	}
	
	
	/**
	 * BUCKET_CALCULATION_MODE gives the bucket-calculation tool; any other value, including null,
	 * gives the hide-returns tool.
	 */
	public SpecificSegmentationParamGraphicTool create(SegmentationParamContext context) {
		if(segmentationParamTabType == SegmentationParamTabType.BUCKET_CALCULATION_MODE) {
			return new SpecificGraphicToolForBucketCaculationMode(context);
		}
		return new SpecificGraphicToolForHideReturns(context);
	}
}
