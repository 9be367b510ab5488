/*
 * Holds one localized comment: its note text, a modification note, a language ISO code and a
 * modified flag. It is filled either from a ManagedObject or through the setters. It can be
 * duplicated by clone, and it is compared and hashed by language and note only.
 */
package com.brabetor.interfaces.datamgt.types.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.ATTRInstrumentCommentType;

import java.io.Serializable;

public class ShortComment implements Cloneable, Localizable, Serializable {

    // ///////////////////
    // Attributs réels //
    // //////////////////
    private String note;
    private String modificationNote;
    private boolean noteModified;
    private String langISO;

    // ///////////////////////
    // Constructeurs //
    // //////////////////////

    /**
     * Crée un nouvel objet ShortComment vide.
     */
    public ShortComment() {
    }

    /**
     * Crée un nouvel objet ShortComment.
     *
     * @param shortCommentAttrDomCom
     */
    public ShortComment(ManagedObject shortCommentAttrDomCom) {
        // Each value is cast to String, so the managed object must hold strings or null under
        // these fields, or a ClassCastException is thrown. noteModified is not read here and stays
        // false.
        this.note = (String) shortCommentAttrDomCom.get((Field) ATTRInstrumentCommentType.NOTE);
        this.modificationNote = (String) shortCommentAttrDomCom.get((Field) ATTRInstrumentCommentType.MODIFICATION_NOTE);
        this.langISO = (String) shortCommentAttrDomCom.get((Field) ATTRInstrumentCommentType.LANGUAGE_ISO_CODE);
    }

    // ///////////////////////////////////
    // Geteurs et/ou Seteurs //
    // //////////////////////////////////

    public void setNote(String note) {
        this.note = note;
    }

    public void setModificationNote(String modificationNote) {
        this.modificationNote = modificationNote;
    }

    public void setNoteModified(boolean noteModified) {
        this.noteModified = noteModified;
    }

    public void setLangISO(String langISO) {
        this.langISO = langISO;
    }

    public String getNote() {
        return this.note;
    }

    public String getModificationNote() {
        return this.modificationNote;
    }

    /**
     * Package-private, so only code in this package can read the flag.
     */
    boolean isNoteModified() {
        return this.noteModified;
    }

    public String getLangISO() {
        return this.langISO;
    }

    // ///////////////////////////////////
    // Autres Méthodes publiques //
    // //////////////////////////////////

    public Object clone() {
        // Builds a fresh instance through the setters rather than super.clone and copies all four
        // fields, including the package-private flag.
        ShortComment clonedComment = new ShortComment();
        clonedComment.setLangISO(this.getLangISO());
        clonedComment.setModificationNote(this.getModificationNote());
        clonedComment.setNote(this.getNote());
        clonedComment.setNoteModified(this.isNoteModified());
        return clonedComment;
    }

    /**
     * modificationNote and noteModified are left out, so comments differing only there count as
     * equal. hashCode uses the same two fields, so equal comments hash alike in hash
     * collections.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (!(obj instanceof ShortComment)) {
                return false;
            }
            ShortComment comment = (ShortComment) obj;
            // Null-safe check: two null codes match, while one null code and one set code do not.
            if (this.getLangISO() == null ? comment.getLangISO() != null : !this.getLangISO().equals(comment.getLangISO())) {
                return false;
            }
            // The note gets the same null-safe comparison, and reaching this line means the
            // language codes already matched.
            return (this.getNote() == null ? comment.getNote() == null : this.getNote().equals(comment.getNote()));
        }
    }

    public int hashCode() {
        // Example: langISO "fr" with a null note gives 31 * "fr".hashCode() + 0, and both fields
        // null give 0.
        int result = this.getLangISO() == null ? 0 : this.getLangISO().hashCode();
        return 31 * result + (this.getNote() == null ? 0 : this.getNote().hashCode());
    }

    public String toString() {
        StringBuilder resBuilder = new StringBuilder();
        // Null fields print as the text null, for example langISO='null'.
        resBuilder.append("langISO='").append(this.langISO).append("' ");
        resBuilder.append("note='").append(this.note).append("' ");
        resBuilder.append("modificationNote='").append(this.modificationNote).append("'");
        return resBuilder.toString();
    }

}
