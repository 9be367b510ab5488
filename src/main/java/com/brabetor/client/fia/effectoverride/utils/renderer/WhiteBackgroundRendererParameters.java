/*
 * Gives every table cell the same style whatever object it shows, because the object argument is
 * ignored. The font is plain and the background near-white. The foreground, selected background
 * and selection border are null, and cells are not fully filled.
 */
package com.brabetor.client.fia.effectoverride.utils.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class WhiteBackgroundRendererParameters implements RendererParameters {

  @Override
  public Style getStyle(ManagedObject mo) {
    return new Style() {

      @Override
      public Color getForegroundColor(boolean selected) {
        return null;
      }

      @Override
      public Color getBackgroundColor() {
        return new Color(254, 254, 254); // almost white
      }

      @Override
      public int getFontStyle() {
        return Font.PLAIN;
      }

      @Override
      public Color getSelectedBackgroundColor() {
        return null;
      }

      @Override
      public Border getCellSelectionBorder() {
        return null;
      }

      @Override
      public boolean isFullyFilled() {
        return false;
      }
    };
  }
}
