/*
 * Supplies the filter panel to fill and an end callback that does nothing by default.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.gui.mo.filter.MoFilterPanel;

public interface ExpertFilterPanel {

    MoFilterPanel getExpertFilterPanel();

    default ExpertFilterEndFunctor getEndFunctor() {
        return () -> {};
    }
}
