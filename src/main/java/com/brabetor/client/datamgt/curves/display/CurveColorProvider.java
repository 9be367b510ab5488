package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.util.KeyPair;

import org.jfree.chart.plot.DefaultDrawingSupplier;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives each displayed curve (a date and curve key) its own line color. The result panel shares
 * one provider between its detail panels, so the same curve keeps the same color in every tab.
 */
public class CurveColorProvider {

    private final Map<KeyPair, Color> colorByKey = new HashMap<KeyPair, Color>();
    private final DefaultDrawingSupplier drawingSupplier = new DefaultDrawingSupplier();

    /**
     * Returns the color already given to the key, or takes the next color of the chart palette
     * for a key seen for the first time.
     */
    public Color getOrCreateNewColor(KeyPair key) {
        Color color = colorByKey.get(key);
        if (color == null) {
            color = nextColor();
            colorByKey.put(key, color);
        }
        return color;
    }

    private Color nextColor() {
        Paint paint = drawingSupplier.getNextPaint();
        // The default palette holds only colors; anything else falls back to black.
        return paint instanceof Color ? (Color) paint : Color.BLACK;
    }
}
