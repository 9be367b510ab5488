/*
 * Opens the calculation-setting frame for whatever setting an EntityProvider resolves at click
 * time, optionally on a chosen tab. The static provider factory turns each of three contexts (a
 * link field, an object type, or a ready EntityProvider) into an EntityProvider and builds the
 * action around it. actionPerformed asks that provider for the setting, builds a frame descriptor
 * with or without its ID and tab, and hands it to FrameManager.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JComponent;

public class OpenCalculationSettingFrameAction extends MoOpenFrameAction
{
    public static OpenFrameActionProvider getOpenFrameProvider()
    {
        return new OpenFrameActionProvider()
        {
            public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider)
            {
                // Link-field context: the setting is reached through linkField from the current
                // selection, with moSet given to the provider.
                LinkFieldEntityProvider linkFieldEntityProvider = new LinkFieldEntityProvider(selectionHandler, linkField, moSet);
                return new OpenCalculationSettingFrameAction(moAccess, linkFieldEntityProvider);
            }
            public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider)
            {
                // Object-type context: the setting is the selected object of objectType.
                ObjectTypeEntityProvider objectTypeEntityProvider = new ObjectTypeEntityProvider(selectionHandler, objectType);
                return new OpenCalculationSettingFrameAction(moAccess, objectTypeEntityProvider);
            }
            public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider)
            {
                // The given provider is used as is.
                return new OpenCalculationSettingFrameAction(moAccess, entityProvider);
            }
            
        };
    }

    /**
     * Queried on every actionPerformed, so the opened setting follows the current selection rather
     * than the one at construction time.
     */
    private final EntityProvider entityProvider;
    /**
     * While null, frameMo is called without a tab argument.
     */
    private CalculationSettingFrameType.Tab selectedTab;
    
    /**
     * Private, so instances come only from the provider factory. No NAME value is set, only the
     * icon and description texts.
     */
    private OpenCalculationSettingFrameAction(MoAccess moAccess, EntityProvider entityProvider)
    {
        super();
        
        this.entityProvider = entityProvider;
        
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("item.parametrage_options"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.calcSetting"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.calcSetting"));
        
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CALCULATION_OPTIONS));
    }

    public void actionPerformed()
    {
        ManagedObject frameMo;
        ManagedObject calcSettingMo = entityProvider.getEntityMo();
        // With no entity the frame is still opened, with a null setting ID, rather than the click
        // doing nothing.
        if(calcSettingMo==null)
        {
            frameMo = CalculationSettingFrameType.frameMo(null);
        }
        else
        {
            Integer settingId = calcSettingMo.get(CalcSettingType.ID);
            // The tab is only used when a setting exists; with no entity selectedTab has no
            // effect.
            if(selectedTab==null)
                frameMo = CalculationSettingFrameType.frameMo(settingId);
            else
                frameMo = CalculationSettingFrameType.frameMo(settingId, selectedTab);
        }
        
        FrameManager.open(frameMo);
    }
    
    
    /**
     * Affects later actionPerformed calls and stays until changed; passing null returns to the
     * tab-less frameMo call.
     */
    public void setSelectedTab(CalculationSettingFrameType.Tab selectedTab)
    {
        this.selectedTab = selectedTab;
    }
    
}
