package com.brabetor.client.fia.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Sub class of JMenu, allows automatic timed scrolling, large menu displays etc.
 * to avoid long menu display, we display MAX_ITEMS_TO_DISPLAY.
 * keep the scrollUp & scrollDown buttons as menu items, so that they still work
 * fine in a look & feel or under constraints of a JMenu's menudisplay capabilities.
 * scrollUpOrDownButtoItem has functionality of showing either a hover button or 
 * just as a menu item button, which is used to scroll items up and down within the menu.
 */

class ScrollableJMenu extends JMenu implements MouseListener, ActionListener{
	
	//maximum number of menu items to display w/o scroll :)
	private static final int MAX_ITEMS_TO_DISPLAY = 20;
	
	//JMenuItem that has functionality to scroll up or down depending on direction
	//defined by it.
	private final ScrollUpOrDownButtonItem scrollUp;
	private final ScrollUpOrDownButtonItem scrollDown;
	
	//list to hold the all the menu items under this menu.
	private final List<JMenuItem> vtrScrollableMenuItems;
	
	//used as an iterator, behaves as a window, that signifies a set of MAX_ITEMS_TO_DISPLAY
	private int beginIndexIntoVector; //index that marks the start of this window.
	
	//timer for scroll operation
	private final Timer timer;
	//increment decides the direction of scroll
	private int increment = 0;
	
	/**
	 * Constructor takes a menu title, to whom this menu is assigned to.
	 * @param strMenuTitle
	 */
	ScrollableJMenu(String strMenuTitle){
		
		//inherit from  a JMenu of course, so label for this stinkin'menu.
		setText(strMenuTitle);
		
		//new up the item, to scroll up top.
		scrollUp = new ScrollUpOrDownButtonItem("up");
		// Menu index 0 is taken by scrollUp, so scrollable items start at index 1 and scrollDown
		// ends up after the last shown item.
		add(scrollUp);
		// Look-and-feel listeners are dropped first so pressing the arrow drives only the scroll
		// timer, with no default menu-item handling; the order of the two adds below is the order
		// listeners are registered.
		removeAllMouseListeners(scrollUp);
		scrollUp.addMouseListener(this);
		scrollUp.addMouseListener(scrollUp);
		
		//new up the item, to scroll down to
		scrollDown = new ScrollUpOrDownButtonItem("down");
		// Added right after scrollUp; addScrollableItem inserts items in front of it, keeping it
		// last.
		add(scrollDown);
		removeAllMouseListeners(scrollDown);
		scrollDown.addMouseListener(this);
		scrollDown.addMouseListener(scrollDown);
		
		//create a vector of JMenuItems to hold the, oh YES, JMenuItems!
		vtrScrollableMenuItems = new ArrayList<JMenuItem>();
		//set this to 0, as we start always at 0 index.
		beginIndexIntoVector = 0;
		
		//set the scroll speed, rate at which the items up or down would be populated onscroll
		//initial delay of a wait time, to hover over button, before the first item scroll.
		int repeatDelay = 50;
		// Timer fires every 50 ms while an arrow is held, but waits 300 ms before the first
		// repeat, so a short press scrolls once on press and a hold keeps scrolling.
		timer = new Timer(repeatDelay, this);
		int initialDelay = 300;
		timer.setInitialDelay(initialDelay);
	}
	
	/**
	 * Adds item to the menu item vector.
	 * If items more than MAX_ITEMS_TO_DISPLAY, enable scroll down button 
	 * and leaves the rest of the item into the vector to be scrolled down.
	 * @param jmiMenuItemToAdd
	 */
	public void addScrollableItem(JMenuItem jmiMenuItemToAdd) {
		
		//add to the menu item vector.
		vtrScrollableMenuItems.add(jmiMenuItemToAdd);
		
		//if number of items inside the vector are less than max, add it to the menu.
		if (vtrScrollableMenuItems.size() <= MAX_ITEMS_TO_DISPLAY) { 
			//inserts this item after the start point (index behaves the window here)
			this.insert(jmiMenuItemToAdd, vtrScrollableMenuItems.size()); 
		}
		//if more, enable scroll down.
		else {
			//show the scroll-down button & change the color of the button.
			scrollDown.enableScroll(true);
		}
	}

