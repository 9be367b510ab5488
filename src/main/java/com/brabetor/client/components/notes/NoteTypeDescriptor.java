package com.brabetor.client.components.notes;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

/**
 * Object used to describe the note type for an entity.
 */
public interface NoteTypeDescriptor {

    /**
     * Getter for the object type owning the field entity (it will have a note list).
     *
     * @return the object type that owns the entity field
     */
    default ObjectType getEntityObjectType() {
        // Derived from the entity field, so both always refer to the same type.
        return getEntityFieldId().getObjectType();
    }

    /**
     * Getter for the field of integer type that the entity as.
     *
     * @return the field of entity in note mos
     */
    Field<Integer> getEntityFieldId();

    /**
     * Getter for the object type that contain language translations note lg mo.
     *
     * @return the object type that contains lg mo
     */
    default ObjectType getLgObjectType() {
        // Derived from the link field, so lg objects are always of the type owning that link.
        return getLgNoteFieldId().getObjectType();
    }

    /**
     * The link field between lg mo and their corresponding object. Lg note keys are composed of this field id and an iso
     * code.
     *
     * @return the comment link field
     */
    LinkField getLgNoteFieldId();

    /**
     * The field used to store notes.
     *
     * @return the note field
     */
    public StringField getRichNoteField();

    /**
     * The field used to store html notes.
     *
     * @return the html note field
     */
    public StringField getRichHtmlNoteField();

    /**
     * Getter for the isoCode field.
     *
     * @return the isoCode field
     */
    StringField getLangageIsoCodeField();

    /**
     * Getter for a Key corresponding to notes lg mo.
     *
     * @param entityId the mo id
     * @param techModuleLangMo the lang mo used in this translation.
     * @return the Key used to identify the corresponding lg mo
     */
    Key getKey(Integer entityId, ManagedObject techModuleLangMo);
}
