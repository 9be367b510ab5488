/*
 * Item-level steps of the fluent menu builder, which configure a pending menu item until one of
 * the add methods ends it and returns to menu-level calls.
 */
package com.brabetor.gui.menus;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;

import org.jetbrains.annotations.PropertyKey;

public interface MenuItemBuilder {
    MenuItemBuilder ellipse();
    /**
     * The annotation ties the key to the icons property bundle for tooling that checks property
     * keys.
     */
    MenuItemBuilder setIcon(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ICONS") String iconKey);
    MenuItemBuilder setKeyStroke(int key);
    MenuItemBuilder setKeyStroke(int key, int mask);
    MenuItemBuilder setItemMnemo();
    MenuItemBuilder setItemMnemo(int mnemo);
    MenuItemBuilder setRight(ManagedObject techUnitRightMo);
    MenuItemBuilder setRight(ManagedObject techUnitRightMo1, ManagedObject techUnitRightMo2);
    MenuItemBuilder setDesc(String descKey);
    MenuItemBuilder setDesc(String longDescKey, String shortDescKey);
    MenuItemBuilder putInToolBar(String toolbarName);
    MenuItemBuilder putInToolBar(String toolbarName, int position);
    MenuBuilder add(ActionFunctor functor);
    MenuBuilder add();
    MenuItemBuilder hideIfNotAccessible(TechUnitRightType.MoTechUnitRight moTechUnitRight);
    /**
     * Lets a separator follow directly in an item chain; in MenuBarBuilder the pending item is not
     * added by this and stays pending.
     */
    MenuBuilder addSeparator();
    MenuItemBuilder setScreenCode(ManagedObject screenCodeMo);
}
