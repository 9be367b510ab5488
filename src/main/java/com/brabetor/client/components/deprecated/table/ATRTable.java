/*
 * Configures a GUITable with a 10-point Verdana font, no horizontal lines and the GUITable popup
 * turned off, plus renderers and editors by type for Date, Double, Float and Typology. Each
 * setModel installs a new SortTableHeader on the current column model. Rendering passes through a
 * TableCellComponent functor that asks modelRenderer whether each cell is active and colours it,
 * or greys and italicises it. Tooltips show a cell's text, except for null, numeric, date and
 * collection values.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.TableCellComponent;
import com.brabetor.gui.table.SortTableHeader;
import com.brabetor.gui.table.editors.PercentTableCellEditor;
import com.brabetor.gui.table.renderers.DateCellRenderer;
import com.brabetor.gui.table.renderers.DecimalTableCellRenderer;
import com.brabetor.gui.table.renderers.PercentTableCellRenderer;
import com.brabetor.model.Typology;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@Deprecated
public class ATRTable extends GUITable
{
   /**
    * Asked for every rendered cell; it is fixed at construction and no setter is shown.
    */
   private final TableModelRenderer modelRenderer = new NullTableModelRenderer();
   
   public ATRTable()
   {
      super();

      setShowHorizontalLines( false );

	  setFont( new Font( "Verdana", Font.PLAIN, 10 ));

      setPopupMenuEnabled( false );  // inhibe le menu 
   }
   
   /**
    * Float values use the percent renderer here and the percent editor in setDefaultEditors, so
    * display and editing match.
    */
   protected void setDefaultRenderers() 
   {
	   setDefaultRenderer(Date.class, new DateCellRenderer(ATRFormat.getDateFormatInstance()));
	   setDefaultRenderer(Double.class, new DecimalTableCellRenderer());
	   setDefaultRenderer(Float.class, new PercentTableCellRenderer());
	   
	   setDefaultRenderer( Typology.class, new TypologyCellRenderer() );	   
   }
   
   protected void setDefaultEditors()
   {
	   // The default DateFormat is cast to SimpleDateFormat, and its pattern is replaced by the
	   // "DatePattern" keyword. This format replaces the one the editor's constructor set.
	   SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();

	   // istrument pour avoir un format different entre le renderer et l'editeur
	   dateFormat.applyPattern( KeyWordsProvider.getString("DatePattern"));

	   Calendar cal = Calendar.getInstance();
	   cal.set( Calendar.YEAR, 1970 );
	   cal.set( Calendar.MONTH, Calendar.JANUARY );
	   cal.set( Calendar.DAY_OF_MONTH, 1 );

	   // With a start in January 1970, two-digit years 70–99 give 19xx and 00–69 give 20xx.
	   // setDateFormat then derives the editor's two-digit pattern from this pattern.
	   dateFormat.set2DigitYearStart( cal.getTime());

	   ATRDateCellEditor dateEditor = new ATRDateCellEditor();
	   dateEditor.setDateFormat( dateFormat );
	   // A double click is needed to start editing a date; a single click only selects.
	   dateEditor.setClickCountToStart( 2 );

	   setDefaultEditor( Date.class, dateEditor );
	   setDefaultEditor(Float.class, new PercentTableCellEditor());
	   setDefaultEditor(Double.class, new DecimalTableCellEditor());

	   setDefaultEditor(Typology.class, new TypologyCellEditor());
   }

   public void setModel( TableModel dataModel )
   {
      super.setModel( dataModel );

      setTableHeader( createDefaultTableHeader() ); // recree l'entete de tri pour le nouveau modele
   }

   public boolean isCellEditable( int row, int column )
   {
	  return super.isCellEditable( row, convertColumnIndexToModel( column ));
   }



	public Component prepareRenderer( TableCellRenderer renderer, int row, int column )
	{
		// Every renderer used with this table must return a JComponent, or this cast fails.
		final JComponent c = (JComponent) super.prepareRenderer( renderer, row, column );
		
		return tableCellComponentFunctor.prepareRenderer( this, c, renderer, row, column );
	}

	public Component prepareEditor( TableCellEditor editor, int row, int column )
   {
	  final JComponent c = (JComponent) super.prepareEditor( editor, row, column );
	  
	  return tableCellComponentFunctor.prepareEditor( this, c, editor, row, column );	
   }

	private final GUITable.TableCellComponentFunctor tableCellComponentFunctor = new TableCellComponent() 
	{
		public Component prepareRenderer( JTable table, JComponent component, TableCellRenderer renderer, int row, int column)
		{
			JComponent c = (JComponent) super.prepareRenderer(table, component, renderer, row, column);
	
			 // The view row is translated by getRowTranslation before modelRenderer is asked,
			 // while the column is passed as a view index. Active cells on a white background are
			 // drawn black; on other backgrounds they are white when selected and black otherwise.
			 if( modelRenderer.isActivate( ATRTable.this.getRowTranslation(row), column))
			 {
				if( Color.white.equals( component.getBackground()))
				   c.setForeground( Color.black );
				else
				   c.setForeground( ATRTable.this.isCellSelected( row, column ) ? Color.white : Color.black);
			 }
			 else
			 {
				// Inactive cells are drawn in gray with an italic version of the table font,
				// whatever their selection.
				c.setForeground( Color.gray );
				c.setFont( ATRTable.this.getFont().deriveFont( Font.ITALIC ) );
			 }
	
			return c;
		}
	};
   

   /**
    * A customiser, elle ne fait rien par defaut
    **/
   public void popupMenu( MouseEvent e )
   {
   }

   /**
    * Permet d'installer les entetes de colonne precedees par des fleches indiquant le tri utilise.
    **/
   protected JTableHeader createDefaultTableHeader()
   {
      return new SortTableHeader( getColumnModel() );
   }

   /** setToolTipText ne permet pas de creer un Tooltip different par rapport 
    *  a la position courante de la souris (row, col)
    */

   public String getToolTipText( MouseEvent event )
   {
      int row = rowAtPoint( event.getPoint() );
      int col = columnAtPoint( event.getPoint() );

      // rowAtPoint and columnAtPoint give -1 outside the cells, so there is no tooltip there.
      if( row >= 0 && col >= 0 )
      {
    	// recupere l'objet de la cellule
         final Object aValue = getValueAt( row, col );

         // Null, Integer, Double, Float and Date values get no tooltip; any other value gets its
         // toString text, e.g. a String cell "Paris" gives "Paris".
         if ( aValue == null )
        	 return null;
         
         if (aValue instanceof Integer)            
        	 return null;
         
         if( aValue instanceof Double )
        	 return null;
         
         if( aValue instanceof Float )
        	 return null;

         if(( aValue instanceof Date ))
        	 return null;

         // A Collection value gives an empty tooltip string instead of its toString text.
         if( aValue instanceof Collection )
        	 return "";

         String tip = aValue.toString();
         
         if(tip != null && tip.isEmpty())
        	 tip = "";
         
         return tip;
      }
      
      return null;
   }
}
