package com.brabetor.client.fia.audit;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Gère l'affichage d'icone avec boutons. Ces icones s'affcheront dans les onglets.
 */
class ActionTabIcon extends JPanel implements Icon {

    /**
     * Button under the press point; null when the press hit no button, which makes drag events
     * ignored.
     */
    private JButton oLastPressedButton = null;

    /**
     * Last position the icon was painted at; getBounds uses it so mouse coordinates from the tab
     * pane can be made relative to the icon.
     */
    private int coordX = 0;
    private int coordY = 0;

    ActionTabIcon() {
        super();

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Three pixels above and below keep the buttons off the tab edges; the preferred size
        // includes this border.
        this.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        this.setOpaque(false);
    }

    /**
     * permet d'ajouter des actions à l'icone.
     * @param action fonction a appeler à partir de l'icone
     */
    public void addAction(Action action) {
        JButton jb = new JButton(action);
        jb.setOpaque(false);
        jb.setBorder(null);
        this.add(jb);
    }

    /**
     * récuperer le bouton de l'ongle présent a la position x et y
     * @param x position en x
     * @param y position en y
     * @return le bouton de l'onglet ou null
     */
    private JButton getButtonAt(int x, int y) {
        Component[] comps = this.getComponents();
        for (Component comp : comps) {
            Rectangle r = comp.getBounds();
            if (r.contains(x, y)) {
                // Every child is a JButton because addAction is the only place children are added.
                return (JButton) comp;
            }
        }

        return null;
    }

    /**
     * appelé lors d'un clic de la souris sur l'icone, active le bouton de l'icone
     * @param x position en x
     * @param y position en y
     */
    public void showPressed(int x, int y) {
        JButton b = getButtonAt(x, y);

        oLastPressedButton = b;
        if (b == null) {
            return;
        }

        b.getModel().setPressed(true);
        b.getModel().setArmed(true);
    }

    /**
     * appelé lors d'un déplacement de la souris sur l'icone.
     * désactive ou active le bouton de l'icone suivant la position de la souris
     * @param x position en x
     * @param y position en y
     */
    public void showDragged(int x, int y) {
        if (oLastPressedButton == null) {
            return;
        }

        JButton b = getButtonAt(x, y);

        // Dragging off the pressed button releases its look, and dragging back onto it presses it
        // again, as a normal button does.
        if (!Objects.equals(b, oLastPressedButton)) {
            oLastPressedButton.getModel().setArmed(false);
            oLastPressedButton.getModel().setPressed(false);
        } else {
            oLastPressedButton.getModel().setPressed(true);
            oLastPressedButton.getModel().setArmed(true);
        }
    }

    /** appelé lors du relachement du clic de la souris*/
    public void showReleased() {
        // Resets every button, not only the pressed one, so no button stays drawn pressed after
        // release.
        Component[] comps = this.getComponents();
        for (Component comp : comps) {
            JButton b = (JButton) comp;
            if (b != null) {
                b.getModel().setPressed(false);
                b.getModel().setArmed(false);
            }
        }
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        coordX = x;
        coordY = y;

        // The panel is never placed in a container, so it must be sized here before painting or
        // its children would have no room.
        this.setSize(getPreferredSize());

        // Translating to the icon position lets the panel paint in its own coordinates; the
        // translation is undone so the caller's Graphics is left unchanged.
        g.translate(x, y);
        this.paintComponent(g);
        this.paintChildren(g);
        this.paintBorder(g);
        g.translate(-x, -y);
    }

    @Override
    protected void paintChildren(Graphics g) {
        Component[] c = this.getComponents();
        // Layout is forced here because the panel is not managed by a container, so children would
        // otherwise keep zero bounds.
        doLayout();

        for (int i = 0; i < c.length; i++) {
            int x = c[i].getX();
            int y = c[i].getY();
            g.translate(x, y);
            c[i].paint(g);
            g.translate(-x, -y);
        }
    }

    @Override
    public int getIconWidth() {
        return this.getPreferredSize().width;
    }

    @Override
    public int getIconHeight() {
        return this.getPreferredSize().height;
    }

    @Override
    public Rectangle getBounds() {
        // Width and height come from the preferred size, matching the size set in paintIcon.
        return new Rectangle(coordX, coordY, this.getPreferredSize().width, this.getPreferredSize().height);
    }
}
