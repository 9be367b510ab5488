/*
 * Styles table rows of selected format fields so that fields not exported appear in grey. A new
 * Style is made per object, and it reads the hidden flag each time a foreground colour is
 * requested. The other style properties return null, Font.PLAIN or false.
 */
package com.brabetor.client.dataextract.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class IsExportedRendererParameters implements RendererParameters {

    @Override
    public Style getStyle(final ManagedObject mo) {
        return new Style() {

            @Override
            public Color getForegroundColor(final boolean selected) {
                // Only an explicit FALSE counts as exported, so a null hidden flag is greyed the
                // same as true.
                final boolean isExported = Boolean.FALSE.equals(mo.get(DEGfxFormatSelectedFieldType.IS_HIDDEN));
                if (!isExported && !selected) {
                    return Color.GRAY;
                }

                // Selected rows and exported rows get null instead of a colour.
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                return Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return false;
            }
        };
    }

}
