/*
 * Offers a strategy check for one composite, identified by compositeId, and hands the check itself
 * to the owning compositions panel. It decides whether the composite has a strategy from two
 * sources. The first is a query for strategy association rows, run once in the constructor. The
 * second is a firm-type test against the main set, made on each enablement check. The action is
 * offered only when a strategy exists and the panel reports that the composition is shown at one
 * date.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionsEditionPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.resources.IconsResource;

public class CheckStrategyAction extends MoAction {

    private final Integer compositeId;
    private final MoSet mainMoSet;
    private final PtfCompositionsEditionPanel parent;
    private final boolean hasStrategyAssocMos;

    public CheckStrategyAction(Integer compositeId, MoSet mainMoSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean isRightReadOnly, PtfCompositionsEditionPanel parent) {

        super(GipsCompositeType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);

        this.mainMoSet = mainMoSet;
        this.compositeId = compositeId;
        this.parent = parent;
        // Queried once at construction, so association rows added or removed in storage later do
        // not change this flag for the life of the action.
        hasStrategyAssocMos =
                moAccess.startQuery(CompositeStrategyAssocType.INSTANCE,
                        Constraints.equal(CompositeStrategyAssocType.COMPOSITE_ID, compositeId)).execute().isNotEmpty();

        putValue(SMALL_ICON, IconsResource.getImageIcon("gips.hierarchy.wizard"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.composite.check.strategy"));
        putValue(NAME, ATRResource.getString("gips.composite.check.strategy"));

        setEnabled(true);
    }

    @Override
    protected boolean specificallyEnabled() {
        // Looked up in the main set on each call, so pending edits held there are taken into
        // account, unlike the cached association flag.
        ManagedObject compositeMo = mainMoSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));

        // Either source is enough; with neither, the action is disabled whatever the panel shows.
        boolean hasStrategy = hasStrategyAssocMos || TCompositeFirmTypeType.isInLomFirm(compositeMo, mainMoSet);
        if (!hasStrategy) {
            return false;
        }
        return parent.isCompositionShownAtOneDate();
    }

    public void actionPerformed() {
        // The panel does the check; this action only triggers it.
        parent.checkComposition();
    }

}
