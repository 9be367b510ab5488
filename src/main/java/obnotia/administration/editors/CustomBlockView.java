/*
 * Block view that takes its spans from CSS width and height, padding, border insets and floated
 * children, and reports zero spans, no painting and no visibility when the style sheet marks it
 * not visible. The three span methods each run the visibility check first. They then pass the body
 * element (and, for the maximum only, the html element) straight to the superclass. On the Y axis
 * a parsed CSS height wins; otherwise getMaxSpan over spans_Y and offsets_Y gives the tallest
 * child extent. On the X axis a declared width gets padding and borders added. Throughout, -1
 * marks "no value".
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class CustomBlockView extends CustomLayoutBoxView 
{
    public CustomBlockView(Element el, int axis)
    {
        super(el, axis);
    }
    
    /**
     * Floated and absolutely positioned blocks start from the superclass preferred span, not its
     * maximum, so their largest width stays at the size of their content or declared width.
     */
    public float getMaximumSpan(int axis)
    {
    	if (ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
    		return 0;
    	else if (ObnotiaUtilities.matchNameAttribute(this.getElement(), HTML.Tag.BODY) || ObnotiaUtilities.matchNameAttribute(this.getElement(), HTML.Tag.HTML)){
            return super.getMaximumSpan(axis);
        }
        else if (axis == View.X_AXIS && (ObnotiaUtilities.isFloatLeftView(this, getStyleSheet()) || 
                 ObnotiaUtilities.isFloatRightView(this, getStyleSheet()) || isAbsolutePositioning())){
            float span = super.getPreferredSpan(axis);
            float prefSpan = span;
            float minSpan = getMinimumSpan(axis);

            float widthCSS = getWidthCSSValue();
            if (widthCSS != -1.0f){
                // The declared width counts the content only, so padding and borders are added on
                // top; width 200, paddings 5 and 5 and border inset 2 give 212.
                span = widthCSS + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
                if (span == -1.0f)
                    span = prefSpan; 

                // Floated children that are wider than the declared box widen it unless overflow
                // is hidden; after that the minimum span is checked under the same condition.
                float floatSpan = getFloatingChildrenSpan(axis) + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
                if (floatSpan > span && !ObnotiaUtilities.isOverflowHidden(this, getStyleSheet()))
                    return floatSpan;
                else if (minSpan > span && !ObnotiaUtilities.isOverflowHidden(this, getStyleSheet()))
                    return minSpan;
                else 	
                    return span;
            }
            // With no CSS width, the span grows to hold any floated children plus padding and
            // borders.
            float floatSpan = getFloatingChildrenSpan(axis) + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
            if (floatSpan > span)
                return floatSpan;
            else 	
                return span;

        }
        else if (axis == View.X_AXIS){
            // For ordinary blocks the declared width replaces the superclass maximum, but the
            // result never drops below the minimum span.
            float span = super.getMaximumSpan(axis);
            float maxSpan = span;
            if (getWidthCSSValue() != -1.0f)
                span = getWidthCSSValue() + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
            if (span == -1.0f)
                span = maxSpan; 

            float min_span = getMinimumSpan(axis);
            if (span < min_span)
                return min_span;
            return span;
        }
        else if (axis == View.Y_AXIS){
            // getMaxSpan gives the content height used when no CSS height is set.
            int maxSpan = getMaxSpan(0, getViewCount(), spans_Y, offsets_Y);
            float min_span = getMinimumSpan(axis);
            float span = -1.0f;
            if (ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), 
                                                                    CSS.Attribute.HEIGHT) != null){
                span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
                // Both branches return the parsed height, so any value other than -1 is returned
                // whether or not it exceeds the minimum span.
                if (span > min_span)
                    return span;
                else if (span != -1.0f)
                    return span;
            }
            return maxSpan;
        }
        return super.getMaximumSpan(axis);
    }
    
    public float getPreferredSpan(int axis){
    	if (ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
    		return 0;
    	else if (ObnotiaUtilities.matchNameAttribute(this.getElement(), HTML.Tag.BODY)){
            return super.getPreferredSpan(axis);
        }
        // Height follows the same rule as the maximum span: a parsed CSS height, otherwise the
        // tallest child extent.
        if (axis == View.Y_AXIS){
            int maxSpan = getMaxSpan(0, getViewCount(), spans_Y, offsets_Y);
            float span = -1.0f;
            if (ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), 
                                                                    CSS.Attribute.HEIGHT) != null){
                span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
                if (span != -1.0f)
                    return span;
            }
            return maxSpan;
        }
        else if (axis == View.X_AXIS){
            // A declared width returns at once, with padding and borders added; the
            // floated-children check below runs only when no width is set.
            float span = getWidthCSSValue();
            if (span != -1.0f)
                span = span + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();

            getMinimumSpan(axis);

            if (span != -1.0f)
                return span;
            
            // With no CSS width, the preferred width grows to hold floated children when they are
            // wider than the superclass preference.
            float floatSpan = getFloatingChildrenSpan(axis) + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
            if (floatSpan > super.getPreferredSpan(axis)){
                return floatSpan;
            }
        }
        return super.getPreferredSpan(axis);
    }
    
    public float getMinimumSpan(int axis)
    {
    	if (ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
    		return 0;
    	else if (ObnotiaUtilities.matchNameAttribute(this.getElement(), HTML.Tag.BODY)){
            return super.getMinimumSpan(axis);
        }
        
        // Any failure while reading or parsing the CSS height is swallowed, and the tallest child
        // extent is returned instead.
        if (axis == View.Y_AXIS){
            int maxSpan = getMaxSpan(0, getViewCount(), spans_Y, offsets_Y);
            try{
                float span = super.getMinimumSpan(axis);
                if (ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT) != null){
                    span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
                    if (span != -1.0f)
                        return span;
                }
            }catch(Throwable thr){}
            return maxSpan;
        }
        
        // Hidden overflow lets the block shrink to zero across; the Y axis has already returned
        // above, so this applies only to the other axis.
        if (ObnotiaUtilities.isOverflowHidden(this, getStyleSheet())){
            return 0.0f;    
        }
        // Left and right insets are taken off the superclass minimum to give the content-only
        // minimum.
        float orig_span = super.getMinimumSpan(axis) - getLeftInset() - getRightInset();
        if (axis == View.X_AXIS){
            float span = orig_span;
            if (ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH) != null){
                // Here the CSS width is used raw, with no padding or borders added, unlike in the
                // maximum and preferred spans.
                span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
            }
            // A child requesting a wider CSS width overrides this view's own width
            boolean bigger_requested = false;
            float vspan;
            // Scans the children for a CSS width wider than this block's; one such child ends the
            // scan early.
            for (int i=0, n = getViewCount(); i<n; i++){
                View v = getView(i);
                vspan = -1.0f;

                if (ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), v.getAttributes(), CSS.Attribute.WIDTH) != null){
                    vspan = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), v.getAttributes(), CSS.Attribute.WIDTH).toString());
                }
                if (vspan > span && !ObnotiaUtilities.isOverflowHidden(v, getStyleSheet()) && !ObnotiaUtilities.isOverflowHidden(this, getStyleSheet())){
                        bigger_requested = true;
                        break;
                }
            }
            // The declared width is the minimum only when no child asks for more; a block of width
            // 300 with a child of width 400 falls back to the content minimum.
            if (span != -1.0f && !bigger_requested && !ObnotiaUtilities.isOverflowHidden(this, getStyleSheet())){
                return span;
            }
            return orig_span;
        }
        else
            return orig_span;
    }
    
    public void paint(Graphics g, Shape allocation)
    {
    	// Views judged not visible draw nothing at all, not even a background or border.
    	if (ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
    		return;
        super.paint(g, allocation);
    }
    
    public boolean isVisible(){
    	if (ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
    		return false;
        return super.isVisible();
    }
}
