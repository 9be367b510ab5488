/*
 * Opens the group management frame for the group object selected last. The constructor takes its
 * icon and texts from a Lots constant and sets its access from the GROUPS_SETTINGS right through
 * AccessFactory. moSelected stores the selected object, and actionPerformed turns its key into a
 * frame descriptor and opens it through FrameManager, so a selection must come before the action
 * runs. getOpenFrameProvider returns a provider whose three factory methods all build the same
 * action from moAccess and the given Lots, ignoring their other arguments.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GroupManagementFrameType;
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
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class OpenAdminLotsFrameAction extends MoOpenFrameAction {

    private ManagedObject groupMo;

    public OpenAdminLotsFrameAction(MoAccess moAccess, Lots lots) {
        putValue(Action.SMALL_ICON, lots.getIcon());
        // Name and both descriptions share one text, e.g. "X" becomes "X...".
        putValue(Action.LONG_DESCRIPTION, lots.getDescription() + "...");
        putValue(Action.SHORT_DESCRIPTION, lots.getDescription() + "...");
        putValue(Action.NAME, lots.getDescription() + "...");
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GROUPS_SETTINGS));
    }

    @Override
    public void actionPerformed() {
        // Reads groupMo, so it relies on moSelected having stored a group object first.
        ManagedObject frameMo = GroupManagementFrameType.frameMo(groupMo.getKey());
        FrameManager.open(frameMo);
    }

    /**
     * @param groupMo
     *            Mo de groupe sélectionné
     */
    @Override
    public void moSelected(ManagedObject groupMo) {
        this.groupMo = groupMo;
    }

    /**
     * The link-field, object-type and entity-provider variants are interchangeable here. Each one
     * yields a fresh action for the same Lots value.
     */
    public static OpenFrameActionProvider getOpenFrameProvider(Lots lots) {
        return new OpenFrameActionProvider() {

            @Override
            public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
                    JComponent parent, ActionPropertiesProvider propertiesProvider) {
                return new OpenAdminLotsFrameAction(moAccess, lots);
            }

            public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
                    JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
                return new OpenAdminLotsFrameAction(moAccess, lots);
            }

            public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
                    JComponent parent, ActionPropertiesProvider propertiesProvider) {
                return new OpenAdminLotsFrameAction(moAccess, lots);
            }

        };
    }

    /**
     * Lists the lot kinds this action can open, each with a description and icon. Both are looked
     * up once, from resource keys, when the enum is initialised.
     */
    public static enum Lots {
        PERIOD_LOT(ATRResource.getString("period.lots"), IconsResource.getImageIcon("Icon.period.lots")),
        CURRENCY_LOT(ATRResource.getString("currency.lots"), IconsResource.getImageIcon("Icon.currency.lots")),
        INDICATOR_LOT(ATRResource.getString("indicator.lots"), IconsResource.getImageIcon("Icon.indicator.lots")),;

        private final String description;
        private final ImageIcon icon;

        private Lots(String description, ImageIcon icon) {
            this.description = description;
            this.icon = icon;
        }

        public String getDescription() {
            return description;
        }

        public ImageIcon getIcon() {
            return icon;
        }
    }

}
