/*
 * Lets a named source add dated interval markers to a chart by calling back into the MarkerBuilder
 * it is given.
 */
package com.brabetor.gui.mo.chart;

import java.awt.Color;
import java.util.Date;

public interface MarkerProvider {
    String getName();

    void createMarkers(MarkerBuilder markerBuilder);

    public static interface MarkerBuilder {


        void addIntervalMarker(Date startMark, Date endMark, String label, Color intervalColor, Color labelColor, boolean autoRotateLabel);
    }
}
