/*
 * Renders a Typology cell as its toString text; a null or non-Typology value throws
 * IllegalArgumentException instead of drawing, so every rendered cell must hold a Typology.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.model.Typology;

import javax.swing.table.DefaultTableCellRenderer;

@Deprecated
public class TypologyCellRenderer extends DefaultTableCellRenderer {

    public void setValue(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Cannot set a null object");
        } else if (!(obj instanceof Typology)) {
            throw new IllegalArgumentException("value must be a Typology object");
        }
        super.setValue(obj.toString());
    }

}
