/*
 * Opens the classification frame for the segment an EntityProvider resolves at click time, with
 * access tied to the CLASSIFICATION right. The constructor is private, so instances come only from
 * the factory that getOpenFrameProvider returns. Its three methods turn a link field, an object
 * type or a ready EntityProvider into the EntityProvider the action queries. None of them uses the
 * parent component or the properties provider. Unlike the benchmark action, a null entity still
 * opens a frame.
 */
package com.brabetor.client.actions.classif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ClassificationFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

/**
 * This class implements a user action to show the classification GUI
 * Provides, by default, an action name with letters "..." at the end.
 */
public class OpenClassificationFrameAction extends MoOpenFrameAction {

    /**
     * A new anonymous factory is returned on each call; the overload is chosen by the static type
     * of its first argument.
     */
    public static OpenFrameActionProvider getOpenFrameProvider() {

        return new OpenFrameActionProvider() {
            @Override
            public MoOpenFrameAction createOpenFrameAction(LinkField linkField,
                                                           MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
                // The segment is resolved through the selection handler, the link field and moSet.
                LinkFieldEntityProvider entityProvider = new LinkFieldEntityProvider(selectionHandler,
                        linkField, moSet);
                return new OpenClassificationFrameAction(moAccess, entityProvider);
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(ObjectType objectType,
                                                           MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
                // For an object type only the selection handler and the type are used; moSet is
                // not used here.
                ObjectTypeEntityProvider entityProvider = new ObjectTypeEntityProvider(
                        selectionHandler, objectType);
                return new OpenClassificationFrameAction(moAccess, entityProvider);
            }

            @Override
            public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider,
                                                           MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
                // The supplied provider is kept unchanged.
                return new OpenClassificationFrameAction(moAccess, entityProvider);
            }
        };
    }

    private final EntityProvider entityProvider;

    /**
     * No NAME is set; the descriptions use getString rather than getStringWithEllipse, so they
     * differ from the "..." texts of the other actions.
     */
    private OpenClassificationFrameAction(MoAccess moAccess, EntityProvider entityProvider) {
        this.entityProvider = entityProvider;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("Classification"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getString("view.classification"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("view.classification"));
        this.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIFICATION));
    }

    @Override
    public void actionPerformed() {
        // The entity is read at click time, so the frame follows the current selection.
        ManagedObject udSegmentMo = entityProvider.getEntityMo();
        // A null segment gives a null id, and frameMo is still called and the frame opened;
        // otherwise the UdSegmentType.ID value, cast to Integer, is passed.
        ManagedObject frameMo = ClassificationFrameType.frameMo(udSegmentMo != null ? (Integer) udSegmentMo.get((Field) UdSegmentType.ID) : null);
        FrameManager.open(frameMo);
    }

}
