/*
 * Builds the action that opens the typology frame for a portfolio configuration. The static
 * factory returns a provider whose overloads each wrap their source (a link field, an object type
 * or a ready-made entity provider) in an EntityProvider and hand it to the private constructor.
 * The constructor sets the icon and texts and fixes access from the typologies unit right. On each
 * click, actionPerformed asks the provider for the current entity and opens the frame for its id,
 * or for a null id when no entity resolves.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TypologyFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

public class OpenPortfConfigFrameAction extends MoOpenFrameAction {

    /**
     * Queried at click time rather than at creation, so the frame follows whatever is selected
     * when the action fires.
     */
    private final EntityProvider entityProvider;

    /**
     * In all three overloads the parent component and the properties provider are ignored, so this
     * action's icon and texts cannot be overridden by callers.
     */
    public static OpenFrameActionProvider getOpenFrameProvider() {
        return new OpenFrameActionProvider() {

            @Override
            public MoOpenFrameAction createOpenFrameAction(LinkField linkField,
                MoSelectionHandler selectionHandler,
                MoAccess moAccess,
                MoSet moSet,
                JComponent parent,
                ActionPropertiesProvider propertiesProvider) {
                // The entity is reached by following linkField from the current selection inside
                // moSet.
                LinkFieldEntityProvider entityProvider = new LinkFieldEntityProvider(selectionHandler, linkField, moSet);
                return new OpenPortfConfigFrameAction(moAccess, entityProvider);
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(ObjectType objectType,
                MoSelectionHandler selectionHandler,
                MoAccess moAccess,
                MoSet moSet,
                JComponent parent,
                ActionPropertiesProvider actionPropertiesProvider) {
                // moSet is not used here; the entity is simply the last selected object of
                // objectType.
                ObjectTypeEntityProvider entityProvider = new ObjectTypeEntityProvider(selectionHandler, objectType);
                return new OpenPortfConfigFrameAction(moAccess, entityProvider);
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider,
                MoSelectionHandler selectionHandler,
                MoAccess moAccess,
                MoSet moSet,
                JComponent parent,
                ActionPropertiesProvider propertiesProvider) {
                return new OpenPortfConfigFrameAction(moAccess, entityProvider);
            }
        };
    }

    /**
     * Private, so instances come only through the provider returned by getOpenFrameProvider.
     */
    private OpenPortfConfigFrameAction(MoAccess moAccess, EntityProvider entityProvider) {
        this.entityProvider = entityProvider;
        putValue(SMALL_ICON, IconsResource.getImageIcon("DA01"));
        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));

        // Access is computed once here and does not change with the selection.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TYPOLOGIES));
    }

    @Override
    public void actionPerformed() {
        ManagedObject portfConfigMo = entityProvider.getEntityMo();
        showPortfconfigIframe(portfConfigMo);
    }

    private void showPortfconfigIframe(ManagedObject portfConfigMo) {
        // With no resolved entity the id stays null and is passed on as is, instead of
        // dereferencing a null object.
        Integer id = portfConfigMo == null ? null : portfConfigMo.get(TPortfConfigType.ID);
        ManagedObject frameMo = TypologyFrameType.frameMo(id, TPortfConfigType.INSTANCE);
        FrameManager.open(frameMo);
    }
}
