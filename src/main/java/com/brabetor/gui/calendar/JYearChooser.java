package com.brabetor.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Year chooser: the year between a button for the year before and one for the year after. Each
 * change of year fires the property {@link PropertyName#YEAR} with the new year.
 */
public class JYearChooser extends JPanel {

    private final JLabel yearLabel = new JLabel("", SwingConstants.CENTER);
    private int year;

    public JYearChooser(final Locale locale) {
        super(new BorderLayout());
        setLocale(locale);
        year = Calendar.getInstance(locale).get(Calendar.YEAR);
        yearLabel.setText(String.valueOf(year));
        add(createButton("<", -1), BorderLayout.WEST);
        add(yearLabel, BorderLayout.CENTER);
        add(createButton(">", 1), BorderLayout.EAST);
        setName("yearChooser");
    }

    private JButton createButton(final String text, final int step) {
        final JButton button = new JButton(text);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setFocusable(false);
        button.addActionListener(e -> setYear(year + step));
        return button;
    }

    public int getYear() {
        return year;
    }

    public void setYear(final int year) {
        final int oldYear = this.year;
        this.year = year;
        yearLabel.setText(String.valueOf(year));
        firePropertyChange(PropertyName.YEAR, oldYear, year);
    }
}
