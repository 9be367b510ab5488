package com.brabetor.gui.textfield;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NotNull;

/**
 * Formatted field for dates.
 * - Only digits and up to two date separators of the format are accepted while typing, as long as the text still fits the format.
 * - Format is depending on current locale (e.g. DD/MM/YYYY or MM/DD/YYYY)
 * - Two digit year input is interpreted relative to 31.12.1969.
 */
public class GUIDateFormattedField extends GUIFormattedField
{
    /**
     * The editor shows dates through this format, so a two digit year typed is shown again with
     * four digits after the value is set.
     */
    SimpleDateFormat preEditorFormat; // Same pattern as the editor format, but always with a 4 digit year
    Date twoDigitYearStart = null;

    public GUIDateFormattedField(Locale locale)
    {
        super(locale, Style.DATE);
        // getFormat() is the SHORT locale format built by createDefaultFormat, so it is always a
        // SimpleDateFormat here.
        setDocument(new DateDocument((SimpleDateFormat)getFormat()));
    }

    @Override
    protected Format createDefaultFormat(Locale locale)
    {
        SimpleDateFormat formatEditor= (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale);

        // Every run of "y" becomes "yyyy", e.g. "M/d/yy" turns into "M/d/yyyy".
        String pattern = forceYearTo4Digits(
                formatEditor.toPattern());
        preEditorFormat= new SimpleDateFormat(pattern, locale);

        // Only year, month and day are set; the time of day stays that of the moment the field is
        // built.
        Calendar cal = Calendar.getInstance(locale);
        cal.set(Calendar.YEAR    , 1969);
        cal.set(Calendar.MONTH   , Calendar.DECEMBER);
        cal.set(Calendar.DATE    , 31);
        Date startDate = cal.getTime();
        twoDigitYearStart = startDate;
        // Both formats share the same start, so a two digit year resolves the same way whichever
        // one parses it.
        formatEditor.set2DigitYearStart(startDate);
        preEditorFormat .set2DigitYearStart(startDate);
        return formatEditor;
    }

    @NotNull
    public static String forceYearTo4Digits(String pattern) {
        return pattern.replaceAll("[y]+", "yyyy");
    }

    public void setDate(Date date)
    {
        setValue(date);
    }

    public Date getDate()
    {
        return(Date)getValue();
    }

    /**
     * Uses preEditorFormat if the given format is the format of this field, otherwise the format of this field.
     *
     * @param value
     * @param format
     * @return
     */
    @Override
    protected String format(Object value,Format format)
    {
        if(value==null)
            return null;

        // Only the field's own format is swapped for the four digit year variant; any other format
        // passed in is ignored in favour of getFormat().
        if (Objects.equals(format, getFormat())) {
            return preEditorFormat .format(value);
        }
        else
        {
            //use standard format
            return getFormat().format(value);
        }
    }

    /**
     * Parses the text with the given format.
     *
     * @param text
     * @param format
     * @return
     * @throws ParseException
     */
    @Override
    protected Object parse(String text,Format format)
        throws ParseException
    {
        // The first parse result is discarded and any exception from it is swallowed; only the
        // second call decides the value or the error.
        if (Objects.equals(format, getFormat())) {
            try {
                super.parse(text, format);
            } catch (Exception e) {
                // ignored, the text is parsed again below
            }
        }
        return super.parse(text, format);
    }

    class DateDocument extends PlainDocument
    {
        SimpleDateFormat format;

        /**
         * Constructor for a date field.
         *
         * @param format The format the entered text has to fit while typing.
         */
        DateDocument(SimpleDateFormat format)
        {
            this.format = format;
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            if ((str == null) || (str.isEmpty()))
                return;

            String text=null;

            try
            {
                // The check runs on the whole text as it would look after the insert, not on the
                // inserted part alone.
                text = getText(0, offs);
                text = text + str;
                text = text + getText(offs, getLength() - offs);

                // Accept digits and at most two separators of the format
                int count=0;
                for(int i=0; i<text.length(); i++)
                {
                    char ch=text.charAt(i);

                    if(!Character.isDigit(ch))
                    {
                        // Any character other than a digit or the first two separators rejects the whole
                        // insert.
                        if((count<2) && ((ch=='/') || (!Character.isLetter(ch) && format.toPattern().indexOf(ch) >= 0)))
                            count++;
                        else
                            return;
                    }
                }

                // This only checks the text; the parsed date is not used.
                format.parse(text);
            }
            catch (ParseException pex) {
                //Format allowed to be incomplete ....
                if(pex.getErrorOffset() < text.length())
                    return;
            }

            super.insertString(offs, str, a);
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            // Deleting never runs the format check, so text removed here may leave a partial date
            // that only the verifier rejects.
            modified=true;
        }
    }
}
