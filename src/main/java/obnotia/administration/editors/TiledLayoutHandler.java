/*
 * Abstract contract, with no behaviour of its own, for an item placed along one axis: subclasses
 * keep an offset, span and index, and report a count, minimum, preferred and maximum spans, an
 * adjustment weight and leading and trailing collapse spans.
 */
package obnotia.administration.editors;

abstract class TiledLayoutHandler {
    public static final int WorstAdjustmentWeight = 1;
    
    abstract void setOffset(int offset);
    abstract int getOffset();
    
    abstract void setSpan(int span);
    abstract int getSpan();
    
    abstract int getCount();
    
    abstract void setIndex(int index);

    abstract float getMinimumSpan(float axis);
    abstract float getPreferredSpan(float len);
    abstract float getMaximumSpan(float axis);
    
    abstract int getAdjustmentWeight();
    
    abstract float getLeadingCollapseSpan();
    abstract float getTrailingCollapseSpan();
}
