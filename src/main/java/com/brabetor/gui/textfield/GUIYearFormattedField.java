/*
 * Year input field that limits typing through the shared NumberDocument and rechecks the text
 * after each insert or removal. A document listener calls checkYearProperlySet, which paints the
 * text red when it is not a plain integer or DateUtils rejects the year, and black otherwise.
 */
package com.brabetor.gui.textfield;

import com.brabetor.core.util.DateUtils;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Locale;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class GUIYearFormattedField extends GUIFormattedField {

    private static final Color KOColor = Color.red;
    private static final Color OKColor = Color.black;

    public GUIYearFormattedField() {
        super(null,Style.YEAR);
        NumberDocument numberDocument = new NumberDocument();
        numberDocument.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkYearProperlySet();
                repaint();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkYearProperlySet();
                repaint();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                repaint();
            }

        });
        setDocument(numberDocument);

    }

    public boolean checkYearProperlySet()
    {
        try {
            // A blank field counts as a valid year.
            if (StringUtils.isBlank(getText()))
                return true;

            // Text that NumberDocument still accepts, such as "-", "20.5" or text with grouping
            // separators, fails here and falls into the catch, so it shows red.
            Integer year = Integer.parseInt(getText());

            if (DateUtils.isNotValidYear(year)) {
                setForeground(KOColor);
                return false;
            }

            setForeground(OKColor);
            return true;
        } catch (Exception ex) {
            setForeground(KOColor);
            return false;
        }
    }

    @Override
    protected Format createDefaultFormat(Locale locale)
    {
        if (this.style ==Style.YEAR) {
            DecimalFormat newFormat;
            newFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
            // Without grouping, 2024 formats as "2024" rather than "2,024", which Integer.parseInt
            // would reject.
            newFormat.setGroupingUsed(false);
            newFormat.setDecimalSeparatorAlwaysShown(false);
            newFormat.setMinimumFractionDigits(0);
            // Allowing no fraction digits keeps formatted years whole.
            newFormat.setMaximumFractionDigits(0);
            return newFormat;
        } else {
            return null;
        }
    }
}
