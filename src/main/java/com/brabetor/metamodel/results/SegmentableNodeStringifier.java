/*
 * Builds the label for a tree node of a segmentable result. Both stringifiers are looked up once
 * in the constructor, from the instrument and group fields of the SegmentableResult. For each
 * object, toString then picks the group label when there is no specific instrument, and the
 * instrument label otherwise.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.instrument.InstrumentType;

/**
 * MoStringifier utility class for a result (or aggregation) displayed in a tree and depending upon a
 * user-defined-group.
 * 
 */
public class SegmentableNodeStringifier implements MoStringifier {

	private final MoStringifier instrStringifier;
	private final MoStringifier groupStringifier;
	private final SegmentableResult result;
	
	public SegmentableNodeStringifier(SegmentableResult result, MoDescriptionHandler descriptionHandler) {
		this.result = result;
		// The casts to Field are needed because the description handler looks stringifiers up by
		// Field.
		this.instrStringifier = descriptionHandler.getStringifier((Field) result.getInstrumentField());
		this.groupStringifier = descriptionHandler.getStringifier((Field) result.getUserDefinedGroupField());
	}
	
	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		// The cast fails with ClassCastException if the instrument column holds something other
		// than an Integer.
		Integer instrId = (Integer) mo.get((Field) result.getInstrumentField());
		// A null instrument or the all-instruments id means the row is aggregated, so it is
		// labelled by its group. Any other id, for example 42, is labelled by its instrument.
		if (instrId == null || InstrumentType.ALL_INSTRUMENTS_ID.equals(instrId)) {
			return groupStringifier.toString(mo, moSet);
		}
		return instrStringifier.toString(mo, moSet);
	}

}
