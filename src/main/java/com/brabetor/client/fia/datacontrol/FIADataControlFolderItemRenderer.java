/*
 * Picks the tree icon for a data control node from its id alone: id 1 gets the rule folder icon,
 * id 2 the template folder icon, and any other id no icon; font and text color always come back
 * null.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * renders the folder icons of the data control tree
 */
class FIADataControlFolderItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Both icons are loaded once when the class initializes and are shared by every call.
     */
    private static final ImageIcon RULE_PACKAGE_ICON = IconsResource.getImageIcon("fiaDataControlRuleFolder");

    private static final ImageIcon TEMPLATE_PACKAGE_ICON = IconsResource.getImageIcon("fiaDataControlTemplateFolder");

    @Override
    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // equals(1) compares against a boxed Integer, so only an Integer id of 1 matches.
        if (managedObject.get(DataControlNodeType.ID).equals(1)) {
            return RULE_PACKAGE_ICON;
        }
        else if (managedObject.get(DataControlNodeType.ID).equals(2)) {
            return TEMPLATE_PACKAGE_ICON;
        }
        else {
            return null;
        }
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
