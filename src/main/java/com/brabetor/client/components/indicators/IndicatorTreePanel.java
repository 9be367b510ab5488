/*
 * Puts an already built indicator tree in the centre of a border layout and a two-row legend under
 * it. The legend pairs the two icons that the tree's renderer gives to category nodes with a label
 * for each. refresh redraws the wrapped tree.
 */
package com.brabetor.client.components.indicators;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class IndicatorTreePanel extends JPanel {
    private final JMoTreePanel indicatorTreePanel;

    /**
     * Package-private, so panels come from IndicatorTreePanelBuilder.get(), which passes the
     * configured tree panel.
     */
    IndicatorTreePanel(JMoTreePanel indicatorTreePanel) {
        super(new BorderLayout(0, 0));
        this.indicatorTreePanel = indicatorTreePanel;
        add(indicatorTreePanel, BorderLayout.CENTER);
        add(createLegendPanel(), BorderLayout.SOUTH);
    }

    private JPanel createLegendPanel() {
        // Two rows and one column, one per legend entry, with 5-pixel gaps.
        JPanel panel = new JPanel(new GridLayout(2, 1, 5, 5));

        JLabel statisticsLabel = new JLabel(ATRResource.getString("computed.by.statistics.process"));
        // Same icon key that IndicatorRenderer returns for categories not computed by the
        // performance process.
        statisticsLabel.setIcon(IconsResource.getImageIcon("indicator1"));
        panel.add(statisticsLabel);

        JLabel performanceLabel = new JLabel(ATRResource.getString("computed.by.performance.process"));
        performanceLabel.setIcon(IconsResource.getImageIcon("restTotalReturn"));
        panel.add(performanceLabel);

        return panel;
    }

    /**
     * updateUI reinstalls the tree's UI delegate from the current look and feel, which makes it
     * lay out and repaint its rows again.
     */
    public void refresh() {
        indicatorTreePanel.getTree().updateUI();
    }
}
