/*
 * A two-list picker: items move from the source list to the destination list with the add button
 * and back with the remove button, and the destination list can be reordered with up and down
 * buttons or a popup menu. allItems keeps every item in first-seen order, so an item removed from
 * the destination returns to its original place among the source items. Selection listeners and
 * every action call the check methods, which enable each button from the current selections.
 * Callers read the result through the two models.
 */
package com.brabetor.gui;

import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DualListPanel extends JPanel
{
    /**
     * Loaded once when the class initializes.
     */
    private static final ImageIcon ADD = IconsResource.getImageIcon("dual.add");
    private static final ImageIcon REMOVE = IconsResource.getImageIcon("dual.remove");
    /**
     * Initial labels only; the constructor replaces them with localized text.
     */
    private static final String UP = "up";
    private static final String DOWN = "down";

    private final DefaultListModel sourceModel, destinationModel;
    private GUIMutableList sourceList, destinationList;
    private JScrollPane spDestinationList;
    private JButton upButton, downButton;
    /**
     * Always true, so button state depends only on the selections.
     */
    private final boolean allButtonsEnabled = true;
    /**
     * Every item ever placed, in first-seen order; source items come before destination items
     * because initModels adds the source array first. Serves as the reference order for putting
     * removed items back.
     */
    private final ArrayList allItems = new ArrayList();
    private JLabel sourceListLabel;
    private JLabel destinationListLabel;

    /**
     * Labels start empty and can be set later with the label setters.
     */
    public DualListPanel(Object[] sourceItems, Object[] destinationItems)
    {
        this(sourceItems, destinationItems, "", "");
    }

    private DualListPanel(Object[] sourceItems, Object[] destinationItems, String sourceLabel, String destinationLabel)
    {
        sourceModel = new DefaultListModel();
        destinationModel = new DefaultListModel();
        this.sourceListLabelText    = sourceLabel;
        this.destinationListLabelText = destinationLabel;
        this.sourceItems     = sourceItems;
        this.destinationItems= destinationItems;

        // Order matters: models are filled before the lists wrap them, lists and buttons exist
        // before the layout adds them, and the buttons exist before their text is set.
        initModels();
        initComponents();
        initLayout();
        setUpButtonText(GUIResource.getGuiString("button.text.up"));
        setDownButtonText(GUIResource.getGuiString("button.text.down"));
    }

    /**
     * Both scroll panes get the same size so the two lists stay equal.
     */
    public void setListPreferredSize( Dimension d) {
	spSourceList.setPreferredSize( d);
	spDestinationList.setPreferredSize( d);
	revalidate();
    }

    void setUpButtonText( String text)
    {
	upButton.setText( text);
    }

    public void setUpButtonVisible( boolean flag)
    {
	upButton.setVisible( flag);
    }

    void setDownButtonText( String text)
    {
	downButton.setText( text);
    }

    public void setDownButtonVisible( boolean flag)
    {
	downButton.setVisible( flag);
    }

    public void setSourceListLabelText(String sourceListLabelText)
    {
	sourceListLabel.setText(sourceListLabelText);
    }

    public void setDestinationListLabelText(String destinationListLabelText)
    {
	destinationListLabel.setText(destinationListLabelText);
    }

    public DefaultListModel getDestinationModel()
    {
	return destinationModel;
    }

    public DefaultListModel getSourceModel()
    {
	return sourceModel;
    }

    private int getOriginalSourceItemIndex( Object sourceItem)
    {
	return allItems.indexOf( sourceItem);
    }

    /**
     * Returns the position before the first source item whose original index is greater. For
     * example, allItems [A,B,C,D] and source [A,D]: inserting C checks A (0 > 2, no) then D (3 >
     * 2, yes) and returns 1, giving [A,C,D].
     */
    private int getInsertIndex( Object sourceItem)
    {
	int i = 0;
	int originalIndex = getOriginalSourceItemIndex( sourceItem);
	for( i = 0; i < sourceModel.getSize(); i++)
	{
	    if( getOriginalSourceItemIndex( sourceModel.getElementAt( i)) > originalIndex)
	    {
		break;
	    }
	}
	return i;
    }

    /**
     * Records the item, adds it to the target list unless already there, and removes it from the
     * other list; an item present in both arrays ends up in the destination because the
     * destination array is processed last.
     */
    private void addListItem( Object item, boolean chosen)
    {
	synchronized( allItems)
	{
	    if( !allItems.contains( item))
	    {
		allItems.add( item);
	    }
	}

        DefaultListModel tmp = chosen ? destinationModel : sourceModel;
        if(!tmp.contains(item))
        {
            tmp.addElement( item);
        }
        tmp = !chosen ? destinationModel : sourceModel;
        if(tmp.contains(item))
        {
            tmp.removeElement(item);    
        }
        
    }

    /**
     * A null array is treated as empty.
     */
    private void initModels()
    {
	if( sourceItems != null)
	{
	    for( int i = 0; i < sourceItems.length; i++)
	    {
		addListItem( sourceItems[ i], false);
	    }
	}

	if( destinationItems != null)
	{
	    for( int i = 0; i < destinationItems.length; i++)
	    {
		addListItem( destinationItems[ i], true);
	    }
	}
    }

    private void initComponents()
    {
        sourceList = new GUIMutableList();
        sourceList.setModel(sourceModel);
        sourceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sourceList.addListSelectionListener(new SourceSelectionListener());

	// Selecting the row under the mouse first fires the destination selection listener, so the up
	// and down buttons are updated before the menu copies their text and enabled state.
	destinationList = new GUIMutableList()
	    {
		public void popupMenu( MouseEvent evt)
		{
		    int x = evt.getX();
		    int y = evt.getY();

		    setSelectedIndex( locationToIndex( new Point( x, y)));

                    GUIPopupMenu tmpMenu = new GUIPopupMenu();

		    GUIMenuItem mi;

		    mi = new GUIMenuItem( upButton.getText());
		    mi.setEnabled( upButton.isEnabled());
		    mi.addActionListener( new UpAction());
		    tmpMenu.add( mi);

		    mi = new GUIMenuItem( downButton.getText());
		    mi.setEnabled( downButton.isEnabled());
		    mi.addActionListener( new DownAction());
		    tmpMenu.add( mi);

		    tmpMenu.show( (JComponent)evt.getSource(), x, y);
		}
	    };
	destinationList.setModel( destinationModel);
	destinationList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	destinationList.addListSelectionListener( new DestinationSelectionListener());

	spSourceList = new JScrollPane( sourceList);
	spDestinationList = new JScrollPane( destinationList);
        sourceListLabel = new JLabel(sourceListLabelText);
        destinationListLabel = new JLabel(destinationListLabelText);
	// All four buttons start disabled until a matching selection exists.
	addButton = new JButton( ADD);
        addButton.setEnabled(false);
	removeButton = new JButton( REMOVE);
        removeButton.setEnabled(false);
	upButton = new JButton( UP);
        upButton.setEnabled(false);
	downButton = new JButton( DOWN);
        downButton.setEnabled(false);

	addButton.addActionListener( new AddAction());
	removeButton.addActionListener( new RemoveAction());
	upButton.addActionListener( new UpAction());
	downButton.addActionListener( new DownAction());
    }

    private void initLayout()
    {
        // One constraints object is reused and changed between add calls; GridBagLayout copies the
        // constraints on each add, so later changes do not affect components already added.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						  GridBagConstraints.CENTER,
						  GridBagConstraints.NONE,
						  new Insets(2, 2, 2, 2), 0, 0);

        setLayout(new GridBagLayout());
	// nazev ke zdrojovemu listu
        gbc.weighty = 0.1D;
	gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add( sourceListLabel, gbc);

	// nazev k cilovemu listu
        gbc.weighty = 0D;
        gbc.gridx = 2;
        add( destinationListLabel, gbc);
        gbc.gridy++;
        // RELATIVE places each following component right of the previous one on row 1: source
        // list, button box, destination list.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.9D;
        gbc.fill = GridBagConstraints.BOTH;
        add( spSourceList, gbc);

	// add, remove, up, down tlacitka
        JPanel buttonBox = new JPanel(new GridLayout(4, 1));
        buttonBox.add( addButton);
        buttonBox.add( removeButton);
        buttonBox.add( upButton);
        buttonBox.add( downButton);

        gbc.weightx = 0.5D;
        gbc.weighty = 0D;
	gbc.fill = GridBagConstraints.NONE;
        add( buttonBox, gbc);

        gbc.weightx = 1D;
	gbc.fill = GridBagConstraints.BOTH;
        add( spDestinationList, gbc);
    }

    private void checkAddButton()
    {
        addButton.setEnabled(allButtonsEnabled && (sourceList.getSelectedIndices().length != 0));
    }

    private void checkRemoveButton()
    {
        removeButton.setEnabled(allButtonsEnabled && (destinationList.getSelectedIndices().length != 0));
    }

    private void checkUpAndDownButtons()
    {
	// Up is possible if any selected index is above 0, down if any is below the last row. For
	// example, size 4 with selection {0,3}: index 3 allows up and index 0 allows down, so both are
	// enabled. An empty selection disables both.
	int[] indices = destinationList.getSelectedIndices();
	boolean canUp = false, canDown = false;
	int max = destinationModel.getSize() - 1;

	for( int i = 0; i < indices.length; i++)
	{
	    if( indices[ i] > 0)
	    {
		canUp = true;
	    }
	    if( indices[ i] < max)
	    {
		canDown = true;
	    }

	    if( canUp && canDown)
	    {
		break;
	    }
	}

	upButton.setEnabled( allButtonsEnabled && canUp);
	downButton.setEnabled( allButtonsEnabled && canDown);
    }

    public GUIMutableList getDestinationList()
    {
        return(destinationList);
    }

    public GUIMutableList getSourceList()
    {
        return(sourceList);
    }


    private JScrollPane spSourceList;
    private JButton addButton, removeButton;
    /**
     * Assigned in the constructor and initComponents.
     */
    private final Object[] sourceItems, destinationItems;
    private final String sourceListLabelText, destinationListLabelText;


    private class AddAction implements ActionListener
    {
	/**
	 * Selected items are appended to the destination in selection order; removal from the source
	 * waits for the second loop so the indices stay valid while reading, and removeElement removes
	 * by value.
	 */
	public void actionPerformed( ActionEvent ae)
	{
	    int[] indices = sourceList.getSelectedIndices();
	    Object[] objects = new Object[ indices.length];
	    int count = 0;

	    for( int i = 0; i < indices.length; i++)
	    {
		if( indices[ i] >= 0 && indices[ i] < sourceModel.getSize())
		{
		    Object o = sourceModel.getElementAt( indices[ i]);
		    objects[ count++] = o;
		    destinationModel.addElement( o);
		}
	    }
	    for( int i = 0; i < count; i++)
	    {
		sourceModel.removeElement( objects[ i]);
	    }
	    checkAddButton();
	    checkUpAndDownButtons();
	}
    }

    private class RemoveAction implements ActionListener
    {
	/**
	 * Each item goes back to the source at the position given by getInsertIndex rather than at the
	 * end.
	 */
	public void actionPerformed( ActionEvent ae)
	{
	    int[] indices = destinationList.getSelectedIndices();
	    Object[] objects = new Object[ indices.length];
	    int count = 0;

	    for( int i = 0; i < indices.length; i++)
	    {
		if( indices[ i] >= 0 && indices[ i] < destinationModel.getSize())
		{
		    Object o = destinationModel.getElementAt( indices[ i]);
		    objects[ count++] = o;
		    // The insert index is computed against the source as it already stands after earlier
		    // reinsertions in this pass, so several returned items each keep their original
		    // relative order.
		    sourceModel.insertElementAt( o, getInsertIndex( o));
		}
	    }
	    for( int i = 0; i < count; i++)
	    {
		destinationModel.removeElement( objects[ i]);
	    }
	    checkRemoveButton();
	    checkUpAndDownButtons();
	}
    }

    private class UpAction implements ActionListener
    {
	public void actionPerformed( ActionEvent ae)
	{
	    // Indices come in ascending order, and the i-th selected index equals i only while the
	    // selection so far is a block at the top, which cannot move. For example, selection
	    // {0,1,3} leaves 0 and 1 and moves 3 to 2; selection {2,3} moves 2 to 1 and then 3 to 2,
	    // shifting the block. setSelectedIndex replaces the whole selection, so only the last
	    // moved item stays selected.
	    int[] indices = destinationList.getSelectedIndices();
	    int oi;
	    Object temp;

	    for( int i = 0; i < indices.length; i++)
	    {
		oi = indices[ i];

		if( oi > i)
		{
		    temp = destinationModel.remove( oi);
		    destinationModel.insertElementAt( temp, oi - 1);
		    destinationList.setSelectedIndex( oi - 1);
		}
	    }
	    checkUpAndDownButtons();
	    checkRemoveButton();
	}
    }

    private class DownAction implements ActionListener
    {
	public void actionPerformed( ActionEvent ae)
	{
	    int[] indices = destinationList.getSelectedIndices();
	    int oi;
	    Object temp;

	    // last selected first, so adjacent selected items keep their order
	    for( int i = indices.length - 1; i >= 0; i--)
	    {
		oi = indices[ i];

		// Mirrors UpAction from the bottom: an item moves only if it is not part of a selected
		// block pinned at the end. For example, size 5 with selection {1,4}: for i=1, 4 < 5-2+1 is
		// false, so it stays; for i=0, 1 < 3 is true, so it moves to 2.
		if( oi < destinationModel.getSize() - indices.length + i)
		{
		    temp = destinationModel.remove( oi);
		    destinationModel.insertElementAt( temp, oi + 1);
		    destinationList.setSelectedIndex( oi + 1);
		}
	    }
	    checkUpAndDownButtons();
	}
    }

    private class SourceSelectionListener implements javax.swing.event.ListSelectionListener
    {
        /**
         * The source selection only affects the add button.
         */
        public void valueChanged( javax.swing.event.ListSelectionEvent lousy)
        {
            checkAddButton();
        }
    }

    private class DestinationSelectionListener implements javax.swing.event.ListSelectionListener
    {
        /**
         * The destination selection affects the remove, up and down buttons.
         */
        public void valueChanged( javax.swing.event.ListSelectionEvent evt)
        {
            checkRemoveButton();
            checkUpAndDownButtons();
        }
    }
}
