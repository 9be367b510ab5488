/*
 * A date picker that pairs a formatted text field with a button opening a calendar popup, and
 * funnels every change into setDate. setDate checks the change against the min and max bounds (set
 * to 1900-01-01 and 9999-01-01 by initialise) and the nullable flag, clears the time of day and
 * writes the result back to the text field. It then fires a "date" property change and an action
 * event. The text field's "value" listener, the button and the calendar selection all reach
 * setDate, and each restores the previous date and beeps on rejection. localeCalendar is shared
 * scratch state used by initialise, clearTime and openDateChooser, and it must exist before any
 * call to clearTime. Saving and restoring go through UserPreferencesManager under the component
 * name.
 */
package com.brabetor.gui;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.JCalendar;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.panel.RestoreSaveHierarchyListener;
import com.brabetor.gui.textfield.GUIDateFormattedField;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class GUIDateComboBox extends DateComponent implements RestoreSaveFunctor
{
    public static final String TEXT_FIELD_DATE_NAME = "TextBoxComponent";
    private Calendar           localeCalendar;
    private JCalendar          dateChooser;
    private final GUIDateFormattedField  dateText;
    private final JButton               dateButton    = new JButton()
    {
        @Override
        public boolean isFocusable()
        {

            return false;
        }

    };
    private Date               date;
    private Date minDate=null;
    private Date maxDate =null;
    private boolean            nullable = true;
    private String             pattern;
    private final PopupWindow          pm            = new PopupWindow( this );

    public GUIDateComboBox ()
    {
        this( Locale.getDefault() );
    }

    public GUIDateComboBox (Locale locale)
    { 
        dateText = new GUIDateFormattedField( locale );
        initialise( locale );
    }

    public GUIDateComboBox(Locale locale, Access access) {
        dateText = new GUIAccessDateFormattedField(locale, access);
        initialise(locale);
    }
    
    /**
     * Retrieve the date text field for setting values manually.
     * 
     * @return The date text field.
     */
    @Override
    public GUIDateFormattedField getDateText ()
    {

        return dateText;
    }

    /**
     * Set the date. Throws an IllegalArgumentException if the date is after maxDate, before minDate,
     * or null while the component is not nullable.
     * 
     * @param _date
     */
    @Override
	public void setDate (Date _date)
    {

        // Because the stored date always has its time cleared, an argument carrying a time of day
        // never matches here and goes through the whole path. A value echoed back by the text
        // field's "value" listener equals the stored date and returns at once.
        if(date==null? (null==_date) :date.equals( _date ))
        {
            return;
        }

        // Bounds are compared with the raw argument, not its cleared form, and maxDate sits at
        // midnight. So with maxDate 9999-01-01 00:00, the value 9999-01-01 10:00 is rejected.
        if (_date != null && maxDate != null &&  maxDate.before( _date ))
        {
            throw new IllegalArgumentException( "can't set a date after maxDate=" + DateUtils.format( maxDate ) );
        }

        if (_date != null && minDate != null && _date.before( minDate ))
        {
            throw new IllegalArgumentException( "can't set a date before minDate=" + DateUtils.format( minDate ) );
        }

        if (!isNullable() && _date == null)
        {
            throw new IllegalArgumentException( "can't set a null date" );
        }

        Date oldDate = date;
        // The stored value is the midnight form of the argument. The property change below still
        // reports the argument exactly as passed.
        this.date = clearTime( _date );
        dateText.setValue( date );
        firePropertyChange( "date", oldDate, _date );
        fireActionEvent();
    }

    /**
     * Retrieve the date, or null if empty
     * 
     * @return The date.
     */
    @Override
	public Date getDate ()
    {
        return DateUtils.removeTimeFromDate(date);
    }

    /**
     * Set the max allowable date, with its time cleared. When passed null, the max allowable date is cleared.
     * 
     * @param max
     *            The maximum date, or null for not end date.
     */
    void setMaxDate (Date max)
    {
        maxDate = clearTime(max);
    }

    /**
     * Set the min allowable date, with its time cleared. When passed null, the min allowable date is cleared.
     * 
     * @param min
     *            The first enabled date, or null for no start date.
     */
    void setMinDate (Date min)
    {
        minDate=clearTime(min);
    }

    /**
     * Set if the component can be null<br>
     * if nullable is false and the current date is null, it is set to the current date
     * 
     * @param b
     */
    public void setNullable (boolean b)
    {
        this.nullable = b;
        // Turning nullability off on an empty component fills in today, which setDate stores with
        // its time cleared.
        if (!nullable && getDate() == null)
        {
            setDate( new Date() );
        }
    }

    /**
     * Determine if the component can be null<br>
     * 
     * @return true the component support null dates
     */
    boolean isNullable ()
    {
        return nullable;
    }

    @Override
    public void addKeyListener (KeyListener l)
    {
        // Key and focus listeners go to the text field, where typing and focus happen, rather than
        // to this container.
        dateText.addKeyListener( l );
    }

    @Override
    public void addFocusListener (FocusListener l)
    {
        dateText.addFocusListener( l );
    }

    @Override
    public void setEnabled (boolean b)
    {
        super.setEnabled( b );
        dateText.setEnabled( b );
        dateButton.setEnabled( b );
    }

    void createLayout (Locale locale)
    {
        setLayout( new BorderLayout() );
        // Before opening the calendar, any typed text is parsed with the locale pattern and
        // committed, so the popup opens on what the user typed. If parsing fails or setDate
        // rejects the value, the field is reset to the current date and the popup still opens.
        dateButton.addActionListener( e ->
        {
            String text = dateText.getText();
            if(StringUtils.isNotEmpty( text ))
            {
                try{
                    Date typedDate = DateUtils.parse(text, pattern);
                    setDate(typedDate);
                }
                catch(RuntimeException ex)
                {
                    // pas de date verifier si le formatage est respecté on ne souhaite pas que la date soit nulle
                    dateText.setDate( getDate() );
                }
            }
            openDateChooser();
        } );
        dateButton.setBorder( BorderFactory.createEtchedBorder() );
        dateButton.setPreferredSize( new Dimension( 15, 16 ) );
        dateButton.setHorizontalAlignment( SwingConstants.CENTER );
        try
        {
            dateButton.setIcon( IconsResource.getImageIcon( "down.button.icon" ) );
        }
        catch (Exception e1)
        {
            // the icon is optional
        }
        add( dateButton, BorderLayout.EAST );
        // Every committed edit in the text field becomes a setDate call. An out-of-range value, a
        // null when not nullable, or a non-Date value puts the previous date back in the field and
        // beeps.
        dateText.addPropertyChangeListener( "value", evt ->
        {
            try
            {
                setDate( (Date) evt.getNewValue() );
            }
            catch (Exception e)
            {
                // this component only accept valid date
                dateText.setDate( getDate() );
                dateText.getToolkit().beep();
            }
        } );
        add( dateText, BorderLayout.CENTER );
        setMinimumSize( new Dimension( 150, 20 ) );
        // The 150x20 minimum also serves as the preferred size.
        setPreferredSize( getMinimumSize() );
        dateChooser = JCalendar.initBase( locale );
        pm.add( dateChooser );

    }

    /**
     * The calendar is positioned on the stored date, or on today when empty, and the popup is
     * shown just below this component.
     */
    void openDateChooser ()
    {
        Date dd = getDate();
        if (dd == null)
        {
            dd = new Date();
        }

        localeCalendar.setTime( dd );
        dateChooser.setCalendar( localeCalendar );
        pm.show( this, 0, getHeight() );
    }

    private void initialise (Locale locale)
    {
        dateText.setName( TEXT_FIELD_DATE_NAME );
        setName( "GUIDateComboBox" );
        // The editing pattern comes from the locale's SHORT date format with the year forced to
        // four digits; the button handler parses typed text with it.
        SimpleDateFormat formatEditor =(SimpleDateFormat)SimpleDateFormat.getDateInstance( DateFormat.SHORT , locale);
        pattern =  GUIDateFormattedField.forceYearTo4Digits( formatEditor.toPattern() );
        // Layout must be built first because it creates dateChooser, which gets a listener further
        // down. localeCalendar must be created before setMaxDate, because clearTime uses it.
        createLayout( locale );
        localeCalendar = Calendar.getInstance( locale );
        localeCalendar.clear();
        localeCalendar.set( Calendar.YEAR, 9999 );
        localeCalendar.set( Calendar.MONTH, Calendar.JANUARY );
        localeCalendar.set( Calendar.DATE, 1 );
        setMaxDate( localeCalendar.getTime() );

        localeCalendar.clear();
        localeCalendar.set( Calendar.YEAR, 1900 );
        localeCalendar.set( Calendar.MONTH, Calendar.JANUARY );
        localeCalendar.set( Calendar.DATE, 1 );
        setMinDate( localeCalendar.getTime() );
        setNullable( true );
        dateButton.setName( "dateButton" );
        dateButton.addFocusListener( new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
              // While the popup is open, losing focus sends it straight back to the button.
              if (pm.isVisible())
              {
                dateButton.requestFocus();
              } 
            }
        } );
        dateText.addActionListener( e ->
        {
        } );

        // A calendar pick goes through applySelectedDate and closes the popup. If it is rejected,
        // the popup stays open, setDate is called with the current date (which returns at once)
        // and a beep sounds.
        dateChooser.addActionListener( evt ->
        {
            try
            {
                applySelectedDate(getDate(),dateChooser.getCalendar().getTime() );
                pm.hide();

            }
            catch (Exception ignored)
            {
                // this component only accept valid date
                setDate( getDate() );
                dateText.getToolkit().beep();
            }
        } );
        dateChooser.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.black ), BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) );
        // This component is its own RestoreSaveFunctor, so the hierarchy listener drives the
        // restore and save methods below.
        addHierarchyListener( new RestoreSaveHierarchyListener( this ) );

    }

    /**
     * Overridable hook between a calendar selection and setDate; the previous date is passed for
     * subclasses and unused here.
     */
    protected void applySelectedDate (Date oldValue, Date newValue)
    {
        setDate( newValue );

    }

    /**
     * Clears the time fields on the shared calendar; both HOUR and HOUR_OF_DAY (plus AM_PM) are
     * cleared so neither resolution path keeps an hour. For example, 14:35:10.250 on a day becomes
     * 00:00:00.000 on that same day. Null passes through as null.
     */
    private Date clearTime (Date _date)
    {
        if (_date == null)
            return null;
        localeCalendar.setTime( _date );
        localeCalendar.clear( Calendar.MILLISECOND );
        localeCalendar.clear( Calendar.SECOND );
        localeCalendar.clear( Calendar.MINUTE );
        localeCalendar.clear( Calendar.HOUR_OF_DAY );
        localeCalendar.clear( Calendar.HOUR );
        localeCalendar.clear( Calendar.AM_PM );
        return localeCalendar.getTime();
    }

    @Override
	public void addActionListener (ActionListener _l)
    {
        // Null listeners are ignored so fireActionEvent never calls a null.
        if (_l == null)
            return;
        listenerList.add( ActionListener.class, _l );
    }

    /**
     * Alae une fin d'Edition sur la liste des observeurs
     * 
     */
    void fireActionEvent ()
    {

        // Each listener receives the same ACTION_PERFORMED event whose command is "date", fired
        // after every accepted change.
        ActionListener[] listeners = listenerList.getListeners( ActionListener.class );

        ActionEvent evt = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "date" );
        for (ActionListener listener : listeners)
        {
            listener.actionPerformed( evt );
        }

    }

    @Override
    public void restoreComponentPreferences (String _screenCode)
    {
        // A saved value is restored only when the component is empty or shows today, so an
        // explicitly chosen other date is kept.
        if (this.getDate() != null && !DateUtils.equals( this.getDate(), DateUtils.removeTimeFromDate( new Date() ) ))
        {
            return;
        }
        if (UserPreferencesManager.isRestoreComponentEnabled())
        {
            String ddmmyyyy = UserPreferencesManager.getComponentValue( _screenCode, getName() );
            if (StringUtils.isNotEmpty( ddmmyyyy ))
            {
                setDate( DateUtils.parse( ddmmyyyy ) );

            }
        }
    }

    @Override
    public void saveComponentPreferences (String _screenCode)
    {
        if (!UserPreferencesManager.isRestoreComponentEnabled())
        {
            return;
        }
        Date theDate = getDate();
        String ddmmyyyy = DateUtils.format( theDate );
        // Today is saved as null, so the next session has nothing to restore and keeps its own
        // default.
        if (DateUtils.format( new Date() ).equals( ddmmyyyy ))
        {
            ddmmyyyy = null;
        }
        UserPreferencesManager.setComponentValue( _screenCode, getName(), ddmmyyyy );
    }

    @Override
    public void addRestoreFunctor (RestoreSaveFunctor restoreFunctor)
    {
        // Always throws: this component is itself the functor and accepts no others.
        throw new InvalidCodeException( "Should not be there" );

    }

}
