/*
 * A JDesktopPane with its own DesktopManager. It places and sizes new internal frames and offers
 * cascade, tile and minimise-all. Adding, removing and setBounds all call checkDesktopSize, which
 * asks the manager to resize the desktop only while the pane has a parent and is visible. An
 * optional image is painted at the bottom-left corner.
 */
package com.brabetor.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class GUIDesktopPane extends JDesktopPane
{
    private final DesktopManager      manager = new DesktopManager(this);

    private final int                frameOffset_;

    private ImageIcon        backgroundImageOnBottom;

    public GUIDesktopPane()
    {
        super();
        setDesktopManager(manager);
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        putClientProperty("JDesktopPane.dragMode", "outline");
        // This second call replaces the first, so "faster" is the value that stays.
        putClientProperty("JDesktopPane.dragMode", "faster");
        frameOffset_ = 20;
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        checkDesktopSize();
    }

    void setAllSize(Dimension d)
    {
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
    }

    public void setAllSize(int w, int h)
    {
        setAllSize(new Dimension(w, h));
    }


    public void setBackgroundImage(Icon image)
    {
        JLabel l = new JLabel(image);
        l.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
        // Integer.MIN_VALUE as the layer keeps the image label beneath every frame layer.
        add(l, Integer.valueOf(Integer.MIN_VALUE));
    }

    public void setBackgroundImageOnBottom(ImageIcon i)
    {
        backgroundImageOnBottom = i;
    }

    public JInternalFrame getInternalFrameByName(String _name)
    {
        JInternalFrame[] allFrames = getAllFrames();
        if (allFrames == null)
        {
            return null;
        }

        for (JInternalFrame allFrame : allFrames)
        {
            if (allFrame.getName() != null && allFrame.getName().equals(_name))
            {
                return allFrame;
            }
        }

        return null;
    }

	/**
	 * Adds the frame to the desktop
	 * <ul>
	 * <BR>
	 * <li>Offsets the frame in the JDesktop</li>
	 * <li>sizes a resizable frame to fit the desktop</li>
	 * <li>brings it to front, shows and selects it</li>
	 * </ul>
	 */
	public Component add(JInternalFrame frame)
	{

		// Frames are captured before adding, so the list excludes the new frame.
		JInternalFrame array[] = getAllFrames();

		Component retval = super.add(frame);
		checkDesktopSize();
		Point p;
		if (array.length > 0)
		{
			p = array[0].getLocation();
			// The offset is applied twice, 40 pixels in all. For example, an existing frame at
			// (10,10) puts the new frame at (50,50).
			p.x = p.x + frameOffset_;
			p.y = p.y + frameOffset_;

			p.x = p.x + frameOffset_;
			p.y = p.y + frameOffset_;
		} else
		{
			p = new Point(0, 0);
		}
		frame.setLocation(p.x, p.y);
		// Width defaults to two thirds of the desktop width. A positive preferred width narrower
		// than the desktop replaces it, and the frame's minimum width is a floor. With a 900-wide
		// desktop, preferred width 0 gives 600, preferred 400 gives 400, and a minimum of 700
		// gives 700. Height follows the same rule.
		if(frame.isResizable())
		{
		    int maxSize=this.getWidth();
		    int width=maxSize-maxSize/3;
		    int prefer=(int)frame.getPreferredSize().getWidth();
		    if(prefer>0 && prefer< maxSize)
		    {
		        width=prefer;
		    }
		    int minSize=(int)frame.getMinimumSize().getWidth();
		    if(width<minSize)
		    {
		        width=minSize;
		    }
		    maxSize=this.getHeight();
            int height=maxSize-maxSize/3;
            prefer=(int)frame.getPreferredSize().getHeight();
            if(prefer>0 && prefer< maxSize)
            {
                height=prefer;
            }
            minSize=(int)frame.getMinimumSize().getHeight();
            if(height<minSize)
            {
                height=minSize;
            }
		    frame.setSize( width,height );
		    
		}
		moveToFront(frame);
		
		frame.setVisible(true);
		try
		{
		    frame.setSelected(true);
		} catch (PropertyVetoException e)
		{
		    // If selection is vetoed, the frame is sent behind the others instead.
		    frame.toBack();
		}

		return retval;
	}

    @Override
    public void remove(Component c)
    {
        super.remove(c);
        checkDesktopSize();
    }

    public void cascadeAllInternalFrames()
    {
        JInternalFrame array[] = getAllFrames();
        manager.setNormalSize();
        // Sizes shrink by one offset per frame so the last cascaded frame still fits. Five frames
        // on an 800x600 desktop give 695x495 each.
        int h = getBounds().height - 5 - (array.length * frameOffset_);
        int w = getBounds().width - 5 - (array.length * frameOffset_);
        int x = 0;
        int y = 0;
        // Loop done in this manner to preserve Z-Ordering
        for (int i = array.length - 1; i >= 0; i--)
        {
            if (array[i].isResizable())
                array[i].setSize(w, h);
            array[i].setLocation(x, y);
            x = x + frameOffset_;
            y = y + frameOffset_;
        }

    }

    public void minimizeAllInternalFrames()
    {
        JInternalFrame array[] = getAllFrames();
        if (array == null || array.length == 0)
            return;

        for (JInternalFrame anArray : array)
        {
            try
            {
                anArray.setIcon(true);
            } catch (PropertyVetoException ignored)
            {
            }
        }

    }

    public void tileAllInternalFrames()
    {
        Component array[] = getAllFrames();
        manager.setNormalSize();
        if (array == null || array.length == 0)
            return;
        // Frames are stacked as full-width strips of equal height. With 3 frames at height 600,
        // each is 200 high, and leftover pixels from integer division stay empty at the bottom.
        int h = getBounds().height / array.length;
        int y = 0;
        for (Component anArray : array)
        {
            anArray.setSize(getBounds().width, h);
            anArray.setLocation(0, y);
            y = y + h;
        }

    }

    private void checkDesktopSize()
    {
        // Make sure we are still large enough to show all internal frames
        if (getParent() != null && isVisible())
            manager.resizeDesktop();
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (backgroundImageOnBottom != null)
        {
            // The image is drawn at its natural size, aligned to the left edge and the bottom
            // edge.
            g.drawImage(backgroundImageOnBottom.getImage(), 0, (getHeight() - backgroundImageOnBottom.getIconHeight()),
                    backgroundImageOnBottom.getIconWidth(), backgroundImageOnBottom.getIconHeight(), this);
        }
    }
}
