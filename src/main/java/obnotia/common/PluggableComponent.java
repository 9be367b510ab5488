/*
 * Contract for embeddable components: Object content get and set, menu, toolbar and source
 * visibility toggles, and an image.
 */
package obnotia.common;

import java.awt.Image;

public interface PluggableComponent 
{
  public Object getContent();
  public void setContent(Object obj);
  public void setMainMenuVisible(boolean isVisible);
  public void setToolbarVisible(boolean isVisible);
  public void setSourceVisible(boolean isVisible);
  public Image getImage();
}
