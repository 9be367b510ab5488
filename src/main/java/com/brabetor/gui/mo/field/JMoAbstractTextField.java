/*
 * Text field bound to one metamodel field of the selected managed object. Subclasses convert
 * between values and text through getValueAsString and getDisplayedValue. When a description
 * handler provides a stringifier for the field, the text comes from that stringifier. Enter, focus
 * loss and selection changes write the text back through MoSet.update without comparing to the
 * stored value. The one exception is unedited stringifier text, which is not written back. The
 * constructor does not call registerListeners, so a subclass must call it before the field
 * receives selection, update or reset events.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.JTextField;

/**
 * A field showing a text and registering changes to a Mo.
 */
@SuppressWarnings("unchecked")
public abstract class JMoAbstractTextField extends JTextField
        implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent,
        RestoreSaveFunctor {

    private static final String EMPTY_STRING = "";
    /**
     * Package-private so subclasses in this package can read the field and the set directly.
     */
    final Field field;
    final MoSet moSet;
    /**
     * May be null; then text always comes from getValueAsString.
     */
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isGraphicalReadOnly;
    private ManagedObject currentMo;
    private JMoColorUpdateListener colorListener;

    JMoAbstractTextField(Field field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
        this.field = field;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.isGraphicalReadOnly = isGraphicalReadOnly;
        this.setName(MoGuiUtils.getFieldFullName(field));
        this.setEnabled(false);
        this.setPreferredSize();
        this.registerSwingListener();
    }

    @Override
    public void setText(String t) {
        super.setText(t);
        // Moves the caret back to the start after every text change, so the beginning of long text
        // stays visible.
        this.setCaretPosition(0);
    }

    // ****************************************************************************************************************
    // ** O V E R R I D E S                                                                                           **
    // ****************************************************************************************************************

    protected abstract Object getDisplayedValue(String displayedValue);

    protected abstract String getValueAsString(Object value);

    public void moSelected(ManagedObject mo) {
        // Flushes the text into the object being left before the selection changes.
        updateCurrentMo();
        currentMo = mo;
        setEnabled(!isGraphicalReadOnly && (currentMo != null));
        updateDisplayedText();

        // Runs right after the new text is shown, so the new object receives getDisplayedValue of
        // its own formatted value. The exception is when a stringifier applies, and then the
        // unchanged text is skipped.
        updateCurrentMo();
        if (colorListener != null) {
            colorListener.update(mo);
        }
    }

    public void mosSelected(ManagedObject[] mos) {
        moSelected(null);
    }

    public void removeColorListener() {
        // After this, key releases no longer trigger color updates.
        colorListener = null;
    }

    public void moUpdated(ManagedObject mo, Field field, Object value) {
        if (!Utils.equals(currentMo, mo)) {
            return;
        }
        if (!this.field.equals(field)) {
            return;
        }
        // Unlike moSelected, currentMo is kept as is; only the text is reloaded.
        updateDisplayedText();
    }

    public void moSetReset(Collection modifiedTypes) {
    }

    void updateCurrentMo() {
        if (isGraphicalReadOnly) {
            return;
        }
        if (currentMo == null || !moSet.contains(currentMo.getKey())) {
            return;
        }
        // An unedited text produced by a stringifier is a description, not a field value, and is
        // not written back.
        if (descriptionHandler != null && descriptionHandler.getStringifier(field) != null
                && getText().equals(getCurrentFieldValue())) {
            return;
        }
        // No equality check: each Enter or focus loss writes the parsed text, even if it is
        // unchanged.
        moSet.update(currentMo.getKey(), field, getDisplayedValue(getText()));
    }

    void updateDisplayedText() {
        setText(getCurrentFieldValue());
    }

    private void setPreferredSize() {
        Dimension preferredSize = this.getPreferredSize();
        this.setPreferredSize(new Dimension(50, preferredSize.height));
    }


    /**
     * With no selection the text is "", and a stringifier registered for the field takes
     * precedence over the raw value.
     */
    private String getCurrentFieldValue() {
        if (currentMo == null) {
            return EMPTY_STRING;
        }

        if (descriptionHandler == null) {
            Object value = currentMo.get(field);
            return getValueAsString(value);
        }
        MoStringifier stringifier = descriptionHandler.getStringifier(field);
        if (stringifier == null) {
            Object value = currentMo.get(field);
            return getValueAsString(value);
        }
        // The stringifier sees the whole object and the set, so its text can draw on more than
        // this one field.
        return stringifier.toString(currentMo, moSet);
    }

    protected void registerListeners(MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(field.getObjectType(), this);
        moSet.addUpdateChangeListener(field.getObjectType(), this);
        moSet.addResetChangeListener(field.getObjectType(), this);
        // Goes through the overridable getColorListener; keyReleased and moSelected null-check the
        // result.
        colorListener = getColorListener();
    }

    protected JMoColorUpdateListener getColorListener() {
        return JMoColorUpdateListener.init(field, moSet).setComponent(this);
    }

    private void registerSwingListener() {
        // this listener handles the enter key.
        this.addActionListener(e -> updateCurrentMo());
        // this listener handles the case when the focus is lost without having typed enter
        this.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                // Focus loss writes the text without a parse step, so any text reaches
                // getDisplayedValue.
                updateCurrentMo();
            }
        });
        this.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                // not relevant, we listen to key down and up.
            }

            public void keyPressed(KeyEvent e) {
                // Enter is also handled by the action listener, so a single Enter can lead to two
                // updateCurrentMo calls.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    updateCurrentMo();
                }
            }

            public void keyReleased(KeyEvent e) {
                if (colorListener != null) {
                    colorListener.update(currentMo);
                }
            }
        });
    }


    @Override
    public void restoreComponentPreferences(String screenCode) {
        if (!UserPreferencesManager.isRestoreComponentEnabled()) return;
        // Restores only into an empty field, so text shown for a selection is kept.
        if (this.getText() != null && StringUtils.isNotEmpty(this.getText())) return;
        String text = UserPreferencesManager.getComponentValue(screenCode, getName());
        if (StringUtils.isNotEmpty(text)) {
            this.setText(text);
        }
    }

    @Override
    public void saveComponentPreferences(String screenCode) {
        if (!UserPreferencesManager.isRestoreComponentEnabled()) return;
        // Saves the displayed text, which may be stringifier output rather than the field value.
        UserPreferencesManager.setComponentValue(screenCode, getName(), getText());
    }

    /**
     * Intentionally empty; this component keeps no list of functors.
     */
    @Override
    public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
    }
}
