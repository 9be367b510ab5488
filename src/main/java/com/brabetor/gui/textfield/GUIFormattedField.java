package com.brabetor.gui.textfield;

import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public abstract class GUIFormattedField extends JTextField
{
    /**
     * Verifier for input. Basically this one just parses the text into a value based on the actual format.
     */
    class FormattedInputVerifier extends InputVerifier {

        /**
         * Implementation of InputVerifier. If document was modified the parsed text
         * is set as value. If the text is invalid a beep is played, the text is selected and false is returned.
         *
         * @param input JFormattedField that should be verified
         * @return false If the text is invalid or true else
         */
        public boolean verify(JComponent input)
        {
            // Unchanged text is not parsed again, so a formatted value is never round-tripped
            // through the parser.
            if(modified)
            {
                JTextField tf = (JTextField)input;

                try
                {
                    String text=tf.getText();
                    // A blank text parses to null, which clears the value rather than failing.
                    setValue(parse(text, getFormat()));
                } catch (Exception ex) {
                    // Returning false keeps the focus in this field until the text parses.
                    tf.getToolkit().beep();
                    tf.selectAll();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Document that models the number input for decimal and year fields.
     */
    class NumberDocument extends PlainDocument
    {
        boolean decimalSeparator=false;
        int decimalOffset=-1;
        boolean sign=false;
        boolean percent=false;

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            if (str == null)
                return;

            DecimalFormat decimalFormat = (DecimalFormat)getFormat();
            char[] charArray = str.toCharArray();

            for(int i=0; i<charArray.length; i++)
            {
                //handle point key
                if(charArray[i] == '.')
                    charArray [i] = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();

                //handle whitespace
                if (charArray[i] == ' ')
                    charArray[i] = (char)160;

                // digits are always allowed as long as they are not after the decimal separator
                if(Character.isDigit (charArray[i]))
                {
                    // A digit at or before the decimal separator belongs to the integer part and
                    // has no length limit.
                    if((decimalOffset==-1) || (decimalOffset)>=offs+i)
                    {
                        super.insertString(offs + i, new String(charArray, i, 1), a);
                        continue;
                    }

                    // after decimal separator only as many digits as determined by format
                    if(decimalFormat.getMaximumFractionDigits() >= (getLength() - decimalOffset))
                    {
                        super.insertString(offs + i, new String(charArray, i, 1), a);
                        continue;
                    }
                }

                // handle minus sign at start
                if ((!sign) && (offs == 0) && (charArray[i] == '-'))
                {
                    sign=true;
                    super.insertString (offs + i, new String(charArray, i, 1), a);
                    continue;
                }

                // decimal separator allowed only once
                if ((!decimalSeparator) && (charArray[i] == decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()))
                {
                    decimalSeparator = true;
                    decimalOffset = offs + i;
                    super.insertString(offs + i, new String(charArray, i, 1), a);
                    continue;
                }

                char groupingSeparator = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();

                // comparison of types, because separator in string may be unmasked whitespace
                if (Character.getType(charArray[i]) == Character.getType(groupingSeparator))
                {
                    super.insertString(offs + i, new String(charArray, i, 1), a);
                    continue;
                }

                // percent style accepts only one % sign
                if ((style == Style.PERCENT) && (!percent) && (charArray[i] == decimalFormat.getDecimalFormatSymbols().getPercent()))
                {
                    percent = true;
                    super.insertString(offs + i, new String(charArray, i, 1), a);
                    continue;
                }

                // The first rejected character drops it and the rest of the pasted string;
                // characters before it are already inserted.
                return;
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException
        {
            String s=getText(offs, len);
            DecimalFormat decimalFormat = (DecimalFormat)getFormat();

            // The flags are reset only if the removed text contains the symbol, keeping them in
            // step with the document.
            if ((s != null) && (s.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) != -1))
            {
                decimalSeparator = false;
                decimalOffset = -1;
            }

            if ((s != null) && (s.indexOf(decimalFormat.getDecimalFormatSymbols().getMinusSign()) != -1))
                sign = false;

            if((style == Style.PERCENT) && (s != null) && (s.indexOf(decimalFormat.getDecimalFormatSymbols().getPercent()) != -1))
                percent = false;

            super.remove(offs, len);
            modified=true;
        }
    }

    static class KeyHandler extends KeyAdapter
    {
        private final GUIFormattedField formattedField;

        KeyHandler(GUIFormattedField formattedField) {
            this.formattedField = formattedField;
        }

        public void keyTyped(KeyEvent e)
        {
            // Escape discards the edit and shows the stored value again; setValue alone would not
            // rewrite the text since the value is unchanged.
            if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
            {
                // restore the text of the current value
                Object formattedFieldValue = formattedField.getValue();
                formattedField.setValue(formattedFieldValue);
                formattedField.setText(formattedField.format(formattedFieldValue, formattedField.getFormat()));
                formattedField.modified = false;
            }
            else if (e.getKeyChar() == KeyEvent.VK_ENTER)
                formattedField.transferFocus();
            else
                formattedField.modified = true;
        }
    }

    /**
     * Style of a formatted field.
     */
    public enum Style
    {
        DECIMAL,
        PERCENT,
        DATE,
        YEAR
    }

    /**
     * The style that defines the type of formatted field. Some styles are handled
     * as special cases in some situations.
     */
    protected final Style style;

    Format format=null;
    Object value;
    Locale locale;

    /**
     * Flag that says if the text of a field was modified since the value was last set. Parsing
     * is only done when this flag is set, so an unchanged but formatted value is not stored again.
     */
    protected boolean modified=false;

    /**
     * Constructor for a formatted field.
     *
     * @param locale The locale specifying the format
     * @param style The style of the formatted field
     */
    protected GUIFormattedField(Locale locale, Style style)
    {
        if(locale==null)
            this.locale = Locale.getDefault();
        else
            this.locale = locale;

        // The verifier and key handler use getFormat(), which is built lazily on first use and not
        // here.
        setInputVerifier(new FormattedInputVerifier());
        addKeyListener(new KeyHandler(this));
        this.style = style;
    }

    @Override
    protected void processFocusEvent(FocusEvent e)
    {
        // Selecting on every focus event lets typing replace the whole text.
        selectAll();
        super.processFocusEvent(e);
    }

    /**
     * The locale used to configure the formattedField
     * @return locale currently used
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Creation of a default format. It is created on the first call of getFormat().
     *
     * @return The default format for the formatted field
     */
    protected abstract Format createDefaultFormat(Locale locale);

    protected Format getFormat() {
        if (format == null) {
            // Called from subclass constructors, so createDefaultFormat may run before subclass
            // fields are initialised.
            format=createDefaultFormat(getLocale());
        }
        return format;
    }

    /**
     * Sets a value for the formatted field. That value may (and should!) be of the type defined by the
     * format. (e.g. Double value for NumberFormat.)
     * Please take care of throwing a ClassCastException caused by a value set by yourself as the parser
     * relies on the value's type.
     *
     * @param value
     */
    public void setValue(Object value)
    {
        // Setting an equal value does nothing: the text is not rewritten and modified is not
        // cleared.
        if(this.value==null ? null !=value : !this.value.equals(value))
        {
            Object oldValue=this.value;

            this.value = value;

            setText(format (value, getFormat()));
            // Cleared after setText, whose removal of the old text sets it, so the rewritten text
            // counts as unchanged.
            modified=false;

            firePropertyChange("value", oldValue, value);
        }
    }

    /**
     * The value of the formatted field.
     *
     * @return The parsed value of the field that may be null if no value was entered.
     */
    public Object getValue()
    {
        return(value);
    }

    /**
     * Implementation ensures that InputVerifier is called before transferring focus to next component.
     */
    @Override
    public void transferFocus()
    {
        // The verifier's result is ignored here; focus moves on even if the text is invalid.
        getInputVerifier().verify(this);
        super.transferFocus();
    }

    protected String format(Object value,Format format)
    {
        if(value==null)
            return null;

        return format.format(value);
    }

    protected Object parse(String text,Format format)
        throws ParseException
    {
        if ((text == null) || (text.isEmpty()))
            return null;

        if ((getFormat() != null)) {
            return format.parseObject(text);
        }
        else
        {
            return text;
        }
    }

    /**
     * Factory method to get a formatted field of type decimal.
     */
    public static GUIDecimalFormattedField getDecimalInstance(Locale locale)
    {
        return new GUIDecimalFormattedField(locale, Style.DECIMAL);
    }

    public static GUIDecimalFormattedField getPercentInstance(Locale locale)
    {
        return new GUIDecimalFormattedField(locale, Style.PERCENT);
    }

    public static GUIDecimalFormattedField getPercentInstance()
    {
        return getPercentInstance(
                null);
    }

    /**
     * Factory method to get a formatted field of type date.
     */
    public static GUIDateFormattedField getDateInstance(Locale locale)
    {
        // The null locale is resolved here as well as in the base constructor.
        if(locale==null)
            locale=Locale.getDefault();
        return new GUIDateFormattedField(locale);
    }

    public static GUIDateFormattedField getDateInstance()
    {
        return getDateInstance(null);
    }

}
