/*
 * Lists the instruments touched by assimilation executions. Both constructors bind the panel to
 * treatment type 12, one as a single value and one as a one-element array. getMoObjectTypesQueries
 * turns the entity ids of the selected executions into one query that loads instrument names.
 */
package com.brabetor.attrib.client.panels.followup.assimilation;

import com.brabetor.client.tech.processes.followup.MoFollowUpPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class FollowUpAssimilationPanel extends MoFollowUpPanel {

	public FollowUpAssimilationPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final Long execId) {
		super(moAccess, selectionHandler, 12, execId);
	}

	public FollowUpAssimilationPanel(final Long execId, final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
		super(moAccess, selectionHandler, new Integer[]{12}, execId);
	}

	@Override
	protected MoQuery[] getMoObjectTypesQueries(final List<ManagedObject> treatmentExecMos) {
		MoQuery[] queries = new MoQuery[1];
		// Each execution's entity id goes into a set, so duplicates collapse: executions on
		// entities 5, 5 and 9 give the set {5, 9}.
		Set<Integer> instrumentIds = treatmentExecMos
				.stream()
				.map(mo -> mo.get(TreatmentExecType.EXEC_ENTITY_ID))
				.collect(Collectors.toSet());

		// Only NAME is selected for the matched instrument references.
		queries[0] = this.moAccess
				.startQuery(ATTRInstrRefType.INSTANCE, Constraints.in(ATTRInstrRefType.ID, instrumentIds))
				.select(ATTRInstrRefType.NAME);
		return queries;
	}

}
