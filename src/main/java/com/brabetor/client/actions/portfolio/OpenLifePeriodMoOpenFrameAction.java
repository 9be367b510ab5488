/*
 * Opens the portfolio life-period frame for the last selected portfolio. A public frame-opening
 * button wraps a private MoAction. The inner action supplies the texts, icon and click handling,
 * plus a check that allows only standard or aggregated portfolios. The outer action copies those
 * texts and icon and adds the PORTFOLIO_LIFE_PERIOD right. It is enabled only when both checks
 * pass.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioLifePeriodFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenLifePeriodMoOpenFrameAction extends MoOpenFrameAction
{
    private final OpenLifePeriodMoAction action;

	public OpenLifePeriodMoOpenFrameAction(MoSelectionHandler selectionHandler, MoAccess moAccess)
	{
        // Defaults to the ID field of the portfolio type.
        this(selectionHandler, moAccess, PortfolioType.ID);
	}
	
    public OpenLifePeriodMoOpenFrameAction(MoSelectionHandler selectionHandler, MoAccess moAccess, Field portfolioField)
    {
        super();
        
        // The object type comes from portfolioField, so the inner action reads the selection for
        // the type that owns that field.
        action = OpenLifePeriodMoAction.createWithPortfolioMos(portfolioField.getObjectType(), portfolioField, selectionHandler);
        // Copied once at construction; the inner action's later values are not reflected.
        putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.SHORT_DESCRIPTION));
        putValue(Action.LONG_DESCRIPTION, action.getValue(Action.LONG_DESCRIPTION));
        putValue(Action.SMALL_ICON, action.getValue(Action.SMALL_ICON));
        putValue(Action.NAME, action.getValue(Action.NAME));

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_LIFE_PERIOD));
    }

    @Override
    public boolean isEnabled()
    {
        // The inner type check runs first; for a portfolio of another type the right check is
        // never reached.
        return action.isEnabled() && super.isEnabled();
    }
    
    @Override
    public void actionPerformed()
    {
        action.actionPerformed();
    }

    private static class OpenLifePeriodMoAction extends MoAction
    {
        private final Field portfolioField;
        /**
         * The only way to build the inner action; it simply forwards to the constructor.
         */
        public static OpenLifePeriodMoAction createWithPortfolioMos(ObjectType objectType, Field portfolioField,
            MoSelectionHandler selectionHandler)
        {
            return new OpenLifePeriodMoAction(objectType, portfolioField, selectionHandler);
        }
       private OpenLifePeriodMoAction(ObjectType objectType, Field portfolioField, MoSelectionHandler selectionHandler)
       {
           // Access.FULL leaves the right check to the outer action.
           super(objectType, selectionHandler, Access.FULL);
           this.portfolioField = portfolioField;
           putValue(Action.NAME, ATRResource.getStringWithEllipse("portfolio.edit.lifePeriod"));
           putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio.lifePeriod"));
           putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio.lifePeriod"));
           putValue(Action.SMALL_ICON, IconsResource.getImageIcon("total.return.portfolio.period"));

       }

       @Override
       public void actionPerformed()
       {
           ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(objectType);

           // The portfolio ID is read through portfolioField and cast to Integer to build the
           // frame descriptor.
           ManagedObject frameMo = PortfolioLifePeriodFrameType.frameMo((Integer) portfolioMo.get(portfolioField));
           FrameManager.open(frameMo);
       }

        @Override
        protected boolean specificallyEnabled()
        {
            // The last selected object of objectType goes to the two typology checks; any other
            // portfolio type disables the action.
            ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(objectType);
            return TPortfolioTypeType.isStandard(portfolioMo) || TPortfolioTypeType.isAggregated(portfolioMo);
        }
    }
}
