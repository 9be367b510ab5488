/*
 * Supplies a foreground colour and a font style for each managed object shown in a combo cell.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.ManagedObject;

import java.awt.Color;
import java.awt.Font;

public interface JMoFilterableComboCellStyleProvider {
    Color getForeground(ManagedObject managedObject);

    int getFontStyle(ManagedObject managedObject);

    /**
     * Returns a null foreground and Font.PLAIN for every object.
     */
    JMoFilterableComboCellStyleProvider NULL = new JMoFilterableComboCellStyleProvider() {
        @Override
        public Color getForeground(ManagedObject managedObject) {
            return null;
        }

        @Override
        public int getFontStyle(ManagedObject managedObject) {
            return Font.PLAIN;
        }
    };
}
