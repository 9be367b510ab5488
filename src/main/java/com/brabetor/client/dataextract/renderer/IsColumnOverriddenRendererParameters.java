/*
 * Styles a selected-field table row from two of its attributes. A non-empty COLUMN_NAME makes the
 * text bold, and together with IS_HIDDEN it picks the foreground colour. getStyle returns a fresh
 * anonymous Style bound to the given object, and each method reads that object's values when it is
 * called, so later edits show on the next paint. Background, selection background, selection
 * border and full-fill are left to the defaults by returning null or false.
 */
package com.brabetor.client.dataextract.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class IsColumnOverriddenRendererParameters implements RendererParameters {

    @Override
    public Style getStyle(final ManagedObject mo) {
        return new Style() {

            @Override
            public Color getForegroundColor(final boolean selected) {
                // Overridden means a non-empty COLUMN_NAME. Only an explicit FALSE for IS_HIDDEN
                // counts as exported, so a null flag renders grey.
                final boolean isColumnOverridden = StringUtils.isNotEmpty(mo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME));
                final boolean isExported = Boolean.FALSE.equals(mo.get(DEGfxFormatSelectedFieldType.IS_HIDDEN));

                // Selected rows keep the table's default colour.
                if (selected) {
                    return null;
                }

                // Blue for an exported override takes precedence over grey, which is for any
                // non-exported row.
                if (isExported && isColumnOverridden) {
                    // For example, COLUMN_NAME "Total" with IS_HIDDEN FALSE gives blue, while the
                    // same name with IS_HIDDEN TRUE or null gives grey.
                    return Color.BLUE;
                }

                if (!isExported) {
                    return Color.GRAY;
                }

                // This is reached only for an exported row with no override, which keeps the
                // default colour.
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                // Boldness ignores IS_HIDDEN and selection, so a hidden override is drawn bold and
                // grey, and a selected override stays bold.
                final boolean isColumnOverridden = StringUtils.isNotEmpty(mo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME));
                if (isColumnOverridden) {
                    return Font.BOLD;
                }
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
