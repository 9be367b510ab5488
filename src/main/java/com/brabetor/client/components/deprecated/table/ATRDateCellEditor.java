/*
 * Edits Date cells in a text field. When editing starts, the incoming Date is stored and shown
 * with the full display format. On stop, the text is parsed with a copy of that format whose
 * "yyyy" is cut to "yy", and the parsed Date becomes the cell value. DateDocument refuses any
 * insertion that would leave characters other than digits and at most two slashes.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.core.util.StringUtils;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Specific CellEditor for Date value.
 * Editor format is equal to dateformat change by truncating the year.
 */
@Deprecated
public class ATRDateCellEditor extends DefaultCellEditor
{
   private SimpleDateFormat dateFormat = null;
   private SimpleDateFormat dateFormatEditor = null;
   private JTextField textField = null;
   private Date date = null;

   public ATRDateCellEditor()
   {
	  // The DateDocument filters every typed or pasted character; a column count of 1 keeps the
	  // field's own preferred width minimal.
	  super( new JTextField( new DateDocument(), null, 1 ));
      setDateFormat( createDefaultDateFormat() );

	  // editorComponent is the field DefaultCellEditor stored from the constructor argument.
	  textField = (JTextField) editorComponent;
      textField.addFocusListener( new FocusAdapter()
      {
         public void focusGained( FocusEvent evt )
         {
            // Selecting all on focus lets typing replace the whole shown date.
            textField.selectAll();
         }
      });
   }

   public Object getCellEditorValue()
   {
  	  // Returns the Date stored when editing started or by the last successful stop, not the raw
  	  // text.
  	  return date;
   }

   public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
   {
  	  // Values in this column must be Date or null; any other type fails this cast.
  	  date = (Date) value;

  	  return super.getTableCellEditorComponent( table, format( date ), isSelected, row, column );
   }

   public boolean stopCellEditing()
   {
	  try
	  {
		 String text = textField.getText();

		 if( StringUtils.isEmptyString( text ))
			date = null;
		 else
			date = dateFormatEditor.parse( text );
	  }
	  catch( Exception ex )
	  {
	  	// On a parse failure, editing stays open and the previously stored date is left unchanged.
	  	// Since the format is lenient unless set otherwise, "31/02/24" parses to 2 March 2024
	  	// instead of failing.
	  	return false;
	  }

	  return super.stopCellEditing();
   }

   public void setDateFormat( SimpleDateFormat dateFormat )
   {
	  if( dateFormat == null )
		 throw new IllegalArgumentException("cannot set a null date");

	  this.dateFormat = dateFormat;

	  // The clone keeps the display format's locale and two-digit-year start while its pattern is
	  // changed separately.
	  dateFormatEditor = (SimpleDateFormat) dateFormat.clone();

	  // the editor uses a two-digit year (yyyy -> yy)
	  String pattern = dateFormatEditor.toPattern();

	  int index = pattern.indexOf("yyyy");

	  if( index != -1 )
	  {
		 // Only the first "yyyy" is replaced, e.g. "dd/MM/yyyy" (index 6) becomes "dd/MM/" + "yy"
		 // + "" = "dd/MM/yy". Parsing still accepts a four-digit year such as "2024" as written.
		 pattern = pattern.substring(0,index) + "yy" + pattern.substring(index+4, pattern.length());

		 dateFormatEditor.applyPattern(pattern);
	  }
   }

   /**
    * An empty string for null lets an empty cell start editing with a blank field.
    */
   String format( Object obj )
   {
      if ( obj == null )
         return "";
      else
         return dateFormat.format( obj );
   }

   SimpleDateFormat createDefaultDateFormat()
   {
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

      /* centurie oblige, 00-69 => 2000-2069, et 70-99 arrette ici à 1970 */

	   Calendar cal = Calendar.getInstance();
	   cal.clear();
	   // Two-digit years fall in the 100 years from this instant: "69" gives 2069 and "70" gives
	   // 1970. The time of day is midnight.
	   cal.set( Calendar.YEAR, 1970 );
	   cal.set( Calendar.MONTH, Calendar.JANUARY );
	   cal.set( Calendar.DAY_OF_MONTH, 1 );

	   dateFormat.set2DigitYearStart( cal.getTime());

      return dateFormat;
   }

   /**
    * Only insertions are checked; removals pass through PlainDocument unchanged.
    */
   private static class DateDocument extends PlainDocument
   {
	  public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
	  {
		 if ( str == null || str.length() == 0 )
			return;

      /* reconstitue la chaine complete à controler : chiffres et au plus deux '/' */
        String text = getText( 0, offs );
        text += str;
        text += getText( offs, getLength()-offs );

		int number = 0;
		char slash = '/';

        int length = text.length();
        char car;

        // For example, inserting "/" into "12/05/" gives "12/05//" with a third slash and is
        // refused; "12a" is refused at the letter. The order of digits and slashes is not checked.
        for( int i = 0; i < length; i++ )
		 {
			car = text.charAt( i );

			if( Character.isDigit( car ) == false )
			{
			   if( number < 2 && car == slash )
				  number++;
			   else
				  return;
			}
		 }

		 super.insertString( offs, str, a );
	  }
   }
}
