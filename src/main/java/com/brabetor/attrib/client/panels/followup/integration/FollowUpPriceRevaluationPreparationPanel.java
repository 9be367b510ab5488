/*
 * Follow-up panel for price revaluation preparation, treatment type 58. Both constructors bind the
 * panel to type 58, as a single value or as a one-element array. getMoObjectTypesQueries ignores
 * the selected executions and always returns one query, which loads only the name of the
 * instrument reference whose id is InstrumentType.ALL_INSTRUMENTS_ID.
 */
package com.brabetor.attrib.client.panels.followup.integration;

import com.brabetor.client.tech.processes.followup.MoFollowUpPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.List;

public class FollowUpPriceRevaluationPreparationPanel extends MoFollowUpPanel {

    public FollowUpPriceRevaluationPreparationPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final Long execId) {
        super(moAccess, selectionHandler, 58, execId);
    }

    public FollowUpPriceRevaluationPreparationPanel(final Long execId, final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        super(moAccess, selectionHandler, new Integer[]{58}, execId);
    }

    @Override
    protected MoQuery[] getMoObjectTypesQueries(final List<ManagedObject> treatmentExecMos) {
        MoQuery[] queries = new MoQuery[1];
        // No per-execution ids are gathered, so the result is the same whichever executions are
        // selected.
        queries[0] = this.moAccess
                .startQuery(ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, InstrumentType.ALL_INSTRUMENTS_ID))
                .select(ATTRInstrRefType.NAME);
        return queries;
    }

}
