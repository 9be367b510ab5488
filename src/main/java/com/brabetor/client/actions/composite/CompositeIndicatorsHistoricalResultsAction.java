/*
 * Swing action that opens the historical GIPS results frame for one composite. The caller supplies
 * a Functor that is read only when the action fires, so the composite id, end date and return
 * setting id come from the state at click time, not at creation. The constructor sets the icon and
 * one ellipsis-suffixed label for the name and both descriptions.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsHistoricalResultsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

public class CompositeIndicatorsHistoricalResultsAction extends MoOpenFrameAction {

    private final Functor functor;

    public static CompositeIndicatorsHistoricalResultsAction create(MoAccess moAccess, Functor functor) {
        return new CompositeIndicatorsHistoricalResultsAction(moAccess, functor);
    }

    private CompositeIndicatorsHistoricalResultsAction(MoAccess moAccess, Functor functor) {
        this.functor = functor;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.results.historical"));
        putValue(Action.NAME, ATRResource.getStringWithEllipse("gips.results.history"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.results.history"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.results.history"));

        // Access for the historical results right is worked out once here, from the MoAccess and
        // its locale, and passed to changeAccess.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_HISTORICAL_RESULTS));
    }

    @Override
    public void actionPerformed() {
        // All three values go straight to the frame type, so a null from the functor is passed on
        // as it is.
        ManagedObject frameMo = GipsHistoricalResultsFrameType.frameMo(functor.getCompositeId(), functor.getEndDate(),
            functor.getReturnSettingId());
        FrameManager.open(frameMo);
    }

    /**
     * The action queries this callback on every run and keeps no copy of its values.
     */
    public interface Functor {
        Integer getCompositeId();

        Date getEndDate();

        Integer getReturnSettingId();
    }

}
