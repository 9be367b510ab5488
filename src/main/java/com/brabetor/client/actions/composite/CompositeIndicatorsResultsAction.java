/*
 * Swing action that opens the chained GIPS composite results frame. The composite id and end date
 * are pulled from a Functor only when the action fires. The constructor sets the same label for
 * the name and both descriptions, and gates access on the results right.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsCompositeResultsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

public class CompositeIndicatorsResultsAction extends MoOpenFrameAction {

    private final Functor functor;

    public static CompositeIndicatorsResultsAction create(MoAccess moAccess, Functor functor) {
        return new CompositeIndicatorsResultsAction(moAccess, functor);
    }

    private CompositeIndicatorsResultsAction(MoAccess moAccess, Functor functor) {
        this.functor = functor;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.results.chained"));
        // The ellipsis is appended by hand here rather than through getStringWithEllipse, so the
        // suffix is three plain dots.
        putValue(Action.NAME, ATRResource.getString("gips.results.desc") + "...");
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("gips.results.desc") + "...");
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("gips.results.desc") + "...");

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_RESULTS));
    }

    @Override
    public void actionPerformed() {
        // The second frame argument is always null; only the composite id and end date come from
        // the functor.
        ManagedObject frameMo = GipsCompositeResultsFrameType.frameMo(functor.getCompositeId(), null, functor.getEndDate());
        FrameManager.open(frameMo);
    }
    
    /**
     * Functor interface used by CompositeIndicatorsResultsAction class.
     */
    public interface Functor {
    
        /**
         * Null object for callers with nothing to supply. Both getters return null, so firing the
         * action calls frameMo(null, null, null). As an interface field it is implicitly public
         * static final, so this one instance is shared by all users.
         */
        static Functor NULL = new Functor() {
            @Override
            public Integer getCompositeId() {
                return null;
            }

            @Override
            public Date getEndDate() {
                return null;
            }
        };
    
        Integer getCompositeId();

        Date getEndDate();
    }
}
