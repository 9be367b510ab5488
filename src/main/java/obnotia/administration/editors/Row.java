/*
 * Lays out one line of a paragraph as a horizontal Swing box, placing left and right aligned
 * images, stretching justified lines and stacking ruby annotations above their base text. layout
 * first moves aligned images to the ends of the last row, then splits children at spaces when the
 * paragraph is justified, and then lets BoxView call layoutMajorAxis and layoutMinorAxis. Those
 * two record their arrays in offsets_X/offsets_Y and spans_X/spans_Y, and paint reads the
 * resulting offsets. Attributes and alignment come from the parent CustomParagraphView, and
 * several helpers walk the parent and grandparent to measure image overhang across rows and
 * paragraphs.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

//this class implements a view that layouts axis aligned images or whitespaces if necessary
//a Row contains only a single row (line) of a paragraph view

public class Row extends BoxView
{
	/**
	 * Refreshed from the parent paragraph on every X axis call to getAlignment.
	 */
	int justification;
	short leftInset=0;
	/**
	 * Read by layoutMajorAxis as the gap kept to the right of right aligned images, and by
	 * getOffsetDifference on sibling rows.
	 */
	short rightInset=0;

	/**
	 * X_AXIS makes BoxView tile the children left to right along the line.
	 */
	Row(Element elem)
	{
		super(elem,View.X_AXIS);
	}

	/**
	 * These four hold the arrays last passed to the layout methods; they are references to those
	 * arrays, not copies.
	 */
	int[] offsets_X=new int[0];
	int[] offsets_Y=new int[0];
	int[] spans_X=new int[0];
	int[] spans_Y=new int[0];

	boolean done=false;

	/**
	 * The order matters: images are reordered before fracturize splits children, and both finish
	 * before super.layout computes offsets for the final child list.
	 */
	public void layout(int width, int height)
	{
		//meaning that this is the last row
		//of the paragraph, aligned images are reordered here
		if(isLastInParent() && getViewCount()>1)
			findImageChildView();
		//here we should check if this row is justifiable
		fracturize();

		super.layout(width,height);
	}

	/**
	 * Deliberately empty, so the row never builds children from its element; it holds only views
	 * placed into it by replace, insert or append.
	 */
	protected void loadChildren(ViewFactory f)
	{

	}

	public short getTopInset()
	{
		return super.getTopInset();
	}

	/**
	 * Applies the paragraph's CSS line-height by growing or shrinking the bottom inset so that the
	 * row height approaches that value.
	 */
	public short getBottomInset()
	{

		if(getAttributes().getAttribute(CSS.Attribute.LINE_HEIGHT)!=null && getAttributes().isDefined(CSS.Attribute.LINE_HEIGHT) && getAttributes().containsAttribute(CSS.Attribute.LINE_HEIGHT,getAttributes().getAttribute(CSS.Attribute.LINE_HEIGHT)))
		{
			Object att = getAttributes().getAttribute(CSS.Attribute.LINE_HEIGHT);
			if(att!=null)
			{
				// Passing null yields a fresh SizeRequirements from baselineRequirements, which
				// also refreshes biggestRTSpan, biggestRubySpan, realSpan and realImageDimension
				// as a side effect.
				SizeRequirements minorRequest=calculateMinorAxisRequirements(Y_AXIS,null);
				short number=(short)ObnotiaUtilities.getNumberFromCSString(att.toString());
				if(att.toString().indexOf("px")!=-1 || att.toString().indexOf("pt")!=-1 ||  att.toString().indexOf("cm")!=-1 || att.toString().indexOf("in")!=-1)
				{
					if(number>0)
					{
						if(!thisRowContainsNormalImages)
						{
							// Example: base inset 0, preferred height 16 and line-height 20px give
							// 0-16+20 = 4; 10px gives -6, which pulls the next row up by 6 pixels.
							float inset = (short)(super.getBottomInset()+(minorRequest!=null?-minorRequest.preferred:0)+ number);

							// A negative inset as large as the whole content height would collapse
							// the row, so the base inset is used instead.
							if(inset<0 && -1*inset>=minorRequest.preferred)
							{
								return super.getBottomInset();
							}

							return (short)inset;
						}
					}

				}
				else if(att.toString().indexOf("%")==-1 && number>0)
					return number;
			}
		}
		return super.getBottomInset();
	}

	/**
	 * Only stores the value; it takes effect at the next layout pass.
	 */
	public void setLeftInsetAndUpdate(short leftIns)
	{
		leftInset=leftIns;
	}

	public void setRightInsetAndUpdate(short rightInset)
	{
		this.rightInset=rightInset;
	}

	/**
	 * The first row of a paragraph is indented by the CSS text-indent; if parsing fails, the shift
	 * stays 0.
	 */
	public short getLeftInset()
	{
		short additionalShift=0;
		if(isFirstInParent())
		{
			Object additionalCSSShift = getAttributes().getAttribute(CSS.Attribute.TEXT_INDENT);
			if(additionalCSSShift!=null)
			{
				try{
					additionalShift=(short)ObnotiaUtilities.getNumberFromCSString(additionalCSSShift.toString());
				}
				catch(Throwable thr){}
			}
		}

		return (short)(super.getLeftInset()+additionalShift);
	}

	public short getRightInset()
	{
		return super.getRightInset();
	}

	public void setInsets(short top, short left, short bottom, short right)
	{
		super.setInsets(top,left,bottom,right);
	}

	/**
	 * Rows carry no attributes of their own and share the paragraph's, so a detached row returns
	 * null.
	 */
	public AttributeSet getAttributes()
	{
		View parent = getParent();
		return parent!=null?parent.getAttributes():null;
	}

	/**
	 * Justified and left both anchor at 0, so justified lines start flush left before the spaces
	 * are widened. The Y axis and unknown justifications use BoxView's value. Any failure, such as
	 * a parent that is not a CustomParagraphView, gives 0.
	 */
	public float getAlignment(int axis)
	{
		try{
			if (axis == X_AXIS)
			{
				justification=((CustomParagraphView)(getParent())).getJustification();
				switch(justification)
				{
					case StyleConstants.ALIGN_JUSTIFIED:
					case StyleConstants.ALIGN_LEFT:
						return 0.0f;
					case StyleConstants.ALIGN_RIGHT:
						return 1.0f;
					case StyleConstants.ALIGN_CENTER:
						return 0.5f;
				}
			}
			return super.getAlignment(axis);
		}
		catch(Throwable thr)
		{
			return 0;
		}
	}


	/**
	 * Ruby children are asked directly with their own allocation so the caret follows the
	 * annotation's position. Non-leaf children use BoxView's answer. Otherwise the caret box keeps
	 * its x and width but is stretched to the full row height.
	 */
	public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException
	{
		if(allocation==null)
				return new Rectangle(0,0,0,0);
		Rectangle r = allocation.getBounds();
		View v = getViewAtPosition(pos,r);
		if(v!=null && v.getElement()!=null && v.getElement().getAttributes()!=null && v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)
		{
			int index = ObnotiaUtilities.indexOfView(v);
			Shape childShape = getChildAllocation(index,allocation);
			if(childShape!=null)
				return v.modelToView(pos,childShape,bias);
		}
		if(v!=null && !v.getElement().isLeaf())
			return super.modelToView(pos, allocation, bias);
		r = allocation.getBounds();
		int height = r.height;
		int y = r.y;

		Shape loc = super.modelToView(pos, allocation, bias);
		if (loc != null)
			r = loc.getBounds();
		r.height = height;
		r.y = y;
		return r;
	}

	/**
	 * Derived from the children, because a row holds fragments rather than its whole element; with
	 * no children it returns Integer.MAX_VALUE.
	 */
	public int getStartOffset()
	{
		int offs = Integer.MAX_VALUE;
		int n = getViewCount();
		for (int i = 0; i < n; i++)
		{
			View v = getView(i);
			offs = Math.min(offs, v.getStartOffset());
		}
		return offs;
	}

	/**
	 * Maximum end offset among the children, or 0 when the row is empty.
	 */
	public int getEndOffset()
	{
		int offs = 0;

		int n = getViewCount();
		for (int i = 0; i < n; i++)
		{
			View v = getView(i);
			offs = Math.max(offs, v.getEndOffset());
		}
		return offs;
	}

	//this method splits the views at whitespaces if this row is justifiable
	//requires that views are justifiable
	private void fracturize()
	{
	//checking if this row is justifiable
		if(getAttributes()==null) return;
		// Only justified rows in paragraphs with more than one row are split; if reading the text
		// fails, content stays empty and the method returns at the space count check.
		AttributeSet parAttr=getAttributes();
		boolean justifiedAlignment=(StyleConstants.getAlignment(parAttr)==StyleConstants.ALIGN_JUSTIFIED);
		if(!justifiedAlignment)
	      return;
		if(getParent()!=null && getParent().getViewCount()==1) return;

		int startOffset = getStartOffset();
		int endOffset = getEndOffset();
		String content ="";

		try
		{
			content =  getDocument().getText(startOffset,(endOffset-startOffset));
		}
		catch(Exception exc){}

		int whiteSpaceCount=getWhiteSpaceCount(content);

		if(whiteSpaceCount<1) return;

		int[] whiteSpaceOffsets=getWhiteSpaceOffsets(content,startOffset);
		int currentSpaceIndex=0;
		int viewCount=getViewCount();

		Vector<View> vv=new Vector<View>();
		View[] children = new View[viewCount];
		for(int i=0;i<viewCount;i++)
			children[i]=getView(i);

		// getViewCount is read on every pass, so the second fragment produced by a split is
		// visited next and can be split again.
		for(int i=0;i<getViewCount();i++)
		{
			View child=getView(i);
			// Skips spaces at or before the child's start, so a fragment that already begins with
			// a space is not split at that same space.
			while(currentSpaceIndex<whiteSpaceOffsets.length && whiteSpaceOffsets[currentSpaceIndex]<=child.getStartOffset())
				currentSpaceIndex++;
			if(currentSpaceIndex>=whiteSpaceOffsets.length)
				break;
			// Example: a child covering 10-18 with spaces at 12 and 15 becomes [10,12) and
			// [12,18), and then [12,15) and [15,18). Every fragment after the first therefore
			// begins with its space, which layoutMajorAxis detects with containsWhiteSpace.
			if(child.getStartOffset()<whiteSpaceOffsets[currentSpaceIndex] && child.getEndOffset()>whiteSpaceOffsets[currentSpaceIndex])
			{
				View first=child.createFragment(child.getStartOffset(),whiteSpaceOffsets[currentSpaceIndex]);
				View second=child.createFragment(whiteSpaceOffsets[currentSpaceIndex],child.getEndOffset());
				View[] repl = new View[2];
				repl[0]=first;
				repl[1]=second;
			    // A fragment equal to the child means the view could not be split, so the child is
			    // left as it is.
			    if(first!=child && second!=child)
				  replace(i,1,repl);
				currentSpaceIndex++;
				if(currentSpaceIndex>=whiteSpaceOffsets.length)
				 break;
			}

		}

		int viewCoount=getViewCount();
	}

 	/**
 	 * Counts only the ' ' character; tabs and other whitespace are ignored, and an empty string
 	 * gives 0.
 	 */
 	private static int getWhiteSpaceCount(String content)
	{
		int result=0;
		int index=content.indexOf(' ');
		while(index>=0)
		{
			result++;
			index=content.indexOf(' ',index+1);
		}
		return result;
	}

    /**
     * Returns the space positions in ascending order, converted to document offsets; for example,
     * "a b" with shift 100 gives [101].
     */
    private static int[] getWhiteSpaceOffsets(String content,int shift)
	{
		int cnt=getWhiteSpaceCount(content);
		int[] result=new int[cnt];
		int counter=0;

		int index=content.indexOf(' ');
		while(index>=0)
		{
			result[counter]=index+shift;
			counter++;
			index=content.indexOf(' ',index+1);
		}
		return result;
	}

    /**
     * Walks back from the child before rtIndex and sums the spans of ruby base children. It stops
     * at the first RT child or non-ruby child, so it gives 0 when nothing qualifies.
     */
    int getPreviousRubySpan(int rtIndex, int[] spans)
    {
    	int totalSpan = 0;
    	boolean outOfRT = false;
    	for(int i=rtIndex-1;i>=0;i--)
    	{
            View v = getView(i);
            if(v!=null && v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null  && v!=null && v.getElement().getAttributes().getAttribute(RubyTag.RT)!=null)
            	break;
            else if(v!=null && v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)
            	totalSpan += spans[i];
            else
            	break;
    	}
    	return totalSpan;
    }

    /**
     * The width used as the right edge for right aligned images and as the width limit in
     * isLeftAlignedView and isRightAlignedView.
     */
    int parentSpan=0;
    /**
     * The real height of the last aligned image measured by baselineRequirements on the Y axis;
     * getSuperiorParagraphImageExcess reads it.
     */
    int realImageDimension;
    int realSpan;
    /**
     * Tallest RT view and tallest ruby base view in this row, recomputed by each
     * baselineRequirements call.
     */
    int biggestRTSpan;
    int biggestRubySpan;

	/**
	 * Distributes width like BoxView, then places right aligned images against the right edge, and
	 * on justified lines spreads the leftover pixels over the spaces between fragments.
	 */
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
	{
		try{
			long minimum = 0;
			long maximum = 0;
			long preferred = 0;

			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				View v = getView(i);
				//how much wide should view be
				spans[i] = (int) v.getPreferredSpan(axis);
				preferred += spans[i];
				minimum += v.getMinimumSpan(axis);
				maximum += v.getMaximumSpan(axis);

			}

			// The factor scales each child's room to grow or shrink; for example, target 300,
			// preferred 250 and total maximum 350 give 50/100 = 0.5.
			long desiredAdjustment = targetSpan - preferred;
			float adjustmentFactor = 0.0f;
			if (desiredAdjustment != 0)
			{
				float maximumAdjustment;
				if (desiredAdjustment > 0)
				{
					// Concerned with growing.
					maximumAdjustment = maximum - preferred;
				}
				else
				{
					// Concerned with shrinking.
					maximumAdjustment = preferred - minimum;
				}
				if (maximumAdjustment == 0)
				{
					adjustmentFactor = 0f;
				}
				else
					{
					adjustmentFactor = desiredAdjustment / maximumAdjustment;
					adjustmentFactor = Math.min(adjustmentFactor, 1.0f);
					adjustmentFactor = Math.max(adjustmentFactor, -1.0f);
				}
			}

			// Perform the layout
			int totalOffset = 0;
			int currentRTSpan = 0;
			int currentRubySpan = 0;
			int currentRubyIndex = -1;
			int currentRTIndex = -1;
			int rightViewsSpan = 0;

			for (int i = 0; i < n; i++)
			{
				View v = getView(i);
				offsets[i] = totalOffset;
				//additional space to expand in major axis, either above desired
				//(if desiredAdjustment>0) or below desired (desiredAdjustment<0),
				//limited by the maximum or minimum span of the view
				int availableSpan =  adjustmentFactor > 0 ? ((int)v.getMaximumSpan(axis) - spans[i]) : spans[i] - (int)v.getMinimumSpan(axis);
				float adjF = (adjustmentFactor * availableSpan);
				//dealing with rounding error
				if(adjF<0) adjF-=0.5f; else adjF+=0.5f;
				int adj = (int)(adjF);
				spans[i] += adj;
				// Capped at Integer.MAX_VALUE so views with huge maximum spans cannot overflow the
				// running offset.
				totalOffset = (int) Math.min((long) totalOffset + spans[i], Integer.MAX_VALUE);
				if(isRightAlignedView(v))
				{
				//place right aligned views at the right edge of the parent
				 offsets[i]=parentSpan-spans[i]-rightViewsSpan-rightInset;
				 rightViewsSpan+=spans[i];
				}
			}

			// Each early return below exits before the assignments to offsets_X and spans_X at the
			// end of the method.
			AttributeSet attr = getAttributes();
			if (attr == null)
				  return;
			if (StyleConstants.getAlignment(attr) != StyleConstants.ALIGN_JUSTIFIED)
				  return;
			if (axis != View.X_AXIS)
				  return;

			//checking if there is BR tag inside
			int cnt = offsets.length;
			int span = 0;
			// Also sums the line's content width into span, which is used below to size the
			// leftover space.
			for(int i = 0; i < cnt; i++)
			{
				span += spans[i];
				View iv = getView(i);
				if(iv.getElement().getName().equalsIgnoreCase(HTML.Tag.BR.toString()))
					{
						return;
					}
			}

			//if this is the only row then just return
			//means no justification to do
			if(getParent().getViewCount()==1)
				  return;
			if(isLastRowInParagraph())
					return;

			int startOffset = getStartOffset();
			int len = getEndOffset()-startOffset;
			String context="";

			try
			{
				context = (getElement().getDocument().getText(startOffset,len));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// One fewer than the spaces in the row's text, never negative, so the number of gaps
			// to widen drops by one.
			int spaceCount = getWhiteSpaceCount(context);
			spaceCount--;
			if(spaceCount<0) spaceCount=0;

			// Row and paragraph insets are added together, with negatives clamped to 0, so that
			// only the free interior width is shared out.
			int leftInset=getLeftInset()+((CustomParagraphView)getParent()).getLeftInset();
			int rightInset=getRightInset()+((CustomParagraphView)getParent()).getRightInset();
			if(leftInset<0) leftInset=0;
			if(rightInset<0) rightInset=0;

			int pixelsToAdd = 0;
			// Extra pixels are added only when the paragraph's flow span for this row equals the
			// paragraph's full width.
			if(((CustomParagraphView)getParent()).getFlowSpan(ObnotiaUtilities.indexOfView(this))==((BoxView)getParent()).getWidth())
				pixelsToAdd = ((BoxView)getParent()).getWidth()-span-leftInset-rightInset;

			// The row at index 1 of its paragraph also gives up the paragraph's first line indent.
			if(ObnotiaUtilities.indexOfView(this)==1)
			{
				int firstLineIndent = (int)(javax.swing.text.StyleConstants.getFirstLineIndent(getAttributes()));
				pixelsToAdd-=firstLineIndent;
			}

			//the width addition per each divided bound
			int[] spaces = getWhiteSpaces(pixelsToAdd,spaceCount);

			// From the second child on, each child is pushed right by everything already added. A
			// child that contains a space, other than the last child, gets its own share too, and
			// the previous child is widened by the same amount so that no gap is painted.
			int j=0;
			int shift=0;
			for(int i = 1; i < cnt; i++)
			{
				View v = getView(i);
				offsets[i] += shift;
				if(containsWhiteSpace(v) && i != cnt-1)
				{

					if(j<spaces.length)
					{
						offsets[i]+=spaces[j];
						spans[i-1]+=spaces[j];
						shift+=spaces[j];
					}
					j++;
				}
			}
		}
		catch(Throwable thr)
		{
			thr.printStackTrace();
		}

        offsets_X=offsets;
        spans_X=spans;
	}

	/**
	 * Splits space into cnt nearly equal parts, with the remainder going to the first parts: 7
	 * over 3 gives [3,2,2]. A count of 0 gives an empty array and avoids division by zero.
	 */
	protected int[] getWhiteSpaces(int space, int cnt)
	{
		int[] result = new int[cnt];
		if(cnt==0) return result;
		int base=space/cnt;
		int rst=space%cnt;
		for(int i=0;i<cnt;i++)
		{
			result[i]=base;
			if(rst>0)
			{
				result[i]++;
				rst--;
			}
		}
		return result;
	}

	/**
	 * True when the view's text contains a ' '; if the text cannot be read, the answer is false.
	 */
	protected boolean containsWhiteSpace(View v)
	{
		int off=v.getStartOffset();
		int len = v.getEndOffset()-off;
		try
		{
			String text = v.getDocument().getText(off,len);
			if(text.indexOf(' ')<0) return false;
			return true;
		}
		catch(Exception ex)
		{

		}
		return false;
    }

	/**
	 * Absolutely positioned CSS views take their stored Y, and aligned images are lifted by the
	 * full row height, because the row reserves only a token height for them.
	 */
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
	{
		baselineLayout(targetSpan, axis, offsets, spans);
		for(int i=0;i<getViewCount();i++)
		{
			View v = getView(i);
			if(v instanceof CSSLayoutViews && ((CSSLayoutViews)v).isAbsolutePositioning())
				offsets[i] = ((CSSLayoutViews)v).getAbsoluteY();
			if(isLeftAlignedView(v) || isRightAlignedView(v))
			offsets[i]-=targetSpan;
		}
		offsets_Y=offsets;
		spans_Y=spans;
	}

	/**
	 * Follows BoxView's baseline layout, but moves each RT view up by the widest ruby base span of
	 * its group so the annotation sits above its base.
	 */
	protected void baselineLayout(int targetSpan, int axis, int[] offsets, int[] spans)
	{

		int totalBelow = (int) ((float) targetSpan * getAlignment(axis));
		int totalAbove = targetSpan - totalBelow;
		int n = getViewCount();
		int previousSpan=0;
		int rubySpan=-1;
		boolean rubyRTFound=false;

		for (int i = 0; i < n; i++)
		{
			View v = getView(i);
			// spans[i] here still holds the value the array had on entry, because it is
			// overwritten only further down. After an RT view, the next ruby base starts a new
			// group.
			if(v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null && v.getElement().getAttributes().getAttribute(RubyTag.RT)==null)
			{
				if(rubyRTFound){rubyRTFound=false;rubySpan=-1;}
				if(spans[i]>rubySpan)
					rubySpan=spans[i];
			}

			float align = v.getAlignment(axis);
			int span = (int) v.getPreferredSpan(axis);
			int below = (int) ((float) span * align);
			int above = span - below;

			if (span > targetSpan)
			{
				// The child is never going to fit. This effectively clamps the
				// children to their preferred size.
				if ((int) v.getMinimumSpan(axis) < span)
				{
					// Can shrink
					below = totalBelow;
					above = totalAbove;
				}
				else if (v.getResizeWeight(axis) > 0 && v.getMaximumSpan(axis) != span)
				{
					   // this one can adjust, children stay
					   // aligned along axis.
				}
			}
			else if (span < targetSpan)
			{
		         // there is more room than we need
		         if ((int) v.getMaximumSpan(axis) > span)
		         {
					 // It can expand
					 below = totalBelow;
					 above = totalAbove;
				}
			}
		   // align the child along the baseline
		   offsets[i] = totalBelow - below;
		   spans[i] = below + above;
		   //now offsets[i] will include the ruby offset
		   //changing the position of the View
		   if(v.getElement().getAttributes().getAttribute(RubyTag.RT)!=null && v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)
		   {
			  // rubySpan starts at -1, so an RT view with no ruby base before it is moved down by
			  // one pixel.
			  offsets[i]-=rubySpan;
			  rubyRTFound=true;
		   }
		   else
		    previousSpan=span;

		}
	}

	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
	{
		return baselineRequirements(axis, r);
	}

	/**
	 * Non-ruby widths add up normally. RT views and ruby bases are summed separately and only the
	 * larger preferred total is added, because the annotation and its base share the same width.
	 */
	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
	{

		float min = 0;
		float pref = 0;
		float max = 0;
		int n = getViewCount();
		int totalRubySpan = 0;
		int totalRTSpan = 0;
		int totalRubyMinSpan = 0;
		int totalMinRTSpan = 0;
		int totalRubyMaxSpan = 0;
		int totalMaxRTSpan = 0;
		for (int i = 0; i < n; i++)
		{
			View v = getView(i);
			if(v!=null)
			{
				if(v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null && v.getElement().getAttributes().getAttribute(RubyTag.RT)!=null)
				{
					totalRTSpan += v.getPreferredSpan(axis);
					totalMinRTSpan+=v.getMinimumSpan(axis);
					totalMaxRTSpan+=v.getMaximumSpan(axis);
				}
				else if(v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null && v.getElement().getAttributes().getAttribute(RubyTag.RT)==null)
				{
					totalRubySpan += v.getPreferredSpan(axis);
					totalRubyMinSpan+=v.getMinimumSpan(axis);
					totalRubyMaxSpan+=v.getMaximumSpan(axis);
				}
				else
				{
					min += v.getMinimumSpan(axis);
					pref += v.getPreferredSpan(axis);
					max += v.getMaximumSpan(axis);
				}
			}
		}
		// Example: bases totalling 30 and annotations totalling 40 add 40 along with the RT
		// minimum and maximum; on a tie, the base totals are used.
		if(totalRTSpan>totalRubySpan)
		{
			pref+=totalRTSpan;
			min+=totalMinRTSpan;
			max+=totalMaxRTSpan;
		}
		else
		{
			pref+=totalRubySpan;
			min+=totalRubyMinSpan;
			max+=totalRubyMaxSpan;
		}


		if (r == null)
			r = new SizeRequirements();

		r.alignment = .5f;
		r.minimum = (int) min;
		r.preferred = (int) pref;
		r.maximum = (int) max;

		return r;
	}

	/**
	 * Identity check against the parent's first child; a detached row gives false.
	 */
	boolean isFirstInParent()
	{
		View parent = getParent();
		if(parent==null) return false;
		View firstView = parent.getView(0);
		if(firstView==this)
			return true;
		return false;
	}

	boolean isLastRowInParagraph()
	{
		View parent = getParent();
		if(parent==null) return false;
		int n = parent.getViewCount();
		View lastView = parent.getView(n-1);
		if(lastView==this)
			return true;
		return false;
	}

	/**
	 * Unlike isLastRowInParagraph, this has no parent check, so it must only be called while the
	 * row is attached.
	 */
	boolean isLastInParent()
	{
		View parent = getParent();
		int n = parent.getViewCount();
		View lastView = parent.getView(n-1);
		if(lastView==this)
			return true;
		return false;
	}

	/**
	 * Sums the aligned image heights of the rows before this one and subtracts those rows'
	 * heights, giving how far earlier images still overhang. Example: rows of 20 and 20 with a 100
	 * pixel image give 60. All children of the parent must be Rows.
	 */
	float getSuperiorImageExcess()
	{
		CustomParagraphView parent = (CustomParagraphView)getParent();
		int n = parent.getViewCount();
		int startOffset = parent.getOffset(Y_AXIS,parent.indexOfView(this));
		float totalImageExcess = 0;
		int i=0;
		float totalSpan=0;
		for(i=0;i<n;i++)
		{
			Row currRow = (Row)parent.getView(i);
			float imageExcess = currRow.getImageExcess();
			if(currRow!=this)
			{
				totalImageExcess+=imageExcess;
				totalSpan+=currRow.getPreferredSpan(Y_AXIS);
			}
			if(currRow==this)
			break;
		}
		totalImageExcess-=totalSpan;
		return totalImageExcess;
	}

	/**
	 * Adds the overhang of every CustomParagraphView sibling up to and including this row's
	 * paragraph. The row is not found inside other paragraphs, so all of their rows are counted.
	 */
	float getUpperParagraphsImageExcess()
	{
		CustomParagraphView parentParagraph = (CustomParagraphView)getParent();
		View parentView = parentParagraph.getParent();
		int n = parentView.getViewCount();

		float superiorParagraphsImageExcess = 0;
		int i=0;
		for(i=0;i<n;i++)
		{
			View view = parentView.getView(i);
			if(view instanceof CustomParagraphView)
			{
				CustomParagraphView currParagraph = (CustomParagraphView)view;
				superiorParagraphsImageExcess += getSuperiorParagraphImageExcess(currParagraph);
			}
			if(view==parentParagraph)
				break;
		}
		return superiorParagraphsImageExcess;
	}

	/**
	 * Like getSuperiorImageExcess, but uses each row's recorded realImageDimension and stops
	 * before this row.
	 */
	float getSuperiorParagraphImageExcess(CustomParagraphView currParagraph)
	{
		CustomParagraphView parent = currParagraph;
		int n = parent.getViewCount();
		float totalImageExcess = 0;
		int i=0;
		int totalSpan=0;
		for(i=0;i<n;i++)
		{
			Row currRow = (Row)parent.getView(i);
			if(currRow==this)
			break;
			float imageExcess = currRow.realImageDimension;
			totalImageExcess+=imageExcess;
			totalSpan+=currRow.getPreferredSpan(Y_AXIS);
		}
		totalImageExcess-=totalSpan;
		return totalImageExcess;
	}


	/**
	 * Height of the first left or right aligned child, or 0 when there is none.
	 */
	float getImageExcess()
	{
		int n =getViewCount();
		for(int i=0;i<n;i++)
		{
			View currView = getView(i);
			if(isLeftAlignedView(currView) || isRightAlignedView(currView))
			{
				return currView.getPreferredSpan(Y_AXIS);
			}
		}
		return 0;
	}

	/**
	 * Builds the row height as the largest part above plus the largest part below the baseline,
	 * with special cases for aligned images, ruby text and empty lines.
	 */
	protected SizeRequirements baselineRequirements(int axis, SizeRequirements r)
	{
		int totalAbove = 0;
		int totalBelow = 0;
		int resizeWeight = 0;

		int n = getViewCount();
		biggestRTSpan=0;
		biggestRubySpan=0;

		for (int i = 0; i < n; i++)
		{
			View v = getView(i);
			int span = (int) v.getPreferredSpan(axis);
			try
			{
				String content = v.getElement().getDocument().getText(v.getStartOffset(),v.getEndOffset()-v.getStartOffset());
				// A child whose text is exactly a newline adds no height unless it is the first
				// child.
				if(content!=null && content.equals("\n") && i>0 && axis==Y_AXIS) span=0;

			}
			catch(Throwable thr){}

			int below = (int) (v.getAlignment(axis) * span);
			int above = span - below;

			if(!isRightAlignedView(v))
				realSpan=span;

			//left or right aligned images take only a minimal
			//vertical size here, they are placed at final layout time
			if(v instanceof CustomImageView && axis==Y_AXIS && (isLeftAlignedView(v)||isRightAlignedView(v)))
			{
				realImageDimension = span;
				if(!isRightAlignedView(v))
				realSpan=0;
				above=1;
				below=1;
				span=1;
			}

			// RT views add no height of their own; the space below the baseline is raised
			// afterwards to fit the stacked annotation.
			if(v.getElement().getAttributes().getAttribute(RubyTag.RT)!=null && v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)
			{
				above=0;
				below=0;
				if(span>biggestRTSpan) biggestRTSpan=span;
			}
			else if(v.getElement().getAttributes().getAttribute(RubyTag.RT)==null && v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)
			{
				if(span>biggestRubySpan) biggestRubySpan=span;
			}
			//biggest among all below and above
			//and that should be equalized to everyone
			totalAbove = Math.max(above, totalAbove);
			totalBelow = Math.max(below, totalBelow);

			resizeWeight += v.getResizeWeight(axis);

		}
		// Example: the tallest annotation at 10 and the tallest base at 16 make the part below the
		// baseline at least 26.
		if(totalBelow<biggestRTSpan+biggestRubySpan) totalBelow=biggestRTSpan+biggestRubySpan;
		if (r == null)
			r = new SizeRequirements();
		r.preferred = totalAbove + totalBelow;
		// Any child with resize weight makes the row freely resizable on this axis; otherwise the
		// row is fixed at its preferred size.
		if (resizeWeight != 0)
		{
			r.maximum = Integer.MAX_VALUE;
			r.minimum = 0;
		}
		else
		{
			r.maximum = r.preferred;
			r.minimum = r.preferred;
		}

		if (r.preferred > 0)
			r.alignment = (float) totalBelow / (float) r.preferred;
		else
			r.alignment = 0.5f;

		return r;
	}

	public float getMaximumSpan(int axis)
	{
		return super.getMaximumSpan(axis);
	}

	public float getPreferredSpan(int axis)
	{
		return super.getPreferredSpan(axis);
	}


   /**
    * Tries strict containment using offsets relative to the allocation, then retries with x
    * compared against the raw offsets. On a hit, childAllocation narrows alloc to that child
    * before the child is returned.
    */
   protected View getViewAtPoint(int x, int y, Rectangle alloc)
    {

        for(int i=0;i<getViewCount();i++)
        {
			int curr_span_X = getSpan(X_AXIS,i);
			int curr_span_Y = getSpan(Y_AXIS,i);

			int curr_offset_X = getOffset(X_AXIS,i);
			int curr_offset_Y = getOffset(Y_AXIS,i);

			int higherIndex=-1;

			if(x>alloc.x+curr_offset_X && x<alloc.x+curr_offset_X+curr_span_X && y>alloc.y+curr_offset_Y && y<alloc.y+curr_offset_Y+curr_span_Y)
				higherIndex=i;
			if(higherIndex!=-1)
			{
			  childAllocation(higherIndex,alloc);
			  return getView(higherIndex);
			}
			else
			{
				//comparison with offset X and span X
				if(x>curr_offset_X && x<curr_offset_X+curr_span_X && y>alloc.y+curr_offset_Y && y<alloc.y+curr_offset_Y+curr_span_Y)
					higherIndex=i;
				if(higherIndex!=-1)
				{
				  childAllocation(higherIndex,alloc);
				  return getView(higherIndex);
				}
			}
        }

        return super.getViewAtPoint(x,y, alloc);
	}

	protected int getViewIndexAtPosition(int pos)
	{
		// Positions outside [start, end) give -1. The search runs backwards, so the last child
		// covering pos is chosen, because reordering leaves children out of document order.
		if (pos < getStartOffset() || pos >= getEndOffset())
				return -1;
		for (int counter = getViewCount() - 1; counter >= 0; counter--)
		{
			View v = getView(counter);
			if (pos >= v.getStartOffset() && pos < v.getEndOffset())
			return counter;
		}
		return -1;
	}

	Rectangle tempRect = new Rectangle();
	Rectangle rowRect=new Rectangle();
	public void paint(Graphics g, Shape allocation)
	{

		// Kept for paintChild1, which places aligned images at the row's top; the allocation must
		// be a Rectangle.
		rowRect=(Rectangle)allocation;

		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();

		int n = getViewCount();
		int x = alloc.x + getLeftInset();
		int y = alloc.y + getTopInset();

		Rectangle clip = g.getClipBounds();

		int totalRightViewsOffset = 0;
		int totalLeftViewsOffset = 0;
	    for (int i = 0; i < n; i++)
	    {

			tempRect.x = x + getOffset(X_AXIS, i);
			tempRect.y = y + getOffset(Y_AXIS, i);
			View child = getView(i);

			// Aligned images use their preferred size because layout gave them only a token
			// height.
			if(isRightAlignedView(child) || isLeftAlignedView(child))
			{
				tempRect.width = (int)child.getPreferredSpan(X_AXIS);
				tempRect.height = (int)child.getPreferredSpan(Y_AXIS);
			}
			else
			{
				tempRect.width = getSpan(X_AXIS,i);
				tempRect.height = getSpan(Y_AXIS,i);
			}

			// Absolutely positioned CSS views are painted at their stored coordinates without the
			// clip test.
			if(child instanceof CSSLayoutViews && ((CSSLayoutViews)child).isAbsolutePositioning())
			{

				Rectangle a = (Rectangle)getChildAllocation(i, allocation);
				a.x = ((CSSLayoutViews)child).getAbsoluteX();
				a.y = ((CSSLayoutViews)child).getAbsoluteY();
				paintChild(g, a, i);
			}
			else if (tempRect != null && tempRect.intersects(clip))
				paintChild(g, tempRect, i);
	    }

	  //view paragraph marks if show paragraphs is enabled
	  //and if this is the last row of the paragraph
	  if(isLastRowInParagraph() && isShowParagraphsEnabled())
	 	 g.drawString("\u00B6",((Rectangle)allocation).x+((Rectangle)allocation).width,((Rectangle)allocation).y+((Rectangle)allocation).height-5);
	}

	int basicViewShift=0;
	View imageView ;

	/**
	 * Mirrors a right aligned child's x against the paragraph's stored allocation and moves
	 * aligned images to the row's top before painting. An overline decoration becomes a line
	 * across the child's top. Any failure skips the rest of the child.
	 */
	protected void paintChild1(Graphics g, Rectangle alloc, int index)
	{

		try
		{
    		View child = getView(index);
    		View view = child.getParent().getParent();

	 		//if axis right aligned view then change its x coordinate
	 		//because the layout doesnt give real x coordinates
	 		if(isRightAlignedView(child))
			{
				int parentWidth = ((BoxView)view).getWidth();
				int parentWidth_ = ((BoxView)view).getWidth();

				Rectangle parentAllocation = ((CustomParagraphView)view).myAllocation;

				alloc.x=(parentAllocation.x+parentWidth_-alloc.x);
                alloc.y=(rowRect.y);
			}
			else if(isLeftAlignedView(child))
			{
				alloc.y=(rowRect.y);
			}

			child.paint(g, alloc);
			Rectangle ca = null;

			//draw the overline decoration
			if(child.getAttributes()!=null && child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION)!=null)
			if(child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase("overline"))
			{
			 ca = (Rectangle)getChildAllocation(index, alloc);
			 g.setColor(StyleConstants.getForeground(child.getAttributes()));
	 		 g.drawLine(alloc.x, ca.y-getOffset(Y_AXIS,index), alloc.x+ca.width, ca.y-getOffset(Y_AXIS,index));
			}

		}catch(Throwable exc)
		{
		}
	}

	/**
	 * True unless text-align is present and is not "left", so a missing value counts as left.
	 */
	boolean isLeftAlignedParagraph(AbstractDocument.AbstractElement elem)
	{
		if(elem.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN)!=null && !elem.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN).toString().equalsIgnoreCase("left"))
		return false;
		else return true;
	}

	public int getOffset(int axis, int index)
	{
		return super.getOffset(axis,index);
	}

	/**
	 * Scans sibling rows that have a nonzero right inset and returns the paragraph span minus that
	 * inset. For example, span 400 with inset 100 gives 300. With no such row, or on error,
	 * currentOffset is returned unchanged.
	 */
	int getOffsetDifference(int currentOffset)
	{
		try
		{
			View view = getParent();
			int parentWidth = ((BoxView)view).getWidth();
			int offsetDifference, maxWidth=0;;
			offsetDifference=0;

			for(int i=0;i<view.getViewCount();i++)
			{
				View currView =view.getView(i);
				int span = ((CustomParagraphView)view).getSpan(X_AXIS,i);

				if(currView instanceof Row && currView!=this)
				{
					if(maxWidth==0 && ((Row)currView).rightInset!=0)
						maxWidth=span-((Row)currView).rightInset;
					else if(maxWidth<span && ((Row)currView).rightInset!=0)
						maxWidth=span-((Row)currView).rightInset;
				}

			}
			if(maxWidth==0) return currentOffset;
			offsetDifference = maxWidth;
			return offsetDifference;
		}
		catch(Throwable thr)
		{
		   thr.printStackTrace();
		}
		return currentOffset;
	}

	boolean isShowParagraphsEnabled()
	{
		if(ObnotiaUtilities.getHostHTMLEditor(this)!=null && ObnotiaUtilities.getHostHTMLEditor(this).isShowParagraphsEnabled()) return true;
		return false;
	}

	/**
	 * For a right aligned child, x is set to the paragraph allocation's width minus the child's
	 * width, which is relative to the paragraph rather than absolute.
	 */
	public Shape getChildAllocation1(int index,Shape a)
	{
		try
		{
			View child = getView(index);

			if(isRightAlignedView(child))
			{
				Rectangle rect = (Rectangle)super.getChildAllocation(index,a);
				if(getParent()!=null)
				{
					Rectangle parentAllocation = ((CustomParagraphView)getParent()).myAllocation;
					if(parentAllocation!=null)
					{
						rect.x=parentAllocation.width-rect.width;
					    return rect;
					}
				}
				return rect;
			}
			else return super.getChildAllocation(index,a);
		}
		catch(Throwable thr){thr.printStackTrace();}
		return super.getChildAllocation(index,a);
	}

    /**
     * Total widths of the left and right aligned images, recomputed by findImageChildView.
     */
    int currentLeftOffset=0;
	public int getCurrentLeftOffset(){return currentLeftOffset;}

    int currentRightOffset=0;
    public int getCurrentRightOffset(){return currentRightOffset;}

	boolean thisRowContainsAlignedImages=false;
	/**
	 * When set, getBottomInset skips the absolute-unit line-height adjustment.
	 */
	boolean thisRowContainsNormalImages=false;

	Vector leftViews=new Vector();
	Vector rightViews=new Vector();
	Vector normalViews=new Vector();

	//reorders the views so that left aligned views come first
	//and right aligned views come last
	View findImageChildView()
	{
		int n=0;
		try{
	        leftViews.removeAllElements();
	        rightViews.removeAllElements();
	        normalViews.removeAllElements();

			View currentView=null;
			int currentViewIndex=0;
			int endCurrentViewIndex=getViewCount()-1;
			n = getViewCount();

			boolean canContinue=false;

			currentRightOffset=0;
			currentLeftOffset=0;

			for(int i=0;i<n;i++)
			{
				View currentView1 = getView(i);
				if(isLeftAlignedView(currentView1))
				{
					canContinue=true;
					leftViews.add(currentView1);
					currentLeftOffset+=(int)currentView1.getPreferredSpan(X_AXIS);
					thisRowContainsAlignedImages=true;
					(((CustomParagraphView)(getParent()))).containsAlignedImages=true;
				}
				else if(isRightAlignedView(currentView1))
				{
					canContinue=true;
					rightViews.add(currentView1);
					currentRightOffset+=(int)currentView1.getPreferredSpan(X_AXIS);
					thisRowContainsAlignedImages=true;
					(((CustomParagraphView)(getParent()))).containsAlignedImages=true;
				}
				else
				{
					if(ObnotiaUtilities.matchNameAttribute(currentView1.getElement(),HTML.Tag.IMG))
						thisRowContainsNormalImages=true;
					normalViews.add(currentView1);
				}
			}

			if(!canContinue)
			 return null;

			thisRowContainsAlignedImages=true;
			View[] orderedViews=new View[n];

			Vector allViews=new Vector();

			allViews.addAll(leftViews);
			allViews.addAll(normalViews);
			allViews.addAll(rightViews);
			allViews.copyInto(orderedViews);

			boolean indexChanged=false;
			for(int i=0;i<n;i++)
			{
				View currentView1 = orderedViews[i];
				if(ObnotiaUtilities.indexOfView(currentView1)!=i)
					indexChanged=true;
			}

			if(!indexChanged)
				return null;

		    // Swaps in the whole reordered list at once; the three vectors together hold exactly n
		    // views.
		    replace(0,n,orderedViews);
			(((CustomParagraphView)(getParent()))).containsAlignedImages=true;
		}
		catch(Throwable thr){}
		return null;
	}


	/**
	 * Moves left aligned CustomImageViews to the front in their order and appends right aligned
	 * ones. It returns the tallest such image and also stores it in imageView.
	 */
	View findImageChildView_new()
	{
		currentLeftOffset=0;
		currentRightOffset=0;

	    View biggestView = null;
	    int currentViewIndex=0;
	    int endCurrentViewIndex=getViewCount()-1;
		int n = getViewCount();

		for(int i=0;i<n;i++)
		{
			View c_v=getView(i);
			if(c_v instanceof CustomImageView)
			{
				if(isLeftAlignedView(c_v))
				{

					if(i!=currentViewIndex)
					{
						remove(i);
						insert(currentViewIndex,c_v);
						currentViewIndex++;
						currentLeftOffset+=(int)c_v.getPreferredSpan(View.X_AXIS);
					}
					else
					{
						currentLeftOffset+=(int)c_v.getPreferredSpan(View.X_AXIS);
						currentViewIndex++;
					}

					if(c_v!=null)
					if(biggestView!=null && biggestView.getPreferredSpan(View.Y_AXIS)<c_v.getPreferredSpan(View.Y_AXIS))
					{biggestView=c_v;imageView=c_v;}
					else if(biggestView==null)
					{biggestView=c_v;imageView=c_v;}
					(((CustomParagraphView)(getParent()))).containsAlignedImages=true;
				}
				else if(isRightAlignedView(c_v))
				{

					append(c_v);
					remove(i);

					if(c_v!=null)
					if(biggestView!=null && biggestView.getPreferredSpan(View.Y_AXIS)<c_v.getPreferredSpan(View.Y_AXIS))
					{biggestView=c_v;imageView=c_v;}
					else if(biggestView==null)
					{biggestView=c_v;imageView=c_v;}
                    (((CustomParagraphView)(getParent()))).containsAlignedImages=true;
				}
			}
		}

		return biggestView;
	}

	/**
	 * True when every child from index to the end is right aligned, including when index is at or
	 * past the end.
	 */
	public boolean isInTheEnd(int index)
	{
		int n = getViewCount();
		for(int i=index;i<n;i++)
		{
			View c_v = getView(i);
			if(!isRightAlignedView(c_v))
				return false;
		}
		return true;
	}

	//checks if the view is an image aligned or floated to the left
	//which fits into the width of the parent container
    public boolean isLeftAlignedView(View view)
	{
		if(getViewCount()==1) return false;

		View parent = getParent();
		View grandParent;
		try{
        grandParent = parent.getParent();
        View boxLayoutView = ObnotiaUtilities.getNextBoxLayoutView(ObnotiaUtilities.indexOfView(getParent()),(BoxView)grandParent);
		if(view.getPreferredSpan(View.X_AXIS)>=((BoxView)grandParent).getWidth())
		{
			return false;
		}
		if(((BoxView)grandParent).getViewCount()-1>ObnotiaUtilities.indexOfView(getParent())
				&& ((BoxView)grandParent).getWidth()-view.getPreferredSpan(View.X_AXIS)<((BoxView)grandParent).getView(ObnotiaUtilities.indexOfView(getParent())+1).getMinimumSpan(View.X_AXIS))
			return false;
		}
		catch(Throwable thr)
		{}

		//testing if image is axis aligned
		//here there are two ways: the align attribute and the CSS float
		if(!ObnotiaUtilities.matchNameAttribute(view.getElement().getAttributes(),HTML.Tag.IMG))
			return false;

		if(view.getPreferredSpan(View.X_AXIS)>=parentSpan && getParent().getViewCount()>1)
			return false;

		try{

		Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);

		Object styleAttribute = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
		boolean isFloat=false;
		// An HTML align attribute takes precedence; only when it is absent is the stylesheet float
		// value used, and that value is compared case-sensitively.
		if(align_attribute==null && ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(),CSS.Attribute.FLOAT)!=null)
		{
			 align_attribute=ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(),CSS.Attribute.FLOAT).toString();
			 isFloat=true;
		}

		if((align_attribute != null && ((String)align_attribute).equalsIgnoreCase("left")
		       &&
		   view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN,"left"))
		   ||
		   (align_attribute!=null && isFloat && (align_attribute.equals("left")))
		  )
		 return true;

		 }
		 catch(Throwable thr){return false;}

 		return false;
     }


	//checks if the view is an image aligned or floated to the right
	//which fits into the width of the parent container
	public boolean isRightAlignedView(View view)
	{
		if(getViewCount()==1) return false;

		View parent = getParent();
		View grandParent;
		try{
        grandParent = parent.getParent();
        View boxLayoutView = ObnotiaUtilities.getNextBoxLayoutView(ObnotiaUtilities.indexOfView(getParent()),(BoxView)grandParent);
		if(view.getPreferredSpan(View.X_AXIS)>=((BoxView)grandParent).getWidth())
		{
			return false;
		}
		if(((BoxView)grandParent).getViewCount()-1>ObnotiaUtilities.indexOfView(getParent())
				&& ((BoxView)grandParent).getWidth()-view.getPreferredSpan(View.X_AXIS)<((BoxView)grandParent).getView(ObnotiaUtilities.indexOfView(getParent())+1).getMinimumSpan(View.X_AXIS))
			return false;
		}
		catch(Throwable thr)
		{}

		//testing if image is axis aligned
		//here there are two ways: the align attribute and the CSS float
		if(!ObnotiaUtilities.matchNameAttribute(view.getElement().getAttributes(),HTML.Tag.IMG))
			return false;

		if(view.getPreferredSpan(View.X_AXIS)>=parentSpan && getParent().getViewCount()>1)
			return  false;

		try{

		Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);

		Object styleAttribute = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
		boolean isFloat=false;
		if(align_attribute==null && ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(),CSS.Attribute.FLOAT)!=null)
		{
		 	 align_attribute=ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(),CSS.Attribute.FLOAT).toString();
			 isFloat=true;
		}

		if((align_attribute != null && ((String)align_attribute).equalsIgnoreCase("right")
		    &&
		    view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN,"right"))
		    ||
		   (align_attribute!=null && isFloat && (align_attribute.equals("right")))
		   )
		 return true;
	    }
	    catch(Throwable thr)
	    {
		 thr.printStackTrace();
			return false;
		}
 		return false;
     }
}
