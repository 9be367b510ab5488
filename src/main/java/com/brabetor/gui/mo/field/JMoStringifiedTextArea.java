/*
 * Shows the selected managed object as wrapped, read-only multi-line text built by a
 * MoStringifier. The constructor registers only with the selection handler for the given type.
 * Selection events store `currentMo` and re-render, multiple selection clears it, and reset events
 * are ignored. The `lockEnabled` flag keeps a refresh from re-entering itself.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.FontUtils;

import java.util.Collection;

import javax.swing.JTextArea;

public class JMoStringifiedTextArea extends JTextArea implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent {

    private ManagedObject currentMo;
    private final MoSet moSet;
    private boolean lockEnabled = false;
    private final MoStringifier stringifier;

    public JMoStringifiedTextArea(String name, ObjectType objectType, MoStringifier stringifier, MoSet moSet, MoSelectionHandler selectionHandler) {
        this.stringifier = stringifier;
        this.moSet = moSet;

        selectionHandler.addListener(objectType, this);
        setLineWrap(true);
        setWrapStyleWord(true);
        setName(name);
        setEditable(false);
        // The Unicode-capable font is applied only when the user has not chosen a font name, so a
        // user preference wins.
        if (!UserPreferencesManager.hasFontName()) {
            setFont(FontUtils.getUnicodeFont(getFont()));
        }
    }

    @Override
    public void moSelected(ManagedObject mo) {
        currentMo = mo;
        updateDisplayedText();
    }

    @Override
    public void mosSelected(ManagedObject[] mos) {
        // Several selected objects give no single object to describe, so the area falls back to
        // the text the stringifier returns for null.
        moSelected(null);
    }

    @Override
    public void moUpdated(ManagedObject mo, Field field, Object newValue) {
        if (!Utils.equals(currentMo, mo)) {
            return;
        }
        updateDisplayedText();
    }

    @Override
    public void moSetReset(Collection modifiedTypes) {
        //nothing to do
    }

    private void updateDisplayedText() {
        // A refresh that is already running makes any nested call return at once instead of
        // stringifying again.
        if (lockEnabled) {
            return;
        }
        try {
            lockEnabled = true;
            setText(stringifier.toString(currentMo, moSet));
            // Moves the caret back to the start so the area shows the beginning of the text rather
            // than scrolling to its end.
            setCaretPosition(0);
        } finally {
            // Cleared in `finally` so a failing stringifier cannot leave later refreshes blocked
            // for good.
            lockEnabled = false;
        }
    }
}
