/*
 * Chooses the icon for a tree folder from its folder type id. The two folder icons are loaded
 * once, when the class initializes, and every instance shares them. Fonts and text colors are
 * never overridden, because both getters return null.
 */
package com.brabetor.client.fia.effectoverride.utils.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class FolderItemRenderer implements JMoTreeBuilder.ItemRenderer {
  
  private static final ImageIcon RULE_PACKAGE_ICON = IconsResource.getImageIcon("effectOverrideRuleFolder");
  private static final ImageIcon TEMPLATE_PACKAGE_ICON = IconsResource.getImageIcon("effectOverrideTemplateFolder");

  @Override
  public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
    Integer folderTypeId = managedObject.get(FolderType.ID);
    
    // -1: rule folder, -2: template folder
    if (folderTypeId.equals(-1)) {
      return RULE_PACKAGE_ICON;
    } else if (folderTypeId.equals(-2)) {
      return TEMPLATE_PACKAGE_ICON;
    }
    
    // Folder ids other than the two handled above get no icon.
    return null; 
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
