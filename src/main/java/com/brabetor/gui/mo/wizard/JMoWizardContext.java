/*
 * Bundles what every step panel of one wizard shares: the MoSet being edited, the selection
 * handler, the access object, and a description handler fetched once from that access object.
 * commit writes the set's pending changes back through the access object.
 */
package com.brabetor.gui.mo.wizard;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class JMoWizardContext {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;

    public JMoWizardContext(final MoSet moSet, final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        this.moAccess = moAccess;
        // Read once here, so moAccess must not be null and later changes to its handler are not
        // seen.
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
    }

    public MoSet getMoSet() {
        return moSet;
    }

    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    public MoDescriptionHandler getDescriptionHandler() {
        return descriptionHandler;
    }

    public MoAccess getMoAccess() {
        return moAccess;
    }
    
    public void commit() {
        // Changes are applied only when the set reports some, so a wizard with no edits makes no
        // applyChanges call.
        if (getMoSet().containsChanges(new ObjectType[0])) {
            getMoAccess().applyChanges(getMoSet(), AuditCommentFunctor.DEFAULT, new ObjectType[0]);
        }
    }
}
