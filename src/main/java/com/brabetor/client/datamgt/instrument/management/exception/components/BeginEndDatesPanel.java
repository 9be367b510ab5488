/*
 * Builds a titled section holding two locale-aware date pickers for the begin and end of an
 * exception's validity, laid out as labelled rows. Both pickers are exposed so the owning screen
 * can read or set the dates.
 */
package com.brabetor.client.datamgt.instrument.management.exception.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BeginEndDatesPanel extends JPanel {
    private final GUIDateComboBox beginDateComboBox;
    private final GUIDateComboBox endDateComboBox;

    /**
     * Both pickers take their locale from the panel context's access object, and the names
     * "beginDate" and "endDate" identify each picker independently of its label text.
     */
    public BeginEndDatesPanel(MoPanelContext panelContext) {
        beginDateComboBox = new GUIDateComboBox(panelContext.getMoAccess().getLocale());
        beginDateComboBox.setName("beginDate");
        endDateComboBox = new GUIDateComboBox(panelContext.getMoAccess().getLocale());
        endDateComboBox.setName("endDate");
        createLayout();
    }


    private void createLayout() {
        // BorderLayout lets the single section panel, added at the default centre position, fill
        // this panel.
        setLayout(new BorderLayout());
        JPanel panel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("IN20.beginValidityDate"), beginDateComboBox)
                .add(ATRResource.getString("IN20.endValidityDate"), endDateComboBox)
                .getSectionPanel( "IN20.addExceptionDate",true);
        add(panel);
    }

    public GUIDateComboBox getBeginDateComboBox() {
        return beginDateComboBox;
    }

    public GUIDateComboBox getEndDateComboBox() {
        return endDateComboBox;
    }
}
