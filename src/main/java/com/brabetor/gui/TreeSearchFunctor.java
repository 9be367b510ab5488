/*
 * Contract for a text search that works on a JList and for selecting a JTree node from a list
 * index.
 */
package com.brabetor.gui;

import javax.swing.JList;
import javax.swing.JTree;

public interface TreeSearchFunctor {
  void search(JList list, String text, boolean match, boolean ignoreCase);

  void selectNode(JList list, JTree tree, int selectedIndex);
}
