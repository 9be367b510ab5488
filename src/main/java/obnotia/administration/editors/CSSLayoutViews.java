package obnotia.administration.editors;

/**
 * Views that can be placed by CSS positioning ("position:absolute" with "left" and "top"); the
 * row layout puts such views at their absolute coordinates instead of flowing them.
 */
public interface CSSLayoutViews {

    /** Whether the view's element is positioned absolutely. */
    public boolean isAbsolutePositioning();

    /** The CSS "left" coordinate of the view, 0 when not set. */
    public int getAbsoluteX();

    /** The CSS "top" coordinate of the view, 0 when not set. */
    public int getAbsoluteY();
}
