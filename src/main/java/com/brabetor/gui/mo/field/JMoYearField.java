/*
 * Provides a Swing text field for entering a year as an Integer. A shared formatter both displays
 * and edits the value, grouping and fraction digits are turned off, and a document filter strips
 * non-digit characters on replace. A document listener re-checks the text after each insert or
 * remove and paints it red or black depending on DateUtils.isNotValidYear. Whether the field is
 * enabled also depends on the ReadOnlyFunctor, which is consulted on every setEnabled and
 * isEnabled call.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation de JFormattedTextField pour afficher les années.
 *
 */
public class JMoYearField extends JMoAbstractNumericField implements DocumentListener {

    private static final Color KO_COLOR = Color.RED;
    private static final Color OK_COLOR = Color.BLACK;

    /**
     * When this is null the field can never be enabled, because setEnabled and isEnabled both
     * require a non-null functor that reports not read-only.
     */
    private final ReadOnlyFunctor readOnlyFunctor;

    /**
     * Constructeur.
     *
     * @param metaField la définition de la colonne.
     * @param moSet le mo set.
     * @param selectionHandler le gestionnaire de sélection du champ
     * @param isGraphicalReadOnly indique si le field est associé à un champ en lecture seule
     * @param readOnlyFunctor indique si le champ est en lecture seule
     */
    public JMoYearField(IntegerField metaField, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly, ReadOnlyFunctor readOnlyFunctor) {
        super(metaField, selectionHandler, moSet, isGraphicalReadOnly);
        this.readOnlyFunctor = readOnlyFunctor;
        this.setHorizontalAlignment(SwingConstants.LEFT);
        initFormatterFactory();
        // The listener is registered on the document present at this point, so a document
        // installed later through setDocument would not trigger the colour check.
        getDocument().addDocumentListener(this);
    }

    @Override
    protected boolean valueEquals(Object o1, Object o2) {
        return Utils.equals(o1, o2);
    }

    @Override
    public void setEnabled(boolean b) {
        // The requested state is kept only when the functor allows edits; for example
        // setEnabled(true) while isReadOnly() is true leaves the field disabled.
        super.setEnabled(b && readOnlyFunctor != null && !readOnlyFunctor.isReadOnly());
    }

    @Override
    public boolean isEnabled() {
        // The functor is re-read on each call, so a change in read-only state is reflected here
        // even without a new setEnabled call.
        return super.isEnabled() && readOnlyFunctor != null && !readOnlyFunctor.isReadOnly();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        checkYearProperlySet();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        checkYearProperlySet();
    }

    /**
     * Attribute-only changes leave the text unchanged, so there is nothing to re-validate.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        // DO NOTHING HAVE TO BE IMPLEMENTED
    }
    
    private void initFormatterFactory() {
        setFormatterFactory(createFormatterFactory());
    }

    private DefaultFormatterFactory createFormatterFactory() {
        // The default-locale number format is cast to DecimalFormat so grouping can be disabled;
        // otherwise 2024 could be shown as "2,024", which the digit filter and Integer.parseInt
        // would not round-trip.
        DecimalFormat yearFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        yearFormat.setGroupingUsed(false);
        yearFormat.setDecimalSeparatorAlwaysShown(false);
        yearFormat.setMinimumFractionDigits(0);
        yearFormat.setMaximumFractionDigits(0);
        YearFormatter yearFormatter = new YearFormatter(yearFormat);
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory();
        formatterFactory.setDisplayFormatter(yearFormatter);
        formatterFactory.setEditFormatter(yearFormatter);
        return formatterFactory;
    }

    /**
     * Blank text returns true and leaves the current colour unchanged. Text that fails to parse,
     * such as "99999999999", which overflows int, is caught as an exception and coloured red. The
     * listeners ignore the boolean result.
     */
    private boolean checkYearProperlySet() {
        try {
            if (StringUtils.isBlank(getText())) {
                return true;
            }

            // getText() is parsed directly, not the committed value, so the colour follows what is
            // typed before any commit.
            Integer year = Integer.parseInt(getText());
            if (DateUtils.isNotValidYear(year)) {
                this.setForeground(KO_COLOR);
                return false;
            } else {
                this.setForeground(OK_COLOR);
                return true;
            }
        } catch (Exception ex) {
            this.setForeground(KO_COLOR);
            return false;
        }
    }

    /**
     * Commit on valid edit pushes the Integer value to the field as soon as the typed text parses,
     * not only on focus loss.
     */
    private static class YearFormatter extends NumberFormatter {

        private YearFormatter(DecimalFormat newFormat) {
            super(newFormat);
            this.setValueClass(Integer.class);
            this.setCommitsOnValidEdit(true);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Empty text maps to a null value, so clearing the field clears the year instead of
            // raising a ParseException.
            if (com.brabetor.core.util.StringUtils.isEmptyString(text)) {
                return null;
            }
            return super.stringToValue(text);
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            // Only replace is overridden. Each replacement string loses every character other than
            // 0-9 before reaching the document, so a pasted "2,024" becomes "2024".
            return new DocumentFilter() {

                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                    super.replace(fb, offset, length, text.replaceAll("[^0-9]", ""), attrs);
                }
            };
        }

    }

}
