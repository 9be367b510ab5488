/*
 * Supplies the tree builder with one fixed icon, given at construction, for every item this
 * renderer is registered for, ignoring the item and its selected, expanded and leaf flags. Font
 * and text colour are returned as null for every item.
 */
package com.brabetor.client.panels.selectiontree;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class LeafItemRenderer implements JMoTreeBuilder.ItemRenderer {

  private final ImageIcon leafIcon;

  public LeafItemRenderer(ImageIcon leafIcon) {
    this.leafIcon = leafIcon;
  }

  @Override
  public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
    return leafIcon;
  }

  @Override
  public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
    return null;
  }

  @Override
  public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
    return null;
  }
}
