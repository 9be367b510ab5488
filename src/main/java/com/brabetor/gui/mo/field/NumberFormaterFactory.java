/*
 * Builds DefaultFormatterFactory instances that pair a display formatter and an edit formatter for
 * a given number class. Both formatters turn empty text into a null value. The edit formatter also
 * wraps NumberFormatter's own document filter, so input is reduced to digits and minus signs
 * before the inherited checks run.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.util.StringUtils;

import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

/**
 * Fabrique de formatter/Renderer pour les chiffres.
 *
 */
public final class NumberFormaterFactory {

    /**
     * Defaults to Integer values.
     */
    public static DefaultFormatterFactory createFormatterFactory() {
        return createFormatterFactory(Integer.class);
    }

    /**
     * crée une fabrique de formatter pour l'affichage et l'edition.
     */
    public static DefaultFormatterFactory createFormatterFactory(Class valueClass) {
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory();
        formatterFactory.setDisplayFormatter(new DisplayNumberFormatter(valueClass));
        formatterFactory.setEditFormatter(new EditNumberFormatter(valueClass));
        return formatterFactory;
    }

    private static class EditNumberFormatter extends NumberFormatter {

        private EditNumberFormatter(Class valueClass) {
            this.setCommitsOnValidEdit(true);
            this.setValueClass(valueClass);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            if (StringUtils.isEmptyString(text)) {
                return null;
            }
            return super.stringToValue(text);
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            // The inherited filter is captured and called from both overrides, so
            // NumberFormatter's own edit checks still apply after the characters are stripped.
            final DocumentFilter parent = super.getDocumentFilter();
            return new DocumentFilter() {

                @Override
                public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                    parent.remove(fb, offset, length);
                }

                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                    // Only digits and '-' survive; for example "1.5" typed in becomes "15", so
                    // decimal and grouping separators cannot be entered through this formatter.
                    parent.replace(fb, offset, length, text.replaceAll("[^-0-9]", ""), attrs);
                }
            };
        }

    }

    /**
     * Unlike the edit formatter, this one keeps the inherited document filter unchanged.
     */
    private static class DisplayNumberFormatter extends NumberFormatter {

        private DisplayNumberFormatter(Class valueClass) {
            this.setValueClass(valueClass);
            this.setCommitsOnValidEdit(true);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            if (StringUtils.isEmptyString(text)) {
                return null;
            }
            return super.stringToValue(text);
        }
    }

}
