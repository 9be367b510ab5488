/*
 * Asks the user for a name and, if one is given, creates a new mailing-list object in the shared
 * object set, names it there and selects it. Creating and naming happen only in the set the action
 * was given. When that set belongs to MailingListPanel, the new list is stored only when the panel
 * commits the set.
 */
package com.brabetor.attrib.client.panels.reporting.mail.mailinglist;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailingListType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.AbstractAction;

class CreateNewMailingListAction extends CustomAbstractAction {

    private final Component parentComponent;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;


    public CreateNewMailingListAction(Component parent,
                                      MoSet moSet,
                                      MoAccess moAccess,
                                      MoSelectionHandler selectionHandler) {
        parentComponent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        // The icon and tooltip are stored as action properties, so a button built from this action
        // shows them.
        putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("button.New") + "...");
    }

    public void actionPerformed() {
        // On a null name the action returns before any id is requested, so nothing is created.
        String name = askNewNameForNewMailingList();
        if (name == null) {
            return;
        }

        // The id comes from the access layer rather than from the set's contents and becomes the
        // single field of the new object's key.
        Integer newId = moAccess.getNextId(RepDeliveryMailingListType.INSTANCE, 1);
        Key key = KeyBuilder.createSingle(RepDeliveryMailingListType.INSTANCE, newId);
        ManagedObject newMailingList = moSet.create(key);
        // The object is created first with only its key, then named through an update on that same
        // key.
        moSet.update(key, (Field) RepDeliveryMailingListType.NAME, name);
        // Selecting the new list makes every table and editor bound to this handler switch to it.
        selectionHandler.select(newMailingList);
    }

    private String askNewNameForNewMailingList() {
        String question = moAccess.getDescriptionHandler().getName((Field) RepDeliveryMailingListType.NAME);
        return MoGuiUtils.askForANewName(parentComponent,
                question,
                "",
                moSet,
                RepDeliveryMailingListType.INSTANCE,
                RepDeliveryMailingListType.NAME);
    }
}
