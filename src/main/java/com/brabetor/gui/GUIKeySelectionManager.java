package com.brabetor.gui;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * This code implements search by string in JComboBox
 *
 */
@SuppressWarnings("hiding")
public class GUIKeySelectionManager implements JComboBox.KeySelectionManager, Serializable
    {   
    public interface ToStringFunctor
    	{
    	public String toString(Object object);
    	}
    
	/**
	 * Lowercased prefix typed so far, and index of the last match, or -1 after a reset.
	 */
	private String pattern   = "";
	private int    selection = -1;
	
	private Timer  keyTimer;

	/**
	 * lapsTime in millis secondes used to reset the input buffer 
	 */
	private long lapsTime = 2000;

	public GUIKeySelectionManager()
	    {
		init();
	    }
	
	public GUIKeySelectionManager(ToStringFunctor toStringFunctor,long lapsTime)
	    {
		init(lapsTime);
	    
		this.toStringFunctor = toStringFunctor;
	    }
	
	private void init(long lapsTime)
	    {
		setLapsTime(lapsTime);
	    }
	
	private void init()
	    {
		init(2000);
	    }
	
	
	void setLapsTime(long time)
		{
	    lapsTime = time;
		}
	
	long getLapsTime()
		{
	    return lapsTime;
		}
	
	
	/**
	 * Start timer to reset the input buffer
	 */
	void startKeyTimer()
		{
	    final Timer timer = new Timer(true);
	    keyTimer = timer;
	    
	    TimerTask task = new TimerTask()
	        {            
	        // Runs on the timer thread; the reset itself is done on the event dispatch thread.
	        @Override
			public void run()
	            {
	            timer.cancel();
	            SwingUtilities.invokeLater(() ->
	                {
	                if (keyTimer == timer)
	                    {
	                    pattern   = "";
	                    selection = -1;
	                    }
	                });
	            }        
	        };
	    
	    // Resets the buffer if no key is typed within lapsTime milliseconds, 2000 by default.
	    keyTimer.schedule(task,getLapsTime());
		}
	
	
	
	/**
	 * Stop timer
	 */
	void stopKeyTimer()
		{
	    if (keyTimer != null)
			{
	    	keyTimer.cancel();
			keyTimer = null;
			}
		}
	
	private ToStringFunctor toStringFunctor = object -> (object == null) ? "" : object.toString();            
		            
	/** Method from KeySelectionManager interface.  
	 * This is the action that will take place when a key is 
	 * typed while the combo box is active.
	 */
	@Override
	public int selectionForKey (char aKey,ComboBoxModel aModel)
	    {
		// Each key cancels the pending reset so that a fast sequence builds one prefix.
		stopKeyTimer();
		
		int startIndex = -1;
		Object o = aModel.getSelectedItem();
		
		// Finds the selected item by comparing string forms, so the first item with the same text
		// wins.
		if (o != null)
			{
			// Find index of selected item
			int c = aModel.getSize();
			o = toStringFunctor.toString(o);
			
			for (int i = 0; i < c; i++)
				{
				Object oo = aModel.getElementAt(i);
				
				if (oo != null && o.equals(toStringFunctor.toString(oo)))
					{
					startIndex = i;
					break;
					}
				}
			}
		
		// Extend the pattern if the selection is still the one found last time, otherwise restart it
		if (startIndex != -1 && startIndex == selection)
			{
			pattern = pattern + ("" + aKey).toLowerCase();
			selection = startIndex;
			}
		else
			{
			pattern = ("" + aKey).toLowerCase();
			selection = 0;
			}
		
		// Search items
		int i = selection;
		int c = aModel.getSize();
		
		for (; i < c; i++)
			{
			Object oo = aModel.getElementAt(i);
			
			if (oo != null)
				{
				String v = toStringFunctor.toString(oo).toLowerCase();
				
				if (v.startsWith(pattern))
					{
					selection = i;
					startKeyTimer();
					return selection;
					}
				}
			}
		
		// If the extended prefix matches nothing, the search restarts with only the new key, from
		// after the current match and then wrapping round.
		pattern = ("" + aKey).toLowerCase();
		i       = selection + 1;
		c       = aModel.getSize();
		
		for (; i < c; i++)
			{
			Object oo = aModel.getElementAt(i);
			
			if (oo != null)
				{
				String v = toStringFunctor.toString(oo).toLowerCase();
				
				if (v.startsWith(pattern))
					{
					selection = i;
					startKeyTimer();
					return selection;
					}
				}
			}
		
		for (i = 0; i < selection; i++)
			{
			Object oo = aModel.getElementAt(i);
			
			if (oo != null)
				{
				String v = toStringFunctor.toString(oo).toLowerCase();
				
				if (v.startsWith(pattern))
					{
					selection = i;
					startKeyTimer();
					return selection;
					}
				}
			}
		
		// Returns -1, meaning no match, and clears the buffer.
		selection = -1;
		pattern   = "";
		
		return selection;
	    }	
   }
