package com.brabetor.gui;

import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Add radio buttons to a JPanel in a grid bag layout
 *   add buttons
 *     addRadioButton
 *     newRow to restart with a new line
 *  
 * <pre>
 *   Construction with a default grid bag layout is done 
 *     init(JMoEditorFactory)
 *   or with a different layout, for example:
 *     init(JMoEditorFactory,new FlowLayout(FlowLayout.CENTER))
 *     
 *   use addRadioButton after init where the last parameter is a function
 *     which corresponds to the code to be executed when the radio button state changes
 *     and the passed boolean corresponds to the selected state
 * </pre>
 * 
 * <pre>
 * Example : 
 * JPanel internalPanel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
 * .addRadioButton("Date de document",radioButton1)
 * .insertGlue()
 * .getPanel();
 * 
 * JPanel outsidePanel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
 * .addRadioButton("Date de document", radioBtnDocumentDate)
 * .addRadioButton("Date de passation", radioBtnTreatementDate)
 * .insertGlue()
 * .getPanel();
 * </pre>
 *  
 */
public class GUIGridRadioButtonPanelBuilder
    {
	/** interface Used to trigger an action corresponding to the radio button selection state. Implement this interface
	    and pass a reference when calling the method addRadioButton */
    public interface RadioSelection
        {
        /**
         * Called from the item listener with the button's selected state, so it runs on both
         * selection and deselection of the button.
         */
        public void select(boolean state);                                                   
        
        /**
         * No-op handler for buttons whose selection needs no extra action.
         */
        RadioSelection NULL = isSelected -> {}; 
        }   
    
    public interface RadioButtonFunctor
    	{
    	public void process(JRadioButton radioButton);
    	}
       
    /** builds the button group even if you don't call the method getPanel */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    
    /**
     * Supplies every radio button through getJRadioButton, together with the current enable
     * functor.
     */
    private final JMoEditorFactory editorFactory;
    
    /** panel on which the buttons will be painted */
    private JPanel panel;            

    /** current horizontal position of button to be added */
    private int xPos = 0;                

    /** current vertical position of button to be added */
    private int yPos = 0;                
    
    /** 
     * true: enable/disable all sub components of a JPanel attached to a radio button
     * false: enable/disable only the attached component itself
     */
    private boolean enableDisableAllSubComponents = false;
    
    /** functor used to compute the read only state of all added radio buttons */
    private ReadOnlyFunctor enableFunctor = ReadOnlyFunctor.NULL;                           
                
    /**
     * static initialiseur
     * @param editorFactory 	the warehouse for built components
     */
    public static GUIGridRadioButtonPanelBuilder init(JMoEditorFactory editorFactory)
    	{
    	// A GridBagLayout is needed for the xPos and yPos grid positions used by the add methods
    	// to take effect.
    	return new GUIGridRadioButtonPanelBuilder(editorFactory,new GridBagLayout());
    	}
    
    /**
     * static initialiser with a special layout
     * @param editorFactory 	the warehouse for built components
     * @param layout				a layout manager for the resulting panel
     */
    public static GUIGridRadioButtonPanelBuilder init(JMoEditorFactory editorFactory, LayoutManager layout)
    	{
    	return new GUIGridRadioButtonPanelBuilder(editorFactory,layout);
    	}
    
    /**
     * activate the enableAllSubComponents property of all components added to Radio Button
     * @return builder itself
     */
    public GUIGridRadioButtonPanelBuilder enableDisableAllSubComponents ()
    	{
    	// Affects only components added after this call, because addComponent and the listeners
    	// read the flag when they run.
    	enableDisableAllSubComponents = true;
    	
    	return this;
    	}
    
    /**
     * private constructor, use init instead
     * @param editorFactory	the warehouse for generating components
     * @param layout				the layout of the resulting panel
     */
    private GUIGridRadioButtonPanelBuilder(JMoEditorFactory editorFactory, LayoutManager layout)
        {
        panel = new JPanel(layout);		
        this.editorFactory = editorFactory;
        }
    
    /**
     * set a functor determining the editable state of its components
     * @param enableFunctor functor to compute read only state
     * @return builder itself
     */
    public GUIGridRadioButtonPanelBuilder setEnableFunctor(ReadOnlyFunctor enableFunctor)
    	{
    	// Must be set before adding buttons: createJRadioButton passes the functor to the factory
    	// at creation time, so earlier buttons keep the previous one.
    	this.enableFunctor = enableFunctor;
    	
    	return this;
    	}
        
    /**
     * Add a radio button and forward state change to function radioSelect with the default insets
     * 
     * @param labelId
     * @param radioSelection					
     */
    public GUIGridRadioButtonPanelBuilder addRadioButton
    		(String labelId,
    				RadioSelection radioSelection)
        {
    	// Default insets of 5 pixels on each side, matching the other radio button overloads.
    	return addRadioButton(labelId, radioSelection, new Insets(5,5,5,5));        
        }  
    
    /**
     * Add a radio button and forward state change to function radioSelect
     * 
     * @param labelId
     * @param radioSelection					functor with state change handler
     * @param insets									insets to be used on radio 
     */
    public GUIGridRadioButtonPanelBuilder addRadioButton
    		(String labelId, 
    		 RadioSelection radioSelection,
    		 Insets insets)
        {                           
        JRadioButton radioButton  = createJRadioButton(labelId);
                             
        // An item listener fires on both selection and deselection, so the handler sees both
        // states.
        radioButton.addItemListener(e -> 
        	{
        	boolean selected = radioButton.isSelected();
        	
        	radioSelection.select(selected);
        	});
        
        // The button takes the current cell, and xPos++ moves the next component one column to the
        // right on the same row.
        panel.add(radioButton,
        		     new GridBagConstraints(xPos++, yPos, 1, 1, 0, 0,
        				                          GridBagConstraints.NORTHWEST,
        		                                  GridBagConstraints.NONE,
        		                                  insets, 0, 0));
        
        return this;
        }
    
    /**
     * Add a radio button and forward state change to function radioSelect
     * 
     * @param labelId
     * @param component							dependent component 
     * @param radioSelection					functor with state change handler
     */
    public GUIGridRadioButtonPanelBuilder addRadioButton
    		(String labelId, 
    		 JComponent component, 
    		 RadioSelection radioSelection)
        {                           
    	// Defaults to placing the dependent component on the same row.
    	return addRadioButton(labelId, component, radioSelection, false);        
        }  
    
    /**
     * Add a radio button and add component after the radio button on the same row or on a new row
     * 
     * @param labelId				
     * @param component						dependent component 
     * @param radioSelection				functor with state change handler
     * @param componentOnNewRow 			true if the the component must be added on a new row
     */
    public GUIGridRadioButtonPanelBuilder addRadioButton
    		(String labelId, 
    		 JComponent component,
    		 RadioSelection radioSelection, 
    		 boolean         componentOnNewRow)
        {                           
        // The listeners must be registered before addComponent disables the component, so the
        // dependent component starts disabled and follows the button from then on.
        addRadioButtonWithComponent(labelId,radioSelection,component);
        
        addComponent(component,componentOnNewRow,
        		        GridBagConstraints.NONE);       
        
        return this;
        }
    
    /**
     * Add a radio button and add component after the radio button on the same row or on a new row
     * 
     * @param labelId				
     * @param component1 					first component depedent on the radio button selection
     * @param component1OnNewRow			true if the the component must be added on a new row
     * @param component2 					second component depending on the radio button selection, which
     * 													will immediately follow the first one
     * @param component2OnNewRow			true if the the component must be added on a new row
     * @param component2XSize				component 2 occupy that many columns 
     * @param radioSelection					functor with state change handler
     */
    public GUIGridRadioButtonPanelBuilder addRadioButton
    		(String labelId, 
    		 JComponent component1,
    		 boolean         component1OnNewRow,
    		 JComponent component2,
    		 boolean         component2OnNewRow,
    		 int				  component2XSize,
    		 RadioSelection  radioSelection
    		 )
        {                           
        // The dependent components here follow the selected state, honouring
        // enableDisableAllSubComponents in the same way as addComponent.
        JRadioButton radioButton  = createJRadioButton(labelId);
                                            
        radioButton.addItemListener(e -> 
        	{
        	boolean selected = radioButton.isSelected();
        	radioSelection.select(selected);
        	enableDependentComponent(selected,component1);
        	enableDependentComponent(selected,component2);
        	});
        
        panel.add(radioButton,
        		     new GridBagConstraints(xPos++, yPos, 1, 1, 0, 0,
        				                          GridBagConstraints.NORTHWEST,
        		                                  GridBagConstraints.NONE,
        		                                  new Insets(5,5,5,5), 0, 0));
        
        addComponent(component1,component1OnNewRow,
                        GridBagConstraints.NONE);
        // Uses fill BOTH and a column span of component2XSize; the span applies only when
        // component2OnNewRow is true.
        addComponent(component2,component2OnNewRow,
                        GridBagConstraints.BOTH,component2XSize);
        
        return this;
        }
    
    /**
     * Add a radio button followed by two dependent components on the same row
     * 
     * @param labelId
     * @param component1
     * @param component2
     * @param radioSelection
     * 
     * @return builder itself
     */
    public GUIGridRadioButtonPanelBuilder addRadioButton(String labelId, 
   		 JComponent component1,
    		 JComponent component2,
    		 RadioSelection radioSelection
    		 )
        {                           
        // Both components go on the current row after the button and start disabled.
        JRadioButton radioButton  = createJRadioButton(labelId);
                                            
        radioButton.addItemListener(e -> 
        	{
        	boolean selected = radioButton.isSelected();
        	radioSelection.select(selected);
        	enableDependentComponent(selected,component1);
        	enableDependentComponent(selected,component2);
        	});
        
        panel.add(radioButton,
        		     new GridBagConstraints(xPos++, yPos, 1, 1, 0, 0,
        				                          GridBagConstraints.NORTHWEST,
        		                                  GridBagConstraints.NONE,
        		                                  new Insets(5,5,5,5), 0, 0));
        
        addComponent(component1,false,
        				 GridBagConstraints.NONE);
        
        addComponent(component2,false,
				 			 GridBagConstraints.NONE);
        
        return this;
        }
    
    /**
     * Starts a new row. This operation is purely cosmetic. If you want
     * to create an even bottom row you must add this call after adding
     * all your radio buttons
     * @return builder itself
     */
    public GUIGridRadioButtonPanelBuilder newRow()
		{
		// Glue with weight 1 in both directions takes the spare space at the end of the row, which
		// keeps the row's buttons flush left and at the top.
		panel.add(Box.createGlue(),
					     new GridBagConstraints(xPos, yPos, 1, 1, 1, 1,
					    		 					  GridBagConstraints.NORTHWEST,
					    		 					  GridBagConstraints.HORIZONTAL,
					    		 					  new Insets(5,5,5,5), 0, 0));
		
		// Rows are counted by yPos, and the next button goes back to column 0.
		xPos = 0;
		yPos++;
			
		return this;
		}
    
    /**
     * Insert glue at current position on a radio button panel.<br>
     * Useful if you want to create a horizontal <b>flush left</b> radiobutton panel
     * 
     * @return builder itself
     */
    public GUIGridRadioButtonPanelBuilder insertGlue()
		{
		// Horizontal weight 1 only, so this glue takes the spare width without stretching the row
		// vertically.
		panel.add(Box.createGlue(),
		     	  new GridBagConstraints(xPos, yPos, 1, 1, 1, 0,
		     				                   GridBagConstraints.NORTHWEST,
		     				                   GridBagConstraints.HORIZONTAL,
		     				                   new Insets(5,5,5,5), 0, 0));
		
		xPos++;
		
		return this;
		}
    
	/**
	 * get panel with the first Radio Button selected
	 */
    public JPanel getPanel()
        {
    	return getPanel(0);
            }  
    
    /**
     * get the associated button group object
     * @return the associated button group
     */    
    public ButtonGroup getButtonGroup()
    	{
    	return buttonGroup;
    	}

	/**
	 * get panel with the given radio button selected
	 * @param selectedItem radio button to be selected (first one to be numbered 0)
	 */
    public JPanel getPanel(int selectedItem)
        {
    	// Selecting through the button fires its item listener, so handlers and dependent
    	// components get the selected state before the panel is shown.
    	JRadioButton radioButton = getRadioButton(selectedItem);    	
    	
    	// An out-of-range index leaves every button unselected.
    	if (radioButton != null)
    		{
    	    radioButton.setSelected(true);
    		}  
    					    					    
    	return panel;           
        }   
    
    /**
     * get panel without any selection
     * @return built panel
     */
    public JPanel getPanelWithoutSelection()
    	{
    	return panel;
        }
    
    
    
    /**
     * Get a reference to a previously built radio button
     * Use it to learn more on an an already built {@link JPanel} containing radio button
     * 
     * @param position int
     * @return radio button at position, null if there is none
     */
    public JRadioButton getRadioButton(int position)
		{
    	// ButtonGroup keeps buttons in insertion order, so the position matches the order of the
    	// addRadioButton calls.
    	Enumeration elements = buttonGroup.getElements();
    	int                    counter = 0;
    		
		while (elements.hasMoreElements())
			{
	    	JRadioButton radioBtn     = (JRadioButton) elements.nextElement(); 
			
			if (counter == position)
				{
				return radioBtn;
				}
			
			++counter;				
			}	    		

		// Also reached for a negative position or an empty group.
		return null;
		}
    
    /**
     * Apply the functor to all the radio buttons added to the button group
     * 
     * @return builder itself
     */
    public GUIGridRadioButtonPanelBuilder iterateOverRadioButtons(RadioButtonFunctor radioButtonFunctor)
		{
    	Enumeration elements = buttonGroup.getElements();
    		
		while (elements.hasMoreElements())
			{
	    	JRadioButton radioButton     = (JRadioButton)elements.nextElement(); 
			
	    	radioButtonFunctor.process(radioButton);			
			}	    		

		return this;
		}
    
    /**
     * Obtain a radio button with label labelId from the editor factory and add it to the button group.
     * Its name is the label without spaces
     * 
     * @param labelId
     * @return the created radio button
     */
    private JRadioButton createJRadioButton(String labelId)
		{
		// The button is added to the group before anything else, so it stays mutually exclusive
		// with the others even if getPanel is never called.
		JRadioButton radioButton     = editorFactory.getJRadioButton(labelId,enableFunctor);
        
        buttonGroup.add(radioButton);
        
        // Only spaces are removed; for example "Date de document" becomes the name
        // "Datededocument".
        String name = labelId.replaceAll(" ", "");
        radioButton.setName(name);
        
        return radioButton;
		}

	private void addComponent(JComponent component,boolean addOnNewRow,int gridBagConstraints)
        {        	
		// Column span 1 is used when no size is given.
		addComponent(component, addOnNewRow, gridBagConstraints, 1);
		}
    
    
    private void addComponent(JComponent component,boolean addOnNewRow,int gridBagConstraints,int size)
        {        	
    	// The component is resized to 400, and whether it was resized decides the insets below.
    	boolean isResized = GUIGridPanelBuilder.resizeComponent(component,400);
    	
    	if (addOnNewRow == false)
	    	{
	    	// A resized component gets the same 5 pixel margin as the buttons; otherwise there is
	    	// no vertical margin, so it lines up with the button's row.
	    	Insets insets =  (isResized == true) ? new Insets(5,5,5,5) : new Insets(0,5,0,5);
	    	
	    	panel.add(component,
	    			 new GridBagConstraints(xPos++, yPos, 1, 1, 0, 0,
	    			                              GridBagConstraints.NORTHWEST,
	    			                              gridBagConstraints,
	    			                              insets, 0, 0));													
	    	}
    	else
    	    {
    	    // On a new row the component starts at column 0, with a 25 pixel left inset so it sits
    	    // indented under its button.
    	    xPos = 0;
    	    
    		panel.add(component,
    				      new GridBagConstraints(xPos, ++yPos, size, 1, 0, 0,
    				    		  						    GridBagConstraints.NORTHWEST,
    				    		  						    gridBagConstraints,
    				    		  						    new Insets(2, 25, 2, 5), 0, 0));
    		xPos += size;
    		}
    	
    	// Every dependent component starts disabled and is enabled only by the button listener.
    	enableDependentComponent(false,component);
        }
    
	private void enableDependentComponent(boolean enabled, JComponent component)
		{
		if (enableDisableAllSubComponents && component instanceof JPanel)
			{
			JComponentUtils.enableAllComponents(enabled,(JPanel)component);
			}
		else
			{
			component.setEnabled(enabled);
			}
		}

	/**
	 * Adds a button whose item listener and enabled listener drive the dependent component.
	 */
	private void addRadioButtonWithComponent(String labelId, final RadioSelection radioSelection, 
                                             final JComponent component)
        {
    	final JRadioButton radioButton = createJRadioButton(labelId);
        
        radioButton.addItemListener(e -> 
        	{
        	boolean selected = radioButton.isSelected();        	        	
        		
        	radioSelection.select(selected);
        	
        	enableDependentComponent(selected,component);
	    	});
        
        // follow the radio button enabled state: always when disabled, only when selected if enabled
        radioButton.addPropertyChangeListener("enabled",e ->
	        {        	        
	        boolean isSelected = radioButton.isSelected();
	        boolean isEnabled = radioButton.isEnabled();
	        
	        // Disabling the button always disables the component, but enabling it re-enables the
	        // component only when the button is selected, so an unselected option stays greyed.
	        if (isEnabled == false || isSelected == true)
	        	{
	        	enableDependentComponent(isEnabled,component);
	        	}	        
	    	});
        
        panel.add(radioButton,
        		     new GridBagConstraints(xPos++, yPos, 1, 1, 0, 0,
        				                          GridBagConstraints.NORTHWEST,
        		                                  GridBagConstraints.NONE,
        		                                  new Insets(5,5,5,5), 0, 0));       
	    }    
    }
