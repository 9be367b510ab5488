/*
 * Follow-up panel for type 503. Its only customisation is the query that supplies object types: it
 * selects the entity types with ids 35, 38, 34 and 68 and fetches only their external name.
 */
package com.brabetor.attrib.client.panels.followup.mixedsources;

import com.brabetor.client.tech.processes.followup.MoFollowUpPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Arrays;
import java.util.List;

public class FollowUpMixedSourcesAnalyticsGenerationPanel extends MoFollowUpPanel {

    FollowUpMixedSourcesAnalyticsGenerationPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Long execId) {
        // Passes the single fixed type 503, the same value getType returns in the companion
        // action, where FollowUpSmsPanel passes an array of treatment definition ids.
        super(moAccess, selectionHandler, 503, execId);
    }

    @Override
    protected MoQuery[] getMoObjectTypesQueries(List<ManagedObject> treatmentExecMos) {
        // The treatment executions passed in are never read, so every call builds the same single
        // query.
        MoQuery publicationsQuery = moAccess.startQuery(TEntityTypeType.INSTANCE, Constraints.in(TEntityTypeType.ID, Arrays.asList(35,
                        38, 34, 68))).
                select(TEntityTypeType.EXT_NAME);
        return new MoQuery[] { publicationsQuery };
    }

}
