/*
 * Loads every treatment definition row and every parameter link row once, in the constructor, and
 * then serves both lookups from in-memory maps keyed by treatment definition id. The maps are
 * never refreshed, so database changes made after construction are not seen by an instance.
 */
package com.brabetor.functionaltools.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.functions.treatment.TreatmentDefParamLinkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache implementation of {@link TreatmentDefManager}.
 */
public class TreatmentDefManagerImpl implements TreatmentDefManager {

	// By the id -> MO
	private final Map<Integer, ManagedObject> treatmentDefMoById = new HashMap<>();
	/**
	 * Groups link rows under their TREATMENT_DEF_ID, so one definition can own several links.
	 */
	private final MultiValuesHashMap<Integer, ManagedObject> linkMosById = new MultiValuesHashMap<>();

	public TreatmentDefManagerImpl(final Db connection) {
		// DEF
		MoList moList = connection.getQueryBuilder(TreatmentDefinitionType.INSTANCE).selectAll().getQuery()
				.executeAsMoList();
		for (ManagedObject treatmentDefMo : moList) {
			// A repeated id would overwrite the earlier definition, keeping the last row read.
			treatmentDefMoById.put(treatmentDefMo.get(TreatmentDefinitionType.ID), treatmentDefMo);
		}

		// LINKS
		moList = connection.getQueryBuilder(TreatmentDefParamLinkType.INSTANCE).selectAll().getQuery()
				.executeAsMoList();
		for (ManagedObject linkMo : moList) {
			linkMosById.add(linkMo.get(TreatmentDefParamLinkType.TREATMENT_DEF_ID), linkMo);
		}
	}

	@Override
	public ManagedObject getTreatmentDefMo(final int treatmentDefId) {
		// Returns null when no definition was loaded for the id.
		return treatmentDefMoById.get(treatmentDefId);
	}

	@Override
	public MoList getParamLinkMos(final int treatmentDefId) {
		// Builds a new MoList around the links stored for the id on each call.
		return new MoList(linkMosById.get(treatmentDefId));
	}
}
