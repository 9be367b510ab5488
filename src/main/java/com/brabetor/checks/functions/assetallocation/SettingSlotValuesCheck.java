package com.brabetor.checks.functions.assetallocation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;

import java.util.Date;
import java.util.List;

/**
 * Checks slot value coherence.<br>
 * <br>
 * Applied to
 * <ul>
 * <li>{@link AssetBreakdownSettingSlotType}</li>
 * </ul>
 * <br>
 * Checks
 * <ul>
 * <li>is portfolio split/external fields should belong to the slot</li>
 * </ul>
 * 
 * @see AssetBreakdownSettingSlotType
 */
public class SettingSlotValuesCheck extends AbstractMoCheck {

	/**
	 * Constructor
	 */
	public SettingSlotValuesCheck() {
		super(AssetBreakdownSettingSlotType.INSTANCE);
	}

	/**
	 * @see MoCheck#process
	 */
	public void process(ManagedObject slot, Date beginDate, Date endDate,
			ReadOnlyMoSet source, QueryBuilderFactory queryBuilderFactory,
			MoReport report) {
		// A missing IS_EXTERNAL value counts as not external, so such a slot is held to the
		// non-null rule.
		boolean isExternal = slot.get(AssetBreakdownSettingSlotType.IS_EXTERNAL, false);
		List<Field> nullFieldsForExternalSlot = AssetBreakdownSettingSlotType.getNullFieldsForExternalSlot();
		// Each field from the type's list is checked in turn; one error is reported per null
		// field, not one per slot.
		for (Field field : nullFieldsForExternalSlot) {
			checkField(slot, field, isExternal, report);
		}
	}
	
	// //////////////////////////
	// Internal logic /////////
	// //////////////////////////

	// Checks that the field is set when the slot is not external,
	// unless the field is allowed to be null
	private void checkField(final ManagedObject slot, final Field field,
			final boolean isExternal, final MoReport report) {
		Object value = slot.get(field);
		// External slots skip the check entirely; for other slots a null is reported unless the
		// field is listed in nullAllowed.
		if (!isExternal && value == null && !nullAllowed(field)) {
			report.addMessage(slot.getKey(), field, Message
					.error("msg.check.nullNotAllowed"));
		}
	}

	// If the field is one of these, it is allowed to be null
	private boolean nullAllowed(final Field field){
		// Fields listed here may stay null even on a non-external slot. A field added to the
		// type's list but not here becomes mandatory for non-external slots.
		return		field.equals(AssetBreakdownSettingSlotType.AGGREGATED_BUCKET_COUNT)
		||	field.equals(AssetBreakdownSettingSlotType.DISPLAYED_BUCKET_COUNT)
		|| field.equals(AssetBreakdownSettingSlotType.PORTF_CONFIG_ID)
		|| field.equals(AssetBreakdownSettingSlotType.IS_FUND_SPLIT)
		|| field.equals(AssetBreakdownSettingSlotType.ALL_LANGUAGES)
		|| field.equals(AssetBreakdownSettingSlotType.CASH_INCLUDED)
		|| field.equals(AssetBreakdownSettingSlotType.HEAD_STOCK_ANALYSIS);
	}

}
// vim: set et nowrap sw=4 sts=4 ts=4 :
