/*
 * Defines the two quotation modes, each with localized strings for the form title, a graph title
 * and a value title, plus an icon. FilterPanel toggles between them and shows the title and icon.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum QuotationMode {

    UNDIRECT(
            ATRResource.getString("undirect.quotation"),
            ATRResource.getString("undirect"),
            ATRResource.getString("undirect.value"),
            IconsResource.getImageIcon("currency.CurrencyPanel.undirect")
    ),

    DIRECT(
            ATRResource.getString("direct.quotation"),
            ATRResource.getString("direct"),
            ATRResource.getString("direct.value"),
            IconsResource.getImageIcon("currency.CurrencyPanel.direct")
    );

    private final String title;
    private final String graphTitle;
    private final String valueTitle;
    private final ImageIcon icon;

    /**
     * The resource lookups run once, when the enum is initialized, so the strings and icons stay
     * fixed for the life of the class.
     */
    QuotationMode(String title, String graphTitle, String valueTitle, ImageIcon icon) {
        this.title = title;
        this.graphTitle = graphTitle;
        this.valueTitle = valueTitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getGraphTitle() {
        return graphTitle;
    }

    public String getValueTitle() {
        return valueTitle;
    }

    public ImageIcon getIcon() {
        return icon;
    }
}
