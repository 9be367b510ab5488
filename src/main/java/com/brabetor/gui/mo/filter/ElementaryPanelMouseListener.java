/*
 * Handles mouse events for one elementary constraint panel of the filter. Hovering shows a hand
 * cursor and a blue border, and leaving restores the default cursor and a gray border. A click
 * removes the panel's constraint factory from the shared AND container, then calls refresh and
 * recomputeFilter on the owning MoFilterPanel.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class ElementaryPanelMouseListener implements MouseListener {

    private final MoFilterPanel moFilterPanel;
    private final ConstraintFactory constraintFactory;
    private final AndConstraintsContainer andConstraintsContainer;
    private final JPanel panel;


    ElementaryPanelMouseListener(MoFilterPanel moFilterPanel, ConstraintFactory constraintFactory,
                                 AndConstraintsContainer andConstraintsContainer, JPanel panel) {
        this.moFilterPanel = moFilterPanel;
        this.constraintFactory = constraintFactory;
        this.andConstraintsContainer = andConstraintsContainer;
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Removal comes first, so the refresh and the recomputed filter no longer see this
        // constraint. Removing a factory that is not in the container leaves its list unchanged.
        andConstraintsContainer.remove(constraintFactory);
        moFilterPanel.refresh();
        moFilterPanel.recomputeFilter();
    }

    @Override
    public void mousePressed(MouseEvent e) {/* Do nothing */}

    @Override
    public void mouseReleased(MouseEvent e) {/* Do nothing */}

    @Override
    public void mouseEntered(MouseEvent e) {
        e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The border goes on the stored panel, while the cursor goes on whichever component fired
        // the event.
        panel.setBorder(BorderFactory.createLineBorder(Color.BLUE));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }
}
