/*
 * Opens the holding-classification frame for the portfolio of the last selected object, passing a
 * DataProvider through to the frame descriptor. The two static factories differ only in whether a
 * ReadOnlyMoSet of portfolios is supplied. specificallyEnabled takes the selected share-net-value
 * row's PORTF_ID, looks that portfolio up in the set, and enables the action only when its
 * ATTRIB_USED flag is TRUE. doNotAcceptMultipleSelection adds a rule that exactly one
 * share-net-value row be selected.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenHoldingMoAction extends MoAction
{
    /**
     * Read from the selected object to get the portfolio ID; the value is cast to Integer in
     * actionPerformed.
     */
    private final Field portfolioField;
    /**
     * Searched by portfolio key in specificallyEnabled.
     */
    private final ReadOnlyMoSet readOnlyMoSet;
    private final HoldingClassifFrameType.DataProvider dataProvider;

    /**
     * True by default; once cleared by doNotAcceptMultipleSelection it cannot be set back.
     */
    private boolean acceptMultipleSelection = true;
    
    public static OpenHoldingMoAction createWithLoadedInstrMos(ObjectType objectType, Field portfolioField,
            MoSelectionHandler selectionHandler, ReadOnlyMoSet readOnlyMoSet, HoldingClassifFrameType.DataProvider dataProvider)
    {
        return new OpenHoldingMoAction(objectType, portfolioField, selectionHandler, readOnlyMoSet, dataProvider,
                ATRResource.getStringWithEllipse("holding.holdingButton"));
    }

    /**
     * Builds the action with no ReadOnlyMoSet, passing null for it.
     */
    public static OpenHoldingMoAction createWithNonLoadedInstrMos(ObjectType objectType, Field portfolioField,
         MoSelectionHandler selectionHandler, HoldingClassifFrameType.DataProvider dataProvider)
    {
        return new OpenHoldingMoAction(objectType, portfolioField, selectionHandler, null,
            dataProvider, ATRResource.getStringWithEllipse("holding.holdingButton"));
    }
    
    private OpenHoldingMoAction(ObjectType objectType, Field portfolioField, MoSelectionHandler selectionHandler,
            ReadOnlyMoSet readOnlyMoSet, HoldingClassifFrameType.DataProvider dataProvider, String name)
    {
        // Access.FULL places no right restriction at this level.
        super(objectType, selectionHandler, Access.FULL);
        this.portfolioField = portfolioField;
        this.readOnlyMoSet = readOnlyMoSet;
        this.dataProvider = dataProvider;
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("holding.openClassifHolding.view"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("holding.openClassifHolding.view"));        
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("holdings"));
        // Both factories pass a resource text here, so NAME is set for every instance they build.
        if (name != null)
        {
            putValue(Action.NAME, name);
        }
    }

    public void doNotAcceptMultipleSelection()
    {
        this.acceptMultipleSelection = false;
    }
    
    @Override
    public void actionPerformed()
    {
        // Takes the most recently selected object of objectType, however many objects are
        // selected.
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(objectType);
        
        ManagedObject frameMo = HoldingClassifFrameType.frameMo((Integer) portfolioMo.get(portfolioField), dataProvider);        
        FrameManager.open(frameMo);
    }
    
    @Override
    protected boolean specificallyEnabled()
    {
        if (!acceptMultipleSelection)
        {
            // A null array or any count other than one disables the action; two selected rows give
            // length 2 and therefore false.
            ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(ShareNetValueType.INSTANCE);
            if (lastSelectedMos == null || lastSelectedMos.length != 1)
            {
                return false;
            }
        }
        ManagedObject shareNetValueMo = selectionHandler.getLastSelectedMo(ShareNetValueType.INSTANCE);
        if (shareNetValueMo == null)
        {
            return false;
        }
        Integer portfId = shareNetValueMo.get(ShareNetValueType.PORTF_ID);
        
        ManagedObject portfMo = readOnlyMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        // Boolean.TRUE.equals makes a null ATTRIB_USED value count as false.
        return Boolean.TRUE.equals(portfMo.get(PortfolioType.ATTRIB_USED));
    }    
}
