/*
 * Three boolean switches decide whether old comment menus, new comment menus and the legacy
 * composite control screen are offered, and two shared constant instances fix those answers.
 */
package com.brabetor.attrib.client.menus;

public interface MenuBuilderHelper {

  MenuBuilderHelper ALL_MENUS = new MenuBuilderHelper() {
    @Override
    public boolean showOldCommentMenus() {
      return true;
    }

    @Override
    public boolean showNewCommentMenus() {
      return true;
    }

    @Override
    public boolean showLegacyCompositeControlScreen() {
      return true;
    }
  };

  /**
   * Preset that keeps only the new comment menus on, where ALL_MENUS turns all three on.
   */
  MenuBuilderHelper DEFAULT_MENUS = new MenuBuilderHelper() {
    @Override
    public boolean showOldCommentMenus() {
      return false;
    }

    @Override
    public boolean showNewCommentMenus() {
      return true;
    }

    @Override
    public boolean showLegacyCompositeControlScreen() {
      return false;
    }
  };

  boolean showOldCommentMenus();

  boolean showNewCommentMenus();

  boolean showLegacyCompositeControlScreen();
}
