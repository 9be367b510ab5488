/*
 * Formatted text field bound to one metamodel field of the currently selected managed object. A
 * selection first writes any pending value into the previous object, then loads the new object's
 * value through setValue, so the formatter handles the display. Enter and focus loss call
 * commitEdit and then updateCurrentMo. That method writes to the MoSet only if the object is still
 * in the set and the subclass's valueEquals reports a difference. Updates from the set for the
 * same object and field redisplay the stored value. The raw text can be saved and restored as user
 * preferences keyed by screen code and component name.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.JFormattedTextField;

/**
 * base field for fields displaying numbers
 */
@SuppressWarnings("unchecked")
public abstract class JMoAbstractNumericField extends JFormattedTextField
        implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent,
        RestoreSaveFunctor {

    /**
     * Stored as AbstractField and cast to Field wherever the managed object or MoSet API needs it.
     */
    final AbstractField field;
    private final MoSet moSet;
    private final boolean isGraphicalReadOnly;
    /**
     * Null when nothing or several objects are selected; the field is then disabled and shows no
     * value.
     */
    private ManagedObject currentMo;
    private JMoColorUpdateListener colorListener;

    JMoAbstractNumericField(AbstractField field, MoSelectionHandler selectionHandler, MoSet moSet, boolean isGraphicalReadOnly) {
        this.field = field;
        this.moSet = moSet;
        this.isGraphicalReadOnly = isGraphicalReadOnly;
        this.setName(MoGuiUtils.getFieldFullName((Field) field));
        // Stays disabled until moSelected receives a non-null object on an editable field.
        this.setEnabled(false);
        // Must run after moSet is assigned, because registration adds this component to the MoSet
        // under the field's object type.
        registerListeners(selectionHandler);
        setPreferredSize();
        registerSwingListener();
        setHorizontalAlignment(JFormattedTextField.RIGHT); //number are right aligned
    }

    // ****************************************************************************************************************
    // ** O V E R R I D E S                                                                                           **
    // ****************************************************************************************************************

    protected abstract boolean valueEquals(Object fieldValue, Object inputValue);

    public void moSelected(ManagedObject mo) {
        // Writes the last committed value into the object being left before currentMo is replaced;
        // otherwise an edit not yet flushed would be lost.
        updateCurrentMo();
        currentMo = mo;
        setEnabled(!isGraphicalReadOnly && (currentMo != null));
        updateDisplayedText();
        if (colorListener != null) {
            colorListener.update(mo);
        }
    }

    /**
     * A multi-selection is treated as no selection: pending value flushed, field disabled and
     * cleared.
     */
    public void mosSelected(ManagedObject[] mos) {
        moSelected(null);
    }

    public void moUpdated(ManagedObject mo, Field field, Object value) {
        // The value argument is not used; the display is reloaded from currentMo for matching
        // object and field only.
        if (!Utils.equals(currentMo, mo)) {
            return;
        }
        if (!this.field.equals(field)) {
            return;
        }
        currentMo = mo;
        updateDisplayedText();
    }

    public void moSetReset(Collection modifiedTypes) {
    }

    private void updateCurrentMo() {
        if (isGraphicalReadOnly) {
            return;
        }
        // Does nothing when nothing is selected or the object's key is no longer in the set.
        if (currentMo == null || !moSet.contains(currentMo.getKey())) {
            return;
        }

        // getValue is the last committed value, already converted back to the stored unit by the
        // formatter.
        if (!valueEquals(currentMo.get((Field) field), getValue())) {
            moSet.update(currentMo.getKey(), (Field) field, getValue());
        }
    }

    private void updateDisplayedText() {
        // setValue rather than setText, so the display formatter applies factor and precision.
        setValue(getCurrentFieldValue());
    }

    private void setPreferredSize() {
        Dimension preferredSize = this.getPreferredSize();
        // Fixes the preferred width at 50 pixels and keeps the look-and-feel height.
        this.setPreferredSize(new Dimension(50, preferredSize.height));
    }

    private void registerListeners(MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(field.getObjectType(), this);
        moSet.addUpdateChangeListener(field.getObjectType(), this);
        moSet.addResetChangeListener(field.getObjectType(), this);
        colorListener = JMoColorUpdateListener.init((Field) field, moSet).setComponent(this);
    }

    private void registerSwingListener() {

        // this listener handles the enter key.
        this.addActionListener(e -> {
            // Enter fires the action event; committing first makes getValue reflect the typed
            // text.
            applyChanges();
        });
        // this listener handles the case when the focus is lost without having typed enter
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                applyChanges();
            }
        });
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Writes the last committed value without calling commitEdit; committing the
                // current text is left to the action listener.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    updateCurrentMo();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Color is refreshed after each key release, while editing, not only after a
                // write.
                if (colorListener != null) {
                    colorListener.update(currentMo);
                }
            }
        });
    }

    private void applyChanges() {
        // Unparseable text makes commitEdit throw, which skips the write and leaves the stored
        // value unchanged.
        try {
            // commit double in text field to notify that editing is finished.
            commitEdit();
            updateCurrentMo();
        } catch (ParseException pe) {
            // invalid input is ignored
        }
    }

    private Object getCurrentFieldValue() {
        if (currentMo == null) {
            return null;
        }
        return currentMo.get((Field) field);
    }

    @Override
    public void restoreComponentPreferences(String screenCode) {
        if (!UserPreferencesManager.isRestoreComponentEnabled()) return;
        // Restores only into an empty field, so a value loaded from a selection is never
        // overwritten.
        if (this.getText() != null && StringUtils.isNotEmpty(this.getText())) return;
        String text = UserPreferencesManager.getComponentValue(screenCode, getName());
        if (StringUtils.isNotEmpty(text)) {
            this.setText(text);
        }
    }

    @Override
    public void saveComponentPreferences(String screenCode) {
        if (!UserPreferencesManager.isRestoreComponentEnabled()) return;
        // Saves the displayed text, i.e. the scaled and formatted form, not the stored value.
        UserPreferencesManager.setComponentValue(screenCode, getName(), getText());
    }

    /**
     * Intentionally empty; this component keeps no list of functors.
     */
    @Override
    public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
    }
}
