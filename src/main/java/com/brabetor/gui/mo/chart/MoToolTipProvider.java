/*
 * Supplies the tooltip text shown for a single managed object.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.mo.ManagedObject;

public interface MoToolTipProvider {
    String getToolTip(ManagedObject mo);
}
