/*
 * Styles table cells so that rows whose result id is in the handler's set of created ids get grey
 * text in italics, while all other rows are plain with no colour of their own. The handler is
 * asked for that set on every foreground and font query, not once, so rows restyle as the set
 * changes between repaints.
 */
package com.brabetor.client.composites.gips.results.restitution.renderer;

import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import javax.swing.border.Border;

public class GipsResultColumnRenderer implements RendererParameters {

    /**
     * Supplies the ids to mark. It is called twice per styled cell, once for the colour and once
     * for the font.
     */
    public interface Handler{
        Set<Long> getCreatedGipsResultIds();
    }

    private final Handler handler;
    private final LongField gipsResultIdField;

    public GipsResultColumnRenderer(Handler handler, LongField gipsResultIdField) {
        this.handler = handler;
        this.gipsResultIdField = gipsResultIdField;
    }
    
    @Override
    public Style getStyle(final ManagedObject resultMo) {
        // Each call builds a fresh style that captures the row object and reads its id lazily.
        return new Style() {

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }

            @Override
            public Color getForegroundColor(boolean selected) {
                // This membership test must stay identical to the one in getFontStyle, so that a
                // created row gets both grey text and italics together.
                if(handler.getCreatedGipsResultIds().contains(resultMo.get(gipsResultIdField))){
                    return Color.GRAY;
                }else{
                    return null;
                }
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                if(handler.getCreatedGipsResultIds().contains(resultMo.get(gipsResultIdField))){
                    return Font.ITALIC;
                }else{
                    return Font.PLAIN;
                }
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

        };
    }
}
