/*
 * Mouse listener for toolbar buttons that highlights a button on hover and reports its
 * description. On entry it passes the action's long description, or else its short description, or
 * else the button text, to the ToolBarMouseEntered callback, then sets a layered border. On exit
 * it replaces that with a plain five-pixel empty border.
 */
package com.brabetor.gui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class ToolbarMouseAction extends MouseAdapter {
  private final Color borderColor;
  private final ToolBarMouseEntered toolBarMouseEntered;

  public ToolbarMouseAction(Color borderColor, ToolBarMouseEntered toolBarMouseEntered) {
    this.toolBarMouseEntered = toolBarMouseEntered;
    // Keeps the hue but forces alpha to 60 of 255, so the thick inner border is translucent.
    this.borderColor = new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), 60);
  }
  
  @Override
  public void mouseEntered(MouseEvent e) {
    entered(e);
    AbstractButton button = (AbstractButton) e.getSource();

    Border outer = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    Border border2 = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY);
    Border border3 = BorderFactory.createMatteBorder(3, 3, 3, 3, borderColor);
    // The layers add up to 1 + 1 + 3 = 5 pixels per side, matching the empty border set on exit,
    // so the button content does not shift.
    Border border = BorderFactory.createCompoundBorder(outer, BorderFactory.createCompoundBorder(border2, border3));

    button.setBorder(border);
  }
  
  @Override
  public void mouseExited(MouseEvent e) {
    AbstractButton button = (AbstractButton) e.getSource();
    button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  private void entered(MouseEvent e) {
    AbstractButton button = (AbstractButton) e.getSource();
    toolBarMouseEntered.entered(getText(button));
  }

  private String getText(AbstractButton button) {
    if (button.getAction() != null) {
      Object longDescription = button.getAction().getValue(Action.LONG_DESCRIPTION);
      if (longDescription != null)
        return (String) longDescription;
      Object shortDescription = button.getAction().getValue(Action.SHORT_DESCRIPTION);
      if (shortDescription != null)
        return (String) shortDescription;
    }
    return button.getText();
  }
}
