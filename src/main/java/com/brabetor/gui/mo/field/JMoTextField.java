/*
 * Single-line text field for a StringField that can limit editing by the user's rights. If the
 * field carries a user-right entry, the field is not graphically read-only and a MoAccess is
 * given, `editableAccess` records whether the user has full access. Without full access the
 * background is light grey and existing objects are not editable, while newly created objects stay
 * editable with a white background. Text and values are converted by treating empty text as null.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.LimitedPlainDocument;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Color;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

public class JMoTextField extends JMoAbstractTextField {
    private static final Log LOG = LogFactory.getLog(JMoTextField.class);
    private static final Color DEFAULT_WHITE_COLOR = Color.WHITE;
    /**
     * Null means no access rule applies, and editability is then left entirely to the superclass.
     */
    private Boolean editableAccess;
    private Color defaultBgColor = DEFAULT_WHITE_COLOR;
    private boolean isNew = false;

    public JMoTextField(StringField field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly, @Nullable MoAccess moAccess) {
        super(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly);
        setName(MoGuiUtils.getFieldFullName(field));
        if (field.getMaxLength() != Integer.MAX_VALUE) {
            setDocument(new LimitedPlainDocument(field.getMaxLength()));
        }
        TechUnitRightType.MoTechUnitRight unitRight = field.getAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD);

        // Without a MoAccess the right cannot be checked, so it is only logged and no restriction
        // is applied.
        if (!isGraphicalReadOnly && unitRight != null && moAccess == null) {
            LOG.debug("MoAccess need to be initialised to check user access on  " + field.getObjectType().getName() + " " + field.getName());
        } else if (!isGraphicalReadOnly && unitRight != null) {
            editableAccess = moAccess.isFullAccess(unitRight);
            if (!editableAccess) {
                // Grey background marks a field the user may not edit on existing objects.
                defaultBgColor = Color.LIGHT_GRAY;
            }
        }
        this.registerListeners(selectionHandler);

    }

    public JMoTextField(StringField field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
        this(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly, null);
    }

    public JMoTextField(StringField field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
        this(field, moSet, selectionHandler, descriptionHandler, false);
    }

    @Override
    public void moSelected(ManagedObject mo) {
        // The superclass handles selection first; the access rule then overrides its editability.
        super.moSelected(mo);
        if (editableAccess != null) {
            // New objects are always editable with a white background, even without full access,
            // so that the value can be entered at creation.
            if (mo != null && moSet.isNew(mo.getKey())) {
                isNew = true;
                setEditable(true);
                setBackground(DEFAULT_WHITE_COLOR);
            } else {
                isNew = false;
                setEditable(editableAccess);
            }
        }
    }

    @Override
    protected JMoColorUpdateListener getColorListener() {
        // Supplies the background colour to the colour listener. It gives light grey only for an
        // existing object whose user lacks full access; every other case gives white.
        return JMoColorUpdateListener.init(field, moSet).setComponent(this, () -> {
            if (!isNew && editableAccess != null) {
                if (editableAccess) {
                    return DEFAULT_WHITE_COLOR;
                } else {
                    return defaultBgColor;
                }
            }
            return DEFAULT_WHITE_COLOR;
        });
    }

    public Object getDisplayedValue(String text) {
        // Text that StringUtils counts as empty becomes null, so clearing the field stores null.
        if (StringUtils.isEmptyString(text)) {
            return null;
        }
        return text;
    }

    protected String getValueAsString(Object value) {
        return (value == null) ? "" : value.toString();
    }
}
