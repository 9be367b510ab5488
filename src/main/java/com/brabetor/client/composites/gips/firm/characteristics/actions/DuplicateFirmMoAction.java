/*
 * Duplicates the firm last selected in the selection handler. The user is first asked for a new,
 * unique name, and a new firm object is created in the shared MoSet under a fresh id. Every
 * non-key field is copied from the source and the name is then replaced. The source firm's entity
 * description rows are copied to the new id, and the copy becomes the selection. A selection
 * listener enables the action when a firm selection is reported and the user's right is not
 * read-only.
 */
package com.brabetor.client.composites.gips.firm.characteristics.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Duplique la firme GIPS selectionnee sous un nouveau nom, avec ses descriptions.
 *
 */
public class DuplicateFirmMoAction extends FirmMoAction {
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;

    /**
     * isRightReadOnly is captured by the listener and fixed at construction, so a read-only user
     * never gets the action enabled, whatever is selected.
     */
    public DuplicateFirmMoAction(MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent, final boolean isRightReadOnly, MoAccess moAccess) {
        super(moSet, parent);
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;

        this.putValue(Action.NAME, ATRResource.getString("button.Duplicate"));
        this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
        this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Duplicate"));
        this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Duplicate"));

        // The action starts disabled until the handler reports a firm selection; each listener
        // callback then recomputes the state.
        setEnabled(false);

        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSelectionListener() {
            public void moSelected(ManagedObject mo) {
                DuplicateFirmMoAction.this.setEnabled(mo != null && !isRightReadOnly);
            }

            public void mosSelected(ManagedObject[] mos) {
                // A non-null array enables the action even when it is empty; actionPerformed still
                // returns early if there is no last selected firm.
                DuplicateFirmMoAction.this.setEnabled(mos != null && !isRightReadOnly);
            }
        });
    }

    public void actionPerformed() {
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        if (firmMo == null) {
            return;
        }

        String name = getFirmName();
        if (name == null) {
            return;
        }

        // The id is taken from moAccess before the object is created, and the same id is reused as
        // ENTITY_ID for the copied description rows.
        Integer newId = moAccess.getNextId(GipsFirmType.INSTANCE, 1);
        Key key = KeyBuilder.createSingle(GipsFirmType.INSTANCE, newId);
        ManagedObject newFirmMo = moSet.create(key);

        // Key fields are skipped so the fresh key is kept, and every other field, the name
        // included, is copied from the source. The name is overwritten on the next line; swapping
        // these two steps would leave the copy with the source's name.
        for (Field field : GipsFirmType.INSTANCE.getFieldsWithoutKeyFields()) {
            moSet.update(key, field, firmMo.get(field));
        }
        moSet.update(key, TypeStringifiers.getNamingField(GipsFirmType.INSTANCE), name);

        // When a dictionary_gips_firm object is created, a dictionary_entity_description_lg object must be created too
        duplicateDescriptionLgMos(firmMo, newId);

        // Selecting the copy makes it the last selected firm, so pressing Duplicate again copies
        // the new firm rather than the original.
        selectionHandler.select(newFirmMo);
    }

    private String getFirmName() {
        GUITextField firmNameTxt = new GUITextField();
        firmNameTxt.setMaxCharacters(GipsFirmType.NAME.getMaxLength());
        return askForFirmName(firmNameTxt, firmNameTxt);
    }

    /**
     * Copies each description row whose ENTITY_ID equals the source firm's ID and whose
     * ENTITY_TYPE_ID is FIRM. Each copy keeps its language ISO code and gets only the HTML and
     * plain-text descriptions. Example: a source with rows in two languages yields two new rows
     * keyed by newId with the same two codes; a source with no matching rows yields none.
     */
    private void duplicateDescriptionLgMos(ManagedObject firmMo, Integer newId) {
        List<ManagedObject> descriptionLgMos = moSet.getAll(EntityDescriptionLgType.INSTANCE,
                new AndFilter(new MoFilter[] {
                        new MoFieldFilter(EntityDescriptionLgType.ENTITY_ID, firmMo.get(GipsFirmType.ID)),
                        new MoFieldFilter(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FIRM)}));

        for (ManagedObject descriptionLgMo : descriptionLgMos) {
            Key descriptionKey = KeyBuilder.init(EntityDescriptionLgType.INSTANCE)
                    .set(EntityDescriptionLgType.ENTITY_ID, newId)
                    .set(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FIRM)
                    .set(EntityDescriptionLgType.LANGUAGE_ISO_CODE, descriptionLgMo.get(EntityDescriptionLgType.LANGUAGE_ISO_CODE))
            .getKey();

            moSet.create(descriptionKey);
            moSet.update(descriptionKey, EntityDescriptionLgType.HTML_DESCRIPTION, descriptionLgMo.get(EntityDescriptionLgType.HTML_DESCRIPTION));
            moSet.update(descriptionKey, EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION, descriptionLgMo.get(EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION));
        }
    }
}
