/*
 * Gives table rows for calculation setting objects their style. Text is white when the row is
 * selected and black otherwise. The setting whose ID is -1 is drawn bold and all others plain.
 * Background, selected background and selection border all return null, and every cell reports
 * itself fully filled.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.portfolio.CalcSettingType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

class CalcSettingRendererParameters implements RendererParameters {

    public Style getStyle(ManagedObject mo) {
        // A new style object is created on each call and bound to that row's object, so the font
        // style is read from the current row.
        return new DefaultCalcSettingStyle(mo);
    }

    private static class DefaultCalcSettingStyle implements Style {

        private final ManagedObject calcSettingMo;

        private DefaultCalcSettingStyle(ManagedObject calcSettingMo) {
            this.calcSettingMo = calcSettingMo;
        }

        public Color getForegroundColor(boolean selected) {
            if (selected) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }

        }

        public Color getBackgroundColor() {
            return null;
        }

        public int getFontStyle() {
            // The ID -1 singles out one setting to bold, matching the value that the comparable
            // provider leaves unstringified.
            if(calcSettingMo.get(CalcSettingType.ID) == -1){
                return Font.BOLD;
            }
            return Font.PLAIN;
        }

        public Color getSelectedBackgroundColor() {
            return null;
        }

        public Border getCellSelectionBorder() {
            return null;
        }

        public boolean isFullyFilled() {
            return true;
        }
    }
}
