/*
 * Decides how an effect override rule looks in a tree: its icon, font and text color follow
 * whether the rule is alive, whether it is generic and whether its id equals the rule id fixed at
 * construction.
 */
package com.brabetor.client.fia.effectoverride.utils.renderer;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class EffectOverrideRuleItemRenderer implements JMoTreeBuilder.ItemRenderer {

  private final Integer chosenRuleId;

  public EffectOverrideRuleItemRenderer(Integer chosenRuleId) {
    this.chosenRuleId = chosenRuleId;
  }
  
  @Override
  public ImageIcon getIcon(ManagedObject effectOverrideRuleMo,
      boolean selected, boolean expanded, boolean leaf) {
    // The not-alive check comes first, so a rule that is not alive gets the deactivated icon even
    // when it is generic. Only a stored Boolean.TRUE counts as generic, so false or no value gives
    // the ordinary icon.
    if (EffectOverrideUtils.isNotAlive(effectOverrideRuleMo)) {
      return IconsResource.getImageIcon("effectOverrideRuleDeactivated");
    } else if (Boolean.TRUE.equals(effectOverrideRuleMo.get(EffectOverrideRuleType.IS_GENERIC))) {
      return IconsResource.getImageIcon("effectOverrideGenericRule");
    } else {
      return IconsResource.getImageIcon("effectOverrideRule");
    }
  }

  @Override
  public Font getFont(Font defaultFont, ManagedObject effectOverrideRuleMo,
      boolean selected, boolean expanded, boolean leaf) {
    // The chosen-rule test comes before the alive test, so a chosen rule that is not alive is
    // drawn bold rather than italic, while getTextColor still makes its text gray. Each match
    // builds a new font that keeps the default's name and size.
    if (IntegerUtils.equals(chosenRuleId, effectOverrideRuleMo.get(EffectOverrideRuleType.ID))) {
      return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
    } else if (EffectOverrideUtils.isNotAlive(effectOverrideRuleMo)) {
      return new Font(defaultFont.getName(), Font.ITALIC, defaultFont.getSize());
    }
    return null;
  }

  @Override
  public Color getTextColor(ManagedObject effectOverrideRuleMo,
      boolean selected, boolean expanded, boolean leaf) {
    if (EffectOverrideUtils.isNotAlive(effectOverrideRuleMo)) {
      if (selected) {
        return Color.WHITE;
      } else {
        return Color.GRAY;
      }
    }
    return null;
  }
}
