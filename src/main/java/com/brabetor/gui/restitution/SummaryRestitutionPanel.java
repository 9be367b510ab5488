/*
 * A panel that lays out a scroll pane in the center, with an optional toolbar to the north. It
 * forwards getCurrentState to the provider it was given.
 */
package com.brabetor.gui.restitution;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SummaryRestitutionPanel extends JPanel implements SummaryRestitutionStateProvider {
    private final SummaryRestitutionStateProvider stateProvider;

    SummaryRestitutionPanel(JComponent treeToolBar, boolean displayToolBar, JScrollPane panel, SummaryRestitutionStateProvider stateProvider) {
        this.stateProvider = stateProvider;
        // A unit increment of 10 pixels makes each arrow or wheel step scroll faster than the
        // default.
        panel.getVerticalScrollBar().setUnitIncrement(10);
        panel.getHorizontalScrollBar().setUnitIncrement(10);
        setLayout(new BorderLayout());
        if (displayToolBar) {
            add(treeToolBar, BorderLayout.NORTH);
        }
        add(panel, BorderLayout.CENTER);
    }

    public State getCurrentState() {
        return stateProvider.getCurrentState();
    }
}
