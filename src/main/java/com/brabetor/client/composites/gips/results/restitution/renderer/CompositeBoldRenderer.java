/*
 * Supplies table cell styles that show a row in bold when its portfolio id equals its composite
 * id, and in plain type otherwise. Every colour and border getter returns null and cells are
 * always fully filled, so the font style is the only thing that varies between rows.
 */
package com.brabetor.client.composites.gips.results.restitution.renderer;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class CompositeBoldRenderer implements RendererParameters {
    private final LinkField compositeIdField;
    private final LinkField portfolioIdField;

    public CompositeBoldRenderer(LinkField compositeIdField, LinkField portfolioIdField) {
        this.compositeIdField = compositeIdField;
        this.portfolioIdField = portfolioIdField;
    }

    /**
     * Each call returns a new anonymous style bound to the given row object. The two ids are read
     * each time getFontStyle is called, not when the style is built, so the result follows the
     * row's current field values.
     */
    @Override
    public Style getStyle(final ManagedObject resultMo) {
        return new Style() {

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Color getForegroundColor(boolean isSelected) {
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }

            @Override
            public int getFontStyle() {
                Integer portfolioId = resultMo.get(portfolioIdField);
                Integer compositeId = resultMo.get(compositeIdField);
                // Portfolio id 12 with composite id 12 gives Font.BOLD; 12 against 40 gives
                // Font.PLAIN.
                return IntegerUtils.equals(portfolioId, compositeId) ? Font.BOLD : Font.PLAIN;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }
        };
    }

}
