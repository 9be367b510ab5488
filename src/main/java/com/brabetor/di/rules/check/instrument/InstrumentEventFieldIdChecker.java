/*
 * Validates that the field id carried by an instrument event refers to a known instrument field.
 * The constructor builds a lookup from each instrument field's internal-typology id to that field.
 * The check method reads the event's field id and lets three special ids through without any
 * lookup. Any other id not found in the lookup adds an error message to the followup handler and
 * yields a fatal result.
 */
package com.brabetor.di.rules.check.instrument;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

import java.util.HashMap;
import java.util.Map;

public class InstrumentEventFieldIdChecker implements CheckRule.SimpleMoChecker {

	/**
	 * Keyed by the id of each field's FIELD_KEY additional data, filled once per instance and only
	 * read afterwards; if two fields share an id, the later one in getFields order replaces the
	 * earlier.
	 */
	private final Map<Integer, Field> instr_field_by_field_id = new HashMap<Integer, Field>();

	public InstrumentEventFieldIdChecker() {
		for (Field field : InstrumentType.INSTANCE.getFields()) {
			MoTInternalTypology data = TInstrumentFieldTypeType.FIELD_KEY.getAdditionalData(field);
			// Fields without FIELD_KEY data are never stored, so events pointing at them fail the
			// check.
			if (data != null) {
				instr_field_by_field_id.put(data.getId(), field);
			}
		}
	}

	@Override
	public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
		Integer fieldId = checkedMo.get(InstrumentEventType.FIELD_ID);
		return checkFieldIdMapped(fieldId, rulesContext);
	}

	private FunctionalError checkFieldIdMapped(Integer fieldId, RulesManager.RulesContext rulesContext) {
		// Calling equals on each constant's id means a null fieldId does not fail here and falls
		// through to the lookup.
		if (TInstrumentFieldTypeType.MO_TYPOGEN.getId().equals(fieldId) || TInstrumentFieldTypeType.MO_UNKNOWN.getId().equals(fieldId)
				|| TInstrumentFieldTypeType.MO_EXTENDED.getId().equals(fieldId)) {
			return FunctionalError.NONE;
		}
		// An id absent from the map gives a null field here.
		Field field = instr_field_by_field_id.get(fieldId);
		MoTInternalTypology additionalData = TInstrumentFieldTypeType.FIELD_KEY.getAdditionalData(field);
		// A null result is reported as an unmapped id.
		if (additionalData == null) {
			rulesContext.getFollowupHandler().addMessage(null, Message.error("instrument.field.checker.error").set("FIELD_ID", fieldId), null);
			return FunctionalError.FATAL;
		}
		return FunctionalError.NONE;
	}

}
