/*
 * Supplies a table cell style that fixes every property at a constant except the text colour,
 * which turns red when the given double field of the row's object is negative, NaN or null. The
 * field is fixed at construction and read afresh each time the colour is asked for.
 */
package com.brabetor.client.risk.multifactor.restitution;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;

import javax.swing.border.Border;

public class NegatifRenderer implements RendererParameters {

    private final DoubleField doubleField;
    
    public NegatifRenderer(DoubleField doubleField) {
        this.doubleField = doubleField;
    }
    
    public Style getStyle(final ManagedObject riskMultiFactorMo) {
        return new Style() {
            public boolean isFullyFilled() {
                return false;
            }
            
            public int getFontStyle() {
                return 0;
            }
            
            public Color getBackgroundColor() {
                return null;
            }
            
            public Border getCellSelectionBorder() {
                return null;
            }
            
            public Color getSelectedBackgroundColor() {
                return null;
            }
            
            public Color getForegroundColor(boolean selected) {
                // Missing values are flagged like negatives: -0.5, null and NaN all give red,
                // while 0.0 and 2.3 return null. The null check comes first, so the comparison
                // never unboxes a null.
                Double d = riskMultiFactorMo.get(doubleField);
                if (DoubleUtils.isNaNOrNull(d) || d < 0) { 
                    return Color.RED;
                }
                return null;
            }
        };
    }

}
