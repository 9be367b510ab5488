/*
 * Callback that receives the text of a toolbar entry under the mouse; NULL ignores it.
 */
package com.brabetor.gui;

public interface ToolBarMouseEntered {
  public void entered(String text);

  public static final ToolBarMouseEntered NULL = text -> {
  };
}
