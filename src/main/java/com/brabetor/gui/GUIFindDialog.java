/*
 * Shows a modal search dialog that looks up text in a JTree through a TreeSearchFunctor and lists
 * the hits. find runs from the search button or from Enter in the text field. It clears the list
 * selection and passes the text and the case and whole-word flags to the functor, which fills the
 * result list. Each settled selection in that list goes back to the functor to select the matching
 * tree node, and a double-click closes the dialog. The result list is either supplied by the
 * caller or built here with a renderer that names each hit through a Stringifier.
 */
package com.brabetor.gui;

import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.model.ArrayListModel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

public class GUIFindDialog extends JDialog
{
	public static final String              SEARCH_ACTION_COMMAND = "SEARCH";
	public static final ImageIcon           SEARCH_ICON           = IconsResource
																			.getImageIcon("find.icon");
	private JTree                           tree                  = null;
	private JCheckBox                       cbSearchCaseSensitive;
	private JCheckBox                       cbSearchFullWord;
	private final GUIDataField              tfText                = new GUIDataField();
	private final JList                     jList;
	private TreeSearchFunctor treeSearchFunctor;

	
	/**
	 * Uses the caller's list as it is, keeping its model and renderer.
	 */
	public GUIFindDialog(final Frame owner, final JList list, final JTree tree,
			final TreeSearchFunctor treeSearchFunctor)
	{
		super(owner, GUIResource.getGuiString("text.search"), true);
		this.jList = list;
		init(tree, treeSearchFunctor);
	}
	
	public GUIFindDialog(final Frame owner, final JTree tree, final TreeSearchFunctor treeSearchFunctor, final Stringifier stringifier)
	{
		super(owner, GUIResource.getGuiString("text.search"), true);
		// Builds its own list with an ArrayListModel, whose rows SearchCellRenderer names through
		// the stringifier.
		this.jList = new JList(new ArrayListModel());
		this.jList.setCellRenderer(new SearchCellRenderer(stringifier));
		init(tree, treeSearchFunctor);
	}

	
	public GUIDataField getTextField()
	{
		return this.tfText;
	}

	private void init(final JTree tree, final TreeSearchFunctor treeSearchFunctor)
	{
		setResizable(false);
		// A null tree is rejected before any layout is built; the functor is stored without a
		// check.
		if (tree == null)
		{
			throw new IllegalArgumentException("GUIFindDialog(): tree is null");
		}
		this.tree = tree;
		this.treeSearchFunctor = treeSearchFunctor;

		createLayout();
		// Packing after the layout gives the dialog its components' sizes; setResizable(false)
		// above then keeps that size fixed.
		pack();
	}

	void createLayout()
	{
		cbSearchCaseSensitive = new JCheckBox(GUIResource.getGuiString("text.caseSensitive"));
		cbSearchFullWord = new JCheckBox(GUIResource.getGuiString("text.wholeWord"));

		final JButton searchButton = new JButton(GUIResource.getGuiString("text.search"));
		final JButton cancelButton = new JButton(GUIResource.getGuiString("text.cancel"));

		cbSearchFullWord.setActionCommand("WORD");
		cbSearchCaseSensitive.setActionCommand("CASE_SENSITIVE");

		JComponentUtils.resizeComponent(searchButton, new Dimension(110, 20));
		searchButton.setActionCommand("NEXT");
		searchButton.addActionListener(e -> find());

		JComponentUtils.resizeComponent(cancelButton, new Dimension(110, 20));
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(e -> dispose());

		tfText.setName("text");
		JComponentUtils.resizeComponent(tfText, new Dimension(120, 20));
		tfText.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				// Enter in the text field runs the same search as the button.
				if (e.getKeyChar() == '\n')
				{
					find();
				}
			}
		});

		jList.addListSelectionListener(e -> {
			// Skips intermediate events while the user drags, so selectNode runs once per settled
			// selection. The index is -1 when the selection is cleared, as find does.
			if(e.getValueIsAdjusting()){
				return;
			}
			int selectedIndex = jList.getSelectedIndex();
			treeSearchFunctor.selectNode(jList, tree, selectedIndex);
		});
		
		// Double-click on a result closes the dialog
		jList.addMouseListener(new MouseAdapter() {

			@Override
		    public void mouseClicked(MouseEvent e) {
		        if (e.getClickCount() == 2) {
		        	// The first click has already selected the node through the selection
		        	// listener, so closing keeps that tree selection.
		        	dispose();
		        }
		    }
			
		});
		
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(142, 142, 142)), GUIResource.getGuiString("text.searchResult")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		listPanel.add(new JScrollPane(jList),BorderLayout.CENTER);
		
		final JPanel criteriaPanel = new JPanel(new GridBagLayout());
		// Grid: label in column 0 and text field in column 1 of row 0, checkboxes spanning both
		// columns on rows 1 and 2, buttons stacked in column 2.
		criteriaPanel.add(tfText, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
		criteriaPanel.add(new JLabel(GUIResource.getGuiString("text.search") + ":"),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		criteriaPanel.add(cbSearchFullWord,
				new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		criteriaPanel.add(cbSearchCaseSensitive, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		criteriaPanel.add(searchButton,
				new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
		criteriaPanel.add(cancelButton,
				new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(criteriaPanel, BorderLayout.NORTH);
		mainPanel.add(listPanel, BorderLayout.CENTER);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Fixes the main panel at 350 by 350 through JComponentUtils, which sets the size the
		// later pack gives the dialog.
		JComponentUtils.resizeComponent(mainPanel, new Dimension(350, 350));
	}

	void find()
	{
		// Clearing first keeps a stale selection from pointing into the new results while search
		// refills the list.
		jList.clearSelection();
		treeSearchFunctor.search(jList, tfText.getText(), cbSearchCaseSensitive.isSelected(), cbSearchFullWord.isSelected());
	}

	private static class SearchCellRenderer extends DefaultListCellRenderer{
		private final Stringifier stringifier;
		
		SearchCellRenderer(Stringifier stringifier){
			this.stringifier = stringifier;
		}
		
		public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus){
			
			// The superclass call sets the selection colours and font; only the text is replaced
			// below.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			// Tree paths are shown by their last component
			String labelTxt;
			if(value instanceof TreePath){
				TreePath path = (TreePath)value;
				int max = path.getPathCount();
				// A TreePath is named by its last component, the node itself. Example:
				// root/Folder/Item shows as Item.
				Object obj = path.getPathComponent(max-1);
				labelTxt = stringifier.toString(obj);
			}else{
				labelTxt = stringifier.toString(value);
			}
			
			setText(labelTxt);
			// The tooltip repeats the text for rows too narrow to show it in full.
			setToolTipText(labelTxt);
			return this;			
		}
	}
}
