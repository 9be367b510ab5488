package obnotia.math.equationeditor;

import java.awt.Image;

import obnotia.common.PluggableComponent;

/**
 * A pluggable equation editor component: it holds a MathML equation and renders it as an image.
 * The implementation is loaded by name when present (see CustomTagAdapter); while none is
 * there, the adapter shows a MissingPluggable instead.
 */
public interface EquationEditorPluggable extends PluggableComponent
{
  /** The MathML text of the equation currently edited. */
  String getMathMLContent();

  /** The equation rendered as an image. */
  Image getImage();
}
