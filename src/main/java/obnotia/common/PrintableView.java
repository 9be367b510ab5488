/*
 * Contract for views that supply an Image through getImage.
 */
package obnotia.common;

import java.awt.Image;

public interface PrintableView
{
  public Image getImage();
}
