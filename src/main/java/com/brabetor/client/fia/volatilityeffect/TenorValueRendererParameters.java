/*
 * Gives table cells for one field a grey foreground when that field is null on the row's object,
 * and leaves every other style aspect at a fixed value.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

class TenorValueRendererParameters implements RendererParameters {

    private final Field field;

    TenorValueRendererParameters(Field field) {
        this.field = field;
    }

    @Override 
    public Style getStyle(ManagedObject mo) {
        // A new Style is built on each call and captures mo. The colour is therefore read from the
        // field at paint time, and the selection flag has no effect.
        return new Style() {
            @Override public Color getForegroundColor(boolean isSelectedCell) { return mo.get(field) == null?Color.GRAY:null; }
            @Override public Color getBackgroundColor() { return null; }
            @Override public int getFontStyle() { return Font.PLAIN; }
            @Override public Color getSelectedBackgroundColor() { return null; }
            @Override public Border getCellSelectionBorder() { return null; }
            @Override public boolean isFullyFilled() { return false; }
        };
    }
}
