/*
 * Two filter choices whose labels are looked up once, when the enum is first used; each label is a
 * leading space followed by its translation.
 */
package com.brabetor.client.components.firm;

import com.brabetor.attrib.client.resources.ATRResource;

public enum FirmFilterChoice {

    FIRM_AT_DATE(" " + ATRResource.getString("portfolios.firm.at.date")), SHOW_ALL(" "
            + ATRResource.getString("ShowAll"));

    private final String translation;

    private FirmFilterChoice(String translation) {
        this.translation = translation;
    }

    @Override
    public String toString() {
        return translation;
    }

}
