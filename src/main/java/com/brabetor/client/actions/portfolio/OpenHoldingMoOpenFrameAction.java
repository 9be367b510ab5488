/*
 * Wraps an OpenHoldingMoAction so it can serve as a frame-opening button. The wrapped action is
 * built without a portfolio set. The wrapper copies its texts and icon and passes clicks on to it.
 * Enablement comes from the VL_HOLDINGS right set through changeAccess. isEnabled is not
 * overridden here, so the wrapped action's own enabled rule is not consulted.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

public class OpenHoldingMoOpenFrameAction extends MoOpenFrameAction
{
    private final OpenHoldingMoAction action;
    
    /**
     * Defaults to DataProvider.DEFAULT and the portfolio ID field.
     */
    public OpenHoldingMoOpenFrameAction(MoSelectionHandler selectionHandler, MoAccess moAccess)
    {
        this(selectionHandler, moAccess, HoldingClassifFrameType.DataProvider.DEFAULT);
    }
    public OpenHoldingMoOpenFrameAction(MoSelectionHandler selectionHandler, MoAccess moAccess, HoldingClassifFrameType.DataProvider dataProvider)
    {
        this(selectionHandler, moAccess, dataProvider, PortfolioType.ID);
    }

    public OpenHoldingMoOpenFrameAction(MoSelectionHandler selectionHandler, MoAccess moAccess,
        HoldingClassifFrameType.DataProvider dataProvider, Field portfField)
    {
        super();
        
        // The object type is taken from portfField itself, so the wrapped action reads the
        // selection for the type that owns that field.
        action = OpenHoldingMoAction.createWithNonLoadedInstrMos(portfField.getObjectType(), portfField, selectionHandler, dataProvider);
        // Values are copied once here; later changes to the wrapped action's values are not
        // reflected in this one.
        putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.SHORT_DESCRIPTION));
        putValue(Action.LONG_DESCRIPTION, action.getValue(Action.LONG_DESCRIPTION));
        putValue(Action.SMALL_ICON, action.getValue(Action.SMALL_ICON));
        putValue(Action.NAME, action.getValue(Action.NAME));

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.VL_HOLDINGS));
    }

    @Override
    public void actionPerformed()
    {
        action.actionPerformed();
    }
}
