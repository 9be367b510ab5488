/*
 * Swing action that opens the GIPS portfolio returns results frame for one portfolio over a date
 * range. It asks a Functor for the portfolio id, begin date and end date only when fired and
 * passes them straight to the frame type. The constructor sets the labels and icon and gates
 * access on the portfolio returns right.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsPortfolioReturnsResultsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

public class GipsPortfolioReturnsResultAction extends MoOpenFrameAction {

    private final Functor functor;

    public static GipsPortfolioReturnsResultAction create(MoAccess moAccess, Functor functor) {
        return new GipsPortfolioReturnsResultAction(moAccess, functor);
    }

    private GipsPortfolioReturnsResultAction(MoAccess moAccess, Functor functor) {
        this.functor = functor;

        // The same key serves as the label key and as the icon key below, and the ellipsis is
        // appended by hand.
        putValue(NAME, ATRResource.getString("gips.portfolioReturns.results") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.portfolioReturns.results") + "...");
        putValue(LONG_DESCRIPTION, ATRResource.getString("gips.portfolioReturns.results") + "...");
        putValue(SMALL_ICON, IconsResource.getImageIcon("gips.portfolioReturns.results"));

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_PORTFOLIO_RETURNS));
    }

    @Override
    public void actionPerformed() {
        // The values reach the frame type as given: the order of the dates and the presence of the
        // id are not checked here.
        ManagedObject frameMo = GipsPortfolioReturnsResultsFrameType.frameMo(functor.getPortfolioId(), functor.getBeginDate(), functor.getEndDate());
        FrameManager.open(frameMo);
    }

    public interface Functor {

        /**
         * Null object in which all three getters return null, so firing the action calls
         * frameMo(null, null, null). As an interface field it is one shared instance.
         */
        static Functor NULL = new Functor() {
            @Override
            public Integer getPortfolioId() {
                return null;
            }

            @Override
            public Date getBeginDate() {
                return null;
            }

            @Override
            public Date getEndDate() {
                return null;
            }
        };

        Integer getPortfolioId();

        Date getBeginDate();

        Date getEndDate();
    }
}
