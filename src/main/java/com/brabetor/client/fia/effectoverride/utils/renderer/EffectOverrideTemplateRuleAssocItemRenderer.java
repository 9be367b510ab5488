/*
 * Supplies the table cell style for a rule in a template association. A rule that is not alive is
 * drawn in italic and gray, or in white when selected. A live rule is plain with no foreground
 * color set. Background, selected background and selection border are null, and cells are not
 * fully filled.
 */
package com.brabetor.client.fia.effectoverride.utils.renderer;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class EffectOverrideTemplateRuleAssocItemRenderer implements RendererParameters {

  @Override
  public Style getStyle(final ManagedObject effectOverrideRuleMo) {
    // The style keeps a reference to the rule and calls isNotAlive each time it is asked for a
    // value, so nothing is computed when the style is created.
    return new Style() {

      @Override
      public Color getForegroundColor(boolean selected) {
        if (EffectOverrideUtils.isNotAlive(effectOverrideRuleMo)) {
          if (selected) {
            return Color.WHITE;
          } else {
            return Color.GRAY;
          }
        }
        return null;
      }
      
      @Override
      public Color getBackgroundColor() {
        return null;
      }

      @Override
      public int getFontStyle() {
        if (EffectOverrideUtils.isNotAlive(effectOverrideRuleMo)) {
          return Font.ITALIC;
        }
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

      public boolean isFullyFilled() {
        return false;
      }
    };
  }
}
