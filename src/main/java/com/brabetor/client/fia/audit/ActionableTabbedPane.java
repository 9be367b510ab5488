package com.brabetor.client.fia.audit;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.MouseInputAdapter;

/**
 * classe specialisant, en y ajoutant des boutons, un tabbedpane. L'ajout de l'onglet se fait via addTab (titre, composant, Action[])
 */
class ActionableTabbedPane extends JTabbedPane {
    /**
     * constructeur attachant les listeners de la souris et généré la classe interne listener
     */
    ActionableTabbedPane() {
        super();

        ActionButtonListener abl = new ActionButtonListener();
        this.addMouseListener(abl);
        this.addMouseMotionListener(abl);
    }

    /**
     * ajout d'un onglet pour cette vue
     * @param title le titre de l'onglet
     * @param component le composant présent dans l'onglet
     * @param actions les actions (boutons) à intégrer à l'onglet
     */
    public void addTab(String title, Component component, Action[] actions) {
        // Each tab gets its own icon holding one button per action, in array order; an empty array
        // gives an icon with no buttons.
        ActionTabIcon icon = new ActionTabIcon();
        for (Action action : actions) {
            icon.addAction(action);
        }

        super.addTab(title, icon, component);
    }

    /**
     * permet de trouver l'icone contenant un ou plusieurs boutons correspondant à la position x, y
     * @param x position en x
     * @param y position en y
     * @return l'icone correspondant sinon null
     */
    private ActionTabIcon findActionTabIconAt(int x, int y) {
        // A negative tab index means the point is outside every tab.
        int tabNumber = getUI().tabForCoordinate(this, x, y);
        if (tabNumber < 0) {
            return null;
        }

        Icon icon = this.getIconAt(tabNumber);
        if (icon != null && icon instanceof ActionTabIcon) {
            return (ActionTabIcon) icon;
        }

        return null;
    }

    /**
     * classe de listening transmettant les clics et déplacements de la souris aux boutons des icones des onglets.
     */
    private class ActionButtonListener extends MouseInputAdapter {
        /**
         * Icon pressed last; release and drag events only go to this icon, even if the mouse has
         * left its tab.
         */
        private ActionTabIcon nPressedIcon = null;

        @Override
        public void mousePressed(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();

            ActionTabIcon icon = findActionTabIconAt(x, y);
            if (icon != null) {
                nPressedIcon = icon;
                // Mouse coordinates are in tab pane space; subtracting the icon's last painted
                // position gives icon-relative ones, e.g. a click at 110,12 on an icon painted at
                // 100,5 becomes 10,7.
                Rectangle rect = icon.getBounds();
                icon.showPressed(x - rect.x, y - rect.y);
                // The icon is not a real component, so the pane must be repainted for the pressed
                // look to show.
                repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (nPressedIcon == null) {
                return;
            }

            nPressedIcon.showReleased();
            nPressedIcon = null;

            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (nPressedIcon == null) {
                return;
            }

            int x = e.getX();
            int y = e.getY();
            Rectangle rect = nPressedIcon.getBounds();
            nPressedIcon.showDragged(x - rect.x, y - rect.y);

            repaint();
        }
    }
}
