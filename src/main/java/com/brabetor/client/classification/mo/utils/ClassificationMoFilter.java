/*
 * Filters segment managed objects by the segment type currently selected: it registers itself with
 * the selection handler, keeps the latest selected type ID and accepts a segment only when its
 * SEGMENT_TYPE_ID equals that ID.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

public class ClassificationMoFilter implements MoSingleSelectionListener, MoFilter {

	private Integer segmentTypeId;
	
	protected ClassificationMoFilter(MoSelectionHandler selectionHandler){
		selectionHandler.addListener(TSegmentTypeType.INSTANCE, this);
		// Seeds the ID from the last selected type, so accept works before any new selection event
		// arrives.
		segmentTypeId = selectionHandler.getLastSelectedMo(TSegmentTypeType.INSTANCE).get(TSegmentTypeType.ID);
	}

	@Override
	public void moSelected(ManagedObject segmentTypeMo) {
		segmentTypeId = segmentTypeMo.get(TSegmentTypeType.ID);
	}

	@Override
	public boolean accept(ManagedObject udSegmentMo) {
		return segmentTypeId.equals(udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID));
	}
}