	/**
	 * Removes all MouseListeners off the button, in case the button is
	 * handled differently by default, as in some lookandfeels,
	 * so that the popup button is a clean slate.
	 * @param b
	 */
	void removeAllMouseListeners(AbstractButton b){
		// Snapshot of the listeners taken before removing, so the loop never walks a list it is
		// changing.
		EventListener[] allMouseListeners = b.getListeners(MouseListener.class);
		for (EventListener allMouseListener : allMouseListeners) {
			MouseListener l = (MouseListener) allMouseListener;
			b.removeMouseListener(l);
		}
	}
	
	/**
	 * method to scroll the menu item up 1 step.
	 * just remove bottom immediate item, add the previous before the start item.
	 * order is: remove, add, validate, pack, enableScrolls on down and up with this order.
	 */
	void scrollUpClicked(){
		// Only scrolls when there is overflow and the window is not already at the top;
		// beginIndexIntoVector never goes below 0.
		if (vtrScrollableMenuItems.size() > MAX_ITEMS_TO_DISPLAY && beginIndexIntoVector != 0) {
			//remove the last item in menu.
			this.remove(MAX_ITEMS_TO_DISPLAY);
			//insert the item before beginning of vecor index into the first place in menu
			this.insert(vtrScrollableMenuItems.get(--beginIndexIntoVector), 1);
			//re-layout the menu
			getPopupMenu().validate();
			// pack is needed so the popup resizes when the swapped-in item has a different width.
			getPopupMenu().pack();
			//change the color of the down arrow as we have atleast one more item below
			scrollDown.enableScroll(true);
			//if we're on the top just disable up scroll button.
			if (beginIndexIntoVector == 0) {
				// Up is disabled only at index 0; down is always re-enabled since one item just
				// left the bottom.
				scrollUp.enableScroll(false);
			}
		}
	}

	/**
	 * method to scroll the menu item down 1 step.
	 * just add the next item after the menu-maximum, remove top immediate item.
	 * order is: add, remove, validate, pack, enableScrolls on up and down with this order.
	 */
	void scrollDownClicked(){
		// Window end equal to the list size means the last item is shown. Example: 25 items allow
		// beginIndexIntoVector 0 to 5.
		if (vtrScrollableMenuItems.size() > MAX_ITEMS_TO_DISPLAY
				&& (beginIndexIntoVector + MAX_ITEMS_TO_DISPLAY) != vtrScrollableMenuItems
						.size()) {
			//add the first item not in menu at the last place.
			this.insert(vtrScrollableMenuItems.get(beginIndexIntoVector + MAX_ITEMS_TO_DISPLAY), MAX_ITEMS_TO_DISPLAY + 1);
			//remove the first item in menu.
			this.remove(1);
			//advance beginindex
			beginIndexIntoVector++;
			//re-layout the menu
			getPopupMenu().validate();
			getPopupMenu().pack();
			//change the color of the up arrow as we have atleast one more item above
			scrollUp.enableScroll(true);
			//if we're at the bottom just disable down scroll button.
			if ((beginIndexIntoVector + MAX_ITEMS_TO_DISPLAY) == vtrScrollableMenuItems.size()) {
				// Disabled once the window reaches the end, for example begin 5 with 25 items.
				scrollDown.enableScroll(false);
			}
		}
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
        //to get the button that generated the event.
		Object eventSource = me.getSource();

		//if it's scroll up, increment=-1, scroll down, increment=1
		if (eventSource.equals(scrollUp)) {
			// The direction is stored in a field because the timer's actionPerformed has no event
			// source to tell up from down.
			increment = -1;
			scrollUpClicked();
			timer.start();
		}
		else if (eventSource.equals(scrollDown)) {
			increment = 1;
			scrollDownClicked();
			timer.start();
		}
		else {
			// Clears the direction so a timer tick does nothing for any other source.
			increment = 0;
		}
	}

