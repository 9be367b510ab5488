/*
 * Fallback component shown as a plain text label: it stores whatever content is set and returns it
 * unchanged, reports no image, and ignores all visibility settings.
 */
package obnotia.common;

import java.awt.Image;

import javax.swing.JLabel;

public class MissingPluggable extends JLabel implements PluggableComponent
{
 Object content;
 
 public MissingPluggable(String label)
 {
   super(label);
 }
 public Object getContent(){ return content;}
 public Image getImage(){ return null; }
 public void setContent(Object obj){content = obj;}
 public void setMainMenuVisible(boolean isVisible){};
 public void setSourceVisible(boolean isVisible){};
 public void setToolbarVisible(boolean isVisible){};
}
