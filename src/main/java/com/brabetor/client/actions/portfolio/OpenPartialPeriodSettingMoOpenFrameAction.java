/*
 * Opens the single partial-period settings frame, which needs nothing from the current selection.
 * The provider factory ignores every context argument and returns a new instance for each of its
 * three variants. The only condition on the action is therefore the PORTFOLIO_PARTIAL_PERIOD right
 * applied in the constructor.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PartialPeriodSettingFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JComponent;

public class OpenPartialPeriodSettingMoOpenFrameAction extends MoOpenFrameAction
{
     /**
      * Unlike the wrapper actions, NAME is set here, so the action carries text as well as its
      * icon and descriptions.
      */
     public OpenPartialPeriodSettingMoOpenFrameAction(MoAccess moAccess)
     {
        putValue(Action.NAME , ATRResource.getStringWithEllipse("view.partial.period.settings"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.partial.period.settings"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.partial.period.settings"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("total.return.portfolio.period"));

        // Ties enablement to the PORTFOLIO_PARTIAL_PERIOD technical right for the user and locale
        // of moAccess.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_PARTIAL_PERIOD));
     }
        
     /**
      * All three overloads build the same action; the link field, object type, entity provider,
      * selection handler, set, parent and properties are not used.
      */
     public static OpenFrameActionProvider getOpenFrameProvider()
     {
         return new OpenFrameActionProvider()
         {
             public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider)
             {
                 return new OpenPartialPeriodSettingMoOpenFrameAction(moAccess);
             }
             public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider)
             {
                 return new OpenPartialPeriodSettingMoOpenFrameAction(moAccess);
             }
             public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider)
             { 
                 return new OpenPartialPeriodSettingMoOpenFrameAction(moAccess);
             }
         };
     }
     
     @Override
     public void actionPerformed()
     {
         // frameMo takes no arguments, so every click opens the same frame whatever is selected.
         ManagedObject frameMo = PartialPeriodSettingFrameType.frameMo();
         FrameManager.open(frameMo);
     }
}
