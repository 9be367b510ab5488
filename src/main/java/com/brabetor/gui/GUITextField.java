/*
 * A data text field on a LimitedPlainDocument whose length limit can come from a StringField's
 * maximum length, and whose editability can follow the user's right on that field.
 */
package com.brabetor.gui;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.text.Document;

public class GUITextField extends GUIDataField {

    public GUITextField() {
    }

    public GUITextField(StringField field, MoAccess moAccess) {
        setMaxCharacters(field.getMaxLength());
        if (moAccess != null) {
            // Editability changes only when both an access object and a right are present;
            // otherwise the field keeps its default.
            TechUnitRightType.MoTechUnitRight unitRight = field.getAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD);
            if (unitRight != null) {
                this.setEditable(moAccess.isFullAccess(unitRight));
            }
        }
    }

    public GUITextField(String text) {
        this(text, true, null);
    }

    public GUITextField(String text, boolean enabled, String name) {
        setText(text);
        setEnabled(enabled);
        setName(name);
    }

    /**
     * Zero or negative limits are rejected. The text is copied into the new limited document
     * because the document swap would otherwise leave the field empty.
     */
    public void setMaxCharacters(int maxCharacters) {

        if (maxCharacters <= 0) {
            throw new IllegalArgumentException("maxCharacters (=" + maxCharacters + ") must be >0");
        }

        String text = getText();
        setDocument(new LimitedPlainDocument(maxCharacters));
        setText(text);
    }

    @Override
    protected Document createDefaultModel() {
        return new LimitedPlainDocument();
    }
}
