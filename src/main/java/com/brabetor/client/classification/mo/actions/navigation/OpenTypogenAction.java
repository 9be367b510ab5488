/*
 * Opens the free typologies frame for the generic typology type that a selected object links to. A
 * selection listener on the link field's object type enables the action only when that lookup
 * finds a type. actionPerformed repeats the lookup before opening the frame. Subclasses may
 * override getTypogenTypeMo, and both the listener and actionPerformed then use the override.
 */
package com.brabetor.client.classification.mo.actions.navigation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FreeTypologiesFrameType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

public class OpenTypogenAction extends MoOpenFrameAction {

    /**
     * These fields are package-visible, so subclasses in this package can use them in their own
     * lookup.
     */
    final MoSet moSet;
    final MoSelectionHandler selectionHandler;

    private final LinkField linkField;

    public OpenTypogenAction(MoSet moSet, final MoSelectionHandler selectionHandler, LinkField linkField) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.linkField = linkField;

        putValue(SMALL_ICON, IconsResource.getImageIcon("user-defined-typologies-manager"));

        putValue(NAME, ATRResource.getString("view.category.management") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("view.category.management") + "...");
        // The listener is registered on the object type that owns the link field, so only
        // selections of that type update the state.
        selectionHandler.addListener(linkField.getObjectType(), (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                setEnabled(false);
                return;
            }
            ManagedObject typogenTypeMo = getTypogenTypeMo();
            setEnabled(typogenTypeMo != null);
        });
        // The action starts disabled and is enabled only once a selection resolves to a typology
        // type.
        setEnabled(false);

    }

    @Override
    public void actionPerformed() {
        ManagedObject typogenTypeMo = getTypogenTypeMo();
        // The selection may have changed since enabling, so a failed lookup just does nothing.
        if (typogenTypeMo == null) {
            return;
        }
        ManagedObject frameMo = FreeTypologiesFrameType.frameMo(typogenTypeMo);
        FrameManager.open(frameMo);
    }

    ManagedObject getTypogenTypeMo() {
        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(linkField.getObjectType());
        // A missing selection or an empty link value gives null without querying the MoSet.
        if (selectedMo == null || selectedMo.get(linkField) == null) {
            return null;
        }
        // The link value is used as the single key of a generic typology type object.
        return moSet.getMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, selectedMo.get(linkField)));
    }

}
