/*
 * Right-click context menu for a JTable. The items are chosen once in the constructor: sort items
 * only for a sortable GUITable, Filter only when a FilterFormatPanel is given, Hidden and Show All
 * only when the header is not a GroupTableHeader. One mouse listener serves the table and its
 * current header and moves to each new header. A right press adjusts the selection, enables items
 * from the count of visible columns and shows the menu; actionPerformed acts on the command of the
 * chosen item.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.filter.FilterFormatPanel;
import com.brabetor.gui.GUIMenuItem;
import com.brabetor.gui.GUIPopupMenu;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.group.GroupTableHeader;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

@Deprecated
public class ATRPopUpTable extends GUIPopupMenu implements ActionListener
{
   /**
    * Each menu item gets one of these commands, and actionPerformed compares against the same
    * strings.
    */
   private static final String SORT_UP_ACTION = "SORT_UP";
   private static final String SORT_DOWN_ACTION = "SORT_DOWN";
   private static final String FILTER_ACTION = "Filter";
   private static final String HIDDEN_ACTION = "Hidden";
   private static final String SHOW_ALL_ACTION = "ShowAll";

   private final JTable table;

   private final FilterFormatPanel filterDialog;

   private GUIMenuItem hiddenItem = null;
   private GUIMenuItem showAllItem = null;

   private MouseListener mouseHandler = null;

   /** sert a creer le PopUp en mode simple sans filtrage
    * @param table la JTable sur laquelle ont souhaite utiliser le Popup */
   public static ATRPopUpTable init( final JTable table )
   {
	  return new ATRPopUpTable( table, null );
   }

   /** Cette version permet de Creer le PopUp de table en mode etendu */
   public static ATRPopUpTable init( final JTable table, FilterFormatPanel filter )
   {
	  return new ATRPopUpTable( table, filter );
   }

   /**
    * Instances come only from init; a null table throws IllegalArgumentException before any
    * listener is added.
    */
   private ATRPopUpTable( final JTable table, FilterFormatPanel filterDialog )
   {
	  super();

	  if( table == null )
		 throw new IllegalArgumentException( "table cannot be null !" );

	  this.table = table;
	  this.filterDialog = filterDialog;

	  // The menu is built once, so a later change of header type or sortability does not change
	  // its items.
	  createDefaultMenu();

	  mouseHandler = createMouseHandler();

	  table.addMouseListener( mouseHandler );  // ajout du listener sur la Jtable
	  table.getTableHeader().addMouseListener( mouseHandler ); // ainsi que sur l'entete courante

	  // suit le remplacement de l'entete de la table
	  table.addPropertyChangeListener( "tableHeader", new PropertyChangeListener()
	  {
		 public void propertyChange( PropertyChangeEvent evt )
		 {
			// Removing the listener from the old header and adding it to the new one keeps the
			// menu working after ATRTable.setModel installs a new header.
			JTableHeader tableHeader = (JTableHeader) evt.getOldValue();

			if ( tableHeader != null )
			   tableHeader.removeMouseListener( mouseHandler );

			tableHeader = (JTableHeader) evt.getNewValue();

			if ( tableHeader != null )
			   tableHeader.addMouseListener( mouseHandler );
		 }
	  }
	  );
   }

   private JTable getTable()
   {
	  return table;
   }

   public void actionPerformed( ActionEvent e )
   {
	  if ( SORT_UP_ACTION.equals( e.getActionCommand() ) )
	  {
		 sort( true );
	  }
	  else if ( SORT_DOWN_ACTION.equals( e.getActionCommand() ) )
	  {
		 sort( false );
	  }
	  else if( FILTER_ACTION.equals( e.getActionCommand() ))
	  {
		 // This command exists only when a filter dialog was given, so filterDialog is non-null
		 // here.
		 filterDialog.show();
		 repaint();
	  }
      else if( HIDDEN_ACTION.equals( e.getActionCommand() ))
      {
         // The selected view column is taken from the column model by view index. The minimum is
         // set to 0 first so the later zero widths are not raised back to it. The column stays in
         // the model and is hidden only by its zero width.
         int col = table.getSelectedColumn();

         if( col != -1 )
         {
            TableColumn aColumn = table.getColumnModel().getColumn(col);

            aColumn.setMinWidth( 0 );
            aColumn.setWidth( 0 );
            aColumn.setPreferredWidth( 0 );
            aColumn.setMaxWidth( 0 );
         }
      }
      else if( SHOW_ALL_ACTION.equals( e.getActionCommand() ))
      {
         // Only columns with preferred width 0 are restored, each to 100 wide with minimum 5 and
         // no maximum. Their earlier widths are not kept.
         Enumeration enumeration = table.getColumnModel().getColumns();

         while( enumeration.hasMoreElements() )
         {
            TableColumn aColumn = (TableColumn) enumeration.nextElement();

            if( aColumn.getPreferredWidth() == 0 )
            {
               aColumn.setResizable( true );
               aColumn.setMaxWidth( Integer.MAX_VALUE );
               aColumn.setMinWidth( 5 );
               aColumn.setWidth( 100 );
               aColumn.setPreferredWidth( 100 );
            }
         }
      }
   }

   /**
    * Sorting happens only for a sortable GUITable whose model is a TableSorter. The view column is
    * converted to a model index first; e.g. if model column 2 was dragged to view position 0,
    * selecting view 0 sorts by model column 2.
    */
   private void sort( boolean ascending )
   {
 	  if ( getTable() instanceof GUITable )
 	  {
 		 GUITable popUpTable = (GUITable) getTable();

 		 if ( popUpTable.isSortable() && popUpTable.getModel() instanceof TableSorter )
 		 {
 			TableSorter sorter = (TableSorter) popUpTable.getModel();

 			int col = popUpTable.getSelectedColumn();

 			if ( col != -1 )
 			{
 			   sorter.sortByColumn( popUpTable.convertColumnIndexToModel( col ), ascending );
 			}

 			// The header is repainted even when no column is selected.
 			popUpTable.getTableHeader().repaint();
 		 }
 	  }
    }

   private void createDefaultMenu()
   {
	  if ( table instanceof GUITable && ((GUITable) table).isSortable() )
	  {
		 ((GUITable) table).setPopupMenuEnabled( true );

		 GUIMenuItem sortUpItem = new GUIMenuItem();
		 sortUpItem.setText( ATRResource.getString( "AscendingOrder" ) );
		 sortUpItem.setActionCommand( SORT_UP_ACTION );
		 sortUpItem.setIcon( IconsResource.getImageIcon( "sort.up" ) );
		 sortUpItem.addActionListener( this );

		 add( sortUpItem );

		 GUIMenuItem sortDownItem = new GUIMenuItem();
		 sortDownItem.setText( ATRResource.getString( "DescendingOrder" ) );
		 sortDownItem.setActionCommand( SORT_DOWN_ACTION );
		 sortDownItem.setIcon( IconsResource.getImageIcon( "sort.down" ) );
		 sortDownItem.addActionListener( this );

		 add( sortDownItem );

		 addSeparator();
	  }

	 if( filterDialog != null )
	 {
		GUIMenuItem filterItem = new GUIMenuItem();
		filterItem.setText(ATRResource.getString( "Filter" ));
		filterItem.setActionCommand(FILTER_ACTION);
		filterItem.addActionListener( this );

		add( filterItem );
	 }
      // Column hiding is offered only for plain headers.
      if( table.getTableHeader() instanceof GroupTableHeader == false )
      {
        hiddenItem = new GUIMenuItem();
        hiddenItem.setText( ATRResource.getString( "Hidden" ) );
        hiddenItem.setActionCommand( HIDDEN_ACTION );
        hiddenItem.addActionListener( this );

        add( hiddenItem );

        showAllItem = new GUIMenuItem();
        showAllItem.setText( ATRResource.getString( "ShowAll" ) );
        showAllItem.setActionCommand( SHOW_ALL_ACTION );
        showAllItem.addActionListener( this );

        add( showAllItem );
      }
   }

   private void table_mousePressed( MouseEvent e )
   {
      // clic droit seul
      if ( e.getModifiers() == InputEvent.BUTTON3_MASK )
	  {
		 // Row selection changes only for presses on the table body. A multi-row selection that
		 // contains the clicked row is kept; otherwise only the clicked row is selected.
		 if( Objects.equals( e.getSource(), getTable() ) )
		 {
			int row = table.rowAtPoint( e.getPoint() );

  		   if( table.isRowSelected( row ) == false || table.getSelectedRowCount() < 2 )
        	  table.setRowSelectionInterval( row, row );//selectionne la ligne cliquee
		 }

		 // The column is selected for presses on either the body or the header; -1 outside any
		 // column leaves the selection as it was.
		 int column = table.columnAtPoint( e.getPoint() );

		 if( column != -1 )
			table.setColumnSelectionInterval( column, column );

		 // The menu is shown over the component that received the press, so e.getX()/e.getY() are
		 // in its coordinates.
		 Component invoker = getTable();

		 if( Objects.equals(  e.getSource(), invoker ) == false && e.getSource() instanceof Component )
			invoker = (Component) e.getSource();

		 // comptage des colonnes visibles
		 Enumeration enumeration = getTable().getColumnModel().getColumns();

		 int count = 0;

		 while( enumeration.hasMoreElements() )
		 {
			TableColumn aColumn = (TableColumn) enumeration.nextElement();

			if( aColumn.getWidth() > 0 )
			   count++;
		 }

		 // Hiding is disabled when one column or fewer is visible, so the last column cannot be
		 // hidden. For example, 5 columns with 2 hidden give count 3, and both Hidden and Show All
		 // are enabled.
		 if( hiddenItem != null )
			hiddenItem.setEnabled( count > 1 );

		 if( showAllItem != null )
			showAllItem.setEnabled( count != getTable().getColumnCount() );

		 show( invoker , e.getX(), e.getY() );
      }
   }

   /**
    * A single handler instance is kept in mouseHandler so that removeMouseListener at a header
    * swap removes the same object that was added.
    */
   private MouseListener createMouseHandler()
   {
      return new MouseAdapter()
      {
    	  public void mousePressed( MouseEvent e )
    	  {
    		  table_mousePressed( e );
    	  }
      };
   }
}
