/*
 * Internal frame that ties a screen to a screen-code object and a unit-right object, marks its
 * title for read-only or restricted access, and saves and restores layout preferences. Preferences
 * pass through a list of RestoreSaveFunctor objects: components that implement the interface are
 * registered and restored as they are added to the content pane, and every entry is saved after
 * the frame position, both when the frame is closing and in dispose. The MoAccess must be
 * supplied, through the four-argument constructor or setMoAccess, before dispose,
 * setAsRestrictedResultFrame or the F2 code dialog run, since each of them calls it. F2 anywhere
 * in the frame shows the screen code and the right name.
 */
package com.brabetor.gui;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * GUIInternalFrame
 * 
 * Set register action for F2 key in order to display the current code right id information
 * 
 */
public class GUIInternalFrame extends JInternalFrame implements RestoreSaveFunctor                  
	{
	/**
	 * Access object and read-only flag are both filled in by setMoAccess; they stay null and false
	 * with the three-argument constructor until it is called.
	 */
	protected MoAccess       moAccess;
	protected boolean        isRightReadOnly;
    
    /**
     * holds a reference to the screen code
     */
    private final ManagedObject screenCodeMO;
    
    /**
     * holds a reference to the unit right
     */
    private final ManagedObject unitRightMO;
    
    
    /**
     * Set by setAsRestrictedResultFrame and read only by setTitle.
     */
    private boolean restrictedResult = false; 
    
    
    /**
     * Store restore/save functor in registration order
     */
    private final List<RestoreSaveFunctor> restoreFunctors = new ArrayList<>();

    
    /**
     * Creates a resizable, closable, maximizable, iconifiable
     * JInternalFrame with the specified title.
     *  
     * @param title String the title for the JInternalFrame
     * @param screenCodeMO ManagedObject
     * @param unitRightMO ManagedObject
     * @param moAccess MoAccess
     */
    public GUIInternalFrame (String title,ManagedObject screenCodeMO, ManagedObject unitRightMO,MoAccess moAccess)
        {
        this(title,screenCodeMO,unitRightMO);
        
        // Read-only state is computed once here from the unit right; a later change in rights is
        // not seen until setMoAccess is called again.
        setMoAccess(unitRightMO,moAccess);
        }
    
    
    public GUIInternalFrame (String title,ManagedObject screenCodeMO, ManagedObject unitRightMO)
        {
        super(title, true, true, true, true);
        
        this.screenCodeMO = screenCodeMO;
        this.unitRightMO   = unitRightMO;   
                        
        AbstractAction showCodeAction = new AbstractAction()
            {
            @Override
			public void actionPerformed(ActionEvent e)
                {
                showCodeDialog();
                }
            };
        
        // WHEN_IN_FOCUSED_WINDOW makes F2 work whichever child holds the focus; the key "F2" links
        // the input map entry to the action map entry below.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2");
        getRootPane().getActionMap().put("F2", showCodeAction);
        
        getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);            
        
        // Saves preferences when the user closes the frame.
        addInternalFrameListener(new ClosingListener());
        
        // The screen code is computed once here and captured by the listener, so every later
        // component is restored under that code; a ContainerListener only sees components added
        // directly to the content pane, not ones nested inside them.
        getContentPane().addContainerListener(componentAddedListener(getScreenCode()));
        }  
    
    
    public void setMoAccess(ManagedObject unitRightMO, MoAccess moAccess)
    	{
    	this.moAccess             = moAccess;
    	this.isRightReadOnly      = moAccess.isRightReadOnly(unitRightMO);        
        }
    
    
    public String getScreenCode()
        {
        // A one-element MoSet gives the stringifier its context; unlike showCodeDialog, no locale
        // is passed.
        MoSet moSet = MoSetBuilder.init().add(screenCodeMO).getMoSet();
    
        MoStringifier screenCodeMOStringifier  = TypeStringifiers.getStringifier(screenCodeMO.getObjectType());
        return screenCodeMOStringifier.toString(screenCodeMO,moSet); 
        }
    
    
    public void setAsRestrictedResultFrame(ManagedObject mo)
        {
    	// Restricted when the access lacks full access to the object; the title is not refreshed
    	// here, so setTitle must be called afterwards for the suffix to show.
    	restrictedResult = !moAccess.isFullAccess(mo);
    	}
    
    
    @Override
    public void setTitle(String title)
        {
    	// With both flags true the result is title, space, restricted text, space, read-only text,
    	// in that order.
    	if (restrictedResult == true)
    		{
    		title += " " + GUIResource.getGuiString("restricted.approved.results");
    		}
    	
        if (isRightReadOnly == true)
            {
        	title += " " + GUIResource.getGuiString("read.only");
            }        
        
    	super.setTitle(title);
    	}
    

    /**
     * Tells if this frame's right is readOnly 
     * @return true if this {@code GUIInternalFrame} 's right is readOnly.
     */
    public boolean isRightReadOnly()
        {
        return isRightReadOnly;
        }
    

    /**
     * {@inheritDoc} 
     */
    @Override
	public void dispose()
        {
        // Under JInternalFrame's default close operation a user close saves once in
        // internalFrameClosing and again here when the frame is disposed.
        saveComponentPreferences(this.getScreenCode());  
        
        moAccess.removeRegisteredListeners();
        
    	// The frame's direct children (its root pane) are the starting points; disposeChildren
    	// walks the whole tree from each of them.
    	Component[] childComponents = getComponents();
    	
    	for (Component child : childComponents) 
    		{
			disposeChildren(child);	
    		}
    	
    	super.dispose();
        }
    
    
    /**
     * {@inheritDoc} 
     */
    @Override
	public void restoreComponentPreferences(String screenCode)
        {
        // Frame position is restored first, then each functor in registration order; saving below
        // follows the same order.
        UserPreferencesManager.restoreFramePositionPreferences(screenCode,this); //restore prefs for inner frame position
        
        for (RestoreSaveFunctor restoreFunctor : restoreFunctors)
            {
            restoreFunctor.restoreComponentPreferences(screenCode);                
            }
        }
    
    
    /**
     * {@inheritDoc} 
     */
    @Override
	public void saveComponentPreferences(String screenCode)
        {
        UserPreferencesManager.saveFramePositionPreferences(screenCode,this); //save frame position preference for this screen
        
        for (RestoreSaveFunctor restoreFunctor : restoreFunctors)
            {
            restoreFunctor.saveComponentPreferences(screenCode);                
            }
        }            
        
    
    
    /**
     * {@inheritDoc} 
     */
    @Override
	public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor)
        {
        // No duplicate check: a functor registered here and also added to the content pane is
        // restored and saved twice.
        restoreFunctors.add(restoreFunctor);
        }
    
    
    /**
     * Returns a ContainerListener to be notified when a RestoreSaveFunctor is added to this GUIInternalFrame.
     * @param screenCode
     * @return not null.
     */
    private ContainerListener componentAddedListener(final String screenCode)
        {
        return new ContainerListener()
            {
            @Override
			public void componentRemoved(ContainerEvent e)
            	{
            	
            	}
            
            @Override
			public void componentAdded(ContainerEvent e)
                {
                Component addedComponent = e.getChild();                                
                                
                if (addedComponent instanceof RestoreSaveFunctor restoreSaveFunctor)
                    {
                    restoreFunctors.add(restoreSaveFunctor);
                    // Restoring at once lets a component added after construction still receive
                    // its saved state.
                    restoreSaveFunctor.restoreComponentPreferences(screenCode);
                    }
                }
            };
        }
    
    
    private void showCodeDialog()
        {
        // The locale comes from moAccess, so this dialog needs it set.
        MoSet moSet = MoSetBuilder.init(moAccess.getLocale()).add(unitRightMO).add(screenCodeMO).getMoSet();        
        
        //Translate right name UI from mo.
        MoStringifier rightMOStringifier   = TypeStringifiers.getStringifier(unitRightMO.getObjectType());
        String rightName = rightMOStringifier.toString(unitRightMO,moSet);
        
        //Translate screenCode UI from mo.
        MoStringifier screenCodeMOStringifier  = TypeStringifiers.getStringifier(screenCodeMO.getObjectType());
        String screenCode = screenCodeMOStringifier.toString(screenCodeMO,moSet);        
                    
        JPanel codePanel = GUIGridPanelBuilder.init().
                             add (new JLabel(GUIResource.getGuiString("screen.code.label"))).
                             add (new JLabel(screenCode),new Insets(2,1,2,0)).newRow().
                             add (new JLabel(GUIResource.getGuiString("right.label"))).
                             add (new JLabel(rightName),new Insets(2,1,2,0)).
                             getFilledPanel();
        
        // createDialog returns a modal dialog, so setVisible blocks until the user dismisses it;
        // dispose then frees it.
        JOptionPane optionPane   = new JOptionPane(codePanel, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog     dialog       = optionPane.createDialog(this,GUIResource.getGuiString("information"));        
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
        }
    
    
    protected void registerKeyShorcutToAction(Action action, KeyStroke keyStroke)
        {
        JRootPane  rootPane  = getRootPane();
        
        // The action's NAME is the key in both maps; an action whose name matches an existing key,
        // for example "F2", replaces that binding.
        Object actionNameValue = action.getValue(javax.swing.Action.NAME);
        
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionNameValue);
        rootPane.getActionMap().put(actionNameValue, action);
        }
    
    
    private void disposeChildren(Component child)
    	{
    	// Each node is disposed before its children are visited, depth first through every
    	// Container.
    	if (child instanceof JMoRichText)
    		{
    		((JMoRichText)child).dispose();
    		}
    	
    	if (child instanceof Disposable)
			{
			((Disposable)child).dispose();
			}
    	
		if (child instanceof Container)
			{
			Component[] children = ((Container)child).getComponents();
			
			for (Component component : children)
				{
				disposeChildren(component);
				}						
			}
    	}
    
    
    /**
     * JButton subclass whose text and icon overrides pass straight to JButton.
     */
    protected static class FrameButton extends JButton 
        {
        public FrameButton(String text, Icon icon)
            {
            super(text, icon);
            }
        
        @Override
        public void setText(String text)
            {
            super.setText(text);
            }
        
        @Override
        public void setIcon(Icon icon)
            {
            super.setIcon(icon);            
            }
        }                
    
    /**
     * Only internalFrameClosing acts; every other event is ignored.
     */
    private class ClosingListener implements InternalFrameListener
        {
        @Override
        public void internalFrameOpened(InternalFrameEvent e)
            {
            
            }
        
        @Override
        public void internalFrameClosing(InternalFrameEvent e)
            {                    
            saveComponentPreferences(getScreenCode());
            }
        
        @Override
        public void internalFrameClosed(InternalFrameEvent e)
            {
            
            }
        
        @Override
        public void internalFrameIconified(InternalFrameEvent e)
            {
            
            }
        
        @Override
        public void internalFrameDeiconified(InternalFrameEvent e)
            {
            
            }
        
        @Override
        public void internalFrameActivated(InternalFrameEvent e)
            {
            
            }
        
        @Override
        public void internalFrameDeactivated(InternalFrameEvent e)
            {
            
            }            
        }    
	}
