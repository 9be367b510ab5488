/*
 * Dialog content with a single labelled date combo for the new version's begin date. The date
 * given to the constructor is preselected, or today when it is null, and getDate returns whatever
 * the user has chosen at the time it is read.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

class AddVersionPanel extends JPanel {

    private final GUIDateComboBox dateComboBox = new GUIDateComboBox();

    AddVersionPanel(Date initialDate) {
        if(initialDate == null) {
            initialDate = new Date();
        }
        dateComboBox.setDate(initialDate);
        setLayout(new BorderLayout());
        add(createPanel(), BorderLayout.NORTH);
    }

    private Component createPanel() {
        dateComboBox.setName("beginDate");
        GUIGridPanelBuilder gridPanelBuilder = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("beginDate"))).add(dateComboBox);
        return gridPanelBuilder.getFilledPanel();
    }

    public Date getDate() {
        return dateComboBox.getDate();
    }
}
