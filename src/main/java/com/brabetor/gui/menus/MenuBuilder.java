/*
 * Menu-level steps of the fluent menu builder: entering and leaving submenus, menu mnemonics and
 * icons, separators, and starting items.
 */
package com.brabetor.gui.menus;

import java.awt.Component;

public interface MenuBuilder {
    MenuBuilder enterSubMenu(String nameResource);
    MenuItemBuilder newMenuItem(String nameResource, String command);
    MenuBuilder setMenuMnemo();
    MenuBuilder setMenuMnemo(int mnemo);
    MenuBuilder setMenuIcon(String iconKey);
    MenuBuilder addSeparator();
    MenuBuilder add(Component component);
    MenuBuilder leave();
}
