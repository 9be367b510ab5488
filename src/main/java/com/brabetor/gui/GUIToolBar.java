/*
 * A non-floating toolbar that adds actions as buttons with padded borders, a tinted rollover icon
 * in the given background colour and one shared mouse listener. That listener is built once from
 * the colour and a ToolBarMouseEntered callback. addAction is the entry point: it appends "..." to
 * the action's tooltip text, creates the button from the action and decorates it.
 */
package com.brabetor.gui;

import com.brabetor.gui.action.CustomAbstractAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class GUIToolBar extends JToolBar {
   private final MouseAdapter toolbarMouseAction;
   private final Color backgroundColor;

   public GUIToolBar(Color backgroundColor, ToolBarMouseEntered toolBarMouseEntered) {
      this.backgroundColor = backgroundColor;
      this.toolbarMouseAction = new ToolbarMouseAction(backgroundColor, toolBarMouseEntered);
      this.setFloatable(false);
   }

   public JButton addAction(CustomAbstractAction action) {
      // The icon is read before add so the rollover icon can be built from the same image the
      // button shows.
      final ImageIcon icon = (ImageIcon) action.getValue("SmallIcon");
      final String name = (String) action.getValue("ShortDescription");
      // Appending only when missing keeps repeated adds of the same action from stacking dots.
      if (!name.endsWith("...")) {
         action.putValue("ShortDescription", name + "...");
      }
      final JButton button = add(action);
      button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      button.addMouseListener(toolbarMouseAction);
      if (icon != null) {
         button.setRolloverIcon(new AlphaIcon(icon, backgroundColor));
      } else {
         // Without an icon, the rollover icon wraps an empty ImageIcon and takes its size.
         button.setRolloverIcon(new AlphaIcon(backgroundColor));
      }
      button.setBackground(Color.BLACK);
      return button;
   }

   // icon painted with a translucent overlay of the given color
   private static class AlphaIcon extends ImageIcon {
      private final ImageIcon icon;
      private final Color color;

      private AlphaIcon(ImageIcon icon, Color color) {
         // The image is handed to ImageIcon as well, while painting and size come from the wrapped
         // icon.
         super(icon.getImage());
         this.icon = icon;
         this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 60);
      }

      private AlphaIcon(Color color) {
         this.icon = new ImageIcon();
         this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 60);
      }

      @Override
      public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
         icon.paintIcon(c, g, x, y);
         // The previous colour is restored so later painting with the same Graphics is not tinted.
         Color previousColor = g.getColor();
         g.setColor(this.color);
         g.fillRect(x, y, this.getIconWidth(), this.getIconHeight());
         g.setColor(previousColor);
      }

      @Override
      public int getIconHeight() {
         return this.icon.getIconHeight();
      }

      @Override
      public int getIconWidth() {
         return this.icon.getIconWidth();
      }
   }
}
