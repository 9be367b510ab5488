/*
 * Two month pickers labelled From and To inside a titled dates border, laid out side by side or,
 * when vertical, on two rows. The getters return each combo's current date as it is; nothing here
 * checks that the from date comes before the to date.
 */
package com.brabetor.client.components.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel to display from date to date combos.
 */
public class FromDateToDatePanel extends JPanel {
    /**
     * Not final because the combos are created in createMonthDatePanel rather than directly in the
     * constructor.
     */
    private GUIMonthComboBox fromDateCombo;
    private GUIMonthComboBox toDateCombo;
    private final Locale locale;
    private final boolean vertical;

    public FromDateToDatePanel(Locale locale) {
        this(locale, false);
    }

    public FromDateToDatePanel(Locale locale, boolean vertical) {
        this.locale = locale;
        // Both fields must be set before createMonthDatePanel runs, since it reads them.
        this.vertical = vertical;
        createMonthDatePanel();
    }

    private void createMonthDatePanel() {
        this.setLayout(new BorderLayout());
        fromDateCombo = new GUIMonthComboBox(locale);
        toDateCombo = new GUIMonthComboBox(locale);
        fromDateCombo.setName("beginDate");
        toDateCombo.setName("endDate");

        GUIGridPanelBuilder gridPanelBuilder = GUIGridPanelBuilder.init().add(ATRResource.getString("From"), fromDateCombo);
        // newRow moves the To label and combo below From; without it both pairs share one row.
        if (vertical) {
            gridPanelBuilder.newRow();
        }
        JPanel localDatePanel = gridPanelBuilder.add(ATRResource.getString("To"), toDateCombo).getFilledPanel();

        JPanel borderedPanel = GUIGridPanelBuilder.init().add(localDatePanel, new Insets(0, 5, 0, 8)).getFilledPanel();
        borderedPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dates")));
        // Added without a constraint, which BorderLayout places in the center.
        add(borderedPanel);
    }

    public Date getFromDate() {
        return fromDateCombo.getDate();
    }

    public Date getToDate() {
        return toDateCombo.getDate();
    }

    public GUIMonthComboBox getFromDateCombo() {
        return fromDateCombo;
    }

    public GUIMonthComboBox getToDateCombo() {
        return toDateCombo;
    }
}
