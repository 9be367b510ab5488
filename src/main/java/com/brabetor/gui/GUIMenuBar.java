package com.brabetor.gui;

import javax.swing.JMenuBar;

/**
 * Menu bar of the application window; the menu builder enables its items after the rights of the
 * user.
 */
public class GUIMenuBar extends JMenuBar {
}
