/*
 * Swing action that opens the reference association frame for a composite. When the action fires,
 * the Functor hands over the composite managed object itself and a reference slot id. The
 * constructor sets the icon and labels and gates access on the composite benchmark association
 * right.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReferenceAssociationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class CompositeReferenceAssocAction extends MoOpenFrameAction {

    private final Functor functor;

    public static CompositeReferenceAssocAction create(MoAccess moAccess, Functor functor) {
        return new CompositeReferenceAssocAction(moAccess, functor);
    }

    private CompositeReferenceAssocAction(MoAccess moAccess, Functor functor) {
        this.functor = functor;
        putValue(SMALL_ICON, IconsResource.getImageIcon("composite.benchmark"));
        putValue(NAME, ATRResource.getString("gips.bmk.assoc.title") + "...");
        putValue(LONG_DESCRIPTION, ATRResource.getString("gips.bmk.assoc.title") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.bmk.assoc.title") + "...");

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_COMPOSITE_ASSOC_BMK));
    }

    @Override
    public void actionPerformed() {
        // The middle argument is always null. The composite is passed as an object, not as an id
        // as in the results actions.
        ManagedObject frameMo = ReferenceAssociationFrameType.frameMo(functor.getCompositeMo(), null, functor.getReferenceSlotId());
        FrameManager.open(frameMo);
    }

    /**
     * Functor interface used by CompositeReferenceAssocAction class.
     */
    public interface Functor {
        /**
         * No null object is offered here, so each caller must supply an implementation; a null
         * functor fails with NullPointerException when the action fires.
         */
        ManagedObject getCompositeMo();
        Integer getReferenceSlotId();
    }

}