	public void mouseReleased(MouseEvent me) {
		// Stops on release of any registered button, ending a held scroll.
		timer.stop();
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	
	/**
	 * Class extends JMenuItem & implements MouseListener.
	 * A button which the user is notified of by changing border on MouseOver.
	 * Looks like a normal menu item
	 */
	static class ScrollUpOrDownButtonItem extends JMenuItem implements MouseListener{
		final String strDirection;
		Polygon directionIndicator; //polygon that shows direction up or down
		boolean blnMouseOver;
		boolean blnEnableScroll;
		
		//borders creation:
		final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
		final Border raisedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		final Border lowerBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		final Border overBorder = BorderFactory.createCompoundBorder(emptyBorder,raisedBorder);
		final Border pressedBorder = BorderFactory.createCompoundBorder(emptyBorder,lowerBorder);
		
		/**
		 * Constructor, takes the direction to be drawn (up or down) inside the drawPolygon.
		 * @param strDirection
		 */
		ScrollUpOrDownButtonItem(String strDirection){
			this.strDirection = strDirection;
			directionIndicator = new Polygon();
			
			//the mouse is not over the button initially.
			blnMouseOver = false;
			
			//size, just to be sure!
			setPreferredSize(new Dimension(10, 15));
			
			//scroll stays disabled and hidden until it is enabled.
			blnEnableScroll = false;
			
			// Hidden until enableScroll(true); it is never hidden again, later calls only change
			// the colour.
			setVisible(false);
			//start with an empty border.
			setBorder(emptyBorder);
		}
		
		public void enableScroll(boolean blnEnableScroll){
			this.blnEnableScroll = blnEnableScroll;
			
			// Visibility changes only from hidden, so disabling keeps the button in place and
			// shows a grey arrow instead of shifting the menu.
			if(!isVisible()){
				//visible only when enablescroll is true
				setVisible(blnEnableScroll);
				revalidate();
			}
			//anyway repaint to show diff colors based upon enablescroll.
			repaint();
		}
		@Override
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			// Border is painted here as well so the hover and pressed bevels show in the item's
			// own painting.
			super.paintBorder(g);
			// Disabled draws grey, hovered draws blue, otherwise the colour left on the Graphics
			// is used.
			if (!blnEnableScroll){
				g.setColor(Color.gray);
			}
			else if(blnMouseOver){
				g.setColor(Color.blue);
			}
			directionIndicator = new Polygon();
			
	        // Arrow is centred on the current size: on a 10x15 item it spans x 1 to 9 and y 5 to
	        // 10 after truncation.
	        int width = getSize().width;
	        int height = getSize().height;
	        
	        double arrowWidth = 4.0;
	        double arrowHeight= 2.5;
	        
	        //x points to x-axis draw
	        int lowX = (Double.valueOf((width / 2.0) - arrowWidth)).intValue();
	        int middleX = (Double.valueOf(width / 2.0)).intValue();
	        int hightX = (Double.valueOf((width / 2.0) + arrowWidth)).intValue();
	        
	        //y-points For y-axis of the polygon.
	        int lowY = (Double.valueOf((height / 2.0) - arrowHeight)).intValue();
	        int hightY =(Double.valueOf((height / 2.0) + arrowHeight)).intValue();
			
			// Any direction other than "up" draws a downward arrow.
			if ("up".equals(strDirection)) {
				directionIndicator.addPoint(lowX, hightY);
				directionIndicator.addPoint(hightX, hightY);
				directionIndicator.addPoint(middleX, lowY);
			}
			else {
				directionIndicator.addPoint(lowX, lowY);
				directionIndicator.addPoint(hightX, lowY);
				directionIndicator.addPoint(middleX, hightY);
			}
			//refill the polygon created.
			g.fillPolygon(directionIndicator);
		}

		public void mouseClicked(MouseEvent me) {
		}

		public void mousePressed(MouseEvent me) {
			setBorder(pressedBorder);
		}

		public void mouseReleased(MouseEvent me) {
			if(blnMouseOver){
				setBorder(overBorder);
			} else {
				setBorder(emptyBorder);
			}
		}

		public void mouseEntered(MouseEvent me) {
			blnMouseOver = true;
			setBorder(overBorder);
			repaint();
		}

		public void mouseExited(MouseEvent me) {
			blnMouseOver = false;
			setBorder(emptyBorder);
			repaint();
		}
	}

	/**
	 * on scroll, method that is called to do the scrolling.
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// An increment of 0 does nothing, so a stray tick scrolls nothing.
		if (increment == -1) {
			scrollUpClicked();
		}
		else if (increment == 1) {
			scrollDownClicked();
		}
	}
}
