/*
 * Builds a small panel holding one info-style alert label. init or the constructor takes a
 * resource key, and name optionally sets the component name. get looks the key up in ATRResource,
 * configures the label and wraps it in a filled grid panel.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;

import java.awt.Insets;

import javax.swing.JPanel;

class AlertLabelBuilder {

    private String text;
    private String name;

    static AlertLabelBuilder init (String text){
        return new AlertLabelBuilder(text);
    }

    public AlertLabelBuilder (String text){
        this.text = text;
    }

    AlertLabelBuilder name (String name){
        this.name = name;
        return this;
    }

    JPanel get (){
        AlertLabel alertLabel = new AlertLabel();
        // The stored text is a resource key, so the label shows the looked-up string rather than
        // the key itself.
        alertLabel.info(ATRResource.getString(text));
        alertLabel.setName(name);
        return GUIGridPanelBuilder.init().add(alertLabel, new Insets(5, 2, 5, 5)).getFilledPanel();
    }

}
